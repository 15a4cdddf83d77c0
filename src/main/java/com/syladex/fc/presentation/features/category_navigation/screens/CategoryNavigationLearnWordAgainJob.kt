/*
 * Resets the learning progress and box of every selected record and subcategory, saving each one,
 * then clears the selection and refreshes the word list. onJob does the data work while the base's
 * updatability is switched off, and onAfterJob updates the activity's screen.
 */
package com.syladex.fc.presentation.features.category_navigation.screens

import com.syladex.fc.presentation.features.category_navigation.items.CategoryNavigationSelectedItems
import com.syladex.fc.presentation.utils.AsyncJobMaker

class CategoryNavigationLearnWordAgainJob(private val activity: CategoryNavigationActivity, private val items: CategoryNavigationSelectedItems) : AsyncJobMaker.ICallback {

    override fun onAfterJob(value: Boolean?) {
        activity.clearSelectedItems()
        activity.updateSectionedWordList()
        activity.hideKeyboard()
    }

    override fun onJob() {
        activity.base!!.updatability = false
        items.records.forEach { it.apply {
            state.resetOnlyProgress()
            state.resetBox()
            save()
        }
        }
        items.subCategories.forEach { it.apply {
                resetOnlyProgress()
                resetBox()
                save()
            }
        }
        // Statistics are recalculated once, after all items are saved, and only then is
        // updatability switched back on.
        activity.base!!.recalculateStatistic(true)
        activity.base!!.updatability = true
    }
}
