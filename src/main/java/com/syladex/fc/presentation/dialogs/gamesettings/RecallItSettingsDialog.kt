/*
 * Ties a settings dialog to two CHECK_IT-related settings for one game mode. The first is its
 * field-visualization type, chosen with three radio buttons. The second is the recall timer limit,
 * held as text in a view and stepped by increase and decrease buttons. create looks up the views
 * and attaches the click listeners. update writes the stored limit into the text view and checks
 * the stored visualization button. generateResult parses the text back, saves both values only on
 * OK, and always notifies the listener. Until OK, the text view is the only place an edited limit
 * lives.
 */
package com.syladex.fc.presentation.dialogs.gamesettings

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syladex.fc.R
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.presentation.controls.buttons.RoundedRadioButton
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType
import com.syladex.fc.statistic.sqlite.GameType

class RecallItSettingsDialog(
    private val _dialog: Dialog,
    private val _settings: GameSettings,
    private val _gameTypeMode: GameTypeMode,
    private val _listener: SyladexGameSettingsDialog.OnDialogClickListener
) : IDialogContent {
    private val _radioButtons = mutableMapOf<FieldVisualizationType, RoundedRadioButton>()
    /**
     * These three are lateinit and set in create, so update, generateResult and the click handlers
     * all need create to have run first.
     */
    private lateinit var mButtonDecrease: ImageView
    private lateinit var mButtonIncrease: ImageView
    private lateinit var mTextViewValue: TextView

    private fun makeFieldVisualizationChecked(type: FieldVisualizationType?) {
        val rbImageText = _radioButtons[type]
        rbImageText?.isChecked = true
    }

    override fun create() {
        mButtonDecrease = _dialog.findViewById(R.id.imageview_decrease)
        mButtonIncrease = _dialog.findViewById(R.id.imageview_increase)
        mTextViewValue = _dialog.findViewById(R.id.textview_pronounciation_pause)

        _radioButtons[FieldVisualizationType.TEXT_IMAGE] =
            _dialog.findViewById(R.id.radiobutton_image_and_text)
        _radioButtons[FieldVisualizationType.TEXT] =
            _dialog.findViewById(R.id.radiobutton_only_text)
        _radioButtons[FieldVisualizationType.IMAGE] =
            _dialog.findViewById(R.id.radiobutton_only_image)
        // Each button gets its own listener instance, told apart by the number passed with it.
        mButtonIncrease.setOnClickListener(RecallItClickListener(this, 0))
        mButtonDecrease.setOnClickListener(RecallItClickListener(this, 1))
    }


    override fun generateResult(res: SyladexGameSettingsDialog.RESULT_ENUM) {
        val result = SyladexGameSettingsDialog.DialogResult()
        result.result = res
        result.settings = _settings

        // Starts from a copy of the stored map so entries for other game types survive; only
        // CHECK_IT changes.
        val fieldVisualization = mutableMapOf<GameType, FieldVisualizationType>()
        fieldVisualization.putAll(_settings.fieldVisualization.get(_gameTypeMode))
        // The first checked button in insertion order gives the type; if none is checked, CHECK_IT
        // is removed from the copy.
        val type = _radioButtons.entries.firstOrNull { it.value.isChecked }?.key
        if (type != null) {
            fieldVisualization[GameType.CHECK_IT] = type
        } else {
            fieldVisualization.remove(GameType.CHECK_IT)
        }

        if (res == SyladexGameSettingsDialog.RESULT_ENUM.OK) {
            // The limit is read back from the text view, because the increase and decrease
            // handlers keep the current number only there.
            result.settings.recallItTimerLimit.set(_gameTypeMode, mTextViewValue.text.toString().toInt())
            result.settings.fieldVisualization.set(_gameTypeMode, fieldVisualization)
        }
        _listener.onClick(result)
    }

    override fun update() {
        // Both click handlers parse this text, so it has to be filled here before the buttons are
        // used.
        mTextViewValue.text = _settings.recallItTimerLimit.get(_gameTypeMode).toString()
        val fieldVisualization = _settings.fieldVisualization.get(_gameTypeMode)
        if (fieldVisualization.containsKey(GameType.CHECK_IT)) {
            makeFieldVisualizationChecked(fieldVisualization[GameType.CHECK_IT])
        }
    }

    // Called by RecallItClickListener: mode 0 increases the shown value, mode 1 decreases it (not below 1)
    fun onDecreaseClick(view: View) {
        // The floor is 1: a shown 3 becomes 2, and a shown 1 stays 1.
        var value = mTextViewValue.text.toString().toInt()
        if (value > 1) {
            value--
        }
        mTextViewValue.text = value.toString()
    }

    fun onIncreaseClick(view: View) {
        // There is no upper bound here: a shown 5 becomes 6.
        val value = mTextViewValue.text.toString().toInt() + 1
        mTextViewValue.text = value.toString()
    }
}
