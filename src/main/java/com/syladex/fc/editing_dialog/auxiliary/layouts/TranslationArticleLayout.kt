/*
 * Shows one dictionary article: a heading line with the word, an optional gender label and a
 * bracketed transcription, followed by one TranslationCategoryLayout per category of the
 * translation. The constructors inflate the layout and find the child views. build must be called
 * next, because it sets the lateinit translation, listener and language pair that the speak
 * button's click handler and the heading formatters read. The speak button is shown only when the
 * pair's first language has a matching id in the supported TTS set. Checked state is gathered on
 * demand by collecting each category's result into one reused CheckedTranslations.
 */
package com.syladex.fc.editing_dialog.auxiliary.layouts

import I2.Translation
import I2.TranslationCategory
import U2.Utils
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syladex.fc.R
import com.syladex.fc.controls.traslation.CheckedTranslations
import com.syladex.fc.editing_dialog.auxiliary.interfaces.TranslationLayoutListener
import com.syladex.fc.helpers.GenderHelper
import z2.Language
import z2.LanguageIndex
import z2.LanguagePair

class TranslationArticleLayout : LinearLayout {
    /**
     * Category views in the order build added them; getCheckedTranslations walks this list in that
     * order.
     */
    private val mCategories = ArrayList<TranslationCategoryLayout>()

    private lateinit var mLinearLayoutRoot: LinearLayout
    private lateinit var mTranslation: Translation
    private lateinit var mTextViewWord: TextView
    private lateinit var mImageViewSay: ImageView

    private lateinit var mLanguagePair: LanguagePair

