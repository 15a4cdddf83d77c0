/*
 * Six category sort orders, each with an id, a string resource and a sign; getText shows the
 * localized text, a space, then the sign.
 */
package com.syladex.fc.domain.enums

import com.syladex.fc.R
import app.util2.Localizer

enum class CategorySortingType(var mId: Int, private val mResourceId: Int, private val specialSign: String) :
    IEnumIdAble<CategorySortingType> {

    /**
     * Ascending and descending entries of one criterion share a resource, so only the appended
     * sign tells them apart.
     */
    ALPHABET_ASCENDING(0, R.string.categorysortingtype_alphabet, '\u2193'.toString()),
    ALPHABET_DESCENDING(1, R.string.categorysortingtype_alphabet, '\u2191'.toString()),

    CREATION_DATE_ASCENDING(2, R.string.categorysortingtype_creation_date, '\u2193'.toString()),
    CREATION_DATE_DESCENDING(3, R.string.categorysortingtype_creation_date, '\u2191'.toString()),

    LEARNED_DATE_ASCENDING(4, R.string.categorysortingtype_learning_date, '\u2193'.toString()),
    LEARNED_DATE_DESCENDING(5, R.string.categorysortingtype_learning_date, '\u2191'.toString());

    override fun getId(): Int = mId

    override fun getString(): String = toString()

    override fun getText(localizer: Localizer): String {
        return localizer.getString(mResourceId) + " " + specialSign
    }

    override fun getValues(): Array<out CategorySortingType> = values()

    companion object {
        // Scans entries by mId in order and returns null for any id outside 0 to 5.
        fun getById(id: Int): CategorySortingType? = values().firstOrNull { it.mId == id }
    }
}
