/*
 * Sends the actions offered for one subcategory back to the activity, wrapping that subcategory
 * alone in a selection that has no records.
 */
package com.syladex.fc.main.views

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.helpers.ActivityGameHelper

internal class CategoryNavigationStartPlayListener(private val activity: CategoryNavigationActivity, private val subCategory: IBase) : ActivityGameHelper.IAction {
    override fun deleteCategory() {
        val dataSet = CategoryNavigationSelectedItems(listOf(subCategory), listOf())
        activity.deleteWords(dataSet)
    }

    /**
     * Resetting the statistic goes through the activity's learn-again path with the same
     * single-subcategory selection.
     */
    override fun resetStatistic() {
        val dataSet = CategoryNavigationSelectedItems(listOf(subCategory), listOf())
        activity.learnWordAgain(dataSet)
    }

    override fun exportCategory() {
    }
}
