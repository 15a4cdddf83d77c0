/*
 * Shows live heap figures in the toolbar while debug mode is on. onCreate decides once whether to
 * show them. onResume starts a main-thread Handler loop that formats the numbers and passes them
 * to the ToolbarLister every second, and onPause stops the loop. onCreate must run before
 * onResume, because the display flag stays false until then.
 */
package com.syladex.fc.presentation.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.syladex.fc.infrastructure.preferences.PreferenceParams;

import java.util.TimeZone;

import app.util2.AppUtilsKt;

public class MemoryHeapChecker {
    /**
     * Values in MiB, in this order: headroom (max minus used), free, max and total heap.
     */
    private final static String HEAP_CHECK_TEMPLATE = "%d, f=%d, max=%d, t=%d";
    private Handler mToolbarHandler;
    private final PreferenceParams _preferences;
    private final ToolbarLister mToolbarListener;
    private boolean mShowFreeMemory = false;
    private boolean mActivate;

    public interface ToolbarLister {
        void update(String text);
    }

    public MemoryHeapChecker(PreferenceParams preferences, boolean activate, ToolbarLister toolbarListener) {
        _preferences = preferences;
        mToolbarListener = toolbarListener;
        mActivate = activate;
    }

    public void onResume() {
        if (mShowFreeMemory) {
            // The null check keeps a second onResume without an onPause between them from starting
            // a second refresh loop.
            if (mToolbarHandler == null) {
                mToolbarHandler = new Handler(Looper.getMainLooper());
                updateToolbarMemory();
            }
        }
    }

    public void onCreate() {
        // Shown only if the caller passed activate and the stored debug mode is on; it is read
        // again only on the next onCreate.
        mShowFreeMemory = (mActivate && _preferences.getDebugMode());
    }

    /**
     * An update that is already posted is cancelled, so no refresh runs until the next onResume.
     */
    public void onPause() {
        if (mToolbarHandler != null)
            mToolbarHandler.removeCallbacksAndMessages(null);
        mToolbarHandler = null;
    }

    private void updateToolbarMemory() {
        if (mShowFreeMemory) {
            /* ShowMemory */
            TimeZone timeZone = AppUtilsKt.UTC_ZONE;
            Runtime objRuntime = Runtime.getRuntime();
            // Used heap in whole MiB, truncated: a total of 64 MiB with 16 MiB free gives 48.
            long usedMem = (objRuntime.totalMemory() - objRuntime.freeMemory()) / (1024L * 1024L);
            // Headroom is max minus used, so a max of 256 MiB with 48 MiB used gives 208 as the
            // first field. Free, max and total are read again from Runtime, so they can differ
            // slightly from the values behind used.
            String heapView =
                    String.format(HEAP_CHECK_TEMPLATE, objRuntime.maxMemory() / (1024L * 1024L) - usedMem, Runtime.getRuntime().freeMemory() / (1024L * 1024L), Runtime.getRuntime().maxMemory() / (1024L * 1024L), Runtime.getRuntime().totalMemory() / (1024L * 1024L));
            mToolbarListener.update(heapView);
            // Reschedules itself only while the handler exists; onPause sets it to null, which
            // ends the loop even if a run is already in progress.
            if (mToolbarHandler != null)
                mToolbarHandler.postDelayed(() -> updateToolbarMemory(), 1000);
        }
    }
}
