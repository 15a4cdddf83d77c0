/*
 * Runs one of two actions on an activity, chosen by kind: kind 0 passes it to
 * MainApplication.handleActivity, and any other kind restarts it if it is not finishing. The
 * restart uses activity.recreate() on API 28 and up and whenever the reflected methods in
 * ActivityRecreation are missing. Otherwise it reads the activity's token and main thread by
 * reflection, registers lifecycle callbacks, posts actions to the main handler around the
 * relaunch, and falls back to recreate() whenever a step fails or yields null.
 */
package com.syladex.fc.presentation.features.app;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;

import tasks.PostedAction;

import recreation.ActivityRecreation;
import recreation.RecreationLifecycleCallbacks;

import java.lang.reflect.Method;

public final class ActivityRestartTask implements Runnable {
    public final Activity activity;
    public final int kind;

    public ActivityRestartTask(Activity activity,
                int kind
    ) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Activity activity = this.activity;
        switch (kind) {
            case 0:
                MainApplication.handleActivity(activity);
                return;
            default:
                // A finishing activity is left alone; no restart path runs for it.
                if (!activity.isFinishing()) {
                    Handler handler = ActivityRecreation.mainHandler;
                    Method method = ActivityRecreation.requestRelaunchMethod;
                    if (Build.VERSION.SDK_INT >= 28) {
                        activity.recreate();
                    } else {
                        // The && binds tighter than ||, so this reads (API 26 or 27 and no
                        // relaunch method) or (neither stop method found); for example, API 25
                        // with a stop method found skips this branch.
                        if ((Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27) && method == null || (ActivityRecreation.stopActivityMethod == null && ActivityRecreation.stopActivityLegacyMethod == null)) {
                            activity.recreate();
                        } else {
                            try {
                                Object token = ActivityRecreation.tokenField.get(activity);
                                // A null token or null activity thread drops out of both ifs and
                                // reaches the recreate() call after the outer try.
                                if (token != null) {
                                    Object activityThread = ActivityRecreation.mainThreadField.get(activity);
                                    if (activityThread != null) {
                                        Application application = activity.getApplication();
                                        RecreationLifecycleCallbacks callbacks = new RecreationLifecycleCallbacks(activity);
                                        application.registerActivityLifecycleCallbacks(callbacks);
                                        // Posted before the relaunch call, so it runs on the main
                                        // handler after this method returns.
                                        handler.post(new PostedAction(1, callbacks, token, false));
                                        Object[] args;
                                        // On API 26 or 27 the reflected relaunch method gets nine
                                        // arguments; on older levels that reached here, recreate()
                                        // runs instead, still inside the registered-callbacks
                                        // block.
                                        boolean isApi26Or27 = (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) ? false : true;
                                        try {
                                            if (isApi26Or27) {
                                                args = new Object[9];
                                                args[0] = token;
                                                args[1] = null;
                                                args[2] = null;
                                                args[3] = Integer.valueOf(0);
                                                args[4] = Boolean.FALSE;
                                                args[5] = null;
                                                args[6] = null;
                                                args[7] = Boolean.valueOf(false);
                                                args[8] = Boolean.valueOf(false);
                                                method.invoke(activityThread, args);
                                            } else {
                                                activity.recreate();
                                            }
                                            // After a relaunch that does not throw, the kind 2
                                            // action is posted and the method returns without the
                                            // fallback recreate().
                                            handler.post(new PostedAction(2, application, callbacks, false));
                                            return;
                                        } catch (Throwable throwable) {
                                            // If the relaunch throws, the same kind 2 action is
                                            // still posted, and control then falls through to
                                            // recreate() below.
                                            handler.post(new PostedAction(2, application, callbacks, false));
                                        }
                                    }
                                }
                            } catch (Throwable ignored) {
                            }
                            // Reached after a caught failure or a null token or thread, so the
                            // activity is still restarted by the standard call.
                            activity.recreate();
                        }
                    }
                }
                return;
        }
    }
}
