/*
 * Drives the recall settings view in a supplied dialog. Three radio buttons choose the CHECK_IT
 * field visualization type, and two image buttons step a timer limit shown in a text view. That
 * text view is the only holder of the edited limit between update() and generateResult(). create()
 * binds the views and click handlers, and it must run before the other two, which use lateinit
 * views. generateResult() saves the parsed limit and the edited visualization map only on OK and
 * always notifies the listener.
 */
package com.syladex.fc.dialogs.gamesettings

import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import com.syladex.fc.R
import com.syladex.fc.controls.buttons.RoundedRadioButton
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType
import com.syladex.fc.settings.GameSettings
import com.syladex.fc.statistic.sqlite.GameType

class RecallItSettingsDialog(
    private val _dialog: Dialog,
    private val _settings: GameSettings,
    private val _gameTypeMode: GameTypeMode,
    private val _listener: SyladexGameSettingsDialog.OnDialogClickListener
) : IDialogContent {
    private val _radioButtons: MutableMap<FieldVisualizationType, RoundedRadioButton> =
        mutableMapOf()
    private lateinit var mButtonIncrease: ImageView
    private lateinit var mButtonDecrease: ImageView
    private lateinit var mTextViewValue: TextView

    private fun makeFieldVisualizationChecked(type: FieldVisualizationType) {
        _radioButtons[type]?.apply { isChecked = true }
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

        // There is no upper bound: each tap adds one to the parsed text, which must hold an
        // integer.
        mButtonIncrease.setOnClickListener {
            mTextViewValue.text = (mTextViewValue.text.toString().toInt() + 1).toString()
        }
        mButtonDecrease.setOnClickListener {
            val i = mTextViewValue.text.toString().toInt()
            // Stops at MIN_LIMIT: 3 becomes 2, 2 becomes 1, and 1 stays 1.
            mTextViewValue.text = if (i > MIN_LIMIT) (i - 1).toString() else i.toString()
        }
    }

    override fun generateResult(res: SyladexGameSettingsDialog.RESULT_ENUM) {
        val result: SyladexGameSettingsDialog.DialogResult =
            SyladexGameSettingsDialog.DialogResult()
        result.result = res
        result.settings = _settings

        val fieldVisualization: MutableMap<GameType, FieldVisualizationType> = mutableMapOf()
        // A copy of the stored map, so nothing stored changes unless the result is OK; the !!
        // requires an entry for the mode.
        fieldVisualization.putAll(_settings.fieldVisualization.get(_gameTypeMode)!!)

        val checkedType: FieldVisualizationType? =
            _radioButtons.entries.find { (_, value) -> value.isChecked }?.key
        // The choice is stored under CHECK_IT; with no checked button, that key is removed.
        if (checkedType != null) {
            fieldVisualization[GameType.CHECK_IT] =
                checkedType
        } else {
            fieldVisualization.remove(GameType.CHECK_IT)
        }
        if (res == SyladexGameSettingsDialog.RESULT_ENUM.OK) {
            // Parses the displayed text, so the value saved is whatever the buttons left there.
            result.settings.recallItTimerLimit.set(
                _gameTypeMode,
                mTextViewValue.text.toString().toInt()
            )
            result.settings.fieldVisualization.set(_gameTypeMode, fieldVisualization)
        }

        _listener.onClick(result)
    }

    override fun update() {
        // Supplies the integer text that the click handlers and generateResult() later parse.
        mTextViewValue.text =
            _settings.recallItTimerLimit.get(_gameTypeMode).toString()
        val fieldVisualization: MutableMap<GameType, FieldVisualizationType> =
            _settings.fieldVisualization.get(_gameTypeMode)!!
        if (fieldVisualization.containsKey(GameType.CHECK_IT)) {
            fieldVisualization[GameType.CHECK_IT]?.let { makeFieldVisualizationChecked(it) }
        }
    }

    companion object {
        // The timer limit is never decreased below this value
        private const val MIN_LIMIT = 1
    }
}
