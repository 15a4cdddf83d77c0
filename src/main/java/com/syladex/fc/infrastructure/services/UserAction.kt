/*
 * User-side fix suggested for an age signals failure, chosen from its status code.
 */
package com.syladex.fc.infrastructure.services

/** Best-practice “what needs fixing” */
enum class UserAction {
    UPDATE_PLAY_STORE,
    INSTALL_OR_ENABLE_PLAY_STORE,
    UPDATE_PLAY_SERVICES,
    CHECK_NETWORK,
    TRY_AGAIN_LATER,
    GET_APP_FROM_PLAY
}
