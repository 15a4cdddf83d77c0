/*
 * Lets one class stand in for seven different one-argument callbacks on ImportActivity, each
 * exposed as a Kotlin Function1. The branch number fixed at construction picks which static
 * handler runs. invoke casts the untyped argument to the type that handler expects and returns
 * whatever the handler returns. An argument of the wrong type for the chosen branch fails with a
 * ClassCastException at the cast.
 */
package com.syladex.fc.presentation.features.word_importing.view;

import com.syladex.fc.app.states.VisibleState;
import com.syladex.fc.presentation.dialogs.popup.SyladexPopupDialog;
import com.syladex.fc.presentation.features.word_importing.auxiliary.ErrorInformation;
import com.syladex.fc.presentation.features.word_importing.auxiliary.ImportSrcType;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class ImportActivityConsumer implements Function1 {
    public final int branch;
    public final ImportActivity owner;

    public ImportActivityConsumer(ImportActivity owner, int branch) {
        this.branch = branch;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object arg0) {
        switch (this.branch) {
            
            // Casting to boolean unboxes a Boolean, so a null argument throws NullPointerException
            // before the handler is reached.
            case 0:return ImportActivity.onLoadAdSignal(owner, ((boolean) arg0));
            
            case 1:return ImportActivity.onShowAdSignal(owner, ((boolean) arg0));
            
            case 2:return ImportActivity.onImportSrcTypeSelected(owner, ((ImportSrcType) arg0));
            
            case 3:return ImportActivity.onOptInRewardResult(owner, ((SyladexPopupDialog.DialogResult) arg0));
            
            case 4:return ImportActivity.onVisibilityChanged(owner, ((VisibleState.Data) arg0));
            
            case 5:return ImportActivity.onExitWithOkRequested(owner, ((List) arg0));
            
            // Any branch outside 0 to 5, negative values included, ends up in the
            // error-information handler.
            default:return ImportActivity.onErrorInformation(owner, ((ErrorInformation) arg0));
        }
    }
}
