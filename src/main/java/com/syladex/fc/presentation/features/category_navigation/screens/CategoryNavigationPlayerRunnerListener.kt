/*
 * Responds to player runs by opening the player for a played subcategory whose parent is the
 * category this activity shows; top-category plays are ignored.
 */
package com.syladex.fc.presentation.features.category_navigation.screens

import com.syladex.fc.presentation.features.games.player.activityhelper.PlayerActivityHelper
import com.syladex.fc.presentation.features.games.player.activityhelper.PlayerActivityRunner

class CategoryNavigationPlayerRunnerListener(private val activity: CategoryNavigationActivity) : PlayerActivityRunner.Listener {
    override fun onSubCategoryPlay(parentCategoryId: Int, playedCategoryId: Int) {
        // If base or its id is null, the comparison is not true, so nothing runs.
        if (activity.base?.id?.let { it == parentCategoryId } == true) {
            PlayerActivityHelper.runPlayerActivityWhilePlayerRunning(activity, playedCategoryId)
        }
    }

    override fun onTopCategoryPlay(categoryId: Int) {
    }
}
