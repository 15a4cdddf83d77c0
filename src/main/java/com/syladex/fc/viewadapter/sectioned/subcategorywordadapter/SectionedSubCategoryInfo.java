/*
 * Holds one sub-category row for the sectioned adapter and reuses SectionedRecordInfo's direction
 * and language-pair fields. The constructor reads the language pair from the sub-category, so it
 * needs a non-null sub-category, and the two methods derive display data from it on each call.
 */
package com.syladex.fc.viewadapter.sectioned.subcategorywordadapter;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.viewadapter.categories.CategoryListAdapterItemView;

import n2.j_2;

// Class representing item. It contains the information needed for displaying of a items of the adapter. 

public class SectionedSubCategoryInfo extends SectionedRecordInfo {

    public IBase subCategory;



    public SectionedSubCategoryInfo(IBase subCategory, boolean direction, boolean isAddedToGame) {
        super(isAddedToGame);
        this.direction = direction;
        this.subCategory = subCategory;
        this.languagePair = subCategory.getLanguagePair();
        this.languagePair.L(this.direction);
    }

    /**
     * Builds a new view object on every call, for the slot j_2.FIRST.k gives for the stored
     * direction.
     */
    public CategoryListAdapterItemView getSectionedCategoryAdapterInfo() {
        CategoryListAdapterItemView ret = new CategoryListAdapterItemView(subCategory, j_2.FIRST.k(direction), false,
                false);
        return ret;
    }

    /**
     * Stops at the first record with media; a null sub-category or one with no records gives
     * false.
     */
    public boolean isSubCategoryContainsImage() {
        if (subCategory != null) {
            for (IRecord r : subCategory.getRecords()) {
                if (r.containedMedia())
                    return true;
            }
        }
        return false;
    }

}
