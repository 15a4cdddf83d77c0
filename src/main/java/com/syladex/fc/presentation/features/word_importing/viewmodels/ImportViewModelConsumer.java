/*
 * Exposes three ImportViewModel handlers as one-argument Kotlin functions, picked by a fixed
 * branch: 0 for the error exit, 1 for the import result, and anything else for a purchase. The
 * argument is cast to the handler's parameter type before the call.
 */
package com.syladex.fc.presentation.features.word_importing.viewmodels;

import kotlin.jvm.functions.Function1;

import com.syladex.fc.presentation.features.word_importing.auxiliary.ErrorInformation;
import com.syladex.fc.services.billing.auxiliary.PurchaseDurationType;

public final class ImportViewModelConsumer implements Function1 {
    public final int branch;
    public final ImportViewModel owner;

    public ImportViewModelConsumer(ImportViewModel owner, int branch) {
        this.branch = branch;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object arg0) {
        switch (this.branch) {
            
            case 0:return ImportViewModel.handleErrorExit(owner, ((ErrorInformation) arg0));
            
            // Unboxing to boolean means a null argument throws instead of reaching the handler.
            case 1:return ImportViewModel.handleImportResult(owner, ((boolean) arg0));
            
            default:return ImportViewModel.handlePurchase(owner, ((PurchaseDurationType) arg0));
        }
    }
}
