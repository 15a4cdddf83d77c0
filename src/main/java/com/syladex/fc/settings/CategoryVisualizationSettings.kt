/*
 * Persists how the category list is shown: its sort order, whether items use the extended view,
 * and whether the hidden section is folded. Every getter and setter goes straight to
 * PreferenceParams, so values are never cached and changes are visible on the next read.
 */
package com.syladex.fc.settings

import com.syladex.fc.domain.enums.CategorySortingType
import com.syladex.fc.preferences.PreferenceParams

class CategoryVisualizationSettings(private val _preferenceParam: PreferenceParams){

    var sortingType: CategorySortingType
        get(){
            // The stored id is read with LEARNED_DATE_ASCENDING's id as the default and narrowed
            // with toInt() before the lookup.
            val sortingTypeInt = _preferenceParam.getParam(PreferenceParams.Types.CATEGORY_SORTING_TYPE, CategorySortingType.LEARNED_DATE_ASCENDING.id).toInt()
            // An id that getById cannot map, for example one left over from a removed sort type,
            // falls back to the same LEARNED_DATE_ASCENDING used as the read default.
            return CategorySortingType.getById(sortingTypeInt) ?: CategorySortingType.LEARNED_DATE_ASCENDING
        }
        set(value) {
            _preferenceParam.setParam(PreferenceParams.Types.CATEGORY_SORTING_TYPE, value.id)
        }

    var extendedViewItem: Boolean
        get(){
            // When nothing is stored, this returns false, so items start in the compact view.
            return _preferenceParam.getParam(PreferenceParams.Types.MAINVIEW_EXTENDED_ITEM, false)
        }
        set(value) {
            _preferenceParam.setParam(PreferenceParams.Types.MAINVIEW_EXTENDED_ITEM, value)
        }

    var foldHiddenSection: Boolean
        get(){
            // This key is separate from the word list's FOLD_HIDDEN_WORD_SECTION, so the two lists
            // fold their hidden sections independently.
            return _preferenceParam.getParam(PreferenceParams.Types.FOLD_HIDDEN_CATEGORY_SECTION, false)
        }
        set(fold) {
            _preferenceParam.setParam(PreferenceParams.Types.FOLD_HIDDEN_CATEGORY_SECTION, fold)
        }
}
