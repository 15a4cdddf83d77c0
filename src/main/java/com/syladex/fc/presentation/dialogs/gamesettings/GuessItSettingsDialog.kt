/*
 * Ties three radio buttons in a settings dialog to the SELECT_IT entry of the field-visualization
 * setting for one game mode. create must run first, because it fills the button map that the other
 * two methods read. update then checks the button for the stored type. generateResult reads the
 * checked button back and builds a copy of the mode's map with SELECT_IT replaced or removed. It
 * stores that copy only when the result is OK, and it passes a DialogResult to the listener in
 * every case.
 */
package com.syladex.fc.presentation.dialogs.gamesettings

import android.app.Dialog
import com.syladex.fc.R
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.presentation.controls.buttons.RoundedRadioButton
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType
import com.syladex.fc.statistic.sqlite.GameType

class GuessItSettingsDialog(
    private val _dialog: Dialog,
    private val _settings: GameSettings,
    private val _gameTypeMode: GameTypeMode,
    private val _listener: SyladexGameSettingsDialog.OnDialogClickListener
) : IDialogContent {
    /**
     * Keyed by visualization type, so update can check a button by type and generateResult can
     * turn the checked button back into its type.
     */
    private val _radioButtons = mutableMapOf<FieldVisualizationType, RoundedRadioButton>()

    private fun makeFieldVisualizationChecked(type: FieldVisualizationType?) {
        // A null type or a missing key gives a null lookup, so no button changes.
        val rbImageText = _radioButtons[type]
        rbImageText?.isChecked = true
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
        val result = SyladexGameSettingsDialog.DialogResult()
        result.result = res
        result.settings = _settings

        // Copying the stored map keeps the other game types' entries, so only SELECT_IT differs in
        // what is saved.
        val fieldVisualization = mutableMapOf<GameType, FieldVisualizationType>()
        fieldVisualization.putAll(_settings.fieldVisualization.get(_gameTypeMode))
        // mutableMapOf keeps insertion order, so if several buttons were checked, TEXT_IMAGE wins
        // over TEXT, and TEXT wins over IMAGE. If none is checked, type is null and the entry is
        // dropped.
        val type = _radioButtons.entries.firstOrNull { it.value.isChecked }?.key
        if (type != null) {
            fieldVisualization[GameType.SELECT_IT] = type
        } else {
            fieldVisualization.remove(GameType.SELECT_IT)
        }

        // For any other result the settings stay untouched, but the listener is still notified.
        if (res == SyladexGameSettingsDialog.RESULT_ENUM.OK) {
            result.settings.fieldVisualization.set(_gameTypeMode, fieldVisualization)
        }
        _listener.onClick(result)
    }

    override fun update() {
        val fieldVisualization = _settings.fieldVisualization.get(_gameTypeMode)
        // Without a stored entry, the buttons keep whatever state the layout gave them.
        if (fieldVisualization.containsKey(GameType.SELECT_IT)) {
            makeFieldVisualizationChecked(fieldVisualization[GameType.SELECT_IT])
        }
    }

}
