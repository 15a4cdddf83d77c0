/*
 * Acts as both an IRunnable and a result listener around one untyped target. onResult ignores the
 * index and forwards the target, as an OnBooleanActionListener, with the Integer result to
 * MainActivity$2.runBooleanAction. run() treats the target as MainActivity$10 and starts export
 * for index 0, or runs the deferred action otherwise.
 */
package com.syladex.fc.presentation.features.main.screens;

import com.syladex.fc.presentation.interfaces.OnBooleanActionListener;
import com.syladex.fc.presentation.interfaces.OnResultListener;

public final class MainActivityTaskRunner implements MainActivity.IRunnable, OnResultListener {
    public final Object target;
    public final int caseIndex;

    public MainActivityTaskRunner(Object target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public void onResult(Object data) {
        MainActivity$2.runBooleanAction((OnBooleanActionListener) target, (Integer) data);
    }

    @Override
    public void run() {
        switch (caseIndex) {
            case 0:
                MainActivity$10.startExport((MainActivity$10) target);
                break;
            default:
                MainActivity$10.runDeferredAction((MainActivity$10) target);
                break;
        }
    }
}
