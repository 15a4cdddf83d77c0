/*
 * Adapts one Runnable to several callback interfaces (two dialog click listeners, a result
 * listener and a Tasks continuation), so the same object can be passed wherever any of them is
 * expected. Each callback hands the runnable and its own arguments to a helper method. The variant
 * fixed at construction picks between two helpers for each click interface.
 */
package com.google.firebase.crashlytics.internal.concurrency;

import android.app.Dialog;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.syladex.fc.presentation.core.helpers.PredefinedCategoriesHelper;
import com.syladex.fc.presentation.dialogs.popup.SyladexCustomLayoutDialog;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.features.main.helpers.ActivityHelper;
import com.syladex.fc.presentation.interfaces.OnResultListener;

public final class RunnableDialogListener implements Continuation, SyladexPopupDialog.OnDialogClickListener, SyladexCustomLayoutDialog.OnDialogClickListener, OnResultListener {
    // Selects which helper callback this instance forwards to
    public final int variant;
    public final Runnable runnable;

    public RunnableDialogListener(Runnable runnable, int variant) {
        this.variant = variant;
        this.runnable = runnable;
    }

    @Override
    public void onResult(Object obj) {
        // The cast throws ClassCastException if the result is not an Integer, and a null result
        // passes through as null.
        ActivityHelper.runOnErrorDialogPositive(this.runnable, (Integer) obj);
    }

    @Override
    public void onClick(Dialog dialog, int i) {
        // Only variant 3 reaches the spaced-repetition helper; every other value, including 1,
        // takes the repeated-words branch.
        if (this.variant == 3) {
            ActivityHelper.onSpacedRepetitionHintResult(this.runnable, dialog, i);
        } else {
            ActivityHelper.onRepeatedWordsHintResult(this.runnable, dialog, i);
        }
    }

    @Override
    public void onClick(SyladexPopupDialog.DialogResult dialogResult) {
        // Only variant 1 creates the category; any other value, such as 3, goes to the skip
        // action.
        if (this.variant == 1) {
            PredefinedCategoriesHelper.runCreateCategoryAction(this.runnable, dialogResult);
        } else {
            PredefinedCategoriesHelper.runSkipCategoryAction(this.runnable, dialogResult);
        }
    }

    @Override
    public Object then(Task task) {
        // Runs synchronously on whatever thread executes the continuation and ignores the incoming
        // task's result or failure.
        this.runnable.run();
        return Tasks.forResult(null);
    }
}
