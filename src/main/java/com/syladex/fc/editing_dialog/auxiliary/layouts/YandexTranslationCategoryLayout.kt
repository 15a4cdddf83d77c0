/*
 * Shows one translation category: an optional heading, then a numbered YandexTranslationLayout row
 * for each word. build stores the language data and the listener, sets the heading, and pairs each
 * word with the sub-translation at the same index, when one exists. getCheckedTranslations merges
 * every row's selection into one CheckedTranslations object that is reused between calls.
 */
package com.syladex.fc.editing_dialog.auxiliary.layouts

import I2.SubTranslation
import I2.TranslationCategory
import I2.WordTranslation

import U2.TranslationUtils

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.controls.traslation.CheckedTranslations
import com.syladex.fc.editing_dialog.auxiliary.interfaces.TranslationLayoutListener

import z2.CategoryType
import z2.Language
import z2.LanguagePair

class YandexTranslationCategoryLayout : LinearLayout {

    /**
     * Nullable because findViewById may return null; setCategoryName and addTranslation check
     * these views before using them.
     */
    private var mTextViewCategoryName: TextView? = null;
    private var mLanguagePair: LanguagePair? = null;
    /**
     * Replaced in build by a copy of the caller's set, which every row receives.
     */
    private var _supportedTtsLanguages: Set<Language> = setOf();
    private var mLinearLayoutRoot: LinearLayout? = null;
    private val mCheckedTranslations = CheckedTranslations()


    private lateinit var  mTranslationCategory: TranslationCategory;
    private lateinit var  mTextViewTranslation: TextView;
    private val mTranslations: MutableList<YandexTranslationLayout> = ArrayList<YandexTranslationLayout>();
    private lateinit var  mListener: TranslationLayoutListener;

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.layout_yandex_translation_category, this, true);
        orientation = VERTICAL;
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        mLinearLayoutRoot = findViewById<LinearLayout?>(R.id.linearlayout_translations);
        mTextViewCategoryName = findViewById<TextView?>(R.id.textview_category_name);
        mTranslations.clear()
    }

    /**
     * The heading is shown only for a non-null type other than GENERAL; otherwise the visibility
     * from the inflated layout stays as it is, and this method never hides the heading again.
     */
    private fun setCategoryName(type: CategoryType?, categoryName:String?) {
        if (mTextViewCategoryName != null && type != null  &&  type != CategoryType.GENERAL) {
            mTextViewCategoryName!!.text = categoryName
            mTextViewCategoryName!!.visibility = View.VISIBLE;
        }
    }

    /**
     * Skips a null word and does nothing if the root view was not found. The row is attached and
     * recorded before it is built, and numberId is the 1-based number that build passes in.
     */
    fun addTranslation(numberId: Int, wordTranslation: WordTranslation?, subTranslation: SubTranslation?) {
        if (mLinearLayoutRoot == null || wordTranslation == null)
            return;

        val layout = YandexTranslationLayout(context)
        layout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mLinearLayoutRoot!!.addView(layout);
        mTranslations.add(layout);

        layout.build(numberId, wordTranslation, subTranslation, _supportedTtsLanguages, mLanguagePair, mListener);
    }

    /**
     * subTranslations may be null or shorter than words; any word past its end gets null. With
     * three words and two sub-translations, rows 1 and 2 get sub-translations 0 and 1, and row 3
     * gets null.
     */
    fun build(
        translationCategory: TranslationCategory,
        supportedTtsLanguages: Set<Language>,
        languagePair: LanguagePair?,
        listener: TranslationLayoutListener) {

        _supportedTtsLanguages = supportedTtsLanguages.toSet();
        mLanguagePair = languagePair;
        mTranslationCategory = translationCategory;
        mListener = listener
        setCategoryName(mTranslationCategory.type, mTranslationCategory.name)

        mTranslationCategory.words.forEachIndexed { index, wordTranslation ->
            val subTranslation = if(TranslationUtils.isNotEmptyCollection(mTranslationCategory.subTranslations) && mTranslationCategory.subTranslations!!.size > index) mTranslationCategory.subTranslations!![index] else null
            addTranslation(index+1, wordTranslation, subTranslation)
        }
    }

    /**
     * Clears the shared object, then adds each row's checked items in row order.
     */
    fun getCheckedTranslations():CheckedTranslations{
        mCheckedTranslations.clear();
        for (translation in mTranslations) {
            mCheckedTranslations.add(translation.getCheckedTranslations())
        }
        return mCheckedTranslations;
    }
}
