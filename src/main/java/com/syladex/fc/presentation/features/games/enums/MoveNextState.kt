/*
 * Names four stages of a move-next step, with NONE as the idle state.
 */
package com.syladex.fc.presentation.features.games.enums

enum class MoveNextState {
    NONE,
    IS_STARTED,
    IS_CALLED,
    JUST_SAY_DO_NOT_REACT
}
