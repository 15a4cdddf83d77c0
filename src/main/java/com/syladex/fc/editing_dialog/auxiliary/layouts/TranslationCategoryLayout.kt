/*
 * Shows one category of translations: a heading for named categories, then one TranslationLayout
 * per word translation. The article view creates it and calls build, which stores the language
 * pair and listener, copies the TTS set and adds a child view for each translation, passing on
 * that same state. getCheckedTranslations gathers each child's result into one reused object.
 */
package com.syladex.fc.editing_dialog.auxiliary.layouts

import I2.TranslationCategory
import I2.WordTranslation
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.syladex.fc.R
import com.syladex.fc.controls.traslation.CheckedTranslations
import com.syladex.fc.editing_dialog.auxiliary.interfaces.TranslationLayoutListener
import z2.CategoryType
import z2.Language
import z2.LanguagePair

class TranslationCategoryLayout : LinearLayout {
    /**
     * Child translation views in the order build added them; getCheckedTranslations reads them in
     * this order.
     */
    private val mTranslations = ArrayList<TranslationLayout>()

    private lateinit var mLanguagePair: LanguagePair
    private lateinit var mLinearLayoutRoot: LinearLayout
    private lateinit var mTranslationCategory: TranslationCategory
    private lateinit var mTextViewCategoryName: TextView

    private var _supportedTtsLanguages = mutableSetOf<Language>()
    private lateinit var _listener: TranslationLayoutListener

    /**
     * The same instance is cleared, refilled and returned on every getCheckedTranslations call.
     */
    private val _checkedTranslations = CheckedTranslations()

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
        inflater.inflate(R.layout.layout_translation_category, this, true)
        val layoutParamsLinearLayout = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        layoutParams = layoutParamsLinearLayout
        mLinearLayoutRoot = findViewById(R.id.linearlayout_translations) as LinearLayout
        mTextViewCategoryName = findViewById(R.id.textview_category_name) as TextView

        mTranslations.clear()
    }

    /**
     * The fields are assigned before addTranslation runs, because each child's build receives
     * them.
     */
    fun build(translationCategory: TranslationCategory, supportedTtsLanguages: Set<Language>, listener: TranslationLayoutListener, languagePair: LanguagePair) {
        mLanguagePair = languagePair
        mTranslationCategory = translationCategory
        _listener = listener

        _supportedTtsLanguages.clear()
        _supportedTtsLanguages.addAll(supportedTtsLanguages)
        setCategoryName(translationCategory.type, translationCategory.name)

        for (translation in mTranslationCategory.translations) {
            addTranslation(translation)
        }
    }

    private fun addTranslation(wordTranslation: WordTranslation) {
        val translationLayout = TranslationLayout(context)
        translationLayout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The view is attached to the container and recorded in mTranslations before its build is
        // called.
        mLinearLayoutRoot.addView(translationLayout)
        mTranslations.add(translationLayout)
        translationLayout.build(wordTranslation, _supportedTtsLanguages, _listener, mLanguagePair)
    }

    /**
     * A null type is treated like GENERAL. For any other type, the name is shown even when it is
     * null, and this is the only place the heading is made visible.
     */
    private fun setCategoryName(type: CategoryType?, categoryName: String?) {
        // The general category is shown without a heading
        if (type == null || type == CategoryType.GENERAL) {
            return
        }
        mTextViewCategoryName.text = categoryName
        mTextViewCategoryName.visibility = VISIBLE
    }

    /**
     * Merges each translation view's checked state, in display order, into _checkedTranslations.
     */
    fun getCheckedTranslations(): CheckedTranslations {
        _checkedTranslations.clear()
        for (translation in mTranslations) {
            _checkedTranslations.add(translation.getCheckedTranslations())
        }
        return _checkedTranslations
    }
}
