/*
 * Shows one translation category as an optional heading above a numbered list of child translation
 * layouts. Each translation is paired with the sub-translation at the same index. build stores the
 * TTS set, language pair and listener, then creates one child per translation and passes these
 * values to each. getCheckedTranslations gathers the checked items of every child into one reused
 * collection.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.presentation.controls.views.CheckedTranslations
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.interfaces.TranslationLayoutListener

import app.grammar.ItemCategory
import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair

import translation.SubTranslation
import translation.TranslationCategory
import translation.WordTranslation

import app.util2.isNotEmptyCollection

class YandexTranslationCategoryLayout :LinearLayout {
    constructor(context : Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * Nullable view references. Each method that uses them checks for null first.
     */
    private var mLinearLayoutRoot: LinearLayout? = null
    private var mTextViewCategoryName: TextView? = null
    private val mTranslations = ArrayList<YandexTranslationLayout>()
    private lateinit var mTranslationCategory: TranslationCategory
    private var mListener: TranslationLayoutListener? = null
    private val mCheckedTranslations = CheckedTranslations()
    private var _supportedTtsLanguages: Set<Language> = setOf()
    private var mLanguagePair: LanguagePair? = null

    private fun init(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_yandex_translation_category, this, true)
        orientation = LinearLayout.VERTICAL
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        mLinearLayoutRoot = findViewById(R.id.linearlayout_translations)
        mTextViewCategoryName = findViewById(R.id.textview_category_name)

        mTranslations.clear()
    }

    /**
     * The heading text is set and made visible only for a non-null type other than GENERAL;
     * otherwise the inflated view is left untouched.
     */
    private fun setCategoryName(type: ItemCategory?, categoryName:String? ) {
        if (mTextViewCategoryName != null && type != null && type != ItemCategory.GENERAL) {
            mTextViewCategoryName!!.text = categoryName
            mTextViewCategoryName!!.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when the container or the translation is null. Because mListener is
     * dereferenced with !!, calling this public method before build has set a listener throws a
     * NullPointerException. numberId is the 1-based position that build passes in.
     */
    fun addTranslation(numberId: Int, wordTranslation: WordTranslation?, subTranslation: SubTranslation?) {
        if (mLinearLayoutRoot != null && wordTranslation != null) {

            val layout = YandexTranslationLayout(context)
            layout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            mLinearLayoutRoot!!.addView(layout)
            mTranslations.add(layout)
            layout.build(numberId,
                wordTranslation,
                subTranslation,
                _supportedTtsLanguages,
                mLanguagePair,
                mListener!!
            )
        }
    }

    /**
     * Copies and stores its arguments before any child is built, because addTranslation reads them
     * from the fields.
     */
    fun build(translationCategory: TranslationCategory, supportedTtsLanguages: Set<Language>, languagePair: LanguagePair?, listener: TranslationLayoutListener) {

        // toSet makes a copy, so later changes to the caller's set are not seen here.
        _supportedTtsLanguages = supportedTtsLanguages.toSet()
        mLanguagePair = languagePair
        mTranslationCategory = translationCategory
        mListener = listener

        setCategoryName(translationCategory.category, translationCategory.name)

        // With 3 translations and 2 sub-translations, children are numbered 1, 2 and 3. Indexes 0
        // and 1 get their sub-translation, and index 2 gets null because the size check fails.
        // Null translations are skipped by addTranslation, but their numbers are still used up.
        for (index in 0 until mTranslationCategory.translations.size) {
            addTranslation(index + 1, mTranslationCategory.translations[index], if (mTranslationCategory.subTranslations.isNotEmptyCollection() && mTranslationCategory.subTranslations.size > index) mTranslationCategory.subTranslations[index] else null)
        }
    }

    /**
     * Reuses a single instance that is cleared on each call, so earlier results are overwritten.
     */
    fun getCheckedTranslations(): CheckedTranslations {
        mCheckedTranslations.clear()
        mTranslations.forEach { mCheckedTranslations.add(it.getCheckedTranslations()) }
        return mCheckedTranslations
    }
}
