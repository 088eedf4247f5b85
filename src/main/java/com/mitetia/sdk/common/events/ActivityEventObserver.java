/*
 * Callback contract for the pause, stop, resume and start stages of an Activity's lifecycle.
 */
package com.mitetia.sdk.common.events;

import android.app.Activity;

public interface ActivityEventObserver {
    void onActivityPaused(Activity activity);

    void onActivityStopped(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityStarted(Activity activity);
}
