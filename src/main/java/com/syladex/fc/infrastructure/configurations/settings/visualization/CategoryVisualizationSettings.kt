/*
 * Reads and writes category list display options through PreferenceParams. The extended item view
 * and hidden-section folding are booleans that default to false. The sorting order is stored as
 * its CategorySortingType id, not as the enum itself.
 */
package com.syladex.fc.infrastructure.configurations.settings.visualization

import com.syladex.fc.domain.enums.CategorySortingType
import com.syladex.fc.infrastructure.preferences.PreferenceParams

class CategoryVisualizationSettings(private val _preferenceParam: PreferenceParams) {
    fun setExtendedViewItem(extendedViewItem:Boolean){
        _preferenceParam.setParam(PreferenceParams.Types.MAINVIEW_EXTENDED_ITEM, extendedViewItem)
    }

    fun getExtendedViewItem():Boolean{
        return _preferenceParam.getParam(PreferenceParams.Types.MAINVIEW_EXTENDED_ITEM, false)
    }

    fun setFoldHiddenSection(fold: Boolean) {
        _preferenceParam.setParam(PreferenceParams.Types.FOLD_HIDDEN_CATEGORY_SECTION, fold)
    }

    fun getFoldHiddenSection(): Boolean{
        return _preferenceParam.getParam(PreferenceParams.Types.FOLD_HIDDEN_CATEGORY_SECTION, false)
    }

    fun setSortingType(sortingType: CategorySortingType) {
        _preferenceParam.setParam(PreferenceParams.Types.CATEGORY_SORTING_TYPE, sortingType.id)
    }

    /**
     * An id that getById cannot match yields null and falls back to LEARNED_DATE_ASCENDING, the
     * same value that is used when nothing is stored.
     */
    fun getSortingType(): CategorySortingType{
        val id = _preferenceParam.getParam(PreferenceParams.Types.CATEGORY_SORTING_TYPE,CategorySortingType.LEARNED_DATE_ASCENDING.id)
        return  CategorySortingType.getById(id) ?: CategorySortingType.LEARNED_DATE_ASCENDING
    }
}
