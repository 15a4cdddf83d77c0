/*
 * Copies template vocabulary bases for a chosen language pair from a TemplateDatabase into the
 * user's base collection. The database object is created lazily on first use. loadTemplateLibrary
 * loads the database and fetches the bases for both language ids. It then stamps each base tree
 * with one shared date, adds it to the target list and saves it. close releases the database.
 */
package com.syladex.fc.data.sources

import android.content.Context
import android.database.sqlite.SQLiteException
import android.util.SparseArray
import com.syladex.core.languages.LanguageType
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.util2.Logger
import app.util2.*
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.IRecord
import com.syladex.fc.base.sqlite.impl.TemplateDatabase
import com.syladex.fc.domain.repositories.TemplateDatabaseSource
import java.util.Date

class AndroidTemplateDatabaseSource(
    applicationContext: Context,
    log: Logger,
) : TemplateDatabaseSource {
    private val _applicationContext: Context = applicationContext.applicationContext
    private val _log: Logger = log
    /**
     * Lazy, so the database object is only created when a member first touches it, and that
     * includes close().
     */
    private val _templateDatabase: TemplateDatabase by lazy { TemplateDatabase(_applicationContext) }

    override fun init() {
    }

    override val supportedLanguages: SparseArray<LanguageType>
        get() = _templateDatabase.listOfLanguages

    override fun loadTemplateLibrary(
        listBases: IEntireDataBase,
        firstLang: LanguageType,
        secondLang: LanguageType,
    ): Boolean {
        try {
            // Taken once, so every base, record, state, media item and word in this load gets the
            // same creation and update dates.
            val date = currentDate()
            _templateDatabase.load()
            val bases = _templateDatabase.loadBases(firstLang.id, secondLang.id)
            // A null result from loadBases still counts as success and returns true.
            if (bases != null) {
                for (base in bases) {
                    // Dates are set before addBase and save, so the saved rows already carry them.
                    updateCreationDate(base, date)
                    listBases.addBase(base)
                    base.save()
                }
            }
            return true
        } catch (e: SQLiteException) {
            _log.error(e.message, e)
        }
        return false
    }

    override fun close() {
        _templateDatabase.close()
    }

    /**
     * Walks depth-first with one date. It stamps the base itself, then each record with its state,
     * its media when present and its FIRST and SECOND words, then recurses into every subcategory.
     */
    private fun updateCreationDate(category: IBase, date: Date) {
        category.setCreationDate(date)
        category.setLastUpdateDate(date)
        val records: List<IRecord> = category.getRecords()
        for (record in records) {
            record.setCreationDate(date)
            record.setLastUpdateDate(date)
            record.getState().setCreationDate(date)
            record.getState().setLastUpdateDate(date)
            record.getMedia()?.setCreationDate(date)
            record.getMedia()?.setLastUpdateDate(date)
            record.getWord(LanguageSide.FIRST).setCreationDate(date)
            record.getWord(LanguageSide.FIRST).setLastUpdateDate(date)
            record.getWord(LanguageSide.SECOND).setCreationDate(date)
            record.getWord(LanguageSide.SECOND).setLastUpdateDate(date)
        }
        val subCategories: List<IBase> = category.getSubCategories()
        for (tmp in subCategories) {
            updateCreationDate(tmp, date)
        }
    }
}
