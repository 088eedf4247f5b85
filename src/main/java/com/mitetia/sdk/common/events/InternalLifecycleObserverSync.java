/*
 * Callback contract covering Activity creation, instance-state saving and destruction, with their
 * Bundle arguments, alongside the pause, resume, start and stop stages.
 */
package com.mitetia.sdk.common.events;

import android.app.Activity;
import android.os.Bundle;

public interface InternalLifecycleObserverSync {
    void activitySaveInstanceState(Activity activity, Bundle bundle);

    void activityCreated(Activity activity, Bundle bundle);

    void activityPaused(Activity activity);

    void activityDestroyed(Activity activity);

    void activityResumed(Activity activity);

    void activityStopped(Activity activity);

    void activityStarted(Activity activity);
}
