/*
 * Renders one translation article as a heading line followed by a vertical list of category views.
 * build stores the translation, listener, language pair and its own copy of the TTS language set.
 * It then composes the heading by passing a CharSequence through addWord, addGender and
 * addTranscription, in that order. Next it adds one TranslationCategoryLayout per category,
 * handing each the same listener, language set and pair. The speak icon is shown only when the
 * pair's first language matches a supported TTS language by code, and the click handler reads
 * lateinit fields that only build assigns.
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
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.grammar.Gender
import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2 as LanguagePair
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import translation.Translation
import translation.TranslationCategory
import app.util2.getThemeColor
import app.util2.isEmptyMap
import app.util2.isEmptyString
import com.syladex.fc.R
import com.syladex.fc.infrastructure.helpers.languages.GenderHelper
import com.syladex.fc.presentation.controls.views.CheckedTranslations
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.interfaces.TranslationLayoutListener
import com.syladex.fc.presentation.features.app.MainApplication

class TranslationArticleLayout : LinearLayout {
    private lateinit var mLanguagePair: LanguagePair
    private lateinit var mTranslation: Translation
    /**
     * Category views in the order build added them; checkedTranslations walks this list.
     */
    private val mCategories: MutableList<TranslationCategoryLayout> = mutableListOf()
    private lateinit var _listener: TranslationLayoutListener
    private lateinit var mTextViewWord: TextView
    private lateinit var mImageViewSay: ImageView
    private lateinit var mLinearLayoutRoot: LinearLayout

    /**
     * One instance reused by every read of checkedTranslations, which clears and refills it, so a
     * result a caller kept from an earlier read changes on the next read.
     */
    private val _checkedTranslations: CheckedTranslations = CheckedTranslations()

    /**
     * Filled by build from the caller's set via clear and addAll, so later changes to the caller's
     * set do not reach this view or its children.
     */
    private var _supportedTtsLanguages: MutableSet<LanguageType> = mutableSetOf()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * Appends the transcription in square brackets after a space, at 90% size, italic, light
     * sans-serif and in the disabled-text theme colour; with no transcription the buffer comes
     * back unchanged. For example, "Haus der" with transcription "haʊs" becomes "Haus der [haʊs]".
     */
    private fun addTranscription(buffer: CharSequence): CharSequence {
        var result: CharSequence = buffer
        if (!mTranslation.transcription.isEmptyString()) {
            val text: CharSequence = "[" + mTranslation.transcription + "]"
            val span = SpannableString(text)
            val textColor: Int = context.getThemeColor(R.attr.colorDisabledText)
            span.setSpan(RelativeSizeSpan(0.9f), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(StyleSpan(Typeface.ITALIC), 0, text.length, 0)
            span.setSpan(
                TypefaceSpan("sans-serif-light"),
                0,
                text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            span.setSpan(ForegroundColorSpan(textColor), 0, text.length, 0)
            result = TextUtils.concat(buffer, " ", span)
        }
        return result
    }

    /**
     * Colours the word with the text theme colour and inserts a separating space only when the
     * buffer already holds text. In build the buffer starts empty, so the result is the bare word.
     */
    private fun addWord(buffer: CharSequence): CharSequence {
        var result: CharSequence = buffer
        if (!mTranslation.word.isEmptyString()) {
            val text = mTranslation.word
            val span = SpannableString(text)
            val textColor: Int = context.getThemeColor(R.attr.colorText)
            span.setSpan(ForegroundColorSpan(textColor), 0, text.length, 0)
            if (!buffer.toString().isEmptyString()) {
                result = TextUtils.concat(buffer, " ", span)
            } else {
                result = span
            }
        }

        return result
    }

    /**
     * Looks up the gender label for the pair's first language and appends it after a space. The
     * buffer comes back unchanged when the gender is null, its code is negative, the language has
     * no gender map or the label is empty. For example, "Haus" with a label "das" becomes "Haus
     * das".
     */
    private fun addGender(buffer: CharSequence): CharSequence {
        val gender: Gender? = mTranslation.gender
        var result: CharSequence = buffer
        if ((gender != null) && (gender.code >= 0)) {
            val lang: LanguageType = mLanguagePair.getLanguage(LanguageSide.FIRST)
            val helper: GenderHelper = _genderHelper
            val genders: Map<Gender, String?> = helper.getGendersForLanguage(lang)
            if (!genders.isEmptyMap()) {
                if (!genders[gender].isEmptyString()) {
                    val text: CharSequence? = genders[gender]
                    val color: Int? = helper.getGenderColor(gender)
                    // When the helper has no colour for this gender, the label is appended with no
                    // colour span.
                    var genderSpan: SpannableString? = SpannableString(text)
                    if (color != null) {
                        genderSpan!!.setSpan(
                            ForegroundColorSpan(color),
                            0,
                            text!!.length,
                            0
                        )
                    }

                    // Only append the gender label when there is one to show
                    result = TextUtils.concat(buffer, " ", genderSpan)
                }
            }
        }

        return result
    }

    private fun addCategory(category: TranslationCategory) {
        // The child is attached to the list and recorded before its build runs, and gets the
        // listener, language set and pair that this view's build already stored.
        val item = TranslationCategoryLayout(this.context)
        val params: ViewGroup.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        item.layoutParams = params
        mLinearLayoutRoot.addView(item)
        mCategories.add(item)
        item.build(category, _supportedTtsLanguages, _listener, mLanguagePair)
    }

    /**
     * Every constructor runs this, so the inflated views exist before build writes the heading
     * into mTextViewWord and adds category views to mLinearLayoutRoot.
     */
    private fun init(context: Context) {
        val li = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        li.inflate(R.layout.layout_translation, this, true)
        this.orientation = LinearLayout.VERTICAL
        val params: ViewGroup.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        this.layoutParams = params
        mLinearLayoutRoot = findViewById(R.id.linearlayout_translations)
        mTextViewWord = findViewById(R.id.textview_word)
        mImageViewSay = findViewById(R.id.imageview_say)
        mImageViewSay.setOnClickListener { view: View ->
            onSayClick(
                view
            )
        }
        mCategories.clear()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSayClick(view: View) {
        // The word is always spoken in the pair's first language, the same language used for
        // gender labels and the TTS check.
        _listener.onSpeakButton(mTranslation.word, mLanguagePair.getLanguage(LanguageSide.FIRST))
    }

    private val language: LanguageType
        get() = mLanguagePair.getLanguage(LanguageSide.FIRST)

    /**
     * Categories are appended and never removed here, so each further call adds another set of
     * category views below the existing ones.
     */
    fun build(
        translation: Translation,
        supportedTtsLanguages: Set<LanguageType>,
        listener: TranslationLayoutListener,
        languagePair: LanguagePair
    ) {
        mTranslation = translation
        _listener = listener
        _supportedTtsLanguages.clear()
        _supportedTtsLanguages.addAll(supportedTtsLanguages)
        mLanguagePair = languagePair
        // The order of these three calls fixes the display order: word, then gender, then
        // transcription.
        var buffer: CharSequence = ""
        buffer = addWord(buffer)
        buffer = addGender(buffer)
        buffer = addTranscription(buffer)
        mTextViewWord.text = buffer
        for (category in mTranslation.categories) {
            addCategory(category)
        }

        // This is decided only after mLanguagePair and _supportedTtsLanguages are set, because
        // isLanguageTtsSupport reads both.
        mImageViewSay.visibility = (if (isLanguageTtsSupport) VISIBLE else GONE)
    }

    /**
     * Languages are matched by code, not by LanguageType equality, so a different instance with the
     * same code still counts as supported.
     */
    private val isLanguageTtsSupport: Boolean
        get() {
            // With an empty supported set the loop never runs, the getter returns false and the
            // speak icon is hidden.
            val lang: LanguageType = language

            // Проверяем в кешированном списке
            for (tts in _supportedTtsLanguages) {
                if (tts.code == lang.code) {
                    return true
                }
            }

            return false
        }

    /**
     * Merges each category's checked translations in category order into the shared
     * _checkedTranslations instance.
     */
    val checkedTranslations: CheckedTranslations
        get() {
            _checkedTranslations.clear()
            for (layout in mCategories) {
                _checkedTranslations.add(layout.checkedTranslations)
            }

            return _checkedTranslations
        }

    val translation: Translation
        get() = mTranslation

    /**
     * Resolved anew on each access, and requires the application context to be a MainApplication
     * or the cast throws.
     */
    private val _genderHelper: GenderHelper
        get() {
            val app: MainApplication =
                context.getApplicationContext() as MainApplication
            return app.provider.infrastructure.helpers.genderHelper
        }
}
