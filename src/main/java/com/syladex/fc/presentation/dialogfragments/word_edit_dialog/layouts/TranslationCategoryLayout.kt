/*
 * Builds the view for one translation category. build stores the pair, category, listener and its
 * own copy of the TTS language set. It shows the name header unless the category is GENERAL or
 * null, then adds one TranslationLayout per word translation, passing each the same listener, set
 * and pair. init, run by every constructor, inflates the layout and finds the views build writes
 * to. checkedTranslations merges the children's results, in display order, into one reused
 * instance.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.syladex.core.languages.LanguageType
import app.grammar.LanguagePair2 as LanguagePair
import app.grammar.ItemCategory
import translation.TranslationCategory
import translation.WordTranslation
import com.syladex.fc.R
import com.syladex.fc.presentation.controls.views.CheckedTranslations
import com.syladex.fc.presentation.dialogfragments.word_edit_dialog.interfaces.TranslationLayoutListener

/**
 * Shows one translation category: an optional name header, then one TranslationLayout per
 * WordTranslation, in the category's order.
 */
class TranslationCategoryLayout : LinearLayout {
    private lateinit var mLanguagePair: LanguagePair
    private lateinit var _listener: TranslationLayoutListener
    /**
     * Clears and refills the single _checkedTranslations instance on each read, so a result kept
     * from an earlier read changes on the next read.
     */
    val checkedTranslations: CheckedTranslations
        get() {
            _checkedTranslations.clear()
            for (item in mTranslations) {
                _checkedTranslations.add(item.checkedTranslations)
            }

            return _checkedTranslations
        }
    private lateinit var mLinearLayoutRoot: LinearLayout
    private lateinit var mTextViewCategoryName: TextView
    private val mTranslations: MutableList<TranslationLayout> = mutableListOf()
    private lateinit var mTranslationCategory: TranslationCategory
    /**
     * A copy made by build, so later changes to the caller's set do not reach the child views.
     */
    private var _supportedTtsLanguages: MutableSet<LanguageType> = mutableSetOf()

    private val _checkedTranslations: CheckedTranslations = CheckedTranslations()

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
     * The child is added to the list and recorded before its build runs, so it is already attached
     * when it receives the stored listener, set and pair.
     */
    private fun addTranslation(translation: WordTranslation) {
        val item = TranslationLayout(this.context)
        val params: ViewGroup.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        item.layoutParams = params
        mLinearLayoutRoot.addView(item)
        mTranslations.add(item)
        item.build(translation, _supportedTtsLanguages, _listener, mLanguagePair)
    }

    private fun init(context: Context) {
        val li = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        li.inflate(R.layout.layout_translation_category, this, true)
        this.orientation = LinearLayout.VERTICAL
        val params: ViewGroup.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        this.layoutParams = params
        mLinearLayoutRoot = findViewById(R.id.linearlayout_translations)
        mTextViewCategoryName = findViewById(R.id.textview_category_name)
        mTranslations.clear()
    }

    /**
     * A null or GENERAL category returns early and leaves the header as the inflated layout
     * defines it; any other category sets the text and makes the header visible.
     */
    private fun setCategoryName(type: ItemCategory?, categoryName: String) {
        if ((type == null) || (type == ItemCategory.GENERAL)) {
            return
        }

        mTextViewCategoryName.text = categoryName
        mTextViewCategoryName.visibility = VISIBLE
    }

    fun build(
        translationCategory: TranslationCategory, supportedTtsLanguages: Set<LanguageType>,
        listener: TranslationLayoutListener, languagePair: LanguagePair
    ) {
        // These fields must be set before the loop below, because addTranslation passes them to
        // every child.
        mLanguagePair = languagePair
        mTranslationCategory = translationCategory
        _listener = listener
        _supportedTtsLanguages.clear()
        _supportedTtsLanguages.addAll(supportedTtsLanguages)

        setCategoryName(mTranslationCategory.category, mTranslationCategory.name)
        // Children are created in the category's own order, which is also the order
        // checkedTranslations merges them in.
        for (translation in mTranslationCategory.translations) {
            addTranslation(translation)
        }
    }
}
