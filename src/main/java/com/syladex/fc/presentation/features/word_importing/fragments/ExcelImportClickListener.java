/*
 * Dispatches clicks on the spreadsheet import screen to one of three static ExcelImportFragment
 * handlers (FAQ, import or close), chosen by a selector fixed when the listener is created.
 */
package com.syladex.fc.presentation.features.word_importing.fragments;

import android.view.View;

public final class ExcelImportClickListener implements View.OnClickListener {
    public final int selector;
    public final ExcelImportFragment fragment;

    public ExcelImportClickListener(ExcelImportFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 and 1 are matched explicitly; every other selector value, including negatives,
        // closes.
        switch (this.selector) {
            case 0:
                ExcelImportFragment.onFAQClick(this.fragment, view);
                return;
            case 1:
                ExcelImportFragment.onImportClick(this.fragment, view);
                return;
            default:
                ExcelImportFragment.onCloseClick(this.fragment, view);
                return;
        }
    }
}