    /**
     * The same instance is cleared, refilled and returned on every getCheckedTranslations call.
     */
    private val _checkedTranslations = CheckedTranslations()
    /**
     * A private copy that build refills, so later changes to the caller's set do not reach this
     * view or its child categories.
     */
    private var _supportedTtsLanguages = mutableSetOf<Language>()
    private lateinit var _listener: TranslationLayoutListener

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context?) {
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.layout_translation, this, true)
        val layoutParamsLinearLayout = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        layoutParams = layoutParamsLinearLayout
        mLinearLayoutRoot = findViewById(R.id.linearlayout_translations) as LinearLayout
        mTextViewWord = findViewById(R.id.textview_word) as TextView
        mImageViewSay = findViewById(R.id.imageview_say) as ImageView
        // The handler reads _listener, mTranslation and mLanguagePair, which are lateinit, so a
        // tap before build throws UninitializedPropertyAccessException.
        mImageViewSay.also {
            it.setOnClickListener {
                _listener.onSpeakButton(mTranslation.word, mLanguagePair.getLanguage(LanguageIndex.FIRST))
            }
        }
        mCategories.clear()
    }

    /**
     * Every field is set before the heading and categories are built, because the formatters and
     * addCategory read them.
     */
    fun build(translation: Translation, supportedTtsLanguages: Set<Language>, listener: TranslationLayoutListener, languagePair: LanguagePair) {
        mTranslation = translation
        _listener = listener
        _supportedTtsLanguages.clear()
        _supportedTtsLanguages.addAll(supportedTtsLanguages)
        mLanguagePair = languagePair

        // The heading is built from the inside out. addWord on an empty buffer returns the
        // coloured word alone, then addGender and addTranscription each append a space and their
        // part. For example, word "cat", no gender and transcription "kæt" give "cat [kæt]". An
        // empty word leaves a leading space before the next part.
        val word: CharSequence = addTranscription(addGender(addWord("")))
        mTextViewWord.text = word
        for (category in mTranslation.categories) {
            addCategory(category)
        }

        // Checked on every build, after _supportedTtsLanguages and mLanguagePair have been set
        // above.
        mImageViewSay.visibility = if (isLanguageTtsSupport()) VISIBLE else GONE
    }

    private fun addCategory(category: TranslationCategory) {
        val categoryLayout = TranslationCategoryLayout(context)
        categoryLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The view is added to the container and to mCategories before its own build runs. The
        // category receives this view's copy of the TTS set and the same listener and pair.
        mLinearLayoutRoot.addView(categoryLayout)
        mCategories.add(categoryLayout)
        categoryLayout.build(category, _supportedTtsLanguages, _listener, mLanguagePair)
    }

    /**
     * Merges each category's checked translations in display order into the shared
     * _checkedTranslations object.
     */
    fun getCheckedTranslations(): CheckedTranslations {
        _checkedTranslations.clear()
        for (category in mCategories) {
            _checkedTranslations.add(category.getCheckedTranslations())
        }
        return _checkedTranslations
    }

    fun getTranslation(): Translation {
        return mTranslation
    }

    /**
     * Colours the whole word with the theme's text colour. When the word is null or empty, the
     * buffer is returned unchanged. Otherwise the word is returned alone when the buffer is empty,
     * or joined to the buffer with one space.
     */
    private fun addWord(buffer: CharSequence): CharSequence {
        val spanBuffer = buffer
        val word = mTranslation.word
        if (!Utils.isNullOrEmpty(word)) {
            var formatWord: SpannableString = SpannableString(word)
            val color = Utils.getThemeColor(context, R.attr.colorText)
            formatWord.setSpan(ForegroundColorSpan(color), 0, word!!.length, 0)
            if (Utils.isNullOrEmpty(spanBuffer.toString())) {
                return formatWord
            } else {
                return TextUtils.concat(spanBuffer, " ", formatWord)
            }
        }
        return buffer
    }

    /**
     * Wraps the transcription in brackets and spans the whole bracketed text at 90% size, in
     * italic, in the light sans-serif family and in the theme's disabled-text colour. Unlike
     * addWord, it always puts a space before the transcription, even when the buffer is empty.
     */
    private fun addTranscription(buffer: CharSequence): CharSequence {
        val transcription = mTranslation.transcription
        val spanBuffer = buffer
        if (!Utils.isNullOrEmpty(transcription)) {
            val formattedTranscription: String = "[${transcription}]"
            val formatSpan = SpannableString(formattedTranscription)
            val color = Utils.getThemeColor(context, R.attr.colorDisabledText)
            formatSpan.setSpan(RelativeSizeSpan(0.9f), 0, formattedTranscription.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            formatSpan.setSpan(StyleSpan(Typeface.ITALIC), 0, formattedTranscription.length, 0)
            formatSpan.setSpan(TypefaceSpan("sans-serif-light"), 0, formattedTranscription.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            formatSpan.setSpan(ForegroundColorSpan(color), 0, formattedTranscription.length, 0)

            return TextUtils.concat(spanBuffer, " ", formatSpan)
        }
        return spanBuffer
    }

    /**
     * Appends a label only for a gendered value. The label is looked up in the gender names for
     * the pair's first language, and nothing is added when that map is empty or has no name for
     * this gender.
     */
    private fun addGender(buffer: CharSequence): CharSequence {
        val gender = mTranslation.gender
        var spanBuffer = buffer

        gender?.let {
            if (gender.isGendered()) {
                val sourceLanguage = mLanguagePair.getLanguage(LanguageIndex.FIRST)
                val languageGenders = GenderHelper.getGendersForLanguage(sourceLanguage)
                var formatSpan: SpannableString? = null
                if (!Utils.isNullOrEmpty(languageGenders)) {
                    val genderName = languageGenders[mTranslation.gender]

                    if (!Utils.isNullOrEmpty(genderName)) {
                        val color = GenderHelper.getGenderColor(context, mTranslation.gender)
                        formatSpan = SpannableString(genderName)
                        // When getGenderColor returns null, the gender name is still appended, as
                        // plain text without a colour span.
                        color?.let {
                            formatSpan.setSpan(ForegroundColorSpan(color), 0, genderName!!.length, 0)
                        }
                    }
                }
                if (formatSpan != null) {
                    spanBuffer = TextUtils.concat(spanBuffer, " ", formatSpan)
                }
            }
        }

        return spanBuffer
    }

    private fun getLanguage(): Language {
        return mLanguagePair.getLanguage(LanguageIndex.FIRST)
    }

    /**
     * Matches by id rather than by object equality, so any Language instance with the same id
     * counts as supported.
     */
    private fun isLanguageTtsSupport(): Boolean {
        val translationLanguage = getLanguage()
        val languageFind = _supportedTtsLanguages.find { it.id == translationLanguage.id }
        return languageFind != null
    }
}
