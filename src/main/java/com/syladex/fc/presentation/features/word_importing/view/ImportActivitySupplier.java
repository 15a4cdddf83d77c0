/*
 * Wraps five no-argument ImportActivity actions as Kotlin Function0 values, chosen by the branch
 * given to the constructor. invoke calls the chosen static method with the owning activity and
 * returns its result unchanged; for branch 3 that result is what createViewModel builds.
 */
package com.syladex.fc.presentation.features.word_importing.view;

import kotlin.jvm.functions.Function0;

public final class ImportActivitySupplier implements Function0 {
    public final int branch;
    public final ImportActivity owner;

    public ImportActivitySupplier(ImportActivity owner, int branch) {
        this.branch = branch;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.branch) {
            
            case 0:return ImportActivity.onShowAdsLoadingProgress(owner);
            
            case 1:return ImportActivity.onCloseRequested(owner);
            
            case 2:return ImportActivity.onHideAdsLoadingProgress(owner);
            
            case 3:return ImportActivity.createViewModel(owner);
            
            // Branch 4 and any out-of-range value both open the opt-in reward dialog.
            default:return ImportActivity.onShowOptInRewardDialog(owner);
        }
    }
}
