package com.syladex.fc.services.age_restriction

/** Action that the caller can offer to user to resolve the error. */
enum class UserAction {
    /**
     * Declaration order fixes each ordinal, so reordering entries changes ordinal values.
     */
    UPDATE_PLAY_STORE,
    INSTALL_OR_ENABLE_PLAY_STORE,
    UPDATE_PLAY_SERVICES,
    CHECK_NETWORK,
    TRY_AGAIN_LATER,
    GET_APP_FROM_PLAY
}
