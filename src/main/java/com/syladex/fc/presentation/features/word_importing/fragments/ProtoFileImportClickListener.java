/*
 * Forwards clicks on the file import screen to ProtoFileImportFragment, with the constructor's
 * selector choosing between importing and closing.
 */
package com.syladex.fc.presentation.features.word_importing.fragments;

import android.view.View;

public final class ProtoFileImportClickListener implements View.OnClickListener {
    public final int selector;
    public final ProtoFileImportFragment fragment;

    public ProtoFileImportClickListener(ProtoFileImportFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Selector 0 starts the import; any other value, not only 1, closes the screen.
        switch (this.selector) {
            case 0:
                ProtoFileImportFragment.onImportClick(this.fragment, view);
                return;
            default:
                ProtoFileImportFragment.onCloseClick(this.fragment, view);
                return;
        }
    }
}
