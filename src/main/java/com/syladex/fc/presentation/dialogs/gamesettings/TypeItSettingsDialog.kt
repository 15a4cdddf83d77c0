/*
 * Binds the type-it settings dialog's views to a GameSettings object: create looks up two
 * separator checkboxes, three visualization radio buttons and a case-recognition checkbox, update
 * fills them from settings, and generateResult reads them back. create must run first, since
 * generateResult dereferences the separator checkboxes with !! and both methods read the case
 * checkbox. The listener gets a result on every call, but settings change only when it is OK.
 */
package com.syladex.fc.presentation.dialogs.gamesettings

import android.app.Dialog

import com.syladex.fc.R
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.presentation.controls.buttons.RoundedCheckbox
import com.syladex.fc.presentation.controls.buttons.RoundedRadioButton
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType
import com.syladex.fc.statistic.sqlite.GameType

import com.syladex.core.languages.LanguageType as Language

class TypeItSettingsDialog(
    private val _dialog: Dialog,
    private var _language: Language,
    private val _settings: GameSettings,
    private val _gameTypeMode: GameTypeMode,
    private val _listener: com.syladex.fc.presentation.dialogs.gamesettings.SyladexGameSettingsDialog.OnDialogClickListener
): IDialogContent {
    /**
     * After create, only CB_COMMA and CB_SEMICOLON are present as keys.
     */
    private val checkBoxes: MutableMap<Controls, RoundedCheckbox> = LinkedHashMap()

    private val _radioButtons: MutableMap<FieldVisualizationType, RoundedRadioButton> = LinkedHashMap()

    private lateinit var mCheckBoxCaseRecognition: RoundedCheckbox

    private fun makeFieldVisualizationChecked(type: FieldVisualizationType) {
        _radioButtons[type]?.isChecked = true
    }

    override fun create() {
        checkBoxes[Controls.CB_COMMA] = _dialog.findViewById(R.id.cbSeparatorComma)
        checkBoxes[Controls.CB_SEMICOLON] = _dialog.findViewById(R.id.cbSeparatorSemicolon)
        _radioButtons[FieldVisualizationType.TEXT_IMAGE] = _dialog.findViewById(R.id.radiobutton_image_and_text)
        _radioButtons[FieldVisualizationType.TEXT] = _dialog.findViewById(R.id.radiobutton_only_text)
        _radioButtons[FieldVisualizationType.IMAGE] = _dialog.findViewById(R.id.radiobutton_only_image)
        mCheckBoxCaseRecognition = _dialog.findViewById(R.id.checkbox_case_recognition)
    }

    override fun generateResult(res: com.syladex.fc.presentation.dialogs.gamesettings.SyladexGameSettingsDialog.RESULT_ENUM) {
        val result = com.syladex.fc.presentation.dialogs.gamesettings.SyladexGameSettingsDialog.DialogResult()
        // Insertion-ordered, so with both boxes checked the set is {",", ";"}; with neither it is
        // empty, and that empty set is what gets stored on OK.
        val separators: MutableSet<String> = LinkedHashSet()

        if (checkBoxes[Controls.CB_COMMA]!!.isChecked){
            separators.add(",")
        }

        if (checkBoxes[Controls.CB_SEMICOLON]!!.isChecked){
            separators.add(";")
        }

        val visualizations = mutableMapOf<GameType, FieldVisualizationType>()
        visualizations.putAll(_settings.fieldVisualization[_gameTypeMode])

        // Scans TEXT_IMAGE, TEXT, IMAGE in insertion order and takes the first checked one; if
        // none is checked, the TYPE_IT entry is removed rather than kept.
        val selectedVisualization = _radioButtons.entries.firstOrNull { it.value.isChecked }?.key

        selectedVisualization?.let {
            visualizations[GameType.TYPE_IT] = it
        } ?: run {
            visualizations.remove(GameType.TYPE_IT)
        }

        result.result = res
        // Same object as _settings, so the writes below modify the caller's settings in place.
        result.settings = _settings
        if (res == com.syladex.fc.presentation.dialogs.gamesettings.SyladexGameSettingsDialog.RESULT_ENUM.OK) {
            result.settings.translatorSeparator.set(separators)
            result.settings.fieldVisualization[_gameTypeMode] = visualizations
            // Case recognition is stored per language id.
            result.settings.caseRecognition.set(_language.id, mCheckBoxCaseRecognition.isChecked)
        }

        _listener.onClick(result)
    }

    override fun update() {
        // A separator box is checked only if the stored set contains exactly that string.
        checkBoxes[Controls.CB_COMMA]?.isChecked = _settings.translatorSeparator.get().contains(",")
        checkBoxes[Controls.CB_SEMICOLON]?.isChecked = _settings.translatorSeparator.get().contains(";")

        _settings.fieldVisualization[_gameTypeMode][GameType.TYPE_IT]?.let { makeFieldVisualizationChecked(it) }
        // Reads the flag for the current language id, the same key generateResult writes.
        mCheckBoxCaseRecognition.isChecked = _settings.caseRecognition.get(_language.id)
    }

}
