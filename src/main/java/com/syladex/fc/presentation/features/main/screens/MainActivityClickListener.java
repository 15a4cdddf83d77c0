/*
 * Handles view clicks for three MainActivity buttons, passing the activity and the clicked view to
 * a static invoke method. Index 0 adds a new category, 1 adds predefined categories, and any other
 * index starts import.
 */
package com.syladex.fc.presentation.features.main.screens;

import android.view.View;

public final class MainActivityClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int caseIndex;

    public MainActivityClickListener(MainActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0:
                MainActivity.invokeAddNewCategoryClick(activity, view);
                break;
            case 1:
                MainActivity.invokeAddPredefinedCategoriesClick(activity, view);
                break;
            default:
                MainActivity.invokeImportClick(activity, view);
                break;
        }
    }
}
