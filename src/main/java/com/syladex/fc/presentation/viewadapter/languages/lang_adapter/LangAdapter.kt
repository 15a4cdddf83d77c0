/*
 * Binds a sortable list of languages to row views for a language picker. Rows can be disabled, one
 * row can be highlighted, and one language can be swapped for an explanatory entry. Items enter
 * through addItem and are ordered by the companion comparator handed to ListViewAdapter. onGetView
 * then fills a LangAdapterItemView from the item, the shared FlagMapper and theme colors.
 * Selection, disable mode and the explanatory language are read only when rows are bound, and
 * every setter except disable leaves redrawing to the caller.
 */
package com.syladex.fc.presentation.viewadapter.languages.lang_adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.syladex.fc.R
import com.syladex.fc.infrastructure.helpers.languages.LanguageHelper
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter
import flags.FlagMapper
import com.syladex.core.languages.LanguageType as Language
import com.syladex.core.languages.LanguageType
import app.grammar.LanguageNames
import app.util2.getThemeColor
import java.util.Comparator

class LangAdapter(
    context: Context,
    layoutResourceId: Int,
    private val templateDialog: Boolean
) : ListViewAdapter<LangAdapterItemData, LangAdapterItemView>(
    context, comparator, LangAdapterItemView::class.java.name, layoutResourceId
) {
    companion object {
        /**
         * Orders items by language order and breaks ties with sortKey when both keys are non-null;
         * if either key is null the tie stays 0. Example: two order-0 languages both normalize to
         * Int.MAX_VALUE, tie, and their sortKeys decide.
         */
        private val comparator = object : Comparator<LangAdapterItemData> {
            // Both languages must be LanguageType. Uses < and > rather than subtraction, so
            // Int.MAX_VALUE from normalizedOrder cannot overflow. Example: orders 2, 0, 5 sort as
            // 2, 5, 0.
            private fun compareLOrder(first: Language, second: Language): Int {
                val normalizedOrder = normalizedOrder(first.order)
                val normalizedOrder1 = normalizedOrder(second.order)
                if (normalizedOrder < normalizedOrder1) return -1
                if (normalizedOrder > normalizedOrder1) return 1
                return 0
            }

            // An order of 0 means "no order" and sorts after all ordered languages
            private fun normalizedOrder(order: Int): Int {
                return if (order == 0) Int.MAX_VALUE else order
            }

            override fun compare(a: LangAdapterItemData?, b: LangAdapterItemData?): Int {
                if (a == null || b == null) return 0
                // Null items or null info compare equal to anything instead of failing.
                if (a.info == null || b.info == null) return 0

                val result = compareLOrder(a.info!!, b.info!!)
                if (result == 0) {
                    if ((a.info as LanguageType).sortKey != null && (b.info as LanguageType).sortKey != null) {
                        return (a.info as LanguageType).sortKey!!.compareTo((b.info as LanguageType).sortKey!!)
                    }
                }
                return result
            }
        }
    }

    /**
     * While false, areAllItemsEnabled reports true and isEnabled ignores each item's disabled
     * flag. Only setDisableOption turns it on.
     */
    private var disableOption = false
    /**
     * -1 means no row is highlighted.
     */
    private var _selectedItemIndex: Int = -1
    /**
     * Non-null means some rows are currently EXPL entries that clearExplanatoryIndex must restore.
     */
    private var _explanatoryForLanguage: Language? = null

    override fun areAllItemsEnabled(): Boolean {
        return !disableOption
    }

    private val application: MainApplication
        get() = context.applicationContext as MainApplication

    /**
     * Looked up through the application provider on every access, not cached.
     */
    private val languageHelper: LanguageHelper
        get() = application.provider.infrastructure.helpers.languageHelper

    fun addItem(lang: Language) {
        addItem(lang, false, false)
    }

    fun addItem(lang: Language, disabled: Boolean, hasDefaultCategory: Boolean) {
        val langAdapterItemData = LangAdapterItemData(lang, disabled, hasDefaultCategory)
        addItem(langAdapterItemData)
    }

    private fun applyVisibility(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Turns every EXPL row back into a plain item for the language it was explaining. Does nothing
     * when no explanatory language is set and does not redraw.
     */
    fun clearExplanatoryIndex() {
        if (_explanatoryForLanguage != null) {
            for (i in 0 until this.count) {
                val item = getItem(i)
                if ((item.lang as LanguageType).id == LanguageType.EXPL.id) {
                    this.items[i] = LangAdapterItemData(item.explanationForWhichLanguage)
                }
            }
            _explanatoryForLanguage = null
        }
    }

    fun clearSelectedItem() {
        _selectedItemIndex = -1
    }

    /**
     * Clears every item's flag first, so the given indices fully replace any earlier disabled set.
     * Example: disable([1, 3]) after disable([0]) leaves only rows 1 and 3 disabled, and an empty
     * list re-enables all rows.
     */
    fun disable(disabledIndices: List<Int>) {
        val iterator: Iterator<LangAdapterItemData> = items.iterator()
        while (iterator.hasNext()) {
            (iterator.next()).disabled = false
        }
        for (index in disabledIndices) {
            val item = getItem(index)
            if (item != null) {
                item.disabled = true
            }
        }
        this.notifyDataSetChanged()
    }

    /**
     * Matches by identity (===), not equality, and returns the first hit or -1.
     */
    fun getId(lang: Language): Int {
        for (i in 0 until count) {
            if (getItem(i).lang === lang) {
                return i
            }
        }
        return -1
    }

    /**
     * Every row is enabled until setDisableOption is called; after that a row is enabled only if
     * its item exists and is not flagged.
     */
    override fun isEnabled(position: Int): Boolean {
        if (disableOption) {
            val item = this.getItem(position)
            return item != null && !item.disabled
        }
        return true
    }

    override fun onGetView(position: Int, view: LangAdapterItemView) {
        val item = getItem(position)

        var mainName: CharSequence? = LanguageNames.getDisplayName(item.lang)
        val explanatoryName = (item.info as LanguageType).name

        // EXPL rows show the helper's explanatory name for the language they stand in for instead
        // of the display name.
        if ((item.lang as LanguageType).id == LanguageType.EXPL.id) {
            mainName = languageHelper.getExplanatoryLanguageName(item.explanationForWhichLanguage, false)
        }

        val code = LanguageType.fromId((item.lang as LanguageType).id)
        // One FlagMapper instance is created on first bind and reused afterwards.
        if (FlagMapper.instance == null) {
            FlagMapper.instance = FlagMapper()
        }
        val flagMapper = FlagMapper.instance!!
        val flagResId = flagMapper.getFlagResource(code)
        if (flagResId != null) {
            view.imageViewFlag!!.visibility = View.VISIBLE
            view.imageViewFlag!!.setImageResource(flagResId)
        } else {
            // INVISIBLE keeps the flag's space, so names stay aligned whether or not a flag
            // exists.
            view.imageViewFlag!!.visibility = View.INVISIBLE
        }

        view.originalName!!.text = mainName
        view.name!!.text = explanatoryName

        // These two icons may be missing from the layout, hence the null checks. When present they
        // show only in template dialogs.
        if (view.ivDefaultCategory != null) {
            applyVisibility(view.ivDefaultCategory!!, templateDialog && item.hasDefaultCategoryIndex())
        }

        if (view.imageViewTtsSupport != null) {
            val supportsTts = templateDialog && item.hasTtsSupport()
            applyVisibility(view.imageViewTtsSupport!!, supportsTts)
        }

        val colorResource = if (isEnabled(position)) R.attr.colorText else R.attr.colorDisabledText
        view.originalName!!.setTextColor(context.getThemeColor(colorResource))

        // Transparent unless this position is the selected one; always assigned, so an earlier
        // highlight on this view is overwritten.
        var colorValue = Color.parseColor("#00000000")
        if (_selectedItemIndex >= 0) {
            if (_selectedItemIndex == position) {
                colorValue = context.getThemeColor(R.attr.colorItemSelection)
            }
        }
        view.constraintLayoutMain!!.setBackgroundColor(colorValue)
    }

    fun setDisableOption() {
        disableOption = true
    }

    /**
     * Undoes any earlier swap first, so only rows for the newest language become EXPL items. Those
     * rows remember lang, and the list is not redrawn here.
     */
    fun setExplanatoryForLanguage(lang: Language?) {
        if (_explanatoryForLanguage != null) {
            clearExplanatoryIndex()
        }
        _explanatoryForLanguage = lang
        var i = 0
        while (i < this.count) {
            if ((this.getItem(i).lang as LanguageType).id == lang!!.id) {
                items[i] = LangAdapterItemData(LanguageType.EXPL, lang)
            }
            i++
        }
    }

    /**
     * Only stores the index; the highlight appears when rows are next bound.
     */
    fun setSelectedItem(selectedItemIndex: Int) {
        _selectedItemIndex = selectedItemIndex
    }
}
