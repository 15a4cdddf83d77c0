/*
 * Orders either records or categories with one sort type and direction, delegating the comparison
 * to ActivitySortHelper. The kind passed at construction decides which comparison applies and how
 * elements are cast.
 */
package com.syladex.fc.presentation.features.main.helpers;

import com.syladex.fc.base.sqlite.IBase;
import com.syladex.fc.base.sqlite.IRecord;
import com.syladex.fc.domain.enums.CategorySortingType;

import java.util.Comparator;

public final class SortingComparator implements Comparator {
    final private CategorySortingType sortingType;
    final private boolean ascending;
    final private int kind;

    public SortingComparator(final boolean ascending, final CategorySortingType sortingType, final int kind) {
        this.kind = kind;
        this.ascending = ascending;
        this.sortingType = sortingType;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // Kind 0 casts both elements to IRecord, and any other kind casts them to IBase. A list of
        // the wrong element type throws ClassCastException.
        switch (this.kind){
            case 0: {
                    return ActivitySortHelper.Companion.compareRecords(this.ascending, this.sortingType, (IRecord) o1, (IRecord) o2);
                }
            default: {
                return ActivitySortHelper.Companion.compareCategories(this.ascending, this.sortingType, (IBase) o1, (IBase) o2);
                }
        }
    }
}
