/*
 * Defines category sort orders, each with a numeric id, a label resource and a sign character.
 * Each ascending/descending pair shares one label resource and differs only in the sign, which
 * getText appends.
 */
package com.syladex.fc.enums

import H2.e_2
import com.syladex.fc.R

enum class CategorySortingType(var mId: Int,
                               private val mResourceId: Int,
                               private val specialSign: String): IEnumIdAble<CategorySortingType> {
    ALPHABET_ASCENDING(0, R.string.category_order_type_alphabet, "\u2193"),
    ALPHABET_DESCENDING(1, R.string.category_order_type_alphabet, "\u2191"),
    CREATION_DATE_ASCENDING(2, R.string.category_order_type_creation_date, "\u2193"),
    CREATION_DATE_DESCENDING(3, R.string.category_order_type_creation_date, "\u2191"),
    LEARNED_DATE_ASCENDING(4, R.string.category_order_type_last_learned_date, "\u2193"),
    LEARNED_DATE_DESCENDING(5, R.string.category_order_type_last_learned_date, "\u2191");


    override fun getId(): Int = mId

    override fun getString(): String = toString()

    /**
     * Builds the label text plus a space plus the sign, so ALPHABET_ASCENDING and
     * ALPHABET_DESCENDING render the same label with different signs.
     */
    override fun getText(localizer: e_2): String =
            localizer.d(mResourceId) + " " + specialSign

    override fun getValues(): Array<CategorySortingType> = CategorySortingType.values()

    companion object {
        // Does a linear scan over the six entries and returns null when no entry has the id.
        fun getById(id: Int): CategorySortingType? {
            return CategorySortingType.values().firstOrNull { it.mId == id }
        }
    }
}
