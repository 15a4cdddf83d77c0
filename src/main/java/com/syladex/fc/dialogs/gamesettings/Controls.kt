/*
 * Declares two constants, CB_COMMA and CB_SEMICOLON, carrying no data or behaviour.
 */
package com.syladex.fc.dialogs.gamesettings

enum class Controls
{
    CB_COMMA,
    CB_SEMICOLON
}
