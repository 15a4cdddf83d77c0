/*
 * Shows one translation article as a vertical view: a header line of styled text, then one
 * YandexTranslationCategoryLayout per category of the translation. init inflates the layout and
 * must run before build. build stores the translation, the listener, the language pair and a copy
 * of the supported TTS languages, builds the header from them, and passes the same data down to
 * each category view it creates. build can run again on the same view, because it first removes
 * the category views it added the last time. getCheckedTranslations collects the checked items
 * from every category into one reused CheckedTranslations object.
 */
package com.syladex.fc.editing_dialog.auxiliary.layouts

import I2.Translation
import I2.TranslationCategory

import U2.TranslationUtils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils.concat
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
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
import z2.PartOfSpeech

class YandexTranslationArticleLayout : LinearLayout {

    /**
     * Set only in build; the speak-button click handler from init reads this and mTranslation, so
     * a click before build throws UninitializedPropertyAccessException.
     */
    private lateinit var mListener: TranslationLayoutListener;
    private lateinit var mTranslation: Translation;
    private lateinit var mLinearLayoutRoot: LinearLayout;
    private lateinit var mTextViewWord: TextView;
    private lateinit var mImageViewSay: ImageView;
    private lateinit var mLanguagePair: LanguagePair;
    /**
     * Category views added by the latest build, kept so the next build removes exactly these from
     * mLinearLayoutRoot and leaves its other children in place.
     */
    private val mCategories = ArrayList<YandexTranslationCategoryLayout>()
    /**
     * Reused by every getCheckedTranslations call, so an instance returned earlier is cleared and
     * refilled by the next call.
     */
    private val mCheckedTranslations = CheckedTranslations();
    /**
     * A set owned by this view and refilled in build, so the caller's set is never held directly.
     */
    private val _supportedTtsLanguages: MutableSet<Language> = mutableSetOf();

    /**
     * Attaches the new view at the end of the root and records it before filling it; each category
     * view makes its own copy of the TTS language set.
     */
    private fun addCategory(category: TranslationCategory) {
        val layout = YandexTranslationCategoryLayout(context);
        layout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        mLinearLayoutRoot.addView(layout);
        mCategories.add(layout);
        layout.build(category, _supportedTtsLanguages, mLanguagePair, mListener);
    }


    /**
     * Appends the gender name of the first language, coloured when GenderHelper returns a colour.
     * Returns the buffer unchanged when the gender is null or not gendered, when the language has
     * no gender map, or when the map has no non-empty name for this gender.
     */
    private fun addGender(buffer: CharSequence):CharSequence {
        var result = buffer;

        if (mTranslation.gender == null)
            return buffer;

        if (!mTranslation.gender!!.isGendered()) {
            return result;
        }

        val genders = GenderHelper.getGendersForLanguage(getLanguage());
        if (!TranslationUtils.isEmptyMap(genders)) {
            val genderName = genders[mTranslation.gender];
            if (!TranslationUtils.isEmptyString(genderName)) {
                val color = GenderHelper.getGenderColor(context, mTranslation.gender);
                val gender = SpannableString(genderName);
                if (color != null)
                    gender.setSpan(ForegroundColorSpan(color), 0, genderName!!.length, 0);
                result = concat(result, " ", gender);
            }
        }

        return result;
    }

