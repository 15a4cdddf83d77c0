/*
 * Contract for dialog content: bind views, show stored values, report a result.
 */
package com.syladex.fc.dialogs.gamesettings

interface IDialogContent
{
    fun create()
    fun update()
    fun generateResult(res: SyladexGameSettingsDialog.RESULT_ENUM)
}
