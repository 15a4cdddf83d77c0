/*
 * Feeds three kinds of state value into static handlers of LanguageSelectionDialog through one
 * Function1 class. It casts the argument to the type the selected handler takes and returns that
 * handler's result.
 */
package com.syladex.fc.presentation.dialogfragments.views;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.VisibleState;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class LanguageSelectionDialogCallback implements Function1 {
    public final int selector;
    public final LanguageSelectionDialog dialog;

    public LanguageSelectionDialogCallback(LanguageSelectionDialog dialog, int selector) {
        this.selector = selector;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object object) {
        Object res;
        // 0 takes ActionState.Data and 1 takes VisibleState.Data; any other selector lands on the
        // list branch.
        switch (selector) {
            case 0:
                res = LanguageSelectionDialog.handleCloseState(dialog, (ActionState.Data) object);
                break;

            case 1:
                res = LanguageSelectionDialog.handleVisibilityState(dialog, (VisibleState.Data) object);
                break;

            default:
                // The cast is to the raw List type, so the element type is not checked here.
                res = LanguageSelectionDialog.handleLanguagesState(dialog, (List) object);
                break;
        }
        return res;
    }
}
