package com.syladex.fc.domain.repositories

import android.util.SparseArray
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.core.languages.LanguageType as Language2

interface TemplateDatabaseSource {

    /**
     * A SparseArray maps int keys to languages without boxing the keys.
     */
    val supportedLanguages: SparseArray<Language2>

    fun init()

    fun close()

    fun loadTemplateLibrary(listBases: IEntireDataBase, firstLang: Language2, secondLang: Language2): Boolean

}
