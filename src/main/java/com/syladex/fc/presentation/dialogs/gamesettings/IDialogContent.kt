/*
 * Contract for one game's settings panel: look up its views, fill them from settings, and report
 * the result.
 */
package com.syladex.fc.presentation.dialogs.gamesettings

interface IDialogContent {
    fun create()
    fun generateResult(res: SyladexGameSettingsDialog.RESULT_ENUM)
    fun update()
}
