/*
 * Shows one language's text-to-speech tuning as an inflated layout: the voice name, a speech-rate
 * seek bar, two spinners for repeat counts from 0 to 9, and pause-between-repeats controls. On
 * construction the layout is inflated, views are looked up, filled from the VoiceTuningInfo, and
 * only then wired to listeners. User actions go out through optional callbacks set by the setters,
 * while updateVoiceInfo pushes new state back in without firing them for its own selections.
 */
package com.syladex.fc.dialogfragments.views.tts_settings_dialog

import U2.Localizer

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
import com.syladex.fc.controls.buttons.LabeledPanel
import com.syladex.fc.dialogfragments.infos.VoiceTuningInfo
import com.syladex.fc.presentation.viewadapter.strings.StringWithPremiumIndexAdapter
import com.syladex.fc.presentation.viewadapter.strings.providers.StringWithPremiumIndexAdapterProvider

class TtsLanguageItem @JvmOverloads constructor(
    context: Context,
    private val _localizer: Localizer,
    voiceInfo: VoiceTuningInfo,
    private var _isPremiumIndex: Boolean,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {

    private enum class Type {
        SAY_WORD,
        SAY_SAMPLE
    }

    /**
     * spinnerTouched is set by the spinner's touch listener and cleared after each selection, so
     * it marks whether the next selection came from the user.
     */
    data class SpinnerInfo(
        val spinner: Spinner,
        var spinnerTouched: Boolean = false
    )

    private val _spinners: MutableMap<Type, SpinnerInfo> = mutableMapOf()

    private var _voiceInfo = voiceInfo

    private lateinit var _parentLayout: ConstraintLayout
    private lateinit var _labeledPanel: LabeledPanel
    private lateinit var _seekBar: SeekBar
    private lateinit var _textViewSelectedVoice: TextView
    private lateinit var _imageViewDecreasePause: ImageView
    private lateinit var _imageViewIncreasePause: ImageView
    private lateinit var _separator2: View
    private lateinit var _textViewPauseLabel: TextView
    private lateinit var _textViewPause: TextView

    /**
     * Must run after assignControls, because setSpinnerListener silently does nothing for a type
     * not yet in _spinners.
     */
    private fun assignListeners() {
        _textViewSelectedVoice.setOnClickListener { _onVoicePressed?.invoke() }
        setSpinnerListener(TtsLanguageItem.Type.SAY_WORD) { _onSayWordTimesSelected?.invoke(it) }
        setSpinnerListener(TtsLanguageItem.Type.SAY_SAMPLE) { _onSaySampleTimesSelected?.invoke(it) }

        _seekBar.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    // Maps progress to rate in tenths, the inverse of adjustControl: progress 9
                    // gives 1.0, progress 0 gives 0.1. The rate is reported only when the drag
                    // ends, not on every progress change.
                    val seekValue = (_seekBar.progress + 1).toFloat() / 10
                    _onSpeechRateChanges?.invoke(seekValue)
                }
            }
        )
        _imageViewDecreasePause.setOnClickListener {
            // Passes the pause value currently shown, and the callback decides the new value; this
            // view does not change the text itself.
            _onDecreasePause?.invoke(_textViewPause.text.toString().toFloat())
        }
        _imageViewIncreasePause.setOnClickListener {
            _onIncreasePause?.invoke(_textViewPause.text.toString().toFloat())
        }
    }

    /**
     * Builds ten entries whose position equals the repeat count, so a selected position can be
     * reported as the count directly.
     */
    private fun createSpinnerAdapter(type: Type): StringWithPremiumIndexAdapter {
        val items: MutableList<StringWithPremiumIndexAdapterProvider.Data> = mutableListOf()
        for (i in 0..9) {
            // With _isPremiumIndex true nothing is marked premium; otherwise SAY_WORD marks counts
            // 2 to 9 and SAY_SAMPLE marks counts 1 to 9, e.g. SAY_WORD with i = 2 is premium.
            val isPremium = when(_isPremiumIndex) {
                true -> false
                false -> when(type) {
                    Type.SAY_WORD -> i > 1
                    Type.SAY_SAMPLE -> i > 0
                }
            }

            // Count 0 uses the single "never" string; other counts use the plural resource with i
            // as both quantity and format argument.
            val title = when(i) {
                0 -> _localizer.getString(R.string.item_tts_say_times_never).toString()
                else -> _localizer.getQuantityString(R.plurals.item_tts_say_times, i, i).toString()
            }

            items.add(
                StringWithPremiumIndexAdapterProvider.Data(
                    title = title,
                    isPremium = isPremium
                )
            )
        }

        val adapter = StringWithPremiumIndexAdapter(
            context = context,
            resource = R.layout.item_spinner_string,
            dropDownResource = R.layout.item_popup_with_premium_index,
            stringAdapterProvider = StringWithPremiumIndexAdapterProvider(items),
            ignorePremium = true
        )
        // Starts in step with the spinner's setSelection(0) done by the caller.
        adapter.selectedItemId = 0
        return adapter
    }

    /**
     * Order matters: views must exist before they are filled, and spinners must be registered
     * before listeners are attached.
     */
    private fun init() {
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

        val spinner1 = findViewById<Spinner>(R.id.spinner_language_say_word_times)
        spinner1.adapter = createSpinnerAdapter(TtsLanguageItem.Type.SAY_WORD)
        spinner1.setSelection(0)
        _spinners[TtsLanguageItem.Type.SAY_WORD] = SpinnerInfo(
            spinner = spinner1
        )

        val spinner2= findViewById<Spinner>(R.id.spinner_language_say_sample_times)
        spinner2.adapter = createSpinnerAdapter(TtsLanguageItem.Type.SAY_SAMPLE)
        spinner2.setSelection(0)
        _spinners[TtsLanguageItem.Type.SAY_SAMPLE] = SpinnerInfo(
            spinner = spinner2
        )

        _separator2 = findViewById(R.id.view_language_separator_2)
        _textViewPauseLabel = findViewById(R.id.textview_pause_between_repeats)

        _imageViewDecreasePause = findViewById(R.id.imageview_pause_decrease)
        _imageViewIncreasePause = findViewById(R.id.imageview_pause_increase)
        _textViewPause = findViewById(R.id.textview_pause)
    }

    private fun adjustControl() {
        _labeledPanel.setLabel(_voiceInfo.language.originalName)
        _textViewSelectedVoice.text = _voiceInfo.currentVoice.info.ttsVoiceName

        // Inverse of the seek bar listener: speechRate 1.0 gives progress 9, 0.5 gives 4; the Int
        // conversion drops any fraction after scaling.
        val seekBarProgress = (_voiceInfo.currentVoice.speechRate * 10).toInt() - 1
        _seekBar.progress = seekBarProgress

        selectSpinnerItem(
            TtsLanguageItem.Type.SAY_WORD,
            _voiceInfo.currentVoice.sayWordTimes.times
        )
        selectSpinnerItem(
            TtsLanguageItem.Type.SAY_SAMPLE,
            _voiceInfo.currentVoice.saySampleTimes.times
        )

        // Pause controls appear only when some text is repeated more than once, e.g. word 2 and
        // sample 0 shows them, while 1 and 1 hides them.
        showPauseControl(
            _voiceInfo.currentVoice.sayWordTimes.times > 1 ||
                _voiceInfo.currentVoice.saySampleTimes.times > 1
        )
    }

    /**
     * Clamps the position into the adapter's range, so with ten items 12 becomes 9 and -1 becomes
     * 0, and keeps the adapter's selectedItemId equal to the spinner selection.
     */
    private fun selectSpinnerItem(type: TtsLanguageItem.Type, itemPosition: Int) {
        val info = _spinners[type] ?: return
        val adapter = info.spinner.adapter as StringWithPremiumIndexAdapter
        val count = adapter.count
        var index = itemPosition
        if (index >= count) index = count - 1
        if (index < 0) index = 0
        // A touch that opened the popup without changing the selection must not mark this change.
        info.spinnerTouched = false
        info.spinner.setSelection(index)
        adapter.selectedItemId = index
    }

    private fun setSpinnerListener(type: TtsLanguageItem.Type, listener: (Int) -> Unit) {
        val info = _spinners[type] ?: return
        // Only selections made by a user touch are reported, not programmatic ones
        info.spinner.setOnTouchListener { _, _ ->
            info.spinnerTouched = true
            false
        }
        info.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                if (info.spinnerTouched) {
                    listener.invoke(position)
                }
                // Cleared after every selection so that a later programmatic setSelection is not
                // mistaken for a user choice.
                info.spinnerTouched = false
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
                info.spinnerTouched = false
            }
        }
    }

    /**
     * All five pause views share one visibility; the pause text is refreshed only when they are
     * shown.
     */
    private fun showPauseControl(show: Boolean) {
        _separator2.visibility = if (show) VISIBLE else GONE
        _textViewPauseLabel.visibility = if (show) VISIBLE else GONE
        _textViewPause.visibility = if (show) VISIBLE else GONE
        _imageViewDecreasePause.visibility = if (show) VISIBLE else GONE
        _imageViewIncreasePause.visibility = if (show) VISIBLE else GONE
        if (show) {
            _textViewPause.text = _voiceInfo.currentVoice.pauseBetweenRepeats.value
        }
    }


    /**
     * Each callback stays null until its setter is called, and every call site uses a safe call,
     * so an unset callback means the event is dropped.
     */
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

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this must stay
     * after _spinners, _voiceInfo and the callback fields it relies on.
     */
    init {
        init()
    }

    /**
     * Only the displayed values are refreshed; listeners stay attached, and selectSpinnerItem
     * clears the touch flag so these selections do not reach the callbacks.
     */
    fun updateVoiceInfo(voiceInfo: VoiceTuningInfo) {
        _voiceInfo = voiceInfo
        adjustControl()
    }
}
