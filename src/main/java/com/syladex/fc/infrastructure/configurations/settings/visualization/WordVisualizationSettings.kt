/*
 * Word list counterpart of the category settings. It holds folding of the hidden word section,
 * which defaults to false, and the word sorting order, saved as a CategorySortingType id under
 * WORD_SORTING_TYPE.
 */
package com.syladex.fc.infrastructure.configurations.settings.visualization

import com.syladex.fc.domain.enums.CategorySortingType
import com.syladex.fc.infrastructure.preferences.PreferenceParams

class WordVisualizationSettings(private val _preferenceParam: PreferenceParams) {

    fun setFoldHiddenSection(fold: Boolean) {
        _preferenceParam.setParam(PreferenceParams.Types.FOLD_HIDDEN_WORD_SECTION, fold)
    }

    fun getFoldHiddenSection(): Boolean{
        return _preferenceParam.getParam(PreferenceParams.Types.FOLD_HIDDEN_WORD_SECTION, false)
    }

    fun setSortingType(sortingType: CategorySortingType) {
        _preferenceParam.setParam(PreferenceParams.Types.WORD_SORTING_TYPE, sortingType.id)
    }

    /**
     * A stored id with no matching type falls back to LEARNED_DATE_ASCENDING.
     */
    fun getSortingType(): CategorySortingType{
        val id = _preferenceParam.getParam(PreferenceParams.Types.WORD_SORTING_TYPE,CategorySortingType.LEARNED_DATE_ASCENDING.id)
        return  CategorySortingType.getById(id) ?: CategorySortingType.LEARNED_DATE_ASCENDING
    }
}
