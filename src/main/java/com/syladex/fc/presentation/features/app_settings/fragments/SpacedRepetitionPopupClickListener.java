/*
 * Routes a popup list dialog's click result to one of two static handlers on
 * SpacedRepetitionSettingsFragment, chosen by an integer fixed at construction, so one listener
 * class serves both the box action popup and the word selection mode popup.
 */
package com.syladex.fc.presentation.features.app_settings.fragments;

import com.syladex.fc.presentation.dialogs.popup.SyladexPopupListDialog;
import com.syladex.fc.presentation.viewadapter.strings.StringAdapterWithSummary;

public final class SpacedRepetitionPopupClickListener implements SyladexPopupListDialog.OnDialogClickListener {

    /**
     * 0 selects the box action handler; every other value, negative ones included, selects the
     * word selection mode handler.
     */
    public final int selector;
    public final StringAdapterWithSummary summary;
    public final SpacedRepetitionSettingsFragment fragment;

    public SpacedRepetitionPopupClickListener(StringAdapterWithSummary summary,
                                              SpacedRepetitionSettingsFragment fragment,
                                              int selector) {
        this.selector = selector;
        this.summary = summary;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(SyladexPopupListDialog.DialogResult result) {
        // The summary adapter and the fragment are forwarded unchanged along with the dialog
        // result.
        switch (selector) {
            case 0: SpacedRepetitionSettingsFragment.onBoxActionSelected(summary, fragment, result); break;
            default: SpacedRepetitionSettingsFragment.onWordSelectionModeSelected(summary, fragment, result); break;
        }
    }
}
