/*
 * Sets baseId before initActivity so that reinitialization loads the chosen subcategory, then
 * rechecks the banner.
 */
package com.syladex.fc.main.views

internal fun selectSubcategory(activity: CategoryNavigationActivity, subCategoryId: Int) {
    activity.baseId = subCategoryId
    activity.initActivity()
    activity.decideShowAdBanner()
}
