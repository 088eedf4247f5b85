/*
 * Relays every Android activity lifecycle callback to a static list of internal observers, calling
 * each observer's matching method with the same activity and bundle arguments. Observers join and
 * leave that list through the static register and unregister methods, so the list is shared by all
 * instances of the callbacks class and is notified in registration order.
 */
package com.mitetia.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mitetia.sdk.common.events.InternalLifecycleObserverSync;

import java.util.ArrayList;

public class ForeSeeLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{

    /**
     * Holds observers in registration order; duplicates are allowed, and the list is not
     * synchronized.
     */
    static ArrayList<InternalLifecycleObserverSync> internalLifecycleObservers = new ArrayList<>();

    public static void registerActivityLifecycleCallbacks(InternalLifecycleObserverSync observer){
        // No duplicate check is made, so an observer registered twice receives every callback
        // twice.
        internalLifecycleObservers.add(observer);
    }

    public static void unregisterActivityLifecycleCallbacks(InternalLifecycleObserverSync observer){
        // ArrayList.remove drops only the first equal entry, so a twice-registered observer stays
        // registered once; removing an unknown observer does nothing.
        internalLifecycleObservers.remove(observer);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (internalLifecycleObservers.size()>0){
            // Adding or removing observers from inside an observer call would change the list
            // during this for-each and throw ConcurrentModificationException.
            for(InternalLifecycleObserverSync observer : internalLifecycleObservers){
                observer.activityCreated(activity, bundle);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (internalLifecycleObservers.size()>0){
            for(InternalLifecycleObserverSync observer : internalLifecycleObservers){
                observer.activityDestroyed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (internalLifecycleObservers.size()>0){
            for(InternalLifecycleObserverSync observer : internalLifecycleObservers){
                observer.activityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (internalLifecycleObservers.size()>0){
            for(InternalLifecycleObserverSync observer : internalLifecycleObservers){
                observer.activityResumed(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        if (internalLifecycleObservers.size()>0){
            for(InternalLifecycleObserverSync observer : internalLifecycleObservers){
                observer.activitySaveInstanceState(activity, state);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (internalLifecycleObservers.size()>0){
            for(InternalLifecycleObserverSync observer : internalLifecycleObservers){
                observer.activityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (internalLifecycleObservers.size()>0){
            for(InternalLifecycleObserverSync observer : internalLifecycleObservers){
                observer.activityStopped(activity);
            }
        }
    }

}
