/*
 * Binds the review settings dialog's views to a GameSettings object: create looks up the views
 * and, only in PLAYER mode, wires buttons that step two pause values in half-second increments;
 * update copies stored settings into the views; generateResult reads them back. Pauses are kept in
 * milliseconds in settings and in seconds in the text views, so the text itself holds the edited
 * value between clicks. create must run before update or generateResult, since both read views it
 * stores. The listener gets a result on every call, but settings change only when the result is
 * OK.
 */
package com.syladex.fc.presentation.dialogs.gamesettings

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syladex.fc.R
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.infrastructure.configurations.settings.game.GameSettings
import com.syladex.fc.presentation.controls.buttons.RoundedRadioButton
import com.syladex.fc.presentation.features.games.learn.controls.common.FieldVisualizationType
import com.syladex.fc.statistic.sqlite.GameType


class ReviewItSettingsDialog(
    private val _dialog: Dialog,
    private val _settings: GameSettings,
    private val _gameTypeMode: GameTypeMode,
    private val _listener: com.syladex.fc.presentation.dialogs.gamesettings.SyladexGameSettingsDialog.OnDialogClickListener
): IDialogContent {
    /**
     * Ordered by insertion (TEXT_IMAGE, TEXT, IMAGE), so when generateResult looks for a checked
     * button the first match in this order wins; empty until create fills it.
     */
    private val _radioButtons: MutableMap<FieldVisualizationType, RoundedRadioButton> = LinkedHashMap()
    private lateinit var mTextViewValue: TextView

    private lateinit var mButtonIncrease: ImageView

    private lateinit var mButtonDecrease: ImageView

    private lateinit var mButtonPauseBetweenCardsIncrease: ImageView

    private lateinit var mButtonPauseBetweenCardsDecrease: ImageView

    private lateinit var mTextViewPauseBetweenCardsValue: TextView

    /**
     * Shows or hides all the pause controls together; each lookup uses a safe call, so a view
     * missing from the layout is skipped instead of throwing.
     */
    private fun controlPlayerControlsVisibility(isVisible: Boolean) {
        _dialog.findViewById<View>(R.id.view_separator_first)?.visibility = if(isVisible) View.VISIBLE else View.GONE
        _dialog.findViewById<TextView>(R.id.textview_pause_between_pronunciations)?.visibility = if(isVisible) View.VISIBLE else View.GONE
        _dialog.findViewById<ConstraintLayout>(R.id.linearlayout_words_pause_control)?.visibility = if(isVisible) View.VISIBLE else View.GONE
        _dialog.findViewById<TextView>(R.id.textview_pause_between_cards)?.visibility = if(isVisible) View.VISIBLE else View.GONE
        _dialog.findViewById<ConstraintLayout>(R.id.linearlayout_pause_control)?.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Drops the trailing .0 for whole numbers: 2.0f becomes "2", while 1.5f stays "1.5".
     */
    private fun floatToString(value: Float): String {
        return if (value == Math.round(value).toFloat()) Math.round(value).toString() else value.toString()
    }

    private fun isPlayerMode() = _gameTypeMode == GameTypeMode.PLAYER

    private fun makeFieldVisualizationChecked(type: FieldVisualizationType) {
        _radioButtons[type]?.isChecked = true
    }

    override fun create() {
        mButtonDecrease = _dialog.findViewById(R.id.imageview_decrease)
        mButtonIncrease = _dialog.findViewById(R.id.imageview_increase)
        mTextViewValue = _dialog.findViewById(R.id.textview_pronounciation_pause)
        mButtonPauseBetweenCardsDecrease = _dialog.findViewById(R.id.imageview_pause_between_cards_decrease)
        mButtonPauseBetweenCardsIncrease = _dialog.findViewById(R.id.imageview_pause_between_cards_increase)
        mTextViewPauseBetweenCardsValue = _dialog.findViewById(R.id.textview_cards_pause)

        _radioButtons[FieldVisualizationType.TEXT_IMAGE] = _dialog.findViewById(R.id.radiobutton_image_and_text)
        _radioButtons[FieldVisualizationType.TEXT] = _dialog.findViewById(R.id.radiobutton_only_text)
        _radioButtons[FieldVisualizationType.IMAGE] = _dialog.findViewById(R.id.radiobutton_only_image)

        // Outside PLAYER mode the pause controls are hidden and their buttons get no listeners.
        controlPlayerControlsVisibility(isPlayerMode())

        if (isPlayerMode()) {
            mButtonIncrease.setOnClickListener {
                val strValue = mTextViewValue.text.toString()
                // The current value is parsed back from the displayed text, e.g. "1.5" becomes
                // 2.0f and is shown as "2"; text that is not a number makes toFloat throw.
                val floatValue = parseFloat(strValue) + 0.5f
                mTextViewValue.text = floatToString(floatValue)
            }

            mButtonDecrease.setOnClickListener {
                val strValue = mTextViewValue.text.toString()
                var floatValue = strValue.toFloat()
                // Zero is the floor: 0.5 steps down to 0, but 0 or any value under 0.5, such as
                // 0.3 from a stored 300 ms, stays unchanged.
                if (floatValue >= 0.5f) {
                    floatValue -= 0.5f
                }
                mTextViewValue.text = floatToString(floatValue)
            }

            mButtonPauseBetweenCardsIncrease.setOnClickListener {
                val strValue = mTextViewPauseBetweenCardsValue.text.toString()
                val floatValue = parseFloat(strValue) + 0.5f
                mTextViewPauseBetweenCardsValue.text = floatToString(floatValue)
            }

            mButtonPauseBetweenCardsDecrease.setOnClickListener {
                val strValue = mTextViewPauseBetweenCardsValue.text.toString()
                var floatValue = strValue.toFloat()
                if (floatValue >= 0.5f) {
                    floatValue -= 0.5f
                }
                mTextViewPauseBetweenCardsValue.text = floatToString(floatValue)
            }
        }
    }

    private fun parseFloat(str: String): Float {
        return str.toFloat()
    }

    override fun generateResult(res: com.syladex.fc.presentation.dialogs.gamesettings.SyladexGameSettingsDialog.RESULT_ENUM) {
        val result = com.syladex.fc.presentation.dialogs.gamesettings.SyladexGameSettingsDialog.DialogResult()
        result.result = res
        result.settings = _settings

        val visualizations = mutableMapOf<GameType, FieldVisualizationType>()
        // Works on a copy of the stored map for this mode, so entries for other games are kept and
        // the stored map is not touched unless the result is OK.
        visualizations.putAll(result.settings.fieldVisualization[_gameTypeMode])

        val selectedVisualization = _radioButtons.entries.firstOrNull { it.value.isChecked }?.key

        // A checked button sets the LEARN_IT entry; with no button checked that entry is removed.
        selectedVisualization?.let {
            visualizations[GameType.LEARN_IT] = it
        } ?: run {
            visualizations.remove(GameType.LEARN_IT)
        }

        // result.settings is the same object as _settings, so on OK these writes change the
        // caller's settings directly; any other result leaves them as they were.
        if (res == com.syladex.fc.presentation.dialogs.gamesettings.SyladexGameSettingsDialog.RESULT_ENUM.OK) {
            result.settings.fieldVisualization[_gameTypeMode] = visualizations
            if(isPlayerMode()) {
                // Pauses are shown in seconds and stored in milliseconds
                result.settings.playerReviewItPause = (parseFloat(mTextViewValue.text.toString()) * 1000.0f).toInt()
                // As in the line above, "2.5" seconds becomes 2500 ms; the Float-to-Int conversion
                // truncates any fraction of a millisecond.
                result.settings.playerReviewItPauseBetweenCards = (parseFloat(mTextViewPauseBetweenCardsValue.text.toString()) * 1000.0f).toInt()
            }
        }

        _listener.onClick(result)
    }

    override fun update() {
        // Only checks the matching radio button and never unchecks the others; if LEARN_IT has no
        // entry, the buttons keep their current state.
        _settings.fieldVisualization.get(_gameTypeMode)[GameType.LEARN_IT]?.let { makeFieldVisualizationChecked(it) }
        if (isPlayerMode()) {
            // Converts milliseconds to seconds for display, e.g. 1500 becomes "1.5" and 2000
            // becomes "2".
            mTextViewValue.setText(floatToString((_settings.playerReviewItPause.toFloat() / 1000.0f)))
            mTextViewPauseBetweenCardsValue.setText(floatToString((_settings.playerReviewItPauseBetweenCards.toFloat() / 1000.0f)))
        }
    }

}