    /**
     * When both forms are present, only the genitive is shown; the plural appears only when the
     * genitive is empty. The two-space separator plus the extra " " puts three spaces before the
     * form, which is drawn at 0.9 size in the disabled-text colour.
     */
    private fun addGenetiveAndPlural(buffer: CharSequence, translation: Translation):CharSequence {

        val isGenetive = !TranslationUtils.isEmptyString(translation.genitive);
        val isPlural = !TranslationUtils.isEmptyString(translation.plural);

        if (isGenetive || isPlural) {
            val result = concat(buffer, "  ");

            if (isGenetive) {
                val genitiveString = translation.genitive!!;
                val spannableGenitve = SpannableString(genitiveString).apply {
                    setSpan(RelativeSizeSpan(0.9f), 0, genitiveString.length,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(ForegroundColorSpan(TranslationUtils.resolveColor(context, R.attr.colorDisabledText)), 0, genitiveString.length, 0);
                }
                return concat(result, " ", spannableGenitve);
            } else  if (isPlural) {
                val pluralString = translation.plural!!;
                val spannablePlural = SpannableString(pluralString).apply {
                    setSpan(RelativeSizeSpan(0.9f), 0, pluralString.length,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(ForegroundColorSpan(TranslationUtils.resolveColor(context, R.attr.colorDisabledText)), 0, pluralString.length, 0);
                }
                return concat(result, " ", spannablePlural);
            }
        }

        return buffer;
    }


    /**
     * Appends the part-of-speech abbreviation in braces and the disabled-text colour, with a space
     * before and after; null and NONE add nothing. For an abbreviation "v", "go" becomes "go {v}
     * ", so a gender added next is preceded by two spaces.
     */
    private fun addPofs(buffer: CharSequence):CharSequence {

        var result = buffer;
        if (mTranslation.partOfSpeech == null)
            return result;

        if (mTranslation.partOfSpeech == PartOfSpeech.NONE)
            return result;

        val pofsString = "{${mTranslation.partOfSpeech!!.getAbbr()}}";
        val spannablePOfS = SpannableString(pofsString);
        spannablePOfS.setSpan(ForegroundColorSpan(TranslationUtils.resolveColor(context, R.attr.colorDisabledText)), 0, pofsString.length, 0)
        return concat(result, " ", spannablePOfS, " ");
    }

    /**
     * Wraps a non-empty transcription in square brackets and colours it with the secondary-text
     * colour.
     */
    private  fun addTranscription(buffer: CharSequence):CharSequence {
        var result = buffer;

        if (TranslationUtils.isEmptyString(mTranslation.transcription))
            return result;

        val transcriptionString = "[" + mTranslation.transcription + "]";
        val spannableTranscription = SpannableString(transcriptionString);
        spannableTranscription.setSpan(ForegroundColorSpan(TranslationUtils.resolveColor(context, R.attr.colorSecondaryText)), 0, transcriptionString.length, 0)

        return concat(result, " ", spannableTranscription);
    }

    /**
     * Meant to be the first piece: on an empty buffer it returns the word span alone, without a
     * leading space. If the word is empty, the buffer is returned unchanged, so the next piece
     * starts with a space.
     */
    private fun addWord(buffer: CharSequence):CharSequence {
        var result = buffer;

        if (TranslationUtils.isEmptyString(mTranslation.word))
            return result;

        val spannableWord = SpannableString(mTranslation.word)
        spannableWord.setSpan(ForegroundColorSpan(TranslationUtils.resolveColor(context, R.attr.colorText)), 0, mTranslation.word!!.length, 0)

        if (TranslationUtils.isEmptyString(result.toString()))
            return spannableWord;

        return concat(result, " ", spannableWord);
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    /**
     * The FIRST language of the pair; the speak button sends it with the word, and gender lookup
     * and the TTS check also use it.
     */
    private fun getLanguage():Language {
        return mLanguagePair.getLanguage(LanguagePosition.FIRST);
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * attachToRoot true makes the inflated views children of this view, so findViewById on this
     * view finds them. The click handler reads its fields when clicked, so it uses the values from
     * the latest build.
     */
    private  fun init(context: Context) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.layout_translation, this, true);

        orientation = VERTICAL;
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        mLinearLayoutRoot = findViewById(R.id.linearlayout_translations);
        mTextViewWord = findViewById(R.id.textview_word);
        mImageViewSay = findViewById(R.id.imageview_say);
        mImageViewSay.setOnClickListener {
            mListener.onSpeakButton(mTranslation.word, mLanguagePair.getLanguage(LanguagePosition.FIRST))
        }
        mCategories.clear()
    }

    /**
     * Matches on id, not on object equality, so a different Language instance with the same id
     * still counts as supported.
     */
    private fun isLanguageTtsSupport():Boolean
    {
        val text_language = getLanguage();
        val found = _supportedTtsLanguages.find { object_language -> object_language.id == text_language.id }

        return found != null;
    }

    /**
     * The fields must be assigned before the add* helpers run, because they read mTranslation and
     * mLanguagePair. The header is built in a fixed order from an empty buffer; for example, word,
     * transcription, part of speech, gender, then genitive or plural.
     */
    fun build(
        translation: Translation,
        supportedTtsLanguages: Set<Language>,
        listener: TranslationLayoutListener,
        languagePair: LanguagePair) {

        mTranslation = translation;
        mListener = listener;
        with (_supportedTtsLanguages) {
            clear()
            addAll(supportedTtsLanguages);
        }
        mLanguagePair = languagePair;

        var textViewBuffer: CharSequence = "";

        textViewBuffer = addWord(textViewBuffer);
        textViewBuffer = addTranscription(textViewBuffer)
        textViewBuffer = addPofs(textViewBuffer);
        textViewBuffer = addGender(textViewBuffer);
        textViewBuffer = addGenetiveAndPlural(textViewBuffer, mTranslation)

        mTextViewWord.text = textViewBuffer;

        // Only views recorded by the previous build are removed; the header text view and the
        // speak button are kept.
        for (old in mCategories) {
            mLinearLayoutRoot.removeView(old)
        }
        mCategories.clear()
        for (it in mTranslation.categories) {
            addCategory(it)
        }

        // Hides the speak button without keeping its space when the first language is not in the
        // supported set.
        mImageViewSay.visibility = isLanguageTtsSupport().let { if (it) View.VISIBLE else View.GONE }
    }


    /**
     * Merges each category's own reused result into this view's object, in category order.
     */
    fun getCheckedTranslations():CheckedTranslations {
        mCheckedTranslations.clear();
        for (category in mCategories) {
            mCheckedTranslations.add(category.getCheckedTranslations())
        }
        return mCheckedTranslations;
    }

    /**
     * Throws UninitializedPropertyAccessException if build has not run.
     */
    fun getTranslation():Translation
    {
        return mTranslation;
    }
}
