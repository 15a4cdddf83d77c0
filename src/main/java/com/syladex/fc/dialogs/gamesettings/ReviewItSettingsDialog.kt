/*
 * Binds a settings dialog to a GameSettings object. create looks up the views and hides the pause
 * controls unless the mode is PLAYER. In that mode it wires plus and minus buttons that step a
 * seconds value by 0.5. update copies the stored visualization choice and, in PLAYER mode, the two
 * pauses (kept in milliseconds) into the views, and generateResult reads them back. create must
 * run before update or generateResult, since both use the lateinit views and the radio button map
 * it fills. Settings are written back only when the result is OK, but the listener is told of
 * every result.
 */
package com.syladex.fc.dialogs.gamesettings

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syladex.fc.R
import com.syladex.fc.controls.buttons.RoundedRadioButton
import com.syladex.fc.domain.enums.GameTypeMode
import com.syladex.fc.game.learn.controls.common.FieldVisualizationType
import com.syladex.fc.settings.GameSettings

import kotlin.math.roundToInt

/**
 * Works on the shared _settings object directly, so an OK result changes it in place before the
 * listener receives it.
 */
class ReviewItSettingsDialog(
    private val _dialog: Dialog,
    private val _settings: GameSettings,
    private val _gameTypeMode: GameTypeMode,
    private val _listener: SyladexGameSettingsDialog.OnDialogClickListener
) : IDialogContent {

    /**
     * Minus, plus and value text for the pause between pronunciations; the text holds seconds,
     * such as "1.5".
     */
    private lateinit var mButtonDecrease: ImageView
    private lateinit var mButtonIncrease: ImageView
    private lateinit var mTextViewValue: TextView

    /**
     * The same three views for the pause between cards, also holding seconds.
     */
    private lateinit var mButtonPauseBetweenCardsDecrease: ImageView
    private lateinit var mButtonPauseBetweenCardsIncrease: ImageView
    private lateinit var mTextViewPauseBetweenCardsValue: TextView

    /**
     * Links each visualization type to its radio button; filled in create, then read by
     * generateResult and set by update.
     */
    private val _radioButtons: MutableMap<FieldVisualizationType, RoundedRadioButton> =
        mutableMapOf()

    override fun create() {
        mButtonDecrease = _dialog.findViewById(R.id.imageview_decrease)
        mButtonIncrease = _dialog.findViewById(R.id.imageview_increase)
        mTextViewValue = _dialog.findViewById(R.id.textview_pronounciation_pause)

        mButtonPauseBetweenCardsDecrease =
            _dialog.findViewById(R.id.imageview_pause_between_cards_decrease)
        mButtonPauseBetweenCardsIncrease =
            _dialog.findViewById(R.id.imageview_pause_between_cards_increase)
        mTextViewPauseBetweenCardsValue = _dialog.findViewById(R.id.textview_cards_pause)

        _radioButtons[FieldVisualizationType.TEXT_IMAGE] =
            _dialog.findViewById(R.id.radiobutton_image_and_text)
        _radioButtons[FieldVisualizationType.TEXT] = _dialog.findViewById(R.id.radiobutton_only_text)
        _radioButtons[FieldVisualizationType.IMAGE] =
            _dialog.findViewById(R.id.radiobutton_only_image)

        // Outside PLAYER mode these controls are hidden and no click listeners are set, so the
        // pause values are neither changed nor saved.
        controlPlayerControlsVisibility(isPlayerMode())

        if (isPlayerMode()) {
            // There is no upper bound: "1" becomes 1.5 and shows as "1.5"; "1.5" becomes 2.0 and
            // shows as "2".
            mButtonIncrease.setOnClickListener {
                val currentOffset = parseFloat(mTextViewValue.text.toString())
                val nextOffset = currentOffset + 0.5F
                mTextViewValue.text = floatToString(nextOffset)
            }

            mButtonDecrease.setOnClickListener {
                var currentOffset = mTextViewValue.text.toString().toFloat()
                // Steps down only while at least 0.5 is left, so the value never goes negative:
                // "0.5" gives "0", while "0.3" stays 0.3.
                if (currentOffset >= 0.5F) {
                    currentOffset -= 0.5F
                }

                mTextViewValue.text = floatToString(currentOffset)
            }

            mButtonPauseBetweenCardsIncrease.setOnClickListener {
                val currentOffset = parseFloat(mTextViewPauseBetweenCardsValue.text.toString())
                val nextOffset = currentOffset + 0.5F
                mTextViewPauseBetweenCardsValue.text = floatToString(nextOffset)
            }

            mButtonPauseBetweenCardsDecrease.setOnClickListener {
                var currentOffset = mTextViewPauseBetweenCardsValue.text.toString().toFloat()
                if (currentOffset >= 0.5F) {
                    currentOffset -= 0.5F
                }

                mTextViewPauseBetweenCardsValue.text = floatToString(currentOffset)
            }
        }
    }

    override fun generateResult(res: SyladexGameSettingsDialog.RESULT_ENUM) {
        val result = SyladexGameSettingsDialog.DialogResult()
        result.result = res
        result.settings = _settings

        // Works on a copy of the mode's stored map, so entries for other game types are kept and
        // the stored map is untouched unless the result is OK.
        val fieldVizList =
            mutableMapOf<com.syladex.fc.statistic.sqlite.GameType, FieldVisualizationType>()
        fieldVizList.putAll(_settings.fieldVisualization.get(_gameTypeMode))

        // Takes the first checked button; with none checked the entry is removed, so the saved map
        // holds no choice for it.
        val value = _radioButtons.entries.firstOrNull { it.value.isChecked }
        if (value?.key != null) {
            fieldVizList[com.syladex.fc.statistic.sqlite.GameType.LEARN_IT] = value.key
        } else {
            fieldVizList.remove(com.syladex.fc.statistic.sqlite.GameType.LEARN_IT)
        }

        // Any result other than OK saves nothing, yet the listener below is still called.
        if (res == SyladexGameSettingsDialog.RESULT_ENUM.OK) {
            result.settings.fieldVisualization.set(_gameTypeMode, fieldVizList)

            if (isPlayerMode()) {
                val offset: Float = parseFloat(mTextViewValue.text.toString())
                // Seconds to milliseconds, truncated toward zero: "1.5" is stored as 1500.
                result.settings.playerReviewItPause = (offset * 1000F).toInt()
                val offset2: Float = parseFloat(mTextViewPauseBetweenCardsValue.text.toString())
                result.settings.playerReviewItPauseBetweenCards =
                    (1000F * offset2).toInt()
            }
        }

        _listener.onClick(result)
    }

    override fun update() {
        // If the mode's map has no entry here, the radio buttons keep whatever state they already
        // had.
        val fieldVizList = _settings.fieldVisualization.get(_gameTypeMode)
        if (fieldVizList.containsKey(com.syladex.fc.statistic.sqlite.GameType.LEARN_IT)) {
            fieldVizList[com.syladex.fc.statistic.sqlite.GameType.LEARN_IT]?.let {
                makeFieldVisualizationChecked(
                    it
                )
            }
        }

        if (isPlayerMode()) {
            // Milliseconds back to seconds: 2500 shows as "2.5", 3000 as "3".
            mTextViewValue.text = floatToString(_settings.playerReviewItPause / 1000F)
            mTextViewPauseBetweenCardsValue.text =
                floatToString(_settings.playerReviewItPauseBetweenCards / 1000F)
        }
    }

    private fun controlPlayerControlsVisibility(isVisible: Boolean) {
        // Each lookup is null-safe, so a layout lacking one of these views simply skips it.
        _dialog.findViewById<View>(R.id.view_separator_first)?.let {
            it.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        _dialog.findViewById<TextView>(R.id.textview_pause_between_pronunciations)?.let {
            it.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        _dialog.findViewById<ConstraintLayout>(R.id.linearlayout_words_pause_control)?.let {
            it.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        _dialog.findViewById<TextView>(R.id.textview_pause_between_cards)?.let {
            it.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        _dialog.findViewById<ConstraintLayout>(R.id.linearlayout_pause_control)?.let {
            it.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    // Whole numbers are shown without a fractional part.
    private fun floatToString(value: Float): String =
        if (value == value.roundToInt().toFloat()) {
            // For example 2.0F rounds to 2 and compares equal, giving "2"; 2.5F does not, giving
            // "2.5".
            value.roundToInt().toString()
        } else {
            "$value"
        }

    private fun isPlayerMode(): Boolean = _gameTypeMode == GameTypeMode.PLAYER

    private fun parseFloat(str: String): Float = str.toFloat()

    private fun makeFieldVisualizationChecked(type: FieldVisualizationType) {
        // A type with no registered button is ignored.
        _radioButtons[type]?.let {
            it.isChecked = true
        }
    }
}
