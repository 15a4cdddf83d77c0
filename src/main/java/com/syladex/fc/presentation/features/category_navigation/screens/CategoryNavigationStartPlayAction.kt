/*
 * Implements ActivityGameHelper actions for one subcategory. Delete and reset-statistics each wrap
 * it in a selection with no records, while export does nothing.
 */
package com.syladex.fc.presentation.features.category_navigation.screens

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.presentation.features.category_navigation.items.CategoryNavigationSelectedItems
import com.syladex.fc.presentation.features.main.helpers.ActivityGameHelper

class CategoryNavigationStartPlayAction(private val activity: CategoryNavigationActivity, private val subcategory: IBase) : ActivityGameHelper.IAction {
    override fun deleteCategory() {
        activity.deleteWords(CategoryNavigationSelectedItems(listOf(subcategory), emptyList()))
    }

    override fun exportCategory() {
    }

    override fun resetStatistic() {
        activity.learnWordAgain(CategoryNavigationSelectedItems(listOf(subcategory), emptyList()))
    }
}
