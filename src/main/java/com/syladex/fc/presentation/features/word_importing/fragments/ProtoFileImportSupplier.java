/*
 * Wraps eight parameterless ProtoFileImportFragment operations as Kotlin Function0 values chosen
 * by selector: progress show and hide calls, the view model provider and progress dialog creation.
 * invoke returns the chosen operation's result unchanged.
 */
package com.syladex.fc.presentation.features.word_importing.fragments;

import kotlin.jvm.functions.Function0;

public final class ProtoFileImportSupplier implements Function0 {
    public final int selector;
    public final ProtoFileImportFragment fragment;

    public ProtoFileImportSupplier(ProtoFileImportFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final java.lang.Object invoke() {
        // Pairs are split across selectors: importing shows on 0 and hides on 2, loading uses 3
        // and 4, and restoring hides on 1 while showing in the default branch, so any unmatched
        // selector shows restoring progress.
        switch (this.selector) {
            case 0:
                return ProtoFileImportFragment.showImportingProgress(this.fragment);
            case 1:
                return ProtoFileImportFragment.hideRestoringProgress(this.fragment);
            case 2:
                return ProtoFileImportFragment.hideImportingProgress(this.fragment);
            case 3:
                return ProtoFileImportFragment.showLoadingProgress(this.fragment);
            case 4:
                return ProtoFileImportFragment.hideLoadingProgress(this.fragment);
            case 5:
                return ProtoFileImportFragment.provideViewModel(this.fragment);
            case 6:
                return ProtoFileImportFragment.createProgressDialogs(this.fragment);
            default:
                return ProtoFileImportFragment.showRestoringProgress(this.fragment);
        }
    }
}
