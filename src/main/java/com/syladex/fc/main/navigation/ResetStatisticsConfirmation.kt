/*
 * Resets and saves the statistics and history of each card item's state and each card in a
 * selection, then refreshes category statistics; clears selection and reloads words afterwards.
 */
package com.syladex.fc.main.navigation

import k8.ConfirmationHelper

internal class ResetStatisticsConfirmation(
    private val activity: CategoryNavigationActivity,
    private val selection: CardSelection,
) : ConfirmationHelper.ConfirmationCallback {
    override fun onResult(result: Boolean) {
        activity.clearSelection()
        activity.reloadWords()
        activity.updateSearchInput()
    }

    override fun onConfirm() {
        // Category interaction stays off while the items are reset and saved.
        activity.currentCategory!!.setInteractive(false)
        for (item in selection.cardItems) {
            item.state.resetStatistics()
            item.state.clearHistory()
            item.save()
        }
        for (card in selection.cards) {
            card.resetStatistics()
            card.clearHistory()
            card.save()
        }
        activity.currentCategory!!.updateStatistics(true)
        activity.currentCategory!!.setInteractive(true)
    }
}
