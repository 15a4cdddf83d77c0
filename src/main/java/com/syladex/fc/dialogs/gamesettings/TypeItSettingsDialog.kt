/*
 * Binds a settings dialog's separator checkboxes, visualization radio buttons and case-recognition
 * checkbox to a GameSettings object. create looks up the views and must run first, since
 * generateResult reads the checkbox map with !! and both other methods use the lateinit checkbox.
 * update copies stored values into the views. generateResult builds a result from them, writes
 * them into the settings only when the result is OK, and always notifies the listener.
 */
package com.syladex.fc.dialogs.gamesettings

import android.app.Dialog

import com.syladex.fc.R
import com.syladex.fc.controls.buttons.RoundedCheckbox
import com.syladex.fc.controls.buttons.RoundedRadioButton
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType
import com.syladex.fc.settings.GameSettings

import z2.Language

class TypeItSettingsDialog(
    private val _dialog: Dialog,
    private var _language: Language,
    private val _settings: GameSettings,
    private val _gameTypeMode: GameTypeMode,
    private val _listener: SyladexGameSettingsDialog.OnDialogClickListener
) : IDialogContent {

    /**
     * Separator checkboxes; create fills only the comma and semicolon entries.
     */
    private val checkBoxes: MutableMap<Controls, RoundedCheckbox> = mutableMapOf()
    private val _radioButtons: MutableMap<FieldVisualizationType, RoundedRadioButton> =
        mutableMapOf()

    private lateinit var mCheckBoxCaseRecognition: RoundedCheckbox

    override fun create() {
        checkBoxes[Controls.CB_COMMA] = _dialog.findViewById(R.id.cbSeparatorComma)
        checkBoxes[Controls.CB_SEMICOLON] = _dialog.findViewById(R.id.cbSeparatorSemicolon)

        _radioButtons[FieldVisualizationType.TEXT_IMAGE] =
            _dialog.findViewById(R.id.radiobutton_image_and_text)
        _radioButtons[FieldVisualizationType.TEXT] = _dialog.findViewById(R.id.radiobutton_only_text)
        _radioButtons[FieldVisualizationType.IMAGE] =
            _dialog.findViewById(R.id.radiobutton_only_image)

        mCheckBoxCaseRecognition = _dialog.findViewById(R.id.checkbox_case_recognition)
    }

    override fun generateResult(res: SyladexGameSettingsDialog.RESULT_ENUM) {
        val result = SyladexGameSettingsDialog.DialogResult()
        // Built from scratch each time: with no boxes checked it is empty, and with both checked
        // it is {",", ";"}.
        val separators = mutableSetOf<String>()
        if (checkBoxes[Controls.CB_COMMA]!!.isChecked) {
            separators.add(",")
        }

        if (checkBoxes[Controls.CB_SEMICOLON]!!.isChecked) {
            separators.add(";")
        }

        val fieldVizList =
            mutableMapOf<com.syladex.fc.statistic.sqlite.GameType, FieldVisualizationType>()
        // A copy of the mode's map, so other game types' entries survive and nothing stored
        // changes unless the result is OK.
        fieldVizList.putAll(_settings.fieldVisualization.get(_gameTypeMode))

        // The first checked button wins; with none checked, the TYPE_IT entry is dropped from the
        // copy.
        val value = _radioButtons.entries.firstOrNull { it.value.isChecked }
        if (value?.key != null) {
            fieldVizList[com.syladex.fc.statistic.sqlite.GameType.TYPE_IT] = value.key
        } else {
            fieldVizList.remove(com.syladex.fc.statistic.sqlite.GameType.TYPE_IT)
        }

        result.result = res
        result.settings = _settings

        val settings = _settings
        if (res == SyladexGameSettingsDialog.RESULT_ENUM.OK) {
            // Replaces the whole separator set rather than adding to it.
            settings.translatorSeparator.set(separators)
            result.settings.fieldVisualization.set(_gameTypeMode, fieldVizList)

            // Stored per language id, so each language keeps its own case-recognition flag.
            result.settings.caseRecognition.set(_language.id, mCheckBoxCaseRecognition.isChecked)
        }

        _listener.onClick(result)
    }

    override fun update() {
        // Safe calls skip a missing entry; a box is checked only if the stored set contains that
        // exact separator string.
        checkBoxes[Controls.CB_COMMA]?.isChecked =
            _settings.translatorSeparator.get().contains(",")
        checkBoxes[Controls.CB_SEMICOLON]?.isChecked =
            _settings.translatorSeparator.get().contains(";")

        val fieldVizList = _settings.fieldVisualization.get(_gameTypeMode)
        // Without a stored entry the radio buttons are left as they were.
        if (fieldVizList.containsKey(com.syladex.fc.statistic.sqlite.GameType.TYPE_IT)) {
            fieldVizList[com.syladex.fc.statistic.sqlite.GameType.TYPE_IT]?.let {
                makeFieldVisualizationChecked(
                    it
                )
            }
        }

        mCheckBoxCaseRecognition.isChecked = _settings.caseRecognition.get(_language.id)
    }

    private fun makeFieldVisualizationChecked(type: FieldVisualizationType) {
        _radioButtons[type]?.let {
            it.isChecked = true
        }
    }
}
