/*
 * Resolves a category id from the database and tells the listener whether it is a subcategory or a
 * top-level category, leaving the caller to open the right screen. checkPlayerService feeds this
 * path from the player settings when a service is enabled with a stored category.
 */
package com.syladex.fc.presentation.features.games.player.activityhelper

import android.app.Activity
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.games.player.service.PlayerSettingsService

class PlayerActivityRunner(private val _activity: Activity,
                           private val _entireDatabase: IEntireDataBase,
                           private val _listener: Listener) {

    interface Listener {
        fun onSubCategoryPlay(parentCategoryId: Int, playedCategoryId: Int)
        fun onTopCategoryPlay(categoryId: Int)
    }

    /**
     * Read through the application provider on every access, so no reference is kept.
     */
    private val _playerSettingsService: PlayerSettingsService
        get() {
            return (_activity.applicationContext as MainApplication).provider.infrastructure.services.playerSettingsService
        }

    fun activatePlayerActivity(categoryId: Int) {
        // Negative ids are ignored, and so is an id with no matching category. In both cases the
        // listener is not called.
        if (categoryId >= 0) {
            val category = _entireDatabase.getBaseById(categoryId)
            category?.let {
                // A category whose parent is an IBase counts as a subcategory. For example,
                // category 7 under parent 3 results in onSubCategoryPlay(3, 7).
                if (it.parent is IBase) {
                    _listener.onSubCategoryPlay((it.parent as IBase).id, it.id)
                } else {
                    _listener.onTopCategoryPlay(it.id)
                }
            }
        }
    }

    fun checkPlayerService(): Boolean {
        if (_playerSettingsService.isServiceEnabled) {
            val categoryId = _playerSettingsService.serviceCategoryId
            // Returns true for any non-negative stored id, even if the database lookup later finds
            // no category and the listener is never called.
            if (categoryId >= 0) {
                activatePlayerActivity(categoryId)
                return true
            }
        }
        return false
    }
}
