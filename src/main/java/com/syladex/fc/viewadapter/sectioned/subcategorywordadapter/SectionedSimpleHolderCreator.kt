/*
 * Builds view holders for a sectioned list and maps its items to view types. The types follow one
 * scheme across the class: 0 is a record, 1 a header, 2 a folded header and 3 a subcategory.
 * correctItemType and detectType both promote a type-0 item whose info is a
 * SectionedSubCategoryInfo to type 3. The first writes that type back into the item, while the
 * second only returns it. createViewHolder then uses the type to pick the holder for a row view.
 */
package com.syladex.fc.viewadapter.sectioned.subcategorywordadapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.syladex.fc.R
import com.syladex.fc.viewadapter.base.ListViewAdapter
import com.syladex.fc.viewadapter.categories.CategoryBaseAdapterItemView
import com.syladex.fc.viewadapter.sectioned.SectionedAdapter

public class SectionedSimpleHolderCreator {
    private val _parentActivity: Activity;

    public constructor(_parentActivity: Activity) {
        this._parentActivity = _parentActivity;
    }

    private fun createHeader(view: View): SectionedHeaderViewHolder {
        val result = SectionedHeaderViewHolder();
        result.mHeaderName = view.findViewById<TextView>(R.id.name);
        result.mWordsNumber = view.findViewById<TextView>(R.id.words_number);
        result.mCloseSection = view.findViewById<ImageView>(R.id.iv_section_close);
        result.mMainLayout = view.findViewById<RelativeLayout>(R.id.foldedHeaderLayout);
        return result;
    }

    /**
     * Works like createHeader, but mHeaderName stays null. The folded layout therefore need not
     * contain R.id.name, and callers must handle a null name.
     */
    private fun createFoldedHeader(view: View): SectionedHeaderViewHolder {
        val result = SectionedHeaderViewHolder();
        result.mHeaderName = null;
        result.mWordsNumber = view.findViewById<TextView>(R.id.words_number);
        result.mCloseSection = view.findViewById<ImageView>(R.id.iv_section_close);
        result.mMainLayout = view.findViewById<RelativeLayout>(R.id.foldedHeaderLayout);
        return result;
    }

    private fun createItem(view: View): SectionedRecordViewHolder {
        val holder = SectionedRecordViewHolder();
        holder.init(view, 0);
        return holder;
    }

    private fun createSubCategory(view: View): CategoryBaseAdapterItemView {
        val holder = CategoryBaseAdapterItemView();
        holder.init(view, 0);
        return holder;
    }

    public fun correctItemType(itemData: SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo>.ItemData): SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo>.ItemData { 
        if (itemData.itemType == 0) {
            val category = (itemData.info as? SectionedSubCategoryInfo)
            if (category == null) {
               return itemData;
            }
            // For example, an item with type 0 and SectionedSubCategoryInfo info becomes type 3. A
            // type-0 item with other info, and any item with a non-zero type, is returned
            // unchanged.
            itemData.itemType = 3;
        }
        return itemData;
    }

    public fun detectType(itemData: SectionedAdapter<ListViewAdapter.ItemData, SectionedHeaderInfo>.ItemData) : Int { 
        if (itemData.itemType == 0) {
            val category = (itemData.info as? SectionedSubCategoryInfo)
            if (category == null) {
               return itemData.itemType;
            }
            return 3;
        }
        return itemData.itemType;
    }

    public fun createViewHolder(view: View, type: Int): Any { 
        var result : Any;

        when(type) {
            0 -> result = createItem(view);
            1 -> result = createHeader(view);
            2 -> result = createFoldedHeader(view);
            3 -> result = createSubCategory(view);
            else -> result = createItem(view);
        }

        return result;
    }
}
