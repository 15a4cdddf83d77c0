/*
 * Adapts one-argument callbacks inside WordEditDialogViewModel and returns the value of the
 * matching static wrap method. It forwards image bytes, image search results or translation check
 * results. The selector chosen at construction decides both the target method and the cast applied
 * to the argument.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog;

import com.syladex.fc.data.models.DBModel;

import kotlin.jvm.functions.Function1;
import app.util2.Result;

public final class WordEditDialogViewModelCallback implements Function1 {
    public final int switching_field;
    public final WordEditDialogViewModel wordEditDialogViewModel;

    public WordEditDialogViewModelCallback(WordEditDialogViewModel wordEditDialogViewModel, int which) {
        this.switching_field = which;
        this.wordEditDialogViewModel = wordEditDialogViewModel;
    }

    @Override // functions.OneArgFunction
    public final Object invoke(Object obj) {
        int which = this.switching_field;
        if (which == 0) {
            return WordEditDialogViewModel.wrapImageChanged(this.wordEditDialogViewModel, (byte[]) obj);
        }
        // Selector 1 is handled last; 2 and any other value apart from 0 and 1 must supply a
        // Result, or the cast throws.
        if (which != 1) {
            return WordEditDialogViewModel.wrapImageSearchResult(this.wordEditDialogViewModel, (Result) obj);
        }
        return WordEditDialogViewModel.wrapTranslationChecked(this.wordEditDialogViewModel, (DBModel.TranslationResultInformation) obj);
    }
}
