/*
 * Routes activity results from several launchers to the matching BaseActivity handler, chosen by
 * the index fixed at construction. It also serves as the toolbar listener for a MemoryHeapChecker.
 * Each result arrives as Object and is cast to the type the chosen handler takes. One instance can
 * be built per launcher, each with a different index.
 */
package com.syladex.fc.presentation.core.screens;

import com.syladex.fc.presentation.core.utils.MemoryHeapChecker;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class BaseActivityCallbackAdapter implements ActivityResultCallback, MemoryHeapChecker.ToolbarLister {
    /**
     * Index 0 maps to the seventh handler, 1 to the first, and 2 to 5 to the second to fifth; any
     * other value, including 6, goes to the sixth handler.
     */
    public final int caseIndex;
    public final BaseActivity activity;

    @Override
    public final void onActivityResult(Object obj) {
        int i = this.caseIndex;
        BaseActivity baseActivity = this.activity;
        switch (i) {
            case 0:
                BaseActivity.onSeventhLauncherResult(baseActivity, (ActivityResult) obj);
                return;
            case 1:
                BaseActivity.onFirstLauncherResult(baseActivity, (ActivityResult) obj);
                return;
            case 2:
                // Only index 2 takes a Boolean, and a null result fails on unboxing. The other
                // indices cast the result to ActivityResult.
                BaseActivity.onSecondLauncherResult(baseActivity, ((Boolean) obj).booleanValue());
                return;
            case 3:
                BaseActivity.onThirdLauncherResult(baseActivity, (ActivityResult) obj);
                return;
            case 4:
                BaseActivity.onFourthLauncherResult(baseActivity, (ActivityResult) obj);
                return;
            case 5:
                BaseActivity.onFifthLauncherResult(baseActivity, (ActivityResult) obj);
                return;
            default:
                BaseActivity.onSixthLauncherResult(baseActivity, (ActivityResult) obj);
                return;
        }
    }

    /**
     * Ignores caseIndex and forwards the heap text to the toolbar; the cast throws unless the
     * activity is an AbstractThemeActivityAppCompat.
     */
    @Override
    public final void update(String str) {
        ((AbstractThemeActivityAppCompat) this.activity).updateToolbar(str);
    }

    public BaseActivityCallbackAdapter(BaseActivity baseActivity, int i) {
        this.caseIndex = i;
        this.activity = baseActivity;
    }
}
