/*
 * Wires three radio buttons in a supplied dialog to field visualization types and edits the
 * SELECT_IT entry of the stored visualization map for one game type mode. create() must run first,
 * because it fills the button map that update() and generateResult() read. update() checks the
 * button for the stored type. generateResult() builds a DialogResult, writes the edited map back
 * only on OK, and always hands the result to the listener.
 */
package com.syladex.fc.dialogs.gamesettings

import android.app.Dialog
import com.syladex.fc.R
import com.syladex.fc.controls.buttons.RoundedRadioButton
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.statistic.sqlite.GameType

class GuessItSettingsDialog(
    private val _dialog: Dialog,
    private val _settings: GameSettings,
    private val _gameTypeMode: GameTypeMode,
    private val _listener: SyladexGameSettingsDialog.OnDialogClickListener
) : IDialogContent {
    /**
     * Insertion-ordered, so a search by checked state scans TEXT_IMAGE, then TEXT, then IMAGE.
     */
    private val _radioButtons: MutableMap<FieldVisualizationType, RoundedRadioButton> =
        mutableMapOf()

    private fun makeFieldVisualizationChecked(type: FieldVisualizationType) {
        _radioButtons[type]?.apply { isChecked = true }
    }

    override fun create() {
        _radioButtons[FieldVisualizationType.TEXT_IMAGE] =
            _dialog.findViewById(R.id.radiobutton_image_and_text)
        _radioButtons[FieldVisualizationType.TEXT] =
            _dialog.findViewById(R.id.radiobutton_only_text)
        _radioButtons[FieldVisualizationType.IMAGE] =
            _dialog.findViewById(R.id.radiobutton_only_image)
    }

    override fun generateResult(res: SyladexGameSettingsDialog.RESULT_ENUM) {
        val result: SyladexGameSettingsDialog.DialogResult =
            SyladexGameSettingsDialog.DialogResult()
        result.result = res
        result.settings = _settings

        // Edits a fresh copy, so the stored map stays untouched when the dialog is not confirmed;
        // the !! requires an entry for the mode.
        val fieldVisualization: MutableMap<GameType, FieldVisualizationType> = mutableMapOf()
        fieldVisualization.putAll(_settings.fieldVisualization.get(_gameTypeMode)!!)

        val checkedType: FieldVisualizationType? =
            _radioButtons.entries.find { (_, value) -> value.isChecked }?.key

        // With no button checked, the SELECT_IT key is dropped; for example, a checked TEXT button
        // maps SELECT_IT to TEXT.
        if (checkedType != null) {
            fieldVisualization[GameType.SELECT_IT] =
                checkedType
        } else {
            fieldVisualization.remove(GameType.SELECT_IT)
        }
        if (res == SyladexGameSettingsDialog.RESULT_ENUM.OK) {
            result.settings.fieldVisualization.set(_gameTypeMode, fieldVisualization)
        }

        _listener.onClick(result)
    }

    override fun update() {
        val fieldVisualization: MutableMap<GameType, FieldVisualizationType> =
            _settings.fieldVisualization.get(_gameTypeMode)!!
        if (fieldVisualization.containsKey(GameType.SELECT_IT)) {
            fieldVisualization[GameType.SELECT_IT]?.let { makeFieldVisualizationChecked(it) }
        }
    }
}
