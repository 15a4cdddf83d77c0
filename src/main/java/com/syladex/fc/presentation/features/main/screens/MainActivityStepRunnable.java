/*
 * Posts one of two follow-ups on a MainActivity$8 owner: index 0 calls onNewUserCategoryCreated
 * and any other value calls onNewUserCategoryDeclined, so only 0 selects the created path.
 */
package com.syladex.fc.presentation.features.main.screens;

public final class MainActivityStepRunnable implements Runnable {
    public final MainActivity$8 owner;
    public final int caseIndex;

    public MainActivityStepRunnable(MainActivity$8 owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                MainActivity$8.onNewUserCategoryCreated(owner);
                break;
            default:
                MainActivity$8.onNewUserCategoryDeclined(owner);
                break;
        }
    }
}
