/*
 * Binds the list of interface languages to row views, with an optional system-default entry. Items
 * are wrapped in UILangAdapterItemData and ordered by the companion comparator passed to
 * ListViewAdapter. It sorts by language order with 0 last and breaks ties by sortKey. onGetView
 * picks the normal or system-default layout for each row and highlights the row at the stored
 * selected index. The selection setters store the index without redrawing.
 */
package com.syladex.fc.presentation.viewadapter.languages.ui_lang_adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import com.syladex.fc.R
import com.syladex.fc.presentation.viewadapter.base.ListViewAdapter
import flags.FlagMapper
import com.syladex.core.languages.LanguageType as Language
import com.syladex.core.languages.LanguageType
import app.grammar.LanguageNames
import app.util2.getThemeColor
import java.util.Comparator

class UILangAdapter(
    context: Context,
    layoutResourceId: Int,
    templateDialog: Boolean
) : ListViewAdapter<UILangAdapterItemData, UILangAdapterItemView>(
    context, comparator, UILangAdapterItemView::class.java.name, layoutResourceId
) {
    companion object {
        private val comparator = object : Comparator<UILangAdapterItemData> {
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

            // Example: orders 1 and 0 become 1 and Int.MAX_VALUE, so the order-1 language sorts
            // first. Two order-0 items fall back to sortKey when both have one, and null items or
            // info compare as 0.
            override fun compare(a: UILangAdapterItemData?, b: UILangAdapterItemData?): Int {
                if (a == null || b == null) return 0
                if (a.info == null || b.info == null) return 0

                val result = compareLOrder(a.info!!, b.info!!)
                if (result == 0) {
                    if (a.info!!.sortKey != null && b.info!!.sortKey != null) {
                        return a.info!!.sortKey!!.compareTo(b.info!!.sortKey!!)
                    }
                }
                return result
            }
        }
    }

    /**
     * -1 means no row is highlighted.
     */
    private var _selectedItemIndex: Int = -1

    fun addItem(language: LanguageType) {
        val uiLangAdapterItemData = UILangAdapterItemData(language)
        super.addItem(uiLangAdapterItemData)
    }

    fun addSystemDefaultLanguageItem() {
        // Built with no language; onGetView gives rows whose isSystemDefaultLanguage is true the
        // system-default layout.
        val uiLangAdapterItemData = UILangAdapterItemData()
        super.addItem(uiLangAdapterItemData)
    }

    fun clearSelectedItem() {
        _selectedItemIndex = -1
    }

    private fun applyVisibility(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Matches by identity (===) and returns the first hit or -1.
     */
    fun getId(language: LanguageType): Int {
        for (i in 0 until count) {
            if (getItem(i).language === language) {
                return i
            }
        }
        return -1
    }

    /**
     * Отрисовка объекта в списке
     */
    override fun onGetView(position: Int, view: UILangAdapterItemView) {
        val item = getItem(position)

        val mainName = LanguageNames.getDisplayName(item.language)
        val explanatoryName = item.info!!.name

        // The flag is set before the layout choice, so system-default rows get it updated too.
        val code = LanguageType.fromId(item.language.id)
        if (FlagMapper.instance == null) {
            FlagMapper.instance = FlagMapper()
        }
        val flagMapper = FlagMapper.instance!!
        val flagResId = flagMapper.getFlagResource(code)
        if (flagResId != null) {
            view.imageViewFlag!!.visibility = View.VISIBLE
            view.imageViewFlag!!.setImageResource(flagResId)
        } else {
            view.imageViewFlag!!.visibility = View.INVISIBLE
        }

        // Both visibilities are set on every bind, so neither layout keeps a state from an earlier
        // bind.
        if (item.isSystemDefaultLanguage) {
            view.constraintLayoutLanguageItem!!.visibility = View.GONE
            view.constraintLayoutSystemLanguageItem!!.visibility = View.VISIBLE
        } else {
            view.constraintLayoutLanguageItem!!.visibility = View.VISIBLE
            view.constraintLayoutSystemLanguageItem!!.visibility = View.GONE

            view.originalName!!.text = mainName
            view.name!!.text = explanatoryName

            // isEnabled is inherited from ListViewAdapter, since this class does not override it.
            val colorResource = if (isEnabled(position)) R.attr.colorText else R.attr.colorDisabledText
            view.originalName!!.setTextColor(context.getThemeColor(colorResource))
        }

        // The color goes on both layouts so the highlight shows on whichever one is visible.
        var colorValue = Color.parseColor("#00000000")
        if (_selectedItemIndex >= 0) {
            if (_selectedItemIndex == position) {
                colorValue = context.getThemeColor(R.attr.colorItemSelection)
            }
        }
        view.constraintLayoutLanguageItem!!.setBackgroundColor(colorValue)
        view.constraintLayoutSystemLanguageItem!!.setBackgroundColor(colorValue)
    }

    fun setSelectedItem(selectedItemIndex: Int) {
        _selectedItemIndex = selectedItemIndex
    }
}
