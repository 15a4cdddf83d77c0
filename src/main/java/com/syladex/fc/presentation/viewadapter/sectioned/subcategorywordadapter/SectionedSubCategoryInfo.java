/*
 * Wraps one subcategory as an entry of a sectioned list. It fixes the subcategory's language pair
 * to the requested direction, builds the view model for its row, and reports whether any of its
 * records holds media.
 */
package com.syladex.fc.presentation.viewadapter.sectioned.subcategorywordadapter;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.presentation.viewadapter.categories.CategoryListAdapterItemView;

import app.grammar.LanguagePair2;
import com.syladex.fc.base.sqlite.IndexType;

public class SectionedSubCategoryInfo extends SectionedRecordInfo {
    public IBase subCategory;

    /**
     * Sets direction before copying the subcategory's language pair, then writes it into the
     * pair's reversed flag so the pair reads the same way as this entry.
     */
    public SectionedSubCategoryInfo(IBase subCategory, boolean reversed, boolean isHeader) {
        super(isHeader);
        this.direction = reversed;
        this.subCategory = subCategory;
        this.languagePair = subCategory.getLanguagePair();
        this.languagePair.reversed = this.direction;
    }

    public CategoryListAdapterItemView getSectionedCategoryAdapterInfo() {
        return new CategoryListAdapterItemView(this.subCategory, IndexType.FIRST.getType(this.direction), false, false);
    }

    /**
     * Stops at the first record whose containedMedia is true; a null subcategory or one with no
     * such record gives false.
     */
    public boolean isSubCategoryContainsImage() {
        if (this.subCategory != null) {
            for (IRecord record : this.subCategory.getRecords()) {
                if (record.containedMedia()) {
                    return true;
                }
            }
        }
        return false;
    }
}
