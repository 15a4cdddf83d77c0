/*
 * Shows a popup with two seek bars that set the font size modifier of each language in a pair,
 * saving every change to preferences and passing it to the caller's listener. The private
 * constructor is reached through newInstance, and init binds the controls, attaches listeners,
 * sizes the window and then loads the saved modifiers. This order is needed because the lateinit
 * controls must be bound before anything uses them. Modifiers from -5 to 10 are shifted to seek
 * bar progress 0 to 15 and back. show places the popup against an anchor view, above or below it
 * depending on which half of the screen the anchor is in.
 */
package com.syladex.fc.presentation.features.games.learn.window

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView

import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.getResourceValue
import app.util2.getScreenWidth

import com.syladex.fc.R
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import com.syladex.fc.presentation.features.app.MainApplication

class FontSizeWindow private constructor(
    private val _context: Activity,
    private val _firstLanguage: LanguageType,
    private val _secondLanguage: LanguageType,
    private val _changeListener: OnChangeListener
) : PopupWindow(_context) {

    /**
     * Called on every progress change of either seek bar with that seek bar's language and the
     * unshifted modifier.
     */
    interface OnChangeListener {
        fun onChange(language: LanguageType, modifier: Int)
    }

    private lateinit var _seekbarFirstFontSize: SeekBar
    private lateinit var _seekbarSecondFontSize: SeekBar
    private lateinit var _textViewFirstLanguageName: TextView
    private lateinit var _textViewSecondLanguageName: TextView
    /**
     * Modifier bounds: progress 0 stands for -5, and progress 15 stands for 10.
     */
    private val FONT_SIZE_STEP_MIN: Int = -5
    private val FONT_SIZE_STEP_MAX: Int = 10

    private val _windowManager: WindowManager =
        (_context.getSystemService(Context.WINDOW_SERVICE)) as WindowManager
    /**
     * Inflated with no parent; show measures this view directly to learn the popup size before
     * placing it.
     */
    private val _view: View =
        (_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.game_font_size,
            null
        )

    private fun getMainApplication(): MainApplication {
        return _context.applicationContext as MainApplication;
    }

    /**
     * Resolved through the application's provider on every access rather than cached.
     */
    private val languageHelper: LanguageHelper
        get() {
            return this.getMainApplication().provider.infrastructure.helpers.languageHelper
        }

    private val preferences: PreferenceParams
        get() {
            return this.getMainApplication().provider.infrastructure.preferences.preferences;
        }

    /**
     * adjustControls runs after attachListeners, so setting the saved progress fires
     * onProgressChanged whenever it differs from the seek bar's current progress; that saves the
     * value again and notifies the listener.
     */
    init {
        assignControls()
        attachListeners()
        adjustWindow()
        adjustControls()
    }

    private fun adjustControls() {
        // A stored modifier outside -5..10 is clamped by shiftModifier, and when the listener
        // fires it is saved back clamped: a stored -8 becomes progress 0 and is saved as -5.
        val firstLanguageFsm = this.preferences.getFontSizeModifier(this._firstLanguage)
        val secondLanguageFsm = this.preferences.getFontSizeModifier(this._secondLanguage)
        this._seekbarFirstFontSize.progress = shiftModifier(firstLanguageFsm)
        this._seekbarSecondFontSize.progress = shiftModifier(secondLanguageFsm)
        // The two languages fill the pair's first and second slots so the helper can name each
        // side.
        val languagePair: LanguagePair2 = LanguagePair2()
        languagePair.languages[0] = this._firstLanguage
        languagePair.languages[1] = this._secondLanguage

        this._textViewFirstLanguageName.setText(
            this.languageHelper.getLanguageName(
                languagePair,
                LanguageSide.FIRST,
                false,
                true
            )
        );
        this._textViewSecondLanguageName.setText(
            this.languageHelper.getLanguageName(
                languagePair,
                LanguageSide.SECOND,
                false,
                true
            )
        );
    }

    private fun adjustWindow() {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dimension is read as a float fraction of the screen width; a value of 0.8 on a 1080
        // pixel wide screen would give an 864 pixel wide window.
        val percentOfScreen: Float =
            _context.getResourceValue(R.dimen.gameFontAndSoundDialogSettingsSize).float
        width = (_context.getScreenWidth() * percentOfScreen).toInt()
        height = WindowManager.LayoutParams.WRAP_CONTENT
        isTouchable = true

        // Together with the transparent background drawable, a touch outside the popup dismisses
        // it.
        isOutsideTouchable = true
        contentView = _view
    }

    companion object {
        fun newInstance(
            context: Activity,
            firstLanguage: LanguageType,
            secondLanguage: LanguageType,
            onChangeListener: OnChangeListener
        ): FontSizeWindow {
            return FontSizeWindow(context, firstLanguage, secondLanguage, onChangeListener)
        }
    }

    private fun assignControls() {
        this._seekbarFirstFontSize =
            this._view.findViewById(R.id.game_first_font_size_seek) as SeekBar
        this._seekbarSecondFontSize =
            this._view.findViewById(R.id.game_second_font_size_seek) as SeekBar
        this._textViewFirstLanguageName =
            this._view.findViewById(R.id.textview_first_language) as TextView
        this._textViewSecondLanguageName =
            this._view.findViewById(R.id.textview_second_language) as TextView
    }

    private fun attachListeners() {
        this._seekbarFirstFontSize.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekbar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // fromUser is ignored, so programmatic progress changes are saved and reported
                // just like user drags.
                val fontSizeModifier = unshiftModifier(progress)
                this@FontSizeWindow.preferences.setFontSizeModifier(
                    this@FontSizeWindow._firstLanguage,
                    fontSizeModifier
                )
                _changeListener.onChange(
                    this@FontSizeWindow._firstLanguage,
                    fontSizeModifier
                )
            }

            override fun onStartTrackingTouch(seekbar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekbar: SeekBar) {
            }
        });
        this._seekbarSecondFontSize.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekbar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Mirrors the first seek bar's handling, keyed to the second language.
                val fontSizeModifier = unshiftModifier(progress)
                this@FontSizeWindow.preferences.setFontSizeModifier(
                    this@FontSizeWindow._secondLanguage,
                    fontSizeModifier
                )
                _changeListener.onChange(
                    this@FontSizeWindow._secondLanguage,
                    fontSizeModifier
                )
            }

            override fun onStartTrackingTouch(seekbar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekbar: SeekBar) {
            }
        });
        setOnDismissListener { onDismiss() }
    }

    private fun onDismiss() {
    }

    // maps a stored font size modifier onto the seek bar progress range
    private fun shiftModifier(value: Int): Int {
        // Examples: 3 gives progress 8, -7 is clamped to 0, and 12 is clamped to 15.
        return if (value < this.FONT_SIZE_STEP_MIN) {
            0;
        } else if (value > this.FONT_SIZE_STEP_MAX) {
            this.FONT_SIZE_STEP_MAX - this.FONT_SIZE_STEP_MIN;
        } else {
            value - this.FONT_SIZE_STEP_MIN;
        }
    }

    private fun unshiftModifier(value: Int): Int {
        // Inverse of shiftModifier within the range: progress 8 gives 3, and progress 0 gives -5.
        return value + this.FONT_SIZE_STEP_MIN;
    }

    /**
     * anchor is only the parent passed to showAtLocation; anchorView supplies the on-screen
     * rectangle that the popup is placed against.
     */
    fun show(anchor: View?, anchorView: View) {
        val location: IntArray = IntArray(2);
        anchorView.getLocationOnScreen(location)
        val left: Int = location[0];
        val top: Int = location[1];
        val right: Int = left + anchorView.width;
        val bottom: Int = location[1] + anchorView.height;
        val rect: Rect = Rect(left, top, right, bottom)

        val displaySize: Point = Point();

        val display: Display = this._windowManager.defaultDisplay;
        display.getSize(displaySize);


        val screenWidth: Int = displaySize.x;
        val screenHeight: Int = displaySize.y;
        // Measured with at most 80 percent of the screen width and an unbounded height to learn
        // the popup's size before it is shown.
        this._view.measure(
            View.MeasureSpec.makeMeasureSpec(
                (screenWidth * 0.8).toInt(),
                View.MeasureSpec.AT_MOST
            ), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val popupHeight: Int = this._view.measuredHeight;
        val popupWidth = this._view.measuredWidth;

        val xPos = rect.left
        // By default the popup sits directly above the anchor; an anchor whose top is in the upper
        // half of the screen puts it directly below instead.
        var yPos = rect.top - popupHeight
        if (rect.top < screenHeight / 2) yPos = rect.bottom

        // Example on a 1080 pixel screen with a 600 pixel popup: an anchor at x 700 overflows by
        // 220, so the popup is right-aligned at 480. An anchor at x 400 that is 100 wide does not
        // overflow, and 400 - 300 >= 0, so the popup is centred at 450 - 300 = 150. Otherwise the
        // popup stays at the anchor's left edge.
        val rightOffset = xPos + popupWidth - screenWidth
        var justifiedX = xPos
        if (rightOffset > 0) {
            justifiedX = screenWidth - popupWidth
        } else if (xPos - popupWidth / 2 >= 0) {
            justifiedX = rect.centerX() - popupWidth / 2
        }

        // With NO_GRAVITY the computed x and y are offsets from the top-left corner of the window
        // behind anchor.
        this.showAtLocation(anchor, Gravity.NO_GRAVITY, justifiedX, yPos)

    }
}
