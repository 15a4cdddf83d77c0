/*
 * Remembers a default category for each language pair as preference strings shaped
 * "firstLangId|secondLangId|categoryId". Every public method locates the stored line through
 * getLineWithDefaultCategory. The private add and remove helpers then rewrite the whole preference
 * set. Parse and lookup failures are caught and logged, so callers get null or no change instead
 * of an exception.
 */
package com.syladex.fc.data.services

import app.util2.Logger as c_2
import app.util2.Logger as h_2
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.mvp.models.DatabaseModel
import com.syladex.fc.preferences.PreferenceParams

import com.syladex.core.languages.LanguageType as e_2
import com.syladex.core.languages.LanguageType as p_2

class DefaultCategoryManager(
    private val _databaseModel: DatabaseModel, private val _preferences: PreferenceParams,
    private val _log: c_2
) {

    /**
     * Returns the first stored line whose two language ids are both in the given pair, or null
     * when either language is null or parsing fails.
     */
    private fun getLineWithDefaultCategory(firstLanguage: e_2?, secondLanguage: e_2?): String? {
        if (firstLanguage == null || secondLanguage == null) {
            return null
        }
        try {
            val defList = _preferences.getParam(PreferenceParams.Types.DEFAULT_CATEGORIES_FOR_ADDING)
            val currentDefLanguages = listOf(firstLanguage.id, secondLanguage.id)
            return defList?.find { line ->
                val arr = line.split("|")
                val langId1 = arr[0].toInt()
                val langId2 = arr[1].toInt()
                // Order does not matter: languages (2, 5) match the stored line "5|2|9".
                currentDefLanguages.contains(langId1) && currentDefLanguages.contains(langId2)
            }
        } catch (e: java.lang.Exception) {
            _log.error("DefaultCategoryManager::getLineWithDefaultCategory", e)
        }
        return null
    }

    /**
     * Drops any existing line for this pair before adding the new one, so the pair keeps at most
     * one default.
     */
    fun addDefaultCategory(firstLanguage: p_2, secondLanguage: p_2, category: IBase) {
        try {
            val defLine = getLineWithDefaultCategory(firstLanguage, secondLanguage)
            defLine?.let { removeDefaultCategory(it) }
            addDefaultCategory("${firstLanguage.id}|${secondLanguage.id}|${category.id}")
        } catch (e: java.lang.Exception) {
            _log.error("DefaultCategoryManager::getDefaultCategory", e)
        }
    }

    /**
     * Returns null for null languages, when no line matches, or when no entire database is
     * available.
     */
    fun getDefaultCategory(firstLanguage: e_2?, secondLanguage: e_2?): IBase? {
        if (firstLanguage == null || secondLanguage == null) {
            return null
        }
        try {
            val defLine = getLineWithDefaultCategory(firstLanguage, secondLanguage)
            if (defLine != null) {
                val arr = defLine.split("|")
                val categoryId = arr[2].toInt()
                val entireDataBase: IEntireDataBase = _databaseModel.databaseList.entireDataBase ?: return null
                // If the stored category no longer exists, its line is deleted so later lookups
                // stop finding it.
                if (entireDataBase.getBaseById(categoryId) == null) {
                    removeDefaultCategory(defLine)
                    return null
                }
                return entireDataBase.getBaseById(categoryId)
            }
        } catch (e: java.lang.Exception) {
            h_2.error("DefaultCategoryManager::getDefaultCategory", e)
        }
        return null
    }

    fun removeDefaultCategory(firstLanguage: e_2, secondLanguage: e_2) {
        try {
            val defLine = getLineWithDefaultCategory(firstLanguage, secondLanguage)
            if (defLine != null) {
                removeDefaultCategory(defLine)
            }
        } catch (e: java.lang.Exception) {
            h_2.error("DefaultCategoryManager::getDefaultCategory", e)
        }
    }

    private fun removeDefaultCategory(line: String?) {

        // The returned collection is modified in place and then written back, even when line is
        // null.
        val currentList = _preferences.getParam(PreferenceParams.Types.DEFAULT_CATEGORIES_FOR_ADDING)
        if (line != null) {
            currentList.remove(line)
        }

        _preferences.setParam(PreferenceParams.Types.DEFAULT_CATEGORIES_FOR_ADDING, currentList)
    }

    private fun addDefaultCategory(line: String) {
        // Copying into a set means that adding a line which is already stored leaves a single
        // copy.
        val uniqueIds = mutableSetOf<String>()
        val currentList = _preferences.getParam(PreferenceParams.Types.DEFAULT_CATEGORIES_FOR_ADDING)
        uniqueIds.addAll(currentList)
        uniqueIds.add(line)

        _preferences.setParam(PreferenceParams.Types.DEFAULT_CATEGORIES_FOR_ADDING, uniqueIds)
    }
}
