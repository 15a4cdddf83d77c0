/*
 * Holds two display options for the main screen: whether list items use an extended view, and the
 * category sorting type. The sorting type starts as learned-date ascending, and the constructor
 * sets only the view flag.
 */
package com.syladex.fc.game.data;

import com.syladex.fc.domain.enums.CategorySortingType;

public class MainActivityVisualizationSettings {
    private boolean extendedViewItem = false;
    private CategorySortingType mSortingType = CategorySortingType.LEARNED_DATE_ASCENDING;

    public MainActivityVisualizationSettings(boolean extendedViewItem) {
        this.extendedViewItem = extendedViewItem;
    }

    public boolean getExtendedViewItem() {
        return extendedViewItem;
    }

    public CategorySortingType getSortingType() {
        return mSortingType;
    }

    public void setExtendedViewItem(boolean extendedViewItem) {
        this.extendedViewItem = extendedViewItem;
    }

    public void setSortingType(CategorySortingType sortingType) {
        mSortingType = sortingType;
    }
}
