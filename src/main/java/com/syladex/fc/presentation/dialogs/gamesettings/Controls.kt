/*
 * Declares two enum constants, CB_COMMA and CB_SEMICOLON, with no other state.
 */
package com.syladex.fc.presentation.dialogs.gamesettings

enum class Controls {
    CB_COMMA(),
    CB_SEMICOLON()
}
