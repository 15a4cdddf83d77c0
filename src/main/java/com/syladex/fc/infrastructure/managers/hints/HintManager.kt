package com.syladex.fc.infrastructure.managers.hints

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import app.util2.Localizer
import com.syladex.fc.R

/**
 * Remembers which one-time hints and dialogs were shown, under the type's constant name.
 */
class HintManager(
    context: Context,
    private val labels: Localizer,
) {
    /**
     * displayAfter: how many setDisplayedCounter calls mark the type displayed. textId: the text
     * checkHint shows beside a view, 0 for types that are not shown by checkHint.
     */
    enum class Types(val displayAfter: Int = 1, val textId: Int = 0) {
        INTRO_WAS_SHOWED,
        PLAY_BUTTON(textId = R.string.hint_play_button),
        DICTIONARY_MODE(textId = R.string.hint_dictionary_mode),
        CHANGE_LANGUAGE_IN_CATEGORY_MODE(textId = R.string.hint_change_language_in_category_mode),
        SORT_WORDS_IN_CATEGORY(textId = R.string.hint_sort_words_in_category),
        SHOW_TTS_VOICES_HINT(textId = R.string.hint_tts_voices),
        LONG_PRESS_ACTION(displayAfter = 3),
        SHOW_SUB_CATEGORY_HINT(displayAfter = 3),
        REQUEST_FOR_NOTIFICATION_PERMISSION,
        FIRST_CATEGORY_PRESSED_ANIMATION_WAS_SHOWED,
        SHOW_FORGET_WORD_BUTTON_MESSAGE,
        SHOW_RECALL_IT_GAME_FIRST_TIME_HINT,
        RIGHT_BUTTON_IN_TYPE_IT_GAME_HINT,
        SPACED_REPETITION_FIRST_TIME_HINT,
        SPACED_REPETITION_WORDS_NUMBER_HINT,
        LEARNED_WORDS_CHECK_NEW_HINT,
        INTERMEDIATE_REPETITION_UPDATED_HINT,
        GOOGLE_IMAGES_TIPS,
        HINT_AFTER_LOADING_PREDEFINED_CATEGORIES,
        HINT_AFTER_SUCCESSFUL_SYNCHRONIZATION,
        HINT_BATTERY_OPTIMIZATION_FOR_PLAYER,
        HINT_BATTERY_OPTIMIZATION_FOR_REMINDERS,
        HINT_IMPORT_REMOTE_PROVIDERS,
        SHOW_SAF_WARNING_DIALOG,
        WRONG_STORED_CATEGORIES_DIALOG,
        APP_ICON_CHANGED_02_2025,
        SAMSUNG_TTS_WARNING_09_2025,
    }

    private val _preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun isDisplayed(type: Types): Boolean = _preferences.getBoolean(type.name, false)

    fun setDisplayed(type: Types, displayed: Boolean = true) {
        val editor = _preferences.edit().putBoolean(type.name, displayed)
        // Clearing a type starts its counter over as well.
        if (!displayed) {
            editor.remove(type.name + COUNTER_SUFFIX)
        }
        editor.apply()
    }

    /**
     * Counts one more occasion for the type; returns true once the count reaches displayAfter,
     * which also marks the type displayed.
     */
    fun setDisplayedCounter(type: Types): Boolean {
        val counter = _preferences.getInt(type.name + COUNTER_SUFFIX, 0) + 1
        val reached = counter >= type.displayAfter
        _preferences.edit()
            .putInt(type.name + COUNTER_SUFFIX, counter)
            .putBoolean(type.name, reached || isDisplayed(type))
            .apply()
        return reached
    }

    /**
     * Shows the type's text beside the view once; returns true when it was shown now.
     */
    fun checkHint(type: Types, activity: Activity, view: View): Boolean {
        if (isDisplayed(type) || type.textId == 0 || activity.isFinishing || view.windowToken == null) {
            return false
        }
        val textView = TextView(activity)
        textView.text = labels.getString(type.textId)
        val padding = (12 * activity.resources.displayMetrics.density).toInt()
        textView.setPadding(padding, padding, padding, padding)
        textView.setBackgroundResource(android.R.drawable.toast_frame)
        textView.setTextColor(android.graphics.Color.WHITE)
        val popup = PopupWindow(textView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popup.isOutsideTouchable = true
        textView.setOnClickListener { popup.dismiss() }
        popup.showAsDropDown(view)
        setDisplayed(type, true)
        return true
    }

    companion object {
        private const val PREFERENCES_NAME = "syladex_hints"
        private const val COUNTER_SUFFIX = "_counter"
    }
}
