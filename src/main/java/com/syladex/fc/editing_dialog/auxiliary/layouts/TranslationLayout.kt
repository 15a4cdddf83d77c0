/*
 * Shows one translation of a word as a single horizontal row. The word, its gender label and a
 * bracketed comment are joined into one styled text, and tapping that text toggles a checked state
 * that is shown by a background drawable and reported to a listener. A speak icon sends the word
 * and the pair's second language to the listener; when that language is not in the supported set,
 * a no-TTS label is shown instead. The constructors inflate the views and wire the clicks, but
 * build must run before any click or getter, because the listener, pair and translation are
 * lateinit and set only there.
 */
package com.syladex.fc.editing_dialog.auxiliary.layouts

import I2.WordTranslation

import U2.Utils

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
import com.syladex.fc.controls.traslation.CheckedTranslations
import com.syladex.fc.editing_dialog.auxiliary.interfaces.TranslationLayoutListener
import com.syladex.fc.helpers.GenderHelper

import z2.Language
import z2.LanguagePair
import z2.LanguagePosition

class TranslationLayout : LinearLayout {

    /**
     * One shared instance: every getCheckedTranslations call clears and refills it, so a result a
     * caller kept from an earlier call changes too.
     */
    private val _checkedTranslations = CheckedTranslations()

    private lateinit var mTextViewTranslation: TextView
    private var mTranslationChecked = false
    private lateinit var mWordTranslation: WordTranslation
    private lateinit var mImageViewSay: ImageView
    private lateinit var mTextViewNoTts: TextView

    /**
     * Holds a copy of the set given to build; it is cleared first, so a rebuild drops the
     * languages from the previous call.
     */
    private var _supportedTtsLanguages: MutableSet<Language> = mutableSetOf()

    private val language: Language
        get() = mLanguagePair.getLanguage(LanguagePosition.SECOND)
    private lateinit var _listener: TranslationLayoutListener
    private lateinit var mLanguagePair: LanguagePair


    /**
     * A null or empty word leaves the buffer unchanged, and an empty buffer takes the word with no
     * leading space.
     */
    private fun addWord(buffer: CharSequence): CharSequence {
        var result = buffer
        mWordTranslation.word?.let {
            if (it.isNotEmpty()) {
                val word = SpannableString(it)
                word.setSpan(StyleSpan(Typeface.NORMAL), 0, it.length, 0)
                result = if (result.isEmpty()) word else TextUtils.concat(result, " ", word)
            }
        }
        return result
    }

    /**
     * The label comes from GenderHelper's map for the second language when that map is non-empty,
     * otherwise from label(); a map lookup can give null. The colour span is added only when
     * getGenderColor returns a value.
     */
    private fun addGender(buffer: CharSequence): CharSequence {
        var result = buffer
        mWordTranslation.gender?.let {
            var genderLabel: String? = it.label()
            val genders = GenderHelper.getGendersForLanguage(mLanguagePair.getLanguage(LanguagePosition.SECOND))
            if (!genders.isNullOrEmpty()) {
                genderLabel = genders[it]
            }
            // return@let leaves only the let block, so the buffer is returned untouched when there
            // is no label.
            if (genderLabel.isNullOrEmpty()) return@let
            val gender = SpannableString(genderLabel)
            val color = GenderHelper.getGenderColor(context, it)
            gender.setSpan(StyleSpan(Typeface.ITALIC), 0, genderLabel.length, 0)
            color?.let { color ->
                gender.setSpan(ForegroundColorSpan(color), 0, genderLabel.length, 0)
            }
            result = if (result.isEmpty()) gender else TextUtils.concat(result, " ", gender)
        }
        return result
    }

    /**
     * A comment "informal" becomes "(informal)" at 0.9 size, italic, light and in the
     * disabled-text colour. Unlike the other steps it always puts a space before itself, so with
     * no word or gender the text starts with a space.
     */
    private fun addComment(buffer: CharSequence): CharSequence {
        var result = buffer
        if (!mWordTranslation.comment.isNullOrEmpty()) {
            val comment = "(${mWordTranslation.comment!!})"
            val spannable = SpannableString(comment)
            val colorDisabled = Utils.resolveColor(context, R.attr.colorDisabledText)
            spannable.setSpan(RelativeSizeSpan(0.9f), 0, comment.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(StyleSpan(Typeface.ITALIC), 0, comment.length, 0)
            spannable.setSpan(TypefaceSpan("sans-serif-light"), 0, comment.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(colorDisabled), 0, comment.length, 0)
            result = TextUtils.concat(result, " ", spannable)
        }
        return result
    }

    /**
     * Matches on id, so a different Language instance with the same id still counts as supported.
     */
    private fun isLanguageTtsSupport(): Boolean {
        val currentlyLang = language
        return _supportedTtsLanguages.find { it.id == currentlyLang.id } != null
    }

    private fun setText(text: CharSequence) {
        mTextViewTranslation.text = text
    }

    private fun updateTranslationField() {
        if (mTranslationChecked) {
            mTextViewTranslation.background = context.getDrawable(R.drawable.translation_selected_style)
        } else {
            mTextViewTranslation.background = null
        }
    }

    /**
     * The click handlers read _listener, mWordTranslation and mLanguagePair, which stay
     * uninitialized until build; a tap before build throws.
     */
    private fun init(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_translation_translation, this, true)
        orientation = HORIZONTAL
        mTextViewTranslation = findViewById(R.id.textview_translation)
        // The state is flipped before the listener is notified, so the listener reads the new
        // value through isChecked or getCheckedTranslations.
        mTextViewTranslation.setOnClickListener {
            mTranslationChecked = !mTranslationChecked
            updateTranslationField()
            _listener.onCheckedTranslation()
        }
        mImageViewSay = findViewById(R.id.imageview_say)
        mTextViewNoTts = findViewById(R.id.textview_no_tts)
        mImageViewSay.setOnClickListener {
            val word = mWordTranslation.word
            val language = mLanguagePair.getLanguage(LanguagePosition.SECOND)
            // word may be null and is passed on as it is.
            _listener.onSpeakButton(word, language)
        }
    }

    constructor(context: Context) : super(context) {
        this.init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        this.init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.init(context)
    }

    /**
     * The fields are assigned first because addGender, addComment and isLanguageTtsSupport read
     * them. mTranslationChecked and the background are not reset, so reusing the view keeps the
     * earlier checked state.
     */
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
        var spanned: CharSequence = ""
        spanned = addWord(spanned)
        spanned = addGender(spanned)
        spanned = addComment(spanned)
        setText(spanned)
        // Exactly one of the icon and the no-TTS label is visible.
        mImageViewSay.visibility = if (isLanguageTtsSupport()) View.VISIBLE else View.GONE
        mTextViewNoTts.visibility = if (isLanguageTtsSupport()) View.GONE else View.VISIBLE
    }

    /**
     * Gives an empty container when unchecked, otherwise one holding only this translation.
     */
    fun getCheckedTranslations(): CheckedTranslations {
        _checkedTranslations.clear()
        if (mTranslationChecked) {
            _checkedTranslations.translations.add(mWordTranslation)
        }
        return _checkedTranslations
    }

    fun getWordTranslation(): WordTranslation {
        return mWordTranslation
    }

    fun isChecked(): Boolean {
        return mTranslationChecked
    }
}
