/*
 * Exposes eight parameterless ExcelImportFragment operations as Kotlin Function0 values, covering
 * dialogs, progress indicators, view model creation and progress dialog construction. The selector
 * chosen at construction fixes which one invoke calls. Its return value is passed back unchanged,
 * which matters for cases such as the view model factory.
 */
package com.syladex.fc.presentation.features.word_importing.fragments;

import kotlin.jvm.functions.Function0;

public final class ExcelImportSupplier implements Function0 {
    public final int selector;
    public final ExcelImportFragment fragment;

    public ExcelImportSupplier(ExcelImportFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final java.lang.Object invoke() {
        // Show and hide pairs sit on separate selectors: 2 and 3 for loading progress, 6 and the
        // default branch for importing progress, so any unmatched selector hides importing
        // progress.
        switch (this.selector) {
            case 0: {
                return ExcelImportFragment.onShowEmptyFileDialog(this.fragment);
            }
            case 1: {
                return ExcelImportFragment.onShowWarningDialog(this.fragment);
            }
            case 2: {
                return ExcelImportFragment.showLoadingProgress(this.fragment);
            }
            case 3: {
                return ExcelImportFragment.hideLoadingProgress(this.fragment);
            }
            case 4: {
                return ExcelImportFragment.createViewModel(this.fragment);
            }
            case 5: {
                return ExcelImportFragment.createProgressDialogs(this.fragment);
            }
            case 6: {
                return ExcelImportFragment.showImportingProgress(this.fragment);
            }
            default: {
                return ExcelImportFragment.hideImportingProgress(this.fragment);
            }
        }
    }
}
