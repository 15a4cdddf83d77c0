/*
 * Routes Function1 values to GoogleImageLoaderDialog's static handlers: a search string, a close
 * signal carried as ActionState.Data, or an acted search carried as ExtendedActionState.Data.
 */
package com.syladex.fc.presentation.dialogfragments.image_loader;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;

public final class GoogleImageLoaderCallback implements kotlin.jvm.functions.Function1 {
    public final int index;
    public final GoogleImageLoaderDialog dialog;

    public GoogleImageLoaderCallback(GoogleImageLoaderDialog googleImageLoaderDialog, int i) {
        this.index = i;
        this.dialog = googleImageLoaderDialog;
    }

    @Override
    public final Object invoke(Object obj) {
        // Index 1 expects the plain ActionState.Data, while every index other than 0 and 1 expects
        // the ExtendedActionState variant; mixing them up throws ClassCastException.
        switch (this.index) {
            case 0:
                return GoogleImageLoaderDialog.onSearchRequested(this.dialog, (String) obj);
            case 1:
                return GoogleImageLoaderDialog.handleCloseSignal(this.dialog, (ActionState.Data) obj);
            default:
                return GoogleImageLoaderDialog.handleSearchActed(this.dialog, (ExtendedActionState.Data) obj);
        }
    }
}
