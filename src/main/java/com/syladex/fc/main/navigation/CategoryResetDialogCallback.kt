/*
 * Sends a dialog's reset and delete choices for one card to the activity's matching dialogs, each
 * given a CardSelection holding only that card.
 */
package com.syladex.fc.main.navigation

import com.syladex.fc.helpers.DialogHelper
import l4.Card

internal class CategoryResetDialogCallback(
    private val activity: CategoryNavigationActivity,
    private val card: Card,
) : DialogHelper.DialogCallback {
    override fun onReset() {
        activity.showResetStatisticsDialog(CardSelection(listOf(card), emptyList()))
    }

    override fun onCancel() {
        // no action needed when the user cancels
    }

    override fun onDelete() {
        activity.showDeleteDialog(CardSelection(listOf(card), emptyList()))
    }
}
