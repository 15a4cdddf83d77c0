/*
 * Turns a category id into one of two listener callbacks, depending on whether its base has an
 * IBase parent. It also resumes the player for the category saved in the player service settings.
 */
package com.syladex.fc.game.player.activityhelper

import android.app.Activity

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.game.player.service.PlayerServiceSettingsHelper

class PlayerActivityRunner(
    val _activity: Activity,
    val _entireDatabase: IEntireDataBase,
    val _listener: Listener,
) {

    interface Listener {

        fun onTopCategoryPlay(categoryId: Int)
        fun onSubCategoryPlay(parentCategoryId: Int, playedCategoryId: Int)
    }

    fun activatePlayerActivity(categoryId: Int) {
        // Negative ids and ids with no matching base are ignored without any callback.
        if (categoryId < 0)
            return

        val base = _entireDatabase.getBaseById(categoryId) ?: return
        if (base.parent is IBase) {
            val parent = base.parent!! as IBase
            _listener.onSubCategoryPlay(parent.id, base.id)
        } else {
            _listener.onTopCategoryPlay(base.id)
        }
    }

    fun checkPlayerService(): Boolean {
        if (PlayerServiceSettingsHelper.isServiceEnabled) {
            PlayerServiceSettingsHelper.serviceCategoryId
                .takeIf { it >= 0 }
                ?.also {
                    activatePlayerActivity(it)
                    // Returns true once the saved id is non-negative, even if no base is then
                    // found for it.
                    return true
                }
        }

        return false
    }
}
