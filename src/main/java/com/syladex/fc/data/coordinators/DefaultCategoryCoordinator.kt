/*
 * Remembers one default category per pair of languages, stored in the
 * DEFAULT_CATEGORIES_FOR_ADDING preference as a set of text lines. Each public method finds a
 * pair's line through getLineWithDefaultCategory, then rewrites the preference set through the
 * private add and remove helpers. Adding replaces any earlier line for the pair, and reading drops
 * a line whose category no longer exists in the database. Errors are logged and become a null
 * result or no change.
 */
package com.syladex.fc.data.coordinators

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.models.DatabaseModel
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import app.util2.Logger
import com.syladex.core.languages.LanguageType
import com.syladex.core.languages.LanguageType as Language
class DefaultCategoryCoordinator(
    private val _databaseModel: DatabaseModel,
    private val _preferences: PreferenceParams,
    private val _log: Logger
) {

    //LINE syntax: first language id | second language id | category's id
    private fun getLineWithDefaultCategory(
        firstLanguage: LanguageType?,
        secondLanguage: LanguageType?
    ): String? {
        try {
            if (firstLanguage == null || secondLanguage == null) {
                return null
            }
            val existingCategoriesLines =
                _preferences.getParam(PreferenceParams.Types.DEFAULT_CATEGORIES_FOR_ADDING)
            val ids = mutableListOf<Int>()
            ids.add(firstLanguage.id)
            ids.add(secondLanguage.id)
            existingCategoriesLines?.forEach {
                val splitLine = it.split("|").toTypedArray()
                val first: Int = splitLine[0].toInt()
                val second: Int = splitLine[1].toInt()
                if (ids.contains(first) && ids.contains(second)) {
                    return it
                }
            }
            return null
        } catch (e: Exception) {
            _log.error("DefaultCategoryManager::getLineWithDefaultCategory", e)
            return null
        }
    }

    fun addDefaultCategory(
        firstLanguage: Language,
        secondLanguage: Language,
        category: IBase
    ) {
        try {
            val oldDefaultCategoryLine = getLineWithDefaultCategory(
                firstLanguage,
                secondLanguage
            )
            // Dropping the old line first keeps one line per language pair, so changing the pair's
            // category from 12 to 15 leaves only 3|7|15, not both lines.
            if (oldDefaultCategoryLine != null) {
                removeDefaultCategory(oldDefaultCategoryLine)
            }

            val defaultCategoryAddingLine =
                "${firstLanguage.id}|${secondLanguage.id}|${category.getId()}"
            addDefaultCategory(defaultCategoryAddingLine)
        } catch (e: Exception) {
            _log.error("DefaultCategoryManager::getDefaultCategory", e)
        }
    }

    fun getDefaultCategory(
        firstLanguage: LanguageType?,
        secondLanguage: LanguageType?
    ): IBase? {
        try {
            if (firstLanguage == null || secondLanguage == null) {
                return null
            }
            val categoryLine = getLineWithDefaultCategory(
                firstLanguage,
                secondLanguage
            )
            if (categoryLine != null) {
                val splitLine = categoryLine.split("|").toTypedArray()
                val categoryId = splitLine[2].toInt()
                val database: IEntireDataBase = _databaseModel.database
                // A stored id with no matching category is treated as stale, and its line is
                // deleted so later lookups for this pair return null at once.
                if (database.getBaseById(categoryId) == null) {
                    removeDefaultCategory(categoryLine)
                    return null
                } else {
                    return database.getBaseById(categoryId)
                }
            } else {
                return null
            }
        } catch (e: Exception) {
            Logger.error("DefaultCategoryManager::getDefaultCategory", e)
            return null
        }
    }

    /**
     * Does nothing when the pair has no stored line.
     */
    fun removeDefaultCategory(firstLanguage: LanguageType, secondLanguage: LanguageType) {
        try {
            val categoryLine = getLineWithDefaultCategory(firstLanguage, secondLanguage)
            if (categoryLine != null) {
                removeDefaultCategory(categoryLine)
            }
        } catch (e: Exception) {
            Logger.error("DefaultCategoryManager::getDefaultCategory", e)
        }
    }

    /**
     * Removes from the set that getParam returned and writes that same set back; a null line
     * leaves the contents unchanged but still rewrites the preference.
     */
    private fun removeDefaultCategory(line: String?) {
        val defaultCategories = _preferences
            .getParam(PreferenceParams.Types.DEFAULT_CATEGORIES_FOR_ADDING)
        if (line != null) {
            defaultCategories.remove(line)
        }
        _preferences
            .setParam(PreferenceParams.Types.DEFAULT_CATEGORIES_FOR_ADDING, defaultCategories)
    }

    private fun addDefaultCategory(line: String) {

        //Copy the stored set into a new one before changing it
        val defaultCategories = mutableSetOf<String>()
        defaultCategories.addAll(
            _preferences.getParam(PreferenceParams.Types.DEFAULT_CATEGORIES_FOR_ADDING)
        )
        // Adding an identical line again leaves the set unchanged.
        defaultCategories.add(line)

        _preferences.setParam(
            PreferenceParams.Types.DEFAULT_CATEGORIES_FOR_ADDING,
            defaultCategories
        )
    }
}
