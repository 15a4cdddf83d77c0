package com.syladex.fc.main.navigation

/**
 * Enters a subcategory by setting baseId, reloading categories, then showing an ad.
 */
internal fun CategoryNavigationActivity.runSubcategory(subCategoryId: Int) {
    baseId = subCategoryId
    reloadCategories()
    showAdIfLoaded()
}
