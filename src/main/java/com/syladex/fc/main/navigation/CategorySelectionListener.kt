/*
 * Passes item selections on to ActivityHelper.Selection only when the selected id matches the
 * activity's current category, and ignores unselection.
 */
package com.syladex.fc.main.navigation

import com.syladex.fc.game.player.activityhelper.ActivityHelper
import com.syladex.fc.game.player.activityhelper.ActivityHelperListeners

internal class CategorySelectionListener(
    private val activity: CategoryNavigationActivity,
) : ActivityHelperListeners.SelectionListener {
    override fun onItemSelected(id: Int, position: Int) {
        val currentCategory = activity.currentCategory
        // A null current category or a non-matching id drops the event without selecting anything.
        if (currentCategory != null && currentCategory.id == id) {
            ActivityHelper.Selection.select(activity, position)
        }
    }

    override fun onItemUnselected(position: Int) {
        // no extra work needed on unselect for category screen
    }
}
