/*
 * Sends clicks on a view to one of two static handlers of MultitranTranslationDialogFragment,
 * passing the fragment and the clicked view; the final selector set at construction picks the
 * handler.
 */
package com.syladex.fc.presentation.dialogfragments.translations;

import android.view.View;

public final class MultitranTranslationClickListener implements View.OnClickListener {
    public final int selector;
    public final MultitranTranslationDialogFragment mFragment;

    public MultitranTranslationClickListener(MultitranTranslationDialogFragment mFragment, int selector) {
        this.selector = selector;
        this.mFragment = mFragment;
    }

    @Override
    public final void onClick(View v) {
        // Only selector 0 reaches the cancel handler; every other value, not just 1, goes to the
        // positive-button handler.
        switch (selector) {
            case 0:
                MultitranTranslationDialogFragment.onCancelClicked(mFragment, v);
                break;
            default:
                MultitranTranslationDialogFragment.onPositiveClicked(mFragment, v);
                break;
        }
    }
}
