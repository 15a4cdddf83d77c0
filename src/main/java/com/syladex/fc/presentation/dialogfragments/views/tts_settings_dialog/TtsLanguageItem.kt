/*
 * Shows one language's text-to-speech tuning as a compound view: the language label, the chosen
 * voice, a speech-rate seek bar, two repeat-count spinners, and a pause control. Construction
 * inflates the layout, looks up the child views, fills them from the VoiceTuningInfo, and then
 * wires the listeners. updateVoiceInfo refills the same views from new info. User edits are not
 * stored here; they are only passed to the callbacks registered through the set methods, so the
 * view changes only when new info arrives. Spinner changes are forwarded only after a touch, which
 * is tracked per spinner in SpinnerInfo.
 */
package com.syladex.fc.presentation.dialogfragments.views.tts_settings_dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.syladex.fc.R
import com.syladex.fc.presentation.controls.buttons.LabeledPanel
import com.syladex.fc.presentation.dialogfragments.infos.VoiceTuningInfo
import com.syladex.fc.presentation.viewadapter.strings.StringWithPremiumIndexAdapter
import com.syladex.fc.presentation.viewadapter.strings.providers.StringWithPremiumIndexAdapterProvider

import app.util2.Localizer

class TtsLanguageItem @JvmOverloads constructor(
    context: Context,
    private val _localizer: Localizer,
    private var _voiceInfo: VoiceTuningInfo,
    private var _isPremiumIndex: Boolean,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    enum class Type {
        SAY_WORD,
        SAY_SAMPLE
    }

    /**
     * Pairs a spinner with a flag that its touch listener sets. The flag is cleared after each
     * selection callback and before each programmatic selection, and it decides whether a
     * selection reaches the callback.
     */
    data class SpinnerInfo(val spinner: Spinner, var spinnerTouched: Boolean = false)

    /**
     * Holds the SAY_WORD and SAY_SAMPLE spinners, filled in assignControls. It is declared above
     * the init block so that it is already created when init() writes to it.
     */
    private val _spinners = mutableMapOf<Type, SpinnerInfo>()

    private lateinit var _parentLayout: ConstraintLayout
    private lateinit var _labeledPanel : LabeledPanel
    private lateinit var _seekBar: SeekBar
    private lateinit var _textViewSelectedVoice: TextView
    private lateinit var _separator2: View
    private lateinit var _textViewPauseLabel: TextView
    private lateinit var _imageViewDecreasePause: ImageView
    private lateinit var _imageViewIncreasePause: ImageView
    private lateinit var _textViewPause: TextView

    private var _onSayWordTimesSelected: ((Int) -> Unit)? = null
    fun setSayWordTimesChanged(listener: (Int) -> Unit) {
        _onSayWordTimesSelected = listener
    }

    private var _onSaySampleTimesSelected: ((Int) -> Unit)? = null
    fun setSaySampleTimesChanged(listener: (Int) -> Unit) {
        _onSaySampleTimesSelected = listener
    }

    private var _onSpeechRateChanges: ((Float) -> Unit)? = null
    fun setSpeechRateChanges(listener: (Float) -> Unit) {
        _onSpeechRateChanges = listener
    }

    private var _onVoicePressed: (() -> Unit)? = null
    fun setVoicePressed(listener: () -> Unit) {
        _onVoicePressed = listener
    }

    private var _onDecreasePause: ((Float) -> Unit)? = null
    fun setDecreasePause(listener: (Float) -> Unit) {
        _onDecreasePause = listener
    }

    private var _onIncreasePause: ((Float) -> Unit)? = null
    fun setIncreasePause(listener: (Float) -> Unit) {
        _onIncreasePause = listener
    }

    init {
        init()
    }

    /**
     * Rerunning adjustControl reselects the spinners with the touch flag cleared, so applying new
     * info does not fire the repeat-count callbacks back to the caller.
     */
    fun updateVoiceInfo(voiceInfo: VoiceTuningInfo) {
        _voiceInfo = voiceInfo
        adjustControl()
    }

    private fun init() {
        // Inflating attaches the layout to this view and must come before assignControls, or
        // findViewById finds nothing. Listeners are wired last, so the first fill from _voiceInfo
        // runs with no callbacks attached.
        inflate(context, R.layout.dialog_tts_language_item, this)

        assignControls()
        adjustControl()
        assignListeners()
    }

    private fun assignControls() {
        _parentLayout = findViewById(R.id.toast_layout_root)
        _labeledPanel = findViewById(R.id.constraint_layout_language)
        _seekBar = findViewById(R.id.seekbar_language_speech_rate)
        _textViewSelectedVoice = findViewById(R.id.textview_language_voice)

        _spinners[Type.SAY_WORD] =
            findViewById<Spinner>(R.id.spinner_language_say_word_times).run {
                adapter = createSpinnerAdapter(Type.SAY_WORD)
                setSelection(0)
                SpinnerInfo(this)
            }

        _spinners[Type.SAY_SAMPLE] =
            findViewById<Spinner>(R.id.spinner_language_say_sample_times).run {
                adapter = createSpinnerAdapter(Type.SAY_SAMPLE)
                setSelection(0)
                SpinnerInfo(this)
            }

        _separator2 = findViewById(R.id.view_language_separator_2)

        _textViewPauseLabel = findViewById(R.id.textview_pause_between_repeats)
        _imageViewDecreasePause = findViewById(R.id.imageview_pause_decrease)
        _imageViewIncreasePause = findViewById(R.id.imageview_pause_increase)
        _textViewPause = findViewById(R.id.textview_pause)
    }

    private fun createSpinnerAdapter(type: Type): StringWithPremiumIndexAdapter {
        val data = mutableListOf<StringWithPremiumIndexAdapterProvider.Data>().apply {
            // There are ten entries, and the index equals the repeat count, so a spinner position
            // maps directly to a count from 0 to 9.
            for (i in 0..9) {
                // Without premium, higher repeat counts are marked as premium-only
                val isPremiumIndex = when (type) {
                    // Example without premium: for words, counts 0 and 1 stay free and counts 2 to
                    // 9 are marked; for samples, only 0 stays free.
                    Type.SAY_WORD -> !(_isPremiumIndex) && i > 1
                    Type.SAY_SAMPLE -> !(_isPremiumIndex) && i > 0
                }
                // Count 0 uses the dedicated "never" string instead of the plural form.
                val stringValue = if (i != 0) {
                    _localizer.getQuantityString(R.plurals.item_tts_say_times, i, i).toString()
                } else {
                    _localizer.getString(R.string.item_tts_say_times_never).toString()
                }
                add(StringWithPremiumIndexAdapterProvider.Data(stringValue, isPremiumIndex))
            }
        }

        val adapter = StringWithPremiumIndexAdapter(
            context,
            R.layout.item_spinner_string,
            R.layout.item_popup_with_premium_index,
            StringWithPremiumIndexAdapterProvider(data),
            true
        )
        // The adapter keeps its own selected index apart from the spinner's, so selectSpinnerItem
        // later updates both.
        adapter.setSelectedItemId(0)

        return adapter
    }

    private fun adjustControl() {
        _labeledPanel.setLabel(_voiceInfo.language.displayName)

        _textViewSelectedVoice.text = _voiceInfo.currentVoice.info.ttsVoiceName
        // Maps the rate to progress as rate times 10, minus 1. For example, rate 1.0 gives 9 and
        // rate 0.1 gives 0. toInt truncates, so rate 1.25 gives 12.5, then 12, then 11.
        _seekBar.progress = ((_voiceInfo.currentVoice.speechRate * 10f).toInt()) - 1

        selectSpinnerItem(Type.SAY_WORD, _voiceInfo.currentVoice.sayWordTimes.times)
        selectSpinnerItem(Type.SAY_SAMPLE, _voiceInfo.currentVoice.saySampleTimes.times)

        // The pause control is shown only when the word count or the sample count is above 1.
        val showPauseControl =
            (_voiceInfo.currentVoice.sayWordTimes.times > 1 || _voiceInfo.currentVoice.saySampleTimes.times > 1)
        showPauseControl(showPauseControl)
    }

    /**
     * Clamps the count into the adapter range. With ten items, a count of 12 selects 9 and a count
     * of -3 selects 0. It then sets the spinner and the adapter to the same position.
     */
    private fun selectSpinnerItem(type: Type, itemPosition: Int) {
        _spinners[type]?.run {
            val adapter = spinner.adapter as StringWithPremiumIndexAdapter
            val itemCount = adapter.getCount()
            val position = if (itemPosition >= itemCount) {
                itemCount - 1
            } else {
                itemPosition
            }.coerceAtLeast(minimumValue = 0)
            // A touch that opened the popup without changing the selection must not mark this
            // change.
            spinnerTouched = false
            // Because the flag was just cleared, the onItemSelected call that results from this
            // selection is not forwarded.
            spinner.setSelection(position)
            adapter.setSelectedItemId(position)
        }
    }

    private fun assignListeners() {
        _textViewSelectedVoice.setOnClickListener { _onVoicePressed?.invoke() }
        setSpinnerListener(Type.SAY_WORD) { _onSayWordTimesSelected?.invoke(it) }
        setSpinnerListener(Type.SAY_SAMPLE) { _onSaySampleTimesSelected?.invoke(it) }
        _seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // This is the inverse of the mapping in adjustControl: progress 9 gives 1.0. The
                // rate is reported once, when the drag ends, not while the thumb moves.
                val speechRate = (_seekBar.progress + 1).toFloat() / 10f
                _onSpeechRateChanges?.invoke(speechRate)
            }
        })
        _imageViewDecreasePause.setOnClickListener {
            // Passes the pause value currently shown as text. The displayed value changes only
            // after updateVoiceInfo refreshes it.
            _onDecreasePause?.invoke(_textViewPause.text.toString().toFloat())
        }
        _imageViewIncreasePause.setOnClickListener {
            _onIncreasePause?.invoke(_textViewPause.text.toString().toFloat())
        }
    }

    private fun setSpinnerListener(type: Type, listener: ((Int) -> Unit)?) {
        _spinners[type]?.run {
            // Marks the selection as user-initiated so programmatic selections are not reported
            spinner.setOnTouchListener { _, _ ->
                spinnerTouched = true
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // popup.
                false
            }

            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (spinnerTouched) {
                        listener?.invoke(position)
                    }
                    // Cleared after every selection, so a later programmatic selection is not
                    // taken for a user choice.
                    spinnerTouched = false
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    spinnerTouched = false
                }
            }
        }
    }

    private fun showPauseControl(show: Boolean) {
        _separator2.visibility = if (show) View.VISIBLE else View.GONE
        _textViewPauseLabel.visibility = if (show) View.VISIBLE else View.GONE
        _textViewPause.visibility = if (show) View.VISIBLE else View.GONE
        _imageViewDecreasePause.visibility = if (show) View.VISIBLE else View.GONE
        _imageViewIncreasePause.visibility = if (show) View.VISIBLE else View.GONE

        if (show) {
            // The text is refreshed only when the control is shown; while hidden, it keeps its
            // previous value.
            _textViewPause.text = _voiceInfo.currentVoice.pauseBetweenRepeats.value
        }
    }
}
