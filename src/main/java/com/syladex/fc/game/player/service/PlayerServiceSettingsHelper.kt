/*
 * Stores in PreferenceParams whether the player service is running, and for which category, so
 * other code can ask without reaching the service. PlayerService writes ENABLED with the category
 * on start and removes both keys on shutdown.
 */
package com.syladex.fc.game.player.service

import com.syladex.fc.preferences.PreferenceParams

object PlayerServiceSettingsHelper {
    enum class PlayServiceState(val id: Int) {
        NOT_EXIST(1),
        ENABLED(2);

        companion object {
            /**
             * Unknown ids fall back to NOT_EXIST.
             */
            fun getById(id: Int): PlayServiceState =
                values().find { it.id == id } ?: NOT_EXIST
        }

    }
    val serviceState: PlayServiceState
        get() {
            val params = PreferenceParams.getInstance()

            // A missing key gives NOT_EXIST. Otherwise the stored id is decoded, with NOT_EXIST's
            // id as the default.
            return if (params.isParam(PreferenceParams.Types.PLAYER_SERVICE_STATUS)) PlayServiceState.getById(
                params.getParam(
                    PreferenceParams.Types.PLAYER_SERVICE_STATUS,
                    PlayServiceState.NOT_EXIST.id
                )
            )
            else PlayServiceState.NOT_EXIST
        }

    /**
     * Returns -1 when the state is NOT_EXIST or no category id is stored.
     */
    val serviceCategoryId: Int
        get() {
            var result = -1
            if (serviceState != PlayServiceState.NOT_EXIST) {
                result = PreferenceParams.getInstance()
                    .getParam(PreferenceParams.Types.PLAYER_SERVICE_CATEGORY_ID, -1)
            }
            return result
        }
    /**
     * NOT_EXIST wipes both keys right after writing the status. For any other state, a categoryId
     * below 0, such as the default -1, keeps the stored category.
     */
    fun markServiceState(state: PlayServiceState, categoryId: Int = -1) {
        val params = PreferenceParams.getInstance()

        params.setParam(PreferenceParams.Types.PLAYER_SERVICE_STATUS, state.id)
        if (state == PlayServiceState.NOT_EXIST)
            removeServiceState()
        else {
            if (categoryId >= 0) {
                params.setParam(PreferenceParams.Types.PLAYER_SERVICE_CATEGORY_ID, categoryId)
            }
        }
    }

    fun removeServiceState() {
        PreferenceParams.getInstance().run {
            removeParam(PreferenceParams.Types.PLAYER_SERVICE_STATUS)
            removeParam(PreferenceParams.Types.PLAYER_SERVICE_CATEGORY_ID)
        }
    }

    fun isServiceEnabled(): Boolean =
        serviceState == PlayServiceState.ENABLED
}
