/*
 * Runs one of three deferred actions when posted as a Runnable. Index 0 and 1 call the email
 * after-job and error handlers on a MainActivity$1CallbackRealizer, and any other index hands the
 * target, as a Runnable, to MainActivity.invokeRunRunnable.
 */
package com.syladex.fc.presentation.features.main.screens;

public final class CallbackRunnable implements Runnable {
    public final Object target;
    public final int caseIndex;

    public CallbackRunnable(Object target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final void run() {
        // The type the target must have depends on the index, and a mismatch throws
        // ClassCastException when run() is called, not at construction.
        switch (caseIndex) {
            case 0:
                MainActivity$1CallbackRealizer.emailOnAfterJob((MainActivity$1CallbackRealizer) target);
                break;
            case 1:
                MainActivity$1CallbackRealizer.emailOnError((MainActivity$1CallbackRealizer) target);
                break;
            default:
                MainActivity.invokeRunRunnable((Runnable) target);
                break;
        }
    }
}
