/*
 * Defers one of two MainActivity steps as a Runnable and carries the argument that step needs in
 * payload. Index 0 treats payload as an AdsConsentManager for the consent-result handler, and any
 * other index treats it as an IBase for showing the play menu.
 */
package com.syladex.fc.presentation.features.main.screens;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.services.ads.AdsConsentManager;

public final class MainActivityDeferredTask implements Runnable {
    public final MainActivity activity;
    public final Object payload;
    public final int caseIndex;

    public MainActivityDeferredTask(MainActivity activity, Object payload, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // A payload of the wrong type for its index throws ClassCastException only when run()
        // executes, not when the task is built.
        switch (caseIndex) {
            case 0:
                AdsConsentManager consentManager = (AdsConsentManager) payload;
                MainActivity.invokeGatherConsentResult(activity, consentManager);
                break;
            default:
                IBase base = (IBase) payload;
                MainActivity.invokeShowPlayMenu(activity, base);
                break;
        }
    }
}
