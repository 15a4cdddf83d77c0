/*
 * Ties a settings dialog to two PAIR_IT settings for one game mode. The first is its
 * field-visualization type, chosen with three radio buttons. The second is whether images go on
 * the native side, chosen with a switch whose label follows its state. create looks up the views
 * and installs the switch listener, and it must run before update or generateResult touches them.
 * update fills the controls from the stored settings. generateResult builds the result, saves both
 * values only on OK, and always notifies the listener.
 */
package com.syladex.fc.presentation.dialogs.gamesettings

import android.app.Dialog
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.util2.Localizer
import com.syladex.fc.R
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.presentation.controls.buttons.RoundedRadioButton
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType
import com.syladex.fc.statistic.sqlite.GameType

class PairItSettingsDialog(
    private val _dialog: Dialog,
    private val _settings: GameSettings,
    private val _gameTypeMode: GameTypeMode,
    private val _listener: SyladexGameSettingsDialog.OnDialogClickListener
) : IDialogContent {
    /**
     * Assigned in create; reading it before create throws UninitializedPropertyAccessException.
     */
    private lateinit var _switcherNativeSide: SwitchCompat
    private lateinit var _textViewNativeSide: TextView
    private val _radioButtons = mutableMapOf<FieldVisualizationType, RoundedRadioButton>()

    /**
     * Takes the dialog explicitly and ignores the button; it only rewrites the label for the new
     * checked state.
     */
    private fun onNativeSideCheckedChanged(
        dialog: PairItSettingsDialog,
        button: CompoundButton,
        checked: Boolean
    ) {
        dialog._textViewNativeSide.text = dialog.getNativeSideText(checked)
    }

    /**
     * true selects the native-side string and false the learning-side string, both resolved
     * through the application's localizer.
     */
    private fun getNativeSideText(nativeSide: Boolean): String {
        return if (nativeSide) {
            localizer.getString(R.string.dialog_gamesettings_pair_it_image_native_side)
        } else {
            localizer.getString(R.string.dialog_gamesettings_pair_it_image_learning_side)
        }
    }

    /**
     * Recomputed on every access; the cast throws ClassCastException if the application context is
     * not a MainApplication.
     */
    private val application: MainApplication
        get() = _dialog.context.applicationContext as MainApplication
    private val localizer: Localizer
        get() = application.dependencies.localizer

    /**
     * A null type or an unmapped key finds no button, so nothing is checked.
     */
    private fun makeFieldVisualizationChecked(type: FieldVisualizationType?) {
        val rbImageText = _radioButtons[type]
        rbImageText?.isChecked = true
    }

    override fun create() {
        _switcherNativeSide = _dialog.findViewById<SwitchCompat>(R.id.switch_native_side)
        _textViewNativeSide = _dialog.findViewById<TextView>(R.id.textview_native_side)
        _radioButtons[FieldVisualizationType.TEXT_IMAGE] =
            _dialog.findViewById(R.id.radiobutton_image_and_text)
        _radioButtons[FieldVisualizationType.TEXT] =
            _dialog.findViewById(R.id.radiobutton_only_text)
        _radioButtons[FieldVisualizationType.IMAGE] =
            _dialog.findViewById(R.id.radiobutton_only_image)

        // Keeps the label in step while the user toggles the switch before confirming.
        _switcherNativeSide.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                onNativeSideCheckedChanged(this@PairItSettingsDialog, buttonView, isChecked)
            }
        })
    }

    override fun generateResult(res: SyladexGameSettingsDialog.RESULT_ENUM) {
        val result = SyladexGameSettingsDialog.DialogResult()
        result.result = res
        result.settings = _settings

        // The copy keeps other game types' entries, so only PAIR_IT changes.
        val fieldVisualization = mutableMapOf<GameType, FieldVisualizationType>()
        fieldVisualization.putAll(_settings.fieldVisualization.get(_gameTypeMode))
        // Iteration follows insertion order (TEXT_IMAGE, TEXT, IMAGE), so the first checked button
        // decides. With none checked, the PAIR_IT entry is removed.
        val type = _radioButtons.entries.firstOrNull { it.value.isChecked }?.key
        if (type != null) {
            fieldVisualization[GameType.PAIR_IT] = type
        } else {
            fieldVisualization.remove(GameType.PAIR_IT)
        }

        // Both the visualization map and the switch state are written only on OK; on any other
        // result the stored settings stay as they were.
        if (res == SyladexGameSettingsDialog.RESULT_ENUM.OK) {
            result.settings.fieldVisualization.set(_gameTypeMode, fieldVisualization)
            result.settings.pairItImageNativeSide.set(_gameTypeMode, _switcherNativeSide.isChecked)
        }
        _listener.onClick(result)
    }

    override fun update() {
        val fieldVisualization = _settings.fieldVisualization.get(_gameTypeMode)
        if (fieldVisualization.containsKey(GameType.PAIR_IT)) {
            makeFieldVisualizationChecked(fieldVisualization[GameType.PAIR_IT])
        }
        val nativeSide = _settings.pairItImageNativeSide.get(_gameTypeMode)
        // CompoundButton notifies its listener only when the state actually changes, so the next
        // line sets the label directly to cover an unchanged value.
        _switcherNativeSide.isChecked = nativeSide
        _textViewNativeSide.text = getNativeSideText(nativeSide)
    }

}
