/*
 * Adapts twelve static ProtoFileImportFragment handlers to Kotlin's one-argument function type so
 * observed states and dialog clicks reach the fragment. A selector set at construction picks the
 * handler. invoke casts the incoming value and returns the handler's result.
 */
package com.syladex.fc.presentation.features.word_importing.fragments;

import android.app.Dialog;

import com.syladex.fc.app.states.ActionState;
import com.syladex.fc.app.states.ExtendedActionState;
import com.syladex.fc.app.states.VisibleState;

import kotlin.jvm.functions.Function1;

public final class ProtoFileImportStateHandler implements Function1 {
    public final int selector;
    public final ProtoFileImportFragment fragment;

    public ProtoFileImportStateHandler(ProtoFileImportFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final java.lang.Object invoke(java.lang.Object arg) {
        // Expected argument types are ExtendedActionState.Data for 0, 1, 3, 6 and 10,
        // ActionState.Data for 2, 4 and 5, VisibleState.Data for 7, 8 and 9, and a Dialog for the
        // default; any other type fails with ClassCastException.
        switch (this.selector) {
            case 0:
                return ProtoFileImportFragment.handleImportAction(this.fragment, (ExtendedActionState.Data) arg);
            case 1:
                return ProtoFileImportFragment.handleControlsUpdate(this.fragment, (ExtendedActionState.Data) arg);
            case 2:
                return ProtoFileImportFragment.handleCloseAction(this.fragment, (ActionState.Data) arg);
            case 3:
                return ProtoFileImportFragment.handleImportButtonUpdate(this.fragment, (ExtendedActionState.Data) arg);
            case 4:
                return ProtoFileImportFragment.handleLanguagesLimitAction(this.fragment, (ActionState.Data) arg);
            case 5:
                return ProtoFileImportFragment.handlePurchaseAction(this.fragment, (ActionState.Data) arg);
            case 6:
                return ProtoFileImportFragment.handleDialogTitleAction(this.fragment, (ExtendedActionState.Data) arg);
            case 7:
                return ProtoFileImportFragment.handleLoadingVisibility(this.fragment, (VisibleState.Data) arg);
            case 8:
                return ProtoFileImportFragment.handleImportingVisibility(this.fragment, (VisibleState.Data) arg);
            case 9:
                return ProtoFileImportFragment.handleRestoringVisibility(this.fragment, (VisibleState.Data) arg);
            case 10:
                return ProtoFileImportFragment.handleCategoriesAction(this.fragment, (ExtendedActionState.Data) arg);
            // Selector 11 and every unmatched value land here, so an out-of-range selector is
            // treated as a dialog click.
            default:
                return ProtoFileImportFragment.handleDialogClick(this.fragment, (Dialog) arg);
        }
    }
}
