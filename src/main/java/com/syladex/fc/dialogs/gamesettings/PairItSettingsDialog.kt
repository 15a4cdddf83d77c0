/*
 * Drives the PAIR_IT settings view inside a supplied dialog. Three radio buttons choose the field
 * visualization type, and a switch sets a native side flag whose label follows the switch.
 * create() binds the views and the switch listener, and it must come before update() and
 * generateResult() because both use lateinit views. update() loads the stored values for the game
 * type mode. generateResult() edits a copy of the visualization map, saves it and the switch state
 * only on OK, and always passes the result to the listener.
 */
package com.syladex.fc.dialogs.gamesettings

import U2.g_2
import android.app.Dialog
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.syladex.fc.R
import com.syladex.fc.controls.buttons.RoundedRadioButton
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.statistic.sqlite.GameType

class PairItSettingsDialog(
    private val _dialog: Dialog,
    private val _settings: GameSettings,
    private val _gameTypeMode: GameTypeMode,
    private val _listener: SyladexGameSettingsDialog.OnDialogClickListener
) : IDialogContent {
    private val _radioButtons: MutableMap<FieldVisualizationType, RoundedRadioButton> =
        mutableMapOf()
    /**
     * Created once per instance; getNativeSideText passes it one of two string resource ids.
     */
    private val _localizer: g_2 = g_2.c()
    private lateinit var _switcherNativeSide: SwitchCompat
    private lateinit var _textViewNativeSide: TextView

    private fun makeFieldVisualizationChecked(type: FieldVisualizationType) {
        _radioButtons[type]?.apply { isChecked = true }
    }

    private fun getNativeSideText(nativeSide: Boolean): String {
        return if (nativeSide) _localizer.d(R.string.dialog_gamesettings_pair_it_image_native_side)
        else _localizer.d(R.string.dialog_gamesettings_pair_it_image_learning_side)
    }

    override fun create() {
        _switcherNativeSide = _dialog.findViewById(R.id.switch_native_side)
        _textViewNativeSide = _dialog.findViewById(R.id.textview_native_side)
        _radioButtons[FieldVisualizationType.TEXT_IMAGE] =
            _dialog.findViewById(R.id.radiobutton_image_and_text)
        _radioButtons[FieldVisualizationType.TEXT] =
            _dialog.findViewById(R.id.radiobutton_only_text)
        _radioButtons[FieldVisualizationType.IMAGE] =
            _dialog.findViewById(R.id.radiobutton_only_image)
        // Keeps the label in step whenever the user flips the switch.
        _switcherNativeSide.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            _textViewNativeSide.text = getNativeSideText(isChecked)
        }
    }

    override fun generateResult(res: SyladexGameSettingsDialog.RESULT_ENUM) {
        val result: SyladexGameSettingsDialog.DialogResult =
            SyladexGameSettingsDialog.DialogResult()
        result.result = res
        result.settings = _settings

        val fieldVisualization: MutableMap<GameType, FieldVisualizationType> = mutableMapOf()
        // Works on a copy, so cancelling leaves the stored map unchanged; the !! requires an entry
        // for the mode.
        fieldVisualization.putAll(_settings.fieldVisualization.get(_gameTypeMode)!!)

        val checkedType: FieldVisualizationType? =
            _radioButtons.entries.find { (_, value) -> value.isChecked }?.key

        // The first checked button in insertion order wins, and with none checked the PAIR_IT key
        // is dropped; for example, a checked IMAGE button maps PAIR_IT to IMAGE.
        if (checkedType != null) {
            fieldVisualization[GameType.PAIR_IT] =
                checkedType
        } else {
            fieldVisualization.remove(GameType.PAIR_IT)
        }
        if (res == SyladexGameSettingsDialog.RESULT_ENUM.OK) {
            result.settings.fieldVisualization.set(_gameTypeMode, fieldVisualization)
            result.settings.pairItImageNativeSide.set(_gameTypeMode, _switcherNativeSide.isChecked)
        }

        _listener.onClick(result)
    }

    override fun update() {
        val fieldVisualization: MutableMap<GameType, FieldVisualizationType> =
            _settings.fieldVisualization.get(_gameTypeMode)!!
        // Only checks the stored button; with no stored entry, the buttons are left as they are.
        if (fieldVisualization.containsKey(GameType.PAIR_IT)) {
            fieldVisualization[GameType.PAIR_IT]?.let { makeFieldVisualizationChecked(it) }
        }

        val pairItImageNativeSideValue = _settings.pairItImageNativeSide.get(_gameTypeMode)
        _switcherNativeSide.isChecked = pairItImageNativeSideValue
        // Set explicitly because setChecked notifies the listener only when the state changes, so
        // an unchanged switch would leave the label unset.
        _textViewNativeSide.text = getNativeSideText(pairItImageNativeSideValue)
    }
}
