/*
 * Calls a listener on the Activity's UI thread every timeout milliseconds, with the timeout read
 * from an integer resource and 5000 ms used when the resource is missing. Nothing ticks until
 * reset is called. reset discards any previous Timer and task and schedules a fresh repeating
 * task, so it also restarts the countdown. skip makes the current task swallow its next tick, and
 * stop cancels everything until the next reset. The listener field is read on the timer thread at
 * each tick, so setListener works before or after reset.
 */
package com.syladex.fc.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.syladex.fc.R;

import java.util.Timer;
import java.util.TimerTask;

public class HelpAnimatorScheduler {
    private IHelpAnimatorSchedulerListener listener;
    private Timer timer;

    final class SchedulerTimerTask extends TimerTask {

        private volatile boolean skip = false;
        private volatile boolean skipped = false;
        @Override
        public void run() {

            // A tick fires unless skip is set and not yet consumed. With skip set, the first tick
            // only sets skipped, and the next tick clears both flags and fires, so one skip()
            // drops exactly one callback.
            if ( skip == false || skipped == true ) {
                skipped = false;
                skip = false;
                if (listener != null) {
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onTime();
                        }
                    });
                }
            }
            else {
                skipped = true;
            }
        }

        void setSkip() {
            skip = true;
            skipped = false;
        }
    }
    private SchedulerTimerTask task;
    private Activity context;

    private static int DEFTIMEOUT = 5000;
    private int timeout;

    public HelpAnimatorScheduler(Activity context) {
        try {
            this.timeout = context.getResources().getInteger(R.integer.help_animation_timeout);
        }
        catch (Resources.NotFoundException e) {
            Log.w(this.getClass().getSimpleName(), "No help animation timeout in resources, default:" + DEFTIMEOUT);
            this.timeout = DEFTIMEOUT;
        }
        this.context = context;
    }

    // restart time, timeout and call onTime
    public void reset() {
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        // A cancelled Timer cannot schedule again, so a new one is created on every reset.
        timer = new Timer();
        task = new SchedulerTimerTask();
        timer.schedule(task, timeout, timeout);
    }

    public void setListener(IHelpAnimatorSchedulerListener listener) {
        this.listener = listener;
    }

    // skip the next timeout once
    public void skip() {
        if (task != null) {
            task.setSkip();
        }
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public interface IHelpAnimatorSchedulerListener {
        // called each (timeout) miliseconds
        // in UI thread
        void onTime();
    }
}
