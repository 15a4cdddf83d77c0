/*
 * Turns ExcelImportFragment's static state handlers into Kotlin one-argument functions so each can
 * be registered as an observer or dialog callback. The selector, set once, chooses among thirteen
 * handlers covering progress visibility, import results, language dialogs and limits, purchase
 * prompts, empty-file and warning handling, and dialog clicks. invoke casts its argument to the
 * type that handler expects and returns its result.
 */
package com.syladex.fc.presentation.features.word_importing.fragments;

import android.app.Dialog;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;

import kotlin.jvm.functions.Function1;

public final class ExcelImportStateHandler implements Function1 {
    public final int selector;
    public final ExcelImportFragment fragment;

    public ExcelImportStateHandler(ExcelImportFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object arg) {
        // The argument type varies by case: VisibleState.Data for 0, 8 and 9,
        // ExtendedActionState.Data for 1, 6 and 7, a popup DialogResult for 10, a Dialog for 11,
        // and ActionState.Data for 2 to 5 and the default; a wrong type throws ClassCastException.
        switch (this.selector) {
            case 0: {
                return ExcelImportFragment.onImportingProgressVisibility(this.fragment, (VisibleState.Data) arg);
            }
            case 1: {
                return ExcelImportFragment.onImportResult(this.fragment, (ExtendedActionState.Data) arg);
            }
            case 2: {
                return ExcelImportFragment.onSelectLanguageDialogRequested(this.fragment, (ActionState.Data) arg);
            }
            case 3: {
                return ExcelImportFragment.onLanguagesLimitReached(this.fragment, (ActionState.Data) arg);
            }
            case 4: {
                return ExcelImportFragment.onPurchaseDialogRequested(this.fragment, (ActionState.Data) arg);
            }
            case 5: {
                return ExcelImportFragment.onEmptyFileAction(this.fragment, (ActionState.Data) arg);
            }
            case 6: {
                return ExcelImportFragment.onUpdateLanguagePairsData(this.fragment, (ExtendedActionState.Data) arg);
            }
            case 7: {
                return ExcelImportFragment.onUpdateControlsData(this.fragment, (ExtendedActionState.Data) arg);
            }
            case 8: {
                return ExcelImportFragment.onWarningVisible(this.fragment, (VisibleState.Data) arg);
            }
            case 9: {
                return ExcelImportFragment.onLoadingProgressVisibility(this.fragment, (VisibleState.Data) arg);
            }
            case 10: {
                return ExcelImportFragment.onWarningDialogResult(this.fragment, (SyladexPopupDialog.DialogResult) arg);
            }
            case 11: {
                return ExcelImportFragment.onDialogClick(this.fragment, (Dialog) arg);
            }
            // Catches 12 and any other unmatched selector, routing them to the generic action
            // handler.
            default: {
                return ExcelImportFragment.onActionData(this.fragment, (ActionState.Data) arg);
            }
        }
    }
}
