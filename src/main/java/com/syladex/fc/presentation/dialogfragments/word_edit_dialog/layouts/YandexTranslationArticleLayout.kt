/*
 * Shows one translation article as a styled header line followed by one category sub-layout per
 * translation category. The header is built as a CharSequence by a chain of helpers: word,
 * transcription, part of speech, gender, then genitive or plural. Each helper takes the text so
 * far and returns it with its own colored piece appended, or returns it unchanged. build must run
 * before any other use, because it sets the lateinit translation, listener and language pair that
 * these helpers and the speaker click handler read. getCheckedTranslations gathers the checked
 * items of every category layout into one reused collection.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.layouts

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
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
import app.grammar.PartOfSpeech

import translation.Translation
import translation.TranslationCategory

import app.util2.getThemeColor
import kotlin.collections.isNullOrEmpty

class YandexTranslationArticleLayout: LinearLayout {

    /**
     * Every constructor calls init, so the layout is inflated and its views are looked up however
     * the view is created.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private lateinit var mLinearLayoutRoot: LinearLayout
    private lateinit var mTextViewWord: TextView
    private lateinit var mImageViewSay: ImageView
    /**
     * Category layouts in the order addCategory created them; getCheckedTranslations reads from
     * this list.
     */
    private val mCategories = ArrayList<YandexTranslationCategoryLayout>()
    private val mCheckedTranslations = CheckedTranslations()
    /**
     * Private copy of the set passed to build; later changes to the caller's set do not affect it.
     */
    private val _supportedTtsLanguages: MutableSet<Language> = mutableSetOf()
    private lateinit var mLanguagePair: LanguagePair

    private lateinit var _listener: TranslationLayoutListener
    private lateinit var mTranslation: Translation

    /**
     * Adds the child to the container before building it, then passes down the same TTS set,
     * language pair and listener this article got in build.
     */
    private fun addCategory(category: TranslationCategory): Unit {
        val layout = YandexTranslationCategoryLayout(context)
        layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mLinearLayoutRoot.addView(layout)
        mCategories.add(layout)
        layout.build(category, _supportedTtsLanguages, mLanguagePair, _listener)
    }

    /**
     * Returns the buffer unchanged when any of these holds: the gender is null, its code is
     * negative, the first-side language has no gender map, or the map has no non-empty name for
     * it. The `return buffer` inside the lambda leaves the whole method. The name is colored only
     * when the helper returns a non-null color, and it is joined with one space.
     */
    private fun addGender(buffer: CharSequence): CharSequence {
        val genderStr = mTranslation.gender?.let { gender->
            if (gender.code < 0) return buffer
            _genderHelper.getGendersForLanguage(mLanguagePair.getLanguage(LanguageSide.FIRST))
                .takeUnless { it.isNullOrEmpty() }?.get(mTranslation.gender)
                .takeUnless { it.isNullOrEmpty() }?.let { genderName ->
                    val color = _genderHelper.getGenderColor(mTranslation.gender)
                    SpannableString(genderName).apply {
                        color?.let {
                            val foregroundColor = ForegroundColorSpan(it)
                            setSpan(foregroundColor, 0, genderName.length, 0)
                         }
                    }
                }
        } ?: return buffer
        return TextUtils.concat(buffer, " ", genderStr)
    }

    /**
     * Adds two spaces when a genitive or plural exists, then one more space and a single form in a
     * smaller, disabled-text style.
     */
    private fun addGenetiveAndPlural(buffer: CharSequence, translation: Translation): CharSequence {
        var resultBuffer: CharSequence = buffer
        if (!translation.genitive.isNullOrEmpty() || !translation.plural.isNullOrEmpty()) {
            resultBuffer = TextUtils.concat(resultBuffer, "  ")
        }
        // let returns Unit after the assignment, which is not null, so the plural branch after ?:
        // runs only when the genitive is null or empty. With genitive "g" and plural "p", the
        // result is buffer + "  " + " " + "g", and the plural is dropped.
        translation.genitive?.takeIf { !it.isNullOrEmpty() }?.let { genetive ->
            val spannableString = SpannableString(genetive).apply {
                val color = context.getThemeColor(R.attr.colorDisabledText)
                val relativeSizeSpan = RelativeSizeSpan(0.9f)
                setSpan(relativeSizeSpan, 0, genetive.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val foregroundColor = ForegroundColorSpan(color)
                setSpan(foregroundColor, 0, genetive.length, 0)
            }
            resultBuffer = TextUtils.concat(resultBuffer, " ", spannableString)
        } ?: translation.plural?.takeIf { !it.isNullOrEmpty() }?.let { plural ->
            val spannableString = SpannableString(plural).apply {
                val color = context.getThemeColor(R.attr.colorDisabledText)
                val relativeSizeSpan = RelativeSizeSpan(0.9f)
                setSpan(relativeSizeSpan, 0, plural.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val foregroundColor = ForegroundColorSpan(color)
                setSpan(foregroundColor, 0, plural.length, 0)
            }
            resultBuffer = TextUtils.concat(resultBuffer, " ", spannableString)
        }
        return resultBuffer
    }

    /**
     * Appends the abbreviation in braces, with a space on both sides, e.g. " {n} ". It is skipped
     * for a null part of speech or NONE.
     */
    private fun addPofs(buffer: CharSequence): CharSequence {
        var resultBuffer: CharSequence = buffer
        mTranslation.partOfSpeech.takeIf { it != null && it != PartOfSpeech.NONE }?.let {
            val text = """{${it.abbreviation}}"""
            val spannableString = SpannableString(text).apply {
                val color = context.getThemeColor(R.attr.colorDisabledText)
                val foregroundColor = ForegroundColorSpan(color)
                setSpan(foregroundColor, 0, text.length, 0)
            }
            resultBuffer = TextUtils.concat(resultBuffer, " ", spannableString, " ")
        }
        return resultBuffer
    }

    /**
     * Appends the transcription in square brackets in the secondary text color, after one space.
     */
    private fun addTranscription(buffer: CharSequence): CharSequence {
        var resultBuffer: CharSequence = buffer
        mTranslation.transcription.takeIf { !it.isNullOrEmpty() }?.let {
            val text = """[${mTranslation.transcription}]"""
            val spannableString = SpannableString(text).apply {
                val color = context.getThemeColor(R.attr.colorSecondaryText)
                val foregroundColor = ForegroundColorSpan(color)
                setSpan(foregroundColor, 0, text.length, 0)
            }
            resultBuffer = TextUtils.concat(resultBuffer, " ", spannableString)
        }
        return resultBuffer
    }

    /**
     * When the buffer is empty (checked through toString), the word alone becomes the result, with
     * no leading space. Otherwise the word is joined to the buffer with a space. When the word is
     * null or empty, the buffer is returned unchanged, so the header can start with " [".
     */
    private fun addWord(buffer: CharSequence): CharSequence {
        var resultBuffer: CharSequence = buffer
        mTranslation.word.takeIf { !it.isNullOrEmpty() }?.let {
            val spannableString = SpannableString(it).apply {
                val color = context.getThemeColor(R.attr.colorText)
                val foregroundColor = ForegroundColorSpan(color)
                setSpan(foregroundColor, 0, it.length, 0)
            }
            resultBuffer = buffer
                .takeIf { it.toString().isNullOrEmpty() }
                ?.let { spannableString }
                ?: TextUtils.concat(resultBuffer, " ", spannableString)
        }
        return resultBuffer
    }

    /**
     * Looked up again on every access. The cast throws if the application context is not
     * MainApplication.
     */
    private val _genderHelper: GenderHelper
        get() = (context.applicationContext as MainApplication).provider.infrastructure.helpers.genderHelper

    /**
     * Inflates the layout into this view and caches the container, word text and speaker button.
     */
    private fun init(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_translation, this, true)
        orientation = LinearLayout.VERTICAL
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        mLinearLayoutRoot = findViewById(R.id.linearlayout_translations)
        mTextViewWord = findViewById(R.id.textview_word)
        mImageViewSay = findViewById(R.id.imageview_say)

        // Reads lateinit fields, so a click before build throws
        // UninitializedPropertyAccessException.
        mImageViewSay.setOnClickListener {
            _listener.onSpeakButton(mTranslation.word, mLanguagePair.getLanguage(LanguageSide.FIRST))
        }

        mCategories.clear()
    }

    /**
     * Matches languages by code, not by object equality.
     */
    private fun isLanguageTtsSupport(): Boolean {
        val lang = getLanguage()
        return (_supportedTtsLanguages.firstOrNull { (it.code == lang.code) } != null)
    }

    private fun getLanguage(): Language {
        return mLanguagePair.getLanguage(LanguageSide.FIRST)
    }

    fun getTranslation(): Translation {
        return mTranslation
    }

    /**
     * Stores the inputs first, because the header helpers, addCategory and the click handler all
     * read them. It then sets the header text, adds the categories and sets the speaker
     * visibility.
     */
    fun build(translation: Translation, supportedTtsLanguages: Set<Language>, listener: TranslationLayoutListener, languagePair: LanguagePair) {
        mTranslation = translation
        _listener = listener
        _supportedTtsLanguages.clear(); _supportedTtsLanguages.addAll(supportedTtsLanguages)
        mLanguagePair = languagePair

        // The order of these calls sets the order of the pieces in the header. Starting from ""
        // makes addWord put the word first with no leading space.
        var text: CharSequence = addWord("")
        text = addTranscription(text)
        text = addPofs(text)
        text = addGender(text)
        text = addGenetiveAndPlural(text, mTranslation)

        mTextViewWord.text = text

        val categories = translation.categories
        for (category in categories) {
            addCategory(category)
        }

        // The speaker button is shown only when the first-side language's code is in the supported
        // TTS set.
        mImageViewSay.visibility = if (isLanguageTtsSupport()) {
            VISIBLE
        } else {
            GONE
        }
    }

    /**
     * The same instance is cleared and refilled on each call, so a result returned earlier changes
     * when this is called again.
     */
    fun getCheckedTranslations(): CheckedTranslations {
        mCheckedTranslations.clear()
        mCategories.forEach {
            mCheckedTranslations.add(it.getCheckedTranslations())
        }
        return mCheckedTranslations
    }
}
