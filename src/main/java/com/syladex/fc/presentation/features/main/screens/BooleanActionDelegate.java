/*
 * Routes a boolean outcome to one of six notify methods on MainActivity$2, chosen by the case
 * index fixed at construction. Index 0 to 4 pick the move, merge, copy, delete-categories and
 * delete-random-records handlers, and any other value, including 5 or a negative number, reaches
 * the auto-backup handler.
 */
package com.syladex.fc.presentation.features.main.screens;

import com.syladex.fc.presentation.interfaces.OnBooleanActionListener;

public final class BooleanActionDelegate implements OnBooleanActionListener {
    public final MainActivity$2 owner;
    public final int caseIndex;

    public BooleanActionDelegate(MainActivity$2 owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final void onAction(boolean result) {
        // The owner and the boolean pass through unchanged, and the delegate keeps no state of its
        // own between calls.
        switch (caseIndex) {
            case 0:
                MainActivity$2.notifyMoveCategoriesError(owner, result);
                break;
            case 1:
                MainActivity$2.notifyMergeCategoriesError(owner, result);
                break;
            case 2:
                MainActivity$2.notifyCopyCategoriesError(owner, result);
                break;
            case 3:
                MainActivity$2.notifyDeleteCategoriesError(owner, result);
                break;
            case 4:
                MainActivity$2.notifyDeleteRandomRecordsError(owner, result);
                break;
            default:
                MainActivity$2.notifyAutoBackupError(owner, result);
                break;
        }
    }
}
