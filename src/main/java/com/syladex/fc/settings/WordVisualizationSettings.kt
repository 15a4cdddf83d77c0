/*
 * Persists the word list's sort order and hidden-section folding. The values sit under their own
 * keys, so they stay independent of the category list's equivalent settings. Reads go straight to
 * PreferenceParams each time.
 */
package com.syladex.fc.settings

import com.syladex.fc.domain.enums.CategorySortingType
import com.syladex.fc.preferences.PreferenceParams

class WordVisualizationSettings(private val _preferenceParam: PreferenceParams) {

    var sortingType: CategorySortingType
        get() {
            // The sort uses the CategorySortingType enum but the WORD_SORTING_TYPE key. Changing
            // the category sort therefore leaves this value untouched.
            val sortingTypeInt = _preferenceParam.getParam(
                PreferenceParams.Types.WORD_SORTING_TYPE,
                CategorySortingType.LEARNED_DATE_ASCENDING.id
            ).toInt()
            // An unknown stored id falls back to LEARNED_DATE_ASCENDING, which is also the read
            // default.
            return CategorySortingType.getById(sortingTypeInt) ?: CategorySortingType.LEARNED_DATE_ASCENDING
        }
        set(value) {
            _preferenceParam.setParam(PreferenceParams.Types.WORD_SORTING_TYPE, value.id)
        }


    var foldHiddenSection: Boolean
        get() {
            // When nothing is stored, this returns false, so the hidden section starts unfolded.
            return _preferenceParam.getParam(PreferenceParams.Types.FOLD_HIDDEN_WORD_SECTION, false)
        }
        set(fold) {
            _preferenceParam.setParam(PreferenceParams.Types.FOLD_HIDDEN_WORD_SECTION, fold)
        }
}
