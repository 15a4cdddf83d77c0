/*
 * Keeps in the preference store whether the player service is enabled and for which category. Two
 * computed properties read the status id and category id back, markServiceState writes them, and
 * removeServiceState deletes both keys.
 */
package com.syladex.fc.presentation.features.games.player.service

import com.syladex.fc.infrastructure.preferences.PreferenceParams

class PlayerSettingsService(private val preferences: PreferenceParams) {

    /**
     * Yields -1 whenever the state reads as NOT_EXIST, even if a category id is still stored.
     * Otherwise it yields the stored id, or -1 when none is stored.
     */
    val serviceCategoryId: Int
        get() {
            return when {
                serviceState != PlayServiceState.NOT_EXIST -> {
                    preferences.getParam(PreferenceParams.Types.PLAYER_SERVICE_CATEGORY_ID, -1)
                }

                else -> {
                    -1
                }
            }
        }

    /**
     * An absent status key and a stored id that matches no entry both read as NOT_EXIST, because
     * getById falls back to it.
     */
    val serviceState: PlayServiceState
        get() {
            return when {
                preferences.isParam(PreferenceParams.Types.PLAYER_SERVICE_STATUS) -> {
                    PlayServiceState.getById(preferences.getParam(PreferenceParams.Types.PLAYER_SERVICE_STATUS, PlayServiceState.NOT_EXIST.id))
                }

                else -> {
                    PlayServiceState.NOT_EXIST
                }
            }
        }

    val isServiceEnabled: Boolean
        get() = serviceState == PlayServiceState.ENABLED


    enum class PlayServiceState(val id: Int) {
        NOT_EXIST(1),
        ENABLED(2);

        companion object {
            fun getById(id: Int): PlayServiceState {
                return entries.find { it.id == id } ?: NOT_EXIST
            }
        }
    }

    /**
     * The status is written first, and for NOT_EXIST both keys are then removed again. A negative
     * categoryId, such as the default -1, leaves any stored category id unchanged.
     */
    fun markServiceState(state: PlayServiceState, categoryId: Int = -1) {
        preferences.setParam(PreferenceParams.Types.PLAYER_SERVICE_STATUS, state.id)
        if (state == PlayServiceState.NOT_EXIST) {
            removeServiceState()

        }
        else {
            if (categoryId >= 0) {
                preferences.setParam(PreferenceParams.Types.PLAYER_SERVICE_CATEGORY_ID, categoryId)
            }
        }
    }

    fun removeServiceState() {
        preferences.removeParam(PreferenceParams.Types.PLAYER_SERVICE_STATUS)
        preferences.removeParam(PreferenceParams.Types.PLAYER_SERVICE_CATEGORY_ID)
    }

}
