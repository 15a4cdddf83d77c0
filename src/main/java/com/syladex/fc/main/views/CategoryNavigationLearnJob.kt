/*
 * Resets the learning progress and box of every selected record and subcategory, saving each one,
 * and then recalculates the current base's statistic. Once that is done, the activity clears its
 * selection, refreshes the word list and hides the keyboard.
 */
package com.syladex.fc.main.views

import com.syladex.fc.util.AsyncJobMaker

internal class CategoryNavigationLearnJob(private val activity: CategoryNavigationActivity, private val items: CategoryNavigationSelectedItems) : AsyncJobMaker.ICallback {
    override fun onJob() {
        val baseNotNull = activity.base!!
        // Updates stay disabled across all the saves and the recalculation, and are switched back
        // on only as the last step.
        baseNotNull.setUpdatability(false)

        for (record in items.records) {
            record.state.resetOnlyProgress()
            record.state.resetBox()
            record.save()
        }

        for (category in items.subCategories) {
            category.resetOnlyProgress()
            category.resetBox()
            category.save()
        }

        val statistic = activity.base!!
        statistic.recalculateStatistic(true)
        activity.base!!.setUpdatability(true)
    }

    override fun onAfterJob(success: Boolean) {
        activity.clearSelectedItems()
        activity.updateSectionedWordList()
        activity.hideKeyboard()
    }
}
