/*
 * Removes a selection's card items and cards from the activity's current category when confirmed,
 * then clears the selection and refreshes words and search input whatever the result.
 */
package com.syladex.fc.main.navigation

import k8.ConfirmationHelper

internal class CardDeleteConfirmation(
    private val selection: CardSelection,
    private val activity: CategoryNavigationActivity,
) : ConfirmationHelper.ConfirmationCallback {
    override fun onResult(result: Boolean) {
        activity.clearSelection()
        activity.reloadWords()
        activity.updateSearchInput()
    }

    override fun onConfirm() {
        for (item in selection.cardItems) {
            // Requires currentCategory to be set, since !! throws otherwise.
            activity.currentCategory!!.removeCardItem(item)
        }
        for (card in selection.cards) {
            activity.currentCategory!!.removeCard(card)
        }
        activity.currentCategory!!.updateCounters(1, 0)
    }
}
