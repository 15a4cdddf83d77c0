/*
 * Lists the states a move-to-next step can be in.
 */
package com.syladex.fc.game.enums

enum class MoveNextState {
    NONE,
    IS_STARTED,
    IS_CALLED,
    JUST_SAY_DO_NOT_REACT,
}
