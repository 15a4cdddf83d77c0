/*
 * Shows one word translation as a row you can check in the word edit dialog. build stores the
 * translation, language pair, listener and speech languages. It then builds a styled label by
 * chaining addWord, addGender and addComment, and shows either the speak icon or the no-speech
 * text. Tapping the label toggles a checked flag, redraws the background and notifies the
 * listener. Tapping the icon sends the word and the second language to the listener. build must
 * run before any tap or any read of the translation, because it sets the lateinit fields those
 * paths read.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.layouts

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.infrastructure.helpers.languages.GenderHelper
import com.syladex.fc.presentation.controls.views.CheckedTranslations
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.interfaces.TranslationLayoutListener
import com.syladex.fc.presentation.features.app.MainApplication

import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IndexType as LanguageSide

import app.util2.isEmptyMap
import app.util2.isEmptyString
import app.util2.getThemeColor

import translation.WordTranslation

class TranslationLayout : LinearLayout {
    private lateinit var mTextViewTranslation: TextView
    private lateinit var mImageViewSay: ImageView
    private lateinit var mTextViewNoTts: TextView

    /**
     * These are set only by build, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mWordTranslation: WordTranslation
    private lateinit var mLanguagePair: LanguagePair
    private lateinit var _listener: TranslationLayoutListener

    /**
     * Every read of checkedTranslations reuses this one instance instead of creating a new one.
     */
    private val _checkedTranslations = CheckedTranslations()
    /**
     * build never resets this flag, so a row built again keeps its checked state.
     */
    private var mTranslationChecked = false
    private val _supportedTtsLanguages = mutableSetOf<Language>()

    /**
     * This is looked up through the application object on every access, and the cast throws unless
     * the application context is a MainApplication.
     */
    private val _genderHelper: GenderHelper
        get() = (context.applicationContext as MainApplication).dependencies.infrastructure.helpers.genderHelper

    /**
     * Adds the comment in parentheses after a space, drawn at 90% size in italic light sans-serif
     * with the theme's disabled color. For example, "casa" with comment "home" becomes "casa
     * (home)". An empty comment returns the buffer unchanged.
     */
    private fun addComment(buffer: CharSequence): CharSequence {
        var result = buffer
        if (!mWordTranslation.comment.isEmptyString()) {
            val s = "(${mWordTranslation.comment})"
            val spannable = SpannableString(s)
            val disabledTextColor = context.getThemeColor(R.attr.colorDisabledText)
            spannable.setSpan(RelativeSizeSpan(0.9f), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(android.text.style.StyleSpan(Typeface.ITALIC), 0, s.length, 0)
            spannable.setSpan(TypefaceSpan("sans-serif-light"), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(disabledTextColor), 0, s.length, 0)

            result = TextUtils.concat(buffer, " ", spannable)
        }
        return result
    }

    /**
     * Uses the gender's abbreviation by default. If the second language's gender map is non-empty,
     * the map's entry is used instead, and a gender missing from that map adds nothing. The text
     * is italic and is colored only when the helper returns a color.
     */
    private fun addGender(buffer: CharSequence): CharSequence {
        val gender = mWordTranslation.gender
        if (gender != null) {
            var genderName: String? = gender.abbreviation

            val language = mLanguagePair.getLanguage(LanguageSide.SECOND)
            val genderMap = _genderHelper.getGendersForLanguage(language)

            // A language-specific gender name replaces the default abbreviation
            if (!genderMap.isEmptyMap()) {
                genderName = genderMap[gender]
            }

            if (!genderName.isEmptyString()) {
                val spannable = SpannableString(genderName)

                val genderColor: Int? = _genderHelper.getGenderColor(gender)
                spannable.setSpan(
                    StyleSpan(Typeface.ITALIC),
                    0,
                    genderName!!.length,
                    0
                )

                if (genderColor != null) {
                    spannable.setSpan(
                        ForegroundColorSpan(genderColor),
                        0,
                        genderName.length,
                        0
                    )
                }

                // A space separator is added only when earlier text exists, so a gender with no
                // word does not start with a blank.
                return if (buffer.isEmpty()) {
                    spannable
                } else {
                    TextUtils.concat(buffer, " ", spannable)
                }
            }
        }

        return buffer
    }

    /**
     * Shows the word in normal style. In build this runs first on an empty buffer, so normally the
     * word alone is returned.
     */
    private fun addWord(buffer: CharSequence): CharSequence {
        var result = buffer
        if (!mWordTranslation.word.isEmptyString()) {
            result = SpannableString(mWordTranslation.word)
            result.setSpan(
                StyleSpan(Typeface.NORMAL), 0, mWordTranslation.word.length, 0
            )

            if (buffer.isEmpty()) {
                return result
            }

            result = TextUtils.concat(buffer, " ", result)
        }
        return result
    }

    /**
     * The selected drawable marks a checked row, and clearing the background to null shows it as
     * unchecked.
     */
    private fun updateTranslationField() {
        if (mTranslationChecked) {
            mTextViewTranslation.background =
                context.getDrawable(R.drawable.translation_selected_style)
        } else {
            mTextViewTranslation.background = null
        }
    }

    private fun setText(name: CharSequence) {
        mTextViewTranslation.text = name
    }

    /**
     * The translation is always on the SECOND side of the pair, which is the same side used for
     * gender lookup and for speech.
     */
    private val language: Language
        get() = mLanguagePair.getLanguage(LanguageSide.SECOND)

    // Speech is available when a supported language has the same code
    private fun isLanguageTtsSupport(): Boolean {
        val language = language
        // Matching is by code, so two separate Language values with the same code count as
        // supported.
        return _supportedTtsLanguages.any { supportLanguage -> supportLanguage.code == language.code }
    }

    fun build(
        wordTranslation: WordTranslation,
        supportedTtsLanguages: Set<Language>,
        listener: TranslationLayoutListener,
        languagePair: LanguagePair
    ) {
        mLanguagePair = languagePair
        mWordTranslation = wordTranslation
        _supportedTtsLanguages.clear()
        _supportedTtsLanguages.addAll(supportedTtsLanguages)
        _listener = listener
        // The order is word, then gender, then comment, and each step appends to the previous
        // result. For example, "perro", gender "m" and comment "animal" become "perro m (animal)".
        setText(addComment(addGender(addWord(""))))

        // The two visibilities are opposites, so only one of the icon and the no-speech text shows
        // at a time.
        mImageViewSay.visibility = if (isLanguageTtsSupport()) View.VISIBLE else View.GONE
        mTextViewNoTts.visibility = if (isLanguageTtsSupport()) View.GONE else View.VISIBLE
    }

    /**
     * Each read clears the shared instance and then adds this row's translation only if it is
     * checked.
     */
    val checkedTranslations: CheckedTranslations
        get() {
            _checkedTranslations.clear()
            if (mTranslationChecked) {
                _checkedTranslations.translations.add(mWordTranslation)
            }
            return _checkedTranslations
        }

    fun getWordTranslation(): WordTranslation {
        return mWordTranslation
    }

    val isChecked: Boolean
        get() = mTranslationChecked

    /**
     * All three constructors call init, so the child views exist whichever one the inflater or
     * code uses.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    /**
     * Inflates the row layout into this view. The three child views must be found after inflation,
     * since findViewById searches the attached children.
     */
    private fun init(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_translation_translation, this, true)

        this.orientation = HORIZONTAL

        mTextViewTranslation = findViewById(R.id.textview_translation)
        mImageViewSay = findViewById(R.id.imageview_say)
        mTextViewNoTts = findViewById(R.id.textview_no_tts)

        // Both click handlers read _listener and the lateinit data, so a tap before build throws.
        mTextViewTranslation.setOnClickListener {
            mTranslationChecked = !mTranslationChecked
            updateTranslationField()
            _listener.onCheckedTranslation()
        }
        mImageViewSay.setOnClickListener {
            _listener.onSpeakButton(
                mWordTranslation.word,
                mLanguagePair.getLanguage(LanguageSide.SECOND)
            )
        }
    }
}
