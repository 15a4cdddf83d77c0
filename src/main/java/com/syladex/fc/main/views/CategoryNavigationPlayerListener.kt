/*
 * Reacts to player events for the navigation screen. Plays of a top-level category are ignored,
 * and a subcategory play restarts the player for the played category only when its parent is the
 * activity's current base.
 */
package com.syladex.fc.main.views

import com.syladex.fc.base.sqlite.IId
import com.syladex.fc.game.player.activityhelper.PlayerActivityHelper
import com.syladex.fc.game.player.activityhelper.PlayerActivityRunner

internal class CategoryNavigationPlayerListener(private val activity: CategoryNavigationActivity) :
    PlayerActivityRunner.Listener {

    override fun onTopCategoryPlay(categoryId: Int) {}

    override fun onSubCategoryPlay(parentCategoryId: Int, playedCategoryId: Int) {
        val currentBase: IId? = activity.base
        // If the base is null or the parent id does not match, the player is not restarted.
        if (currentBase != null && currentBase.id == parentCategoryId) {
            PlayerActivityHelper.runPlayerActivityWhilePlayerRunning(activity, playedCategoryId)
        }
    }
}
