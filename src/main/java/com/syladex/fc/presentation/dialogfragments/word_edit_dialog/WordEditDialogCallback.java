/*
 * Turns each event from the word edit dialog's view model into a call on WordEditDialog. One
 * Function1 class serves 26 handlers, which are told apart by the integer selector fixed at
 * construction. invoke casts the emitted value to the type that handler expects, unboxing Booleans
 * and passing objects such as state data, dialog results, translator types or raw image bytes, and
 * returns whatever the handler returns. Because the cast depends on the selector, pairing a
 * selector with the wrong stream compiles but throws ClassCastException when a value arrives.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog;

import android.app.Dialog;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.ExtendedVisibleState;
import com.syladex.fc.infrastructure.managers.agreements.enums.AgreementType;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.enums.TranslatorType;
import com.syladex.fc.services.counters.enums.TimersCounterType;

import kotlin.jvm.functions.Function1;
import com.syladex.fc.base.sqlite.IndexType;

public final class WordEditDialogCallback implements Function1 {
    public final int switching_field;
    public final WordEditDialog wordEditDialog;

    @Override // functions.OneArgFunction
    public final Object invoke(Object obj) {
        // Selectors 0 to 24 have explicit cases. Every other value, not just 25, lands on
        // onTranslationLimitReached, so an out-of-range selector is accepted as long as the
        // argument is a TimersCounterType.
        switch (this.switching_field) {
            case 0:
                // Boolean cases unbox with booleanValue, so a null emission throws
                // NullPointerException before the handler runs.
                return WordEditDialog.onShowPurchasedDialog(this.wordEditDialog, ((Boolean) obj).booleanValue());
            case 1:
                return WordEditDialog.onExtendedActionState(this.wordEditDialog, (ExtendedActionState.Data) obj);
            case 2:
                return WordEditDialog.onCloseRequested(this.wordEditDialog, ((Boolean) obj).booleanValue());
            case 3:
                return WordEditDialog.onToastInformation(this.wordEditDialog, (WordEditDialogViewModel.ToastInformation) obj);
            case 4:
                return WordEditDialog.onExtendedVisibleState(this.wordEditDialog, (ExtendedVisibleState.Data) obj);
            case 5:
                return WordEditDialog.onActionState(this.wordEditDialog, (ActionState.Data) obj);
            case 6:
                return WordEditDialog.onNeedYandexApiKey(this.wordEditDialog, ((Boolean) obj).booleanValue());
            case 7:
                return WordEditDialog.onNeedDeepLApiKey(this.wordEditDialog, ((Boolean) obj).booleanValue());
            case 8:
                return WordEditDialog.onStartMultitranDialog(this.wordEditDialog, ((Boolean) obj).booleanValue());
            case 9:
                return WordEditDialog.onStartYandexTranslationDialog(this.wordEditDialog, ((Boolean) obj).booleanValue());
            case 10:
                // Cases 10 and 13 both take a Dialog and differ only in which purchase-click
                // handler runs.
                return WordEditDialog.onGoogleLimitPurchaseClick(this.wordEditDialog, (Dialog) obj);
            case 11:
                return WordEditDialog.onSaveChangesRequested(this.wordEditDialog, ((Boolean) obj).booleanValue());
            case 12:
                return WordEditDialog.onShowTranslatorButton(this.wordEditDialog, (TranslatorType) obj);
            case 13:
                return WordEditDialog.onTranslationLimitPurchaseClick(this.wordEditDialog, (Dialog) obj);
            case 14:
                return WordEditDialog.onTranslationError(this.wordEditDialog, (WordEditDialogViewModel.TranslationErrorInformation) obj);
            case 15:
                // Cases 15 and 16 both take a SyladexPopupDialog.DialogResult, from the save
                // prompt and the discard prompt. Swapping their selectors would send a save answer
                // down the discard path without any cast failure.
                return WordEditDialog.onSaveChangesResult(this.wordEditDialog, (SyladexPopupDialog.DialogResult) obj);
            case 16:
                return WordEditDialog.onDiscardChangesResult(this.wordEditDialog, (SyladexPopupDialog.DialogResult) obj);
            case 17:
                return WordEditDialog.onImageSearchError(this.wordEditDialog, (WordEditDialogViewModel.ImageSearchError) obj);
            case 18:
                return WordEditDialog.onProgressVisibilityChanged(this.wordEditDialog, ((Boolean) obj).booleanValue());
            case 19:
                return WordEditDialog.onHideTranslatorButton(this.wordEditDialog, (TranslatorType) obj);
            case 20:
                // The byte array reference is forwarded unchanged; this method does not copy it.
                return WordEditDialog.onUpdateImage(this.wordEditDialog, (byte[]) obj);
            case 21:
                return WordEditDialog.onDisableNativeFields(this.wordEditDialog, (IndexType) obj);
            case 22:
                return WordEditDialog.onUpdateWordField(this.wordEditDialog, (WordEditDialogViewModel.WordFieldInformation) obj);
            case 23:
                return WordEditDialog.onAskForAgreement(this.wordEditDialog, (AgreementType) obj);
            case 24:
                return WordEditDialog.onGoogleImagesLimitReached(this.wordEditDialog, ((Boolean) obj).booleanValue());
            default:
                return WordEditDialog.onTranslationLimitReached(this.wordEditDialog, (TimersCounterType) obj);
        }
    }

    public WordEditDialogCallback(WordEditDialog wordEditDialog, int which) {
        this.switching_field = which;
        this.wordEditDialog = wordEditDialog;
    }
}
