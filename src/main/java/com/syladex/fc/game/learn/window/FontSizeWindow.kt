/*
 * Shows a popup with two seek bars that set a font size modifier, from -5 to +10, for each of two
 * languages. The init block inflates the layout, finds its views, attaches listeners, sizes the
 * window and then loads the stored modifiers into the bars, in that order, because each step uses
 * views found earlier. Each bar change is converted back to a modifier, written to the shared
 * preferences and passed to the change listener. show() measures the content and places the popup
 * above or below an anchor view, shifted so it stays on screen horizontally.
 */
package com.syladex.fc.game.learn.window

import U2.DimensionHelper

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.helpers.LanguageHelper
import com.syladex.fc.preferences.PreferenceParams

import z2.Language
import z2.LanguagePair
import z2.LanguagePosition

/**
 * The constructor is private, so instances come from newInstance in the companion object.
 */
class FontSizeWindow private constructor (context: Activity,
                                          firstLanguage: Language,
                                          secondLanguage: Language,
                                          onChangeListener: OnChangeListener) : PopupWindow (context) {

    /**
     * Receives the language whose bar moved and its new modifier, already saved to preferences.
     */
    interface OnChangeListener {

        fun onChange (language: Language, modifier: Int)
    }

    /**
     * Stored modifiers span -5 to +10, which is 16 steps, mapped onto seek bar progress 0 to 15.
     */
    private val FONT_SIZE_STEP_MIN = -5
    private val FONT_SIZE_STEP_MAX = 10

    private val _context: Activity
    private val _changeListener: OnChangeListener
    private val _windowManager : WindowManager
    private val _view : View
    /**
     * Set in assignControls; reading any of these four views before that call throws.
     */
    private lateinit var _seekbarFirstFontSize: SeekBar
    private lateinit var _seekbarSecondFontSize: SeekBar
    private lateinit var _textViewFirstLanguageName : TextView
    private lateinit var _textViewSecondLanguageName: TextView
    private val _preferences : PreferenceParams

    private val _firstLanguage : Language
    private val _secondLanguage : Language

    init {

        _context = context
        _changeListener = onChangeListener
        _firstLanguage = firstLanguage
        _secondLanguage = secondLanguage
        _preferences = PreferenceParams.getInstance()

        _windowManager = context.getSystemService (Context.WINDOW_SERVICE) as WindowManager

        val inflater = context.getSystemService (Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        _view = inflater.inflate (R.layout.game_font_size, null)

        // Listeners need the views found by assignControls, and adjustControls sets progress on
        // bars that already have listeners attached.
        assignControls ()
        attachListeners ()

        adjustWindow ()
        adjustControls ()
    }

    private fun adjustControls ()
    {
        val fontSizeModifierForFirstLanguage = _preferences.getFontSizeModifier (_firstLanguage)
        val fontSizeModifierForSecondLanguage = _preferences.getFontSizeModifier (_secondLanguage)

        // Because the listeners are attached, setting progress fires onProgressChanged whenever
        // the value differs from the bar's current progress, which saves the same modifier back
        // and notifies the listener.
        _seekbarFirstFontSize.progress = shiftModifier (fontSizeModifierForFirstLanguage)
        _seekbarSecondFontSize.progress = shiftModifier (fontSizeModifierForSecondLanguage)

        // The pair exists only so LanguageHelper can produce the display name for each position.
        val languagePair = LanguagePair ()
        languagePair.setLanguage (LanguagePosition.FIRST, _firstLanguage)
        languagePair.setLanguage (LanguagePosition.SECOND, _secondLanguage)

        val firstLanguageName = LanguageHelper.getLanguageName(languagePair, LanguagePosition.FIRST, false, true)
        val secondLanguageName = LanguageHelper.getLanguageName(languagePair, LanguagePosition.SECOND, false, true)

        _textViewFirstLanguageName.text = firstLanguageName
        _textViewSecondLanguageName.text = secondLanguageName

    }

    private fun adjustWindow ()
    {
        setBackgroundDrawable (ColorDrawable (Color.TRANSPARENT))

        // set width to the fraction of the screen width given by the dimension resource
        val width = (DimensionHelper.getScreenWidth (_context) *
                DimensionHelper.getTypedValue (_context, R.dimen.gameFontAndSoundDialogSettingsSize).float).toInt ()
        setWidth(width)

        // set the height to fit content.
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        // make it touchable.
        isTouchable = true

        // make it outside touchable to dismiss the popup window.
        isOutsideTouchable = true

        // add the layout to the `PopupWindow`.
        contentView = _view
    }

    private fun assignControls ()
    {
        // These lookups assume the game_font_size layout holds views with these ids and types.
        _seekbarFirstFontSize = _view.findViewById(R.id.game_first_font_size_seek)
        _seekbarSecondFontSize = _view.findViewById(R.id.game_second_font_size_seek)
        _textViewFirstLanguageName = _view.findViewById(R.id.textview_first_language)
        _textViewSecondLanguageName = _view.findViewById(R.id.textview_second_language)
    }

    private fun attachListeners ()
    {
        _seekbarFirstFontSize.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            // fromUser is not checked, so changes made in code are saved and reported just like
            // drags.
            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean)
            {
                val modifier = unshiftModifier (progress)
                _preferences.setFontSizeModifier (_firstLanguage, modifier);
                _changeListener.onChange (_firstLanguage, modifier)
            }
            override fun onStartTrackingTouch(seekbar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekbar: SeekBar) {
            }
        })

        _seekbarSecondFontSize.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean)
            {
                val modifier = unshiftModifier (progress)
                _preferences.setFontSizeModifier (_secondLanguage, modifier);
                _changeListener.onChange (_secondLanguage, modifier)
            }
            override fun onStartTrackingTouch(seekbar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekbar: SeekBar) {
            }
        })

        setOnDismissListener  {
            onDismiss ()
        }
    }

    private fun onDismiss ()
    {
    }

    /**
     * Clamps the stored modifier to the range and offsets it to start at 0: -7 gives 0, 3 gives 8,
     * 12 gives 15.
     */
    private fun shiftModifier (modifierLocal: Int): Int
    {
        
        /*
        * We store modifier from -5 to +10, SeekBar works from 0
        * */
        if (modifierLocal < FONT_SIZE_STEP_MIN)
            return 0
        else if (modifierLocal > FONT_SIZE_STEP_MAX)
            return FONT_SIZE_STEP_MAX - FONT_SIZE_STEP_MIN
        return modifierLocal - FONT_SIZE_STEP_MIN
    }

    /**
     * Inverse of shiftModifier without clamping: progress 8 gives 3, progress 0 gives -5.
     */
    private fun unshiftModifier (localModifier : Int): Int
    {
        return FONT_SIZE_STEP_MIN + localModifier
    }

    /**
     * Places the popup in screen coordinates next to anchorView; parentView is handed straight to
     * showAtLocation.
     */
    fun show (parentView: View?, anchorView: View)
    {
        val location = IntArray (2)
        anchorView.getLocationOnScreen(location)

        // get anchor view bounds
        val anchorViewBounds = Rect(location[0], location[1], location[0] + anchorView.width, location[1] + anchorView.height)

        // get screen width and height
        val displaySize = Point ()
        _windowManager.defaultDisplay.getSize (displaySize)
        val screenWidth = displaySize.x
        val screenHeight = displaySize.y

        // calculate the view (popupView) size
        _view.measure(
            View.MeasureSpec.makeMeasureSpec((0.8 * screenWidth).toInt (), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        // get the measured size of the popup
        val popupMeasuredHeight: Int = _view.measuredHeight
        // The AT_MOST spec caps the measured width at 80% of the screen width, while the height is
        // unconstrained.
        val popupMeasuredWidth: Int = _view.measuredWidth

        // show above the anchor, or below it when the anchor is in the upper half of the screen
        var yPos = anchorViewBounds.top - popupMeasuredHeight
        // With a screen height of 2000 and an anchor top of 600, 600 is below 1000, so the popup's
        // top goes at the anchor's bottom; otherwise its bottom meets the anchor's top.
        if (anchorViewBounds.top < screenHeight / 2) {
            yPos = anchorViewBounds.bottom
        }

        var xPos = anchorViewBounds.left

        // popup window should not be cut horizontally
        if (xPos + popupMeasuredWidth > screenWidth) {
            // With a screen width of 1080, a popup width of 600 and an anchor left of 700, 1300
            // exceeds 1080, so xPos becomes 480 and the right edge is flush with the screen.
            xPos = screenWidth - popupMeasuredWidth
        }
        else {
            // if popup window is not going to cut horizontally from the right, start it halfway the anchor
            if (xPos - popupMeasuredWidth / 2 >= 0) {
                // With an anchor left of 400, an anchor width of 200 and a popup width of 600, 400
                // - 300 is at least 0, so xPos is 500 - 300 = 200; when the test fails, the popup
                // stays aligned with the anchor's left edge.
                xPos = anchorViewBounds.centerX() - popupMeasuredWidth / 2
            }
        }

        // NO_GRAVITY makes xPos and yPos absolute offsets from the window's top-left.
        showAtLocation(parentView, Gravity.NO_GRAVITY, xPos, yPos)
    }
    
    companion object {

        fun newInstance(context: Activity,
                        firstLanguage: Language,
                        secondLanguage: Language,
                        onChangeListener: OnChangeListener) =
            FontSizeWindow(context, firstLanguage, secondLanguage, onChangeListener)
    }


}
