/*
 * Routes view clicks to four static handlers on CategoryNavigationActivity, passing the clicked
 * view along: selector 0 adds a word, 1 adds a subcategory, 2 swaps the language direction, and
 * any other value handles the sort button. One class serves all four buttons, with a separate
 * instance for each selector.
 */
package com.syladex.fc.presentation.features.category_navigation.screens;

import android.view.View;

public final class CategoryNavigationViewClickListener implements View.OnClickListener {

    public final int selector;
    public final CategoryNavigationActivity activity;

    public CategoryNavigationViewClickListener(CategoryNavigationActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (selector) {
            case 0: CategoryNavigationActivity.onAddWordClick(activity, view); break;
            case 1: CategoryNavigationActivity.onAddSubCategoryClick(activity, view); break;
            case 2: CategoryNavigationActivity.onLanguageDirectionSwap(activity, view); break;
            default: CategoryNavigationActivity.onSortButtonClick(activity, view); break;
        }
    }
}
