/*
 * Points the activity at a subcategory by setting baseId first, then re-running initialization.
 */
package com.syladex.fc.presentation.features.category_navigation.screens

fun CategoryNavigationActivity.runSubcategory(subCategoryId: Int) {
    baseId = subCategoryId;
    initActivity();
    decideShowAdBanner();
}
