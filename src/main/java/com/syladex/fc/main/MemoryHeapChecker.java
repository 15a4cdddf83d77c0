/*
 * Shows heap figures in the toolbar once a second, but only when activated with a listener and
 * debug mode is on. onCreate must run before onResume, since mShowFreeMemory starts false;
 * onResume starts polling on the main looper and onPause stops it.
 */
package com.syladex.fc.main;

import U2.b_2;

import android.os.Handler;
import android.os.Looper;

import com.syladex.fc.preferences.PreferenceParams;

public class MemoryHeapChecker {

  public interface ToolbarLister {
    void update(String msg);
  }

  private Handler mToolbarHandler;
  private boolean mActivate = false;
  private boolean mShowFreeMemory = false;
  private ToolbarLister mToolbarListener;

  public MemoryHeapChecker(boolean activate, ToolbarLister toolbarListener) {
    this.mToolbarListener = toolbarListener;
    // A null listener turns the checker off regardless of the flag.
    this.mActivate = activate && (toolbarListener != null);
  }

  public void onCreate() {
    mShowFreeMemory = mActivate && PreferenceParams.getInstance().getDebugMode();
  }

  public void onResume() {
    // The handler null check stops a second resume without a pause from starting a second polling
    // chain.
    if (mShowFreeMemory && (mToolbarHandler == null)) {
      mToolbarHandler = new Handler(Looper.getMainLooper());
      updateToolbarMemory();
    }
  }

  public void onPause() {
    // A callback that is already posted is removed, so polling stops until the next
    // onResume.
    if (mToolbarHandler != null) {
      mToolbarHandler.removeCallbacksAndMessages(null);
    }
    mToolbarHandler = null;
  }

  private void updateToolbarMemory() {
    if (mShowFreeMemory) {
      b_2 p = b_2.a;
      // Four values read from b_2.a, formatted with the default locale.
      String message = String.format("%d, f=%d, max=%d, t=%d", p.m(), p.L(), p.P(),
                                     p.a0());
      if (mToolbarListener != null) {
          mToolbarListener.update(message);
      }
      if (mToolbarHandler != null) {
        // Reposts itself each second while a handler exists; after onPause sets it to null, the
        // chain ends.
        mToolbarHandler.postDelayed(() -> this.updateToolbarMemory(), 1000);
      }
    }
  }
}
