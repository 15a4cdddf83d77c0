/*
 * Loads a template library for a first and second language into a given database and lists
 * supported languages.
 */
package com.syladex.fc.domain.repositories

import android.util.SparseArray
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.core.languages.LanguageType

interface TemplateDatabaseSource {

    val supportedLanguages: SparseArray<LanguageType>

    fun init()

    fun close()

    fun loadTemplateLibrary(listBases: IEntireDataBase, firstLang: LanguageType, secondLang: LanguageType): Boolean

}
