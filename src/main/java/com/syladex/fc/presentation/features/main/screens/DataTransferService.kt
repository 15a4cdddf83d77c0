package com.syladex.fc.presentation.features.main.screens

import com.syladex.core.languages.LanguageType
import com.syladex.fc.app.providers.AppDependencies

/**
 * Moves data between the app's stores: loads the predefined categories of a language pair from the
 * template database into the working database.
 */
class DataTransferService(dependencies: AppDependencies) {
    private val _dependencies: AppDependencies = dependencies

    /**
     * Runs on the caller's thread; returns the template source's load result.
     */
    fun importPredefinedCategories(nativeLanguage: LanguageType, selectedLanguage: LanguageType): Boolean {
        val sources = _dependencies.data.sources
        return sources.templateDatabaseSource.loadTemplateLibrary(sources.dataBaseSource.dataBase, nativeLanguage, selectedLanguage)
    }
}
