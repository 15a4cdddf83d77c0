/*
 * Copies template word bases from a TemplateDatabase into a caller's IEntireDataBase and stamps
 * each one with a single shared date. init must run before loadTemplateLibrary or
 * getListOfTemplateLanguages, because both use fields that init creates. close releases both
 * databases and sets the fields to null, so a later init builds them again.
 */
package com.syladex.fc.data

import U2.b_2
import app.util2.Logger as h_2
import android.content.Context
import android.database.sqlite.SQLiteException
import android.util.SparseArray
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.base.sqlite.impl.SqliteHandler
import com.syladex.fc.base.sqlite.impl.TemplateDatabase
import com.syladex.core.languages.LanguageType as e_2
import com.syladex.fc.base.sqlite.IndexType as j_2
import java.util.Date

class TemplateDatabaseList {

  private var templateDatabase: TemplateDatabase? = null
  private var handler: SqliteHandler? = null

  /**
   * Returns false when an SQLiteException occurs: it is logged and not rethrown.
   */
  fun loadTemplateLibrary (listBases: IEntireDataBase, firstLang: e_2, secondLang: e_2): Boolean {
    try {
      if (listBases.dataBase == null) {
        // Keeps an existing connection on the target; otherwise takes a writable one from the
        // handler that init created.
        listBases.dataBase = handler!!.writableDatabase
      }
      listBases.load()
      if (templateDatabase != null) templateDatabase?.load()

      // This one Date is given to every copied base, record and subcategory, so all of their
      // timestamps match.
      val date = b_2.x()

      val bases = templateDatabase?.loadBases(firstLang.id, secondLang.id)
      if (bases != null) {
        for (base in bases) {
          updateCreationDate(base, date)
          listBases.addBase(base)
          base.save()
        }
      }
    } catch (e: SQLiteException) {
      h_2.error(e.message, e)
      return false
    }
    return true
  }

  /**
   * Sets both the creation and last-update dates on the category, on each record, on its state, on
   * its media if present and on both of its words. It then recurses into every subcategory.
   */
  fun updateCreationDate (category: IBase, date: Date) {
    category.creationDate = date
    category.lastUpdateDate = date
    for (record in category.records) {
      record.creationDate = date
      record.lastUpdateDate = date
      record.state.creationDate = date
      record.state.lastUpdateDate = date
      if (record.media != null) {
        record.media!!.creationDate = date
      }
      if (record.media != null) {
        record.media!!.lastUpdateDate = date
      }
      record.getWord(j_2.FIRST).creationDate = date
      record.getWord(j_2.FIRST).lastUpdateDate = date
      record.getWord(j_2.SECOND).creationDate = date
      record.getWord(j_2.SECOND).lastUpdateDate = date
    }
    for (base in category.subCategories) {
      updateCreationDate(base, date)
    }
  }

  fun getListOfTemplateLanguages (): SparseArray<e_2> {
    return templateDatabase!!.listOfLanguages
  }

  /**
   * Only the first call, or the first after close, creates the handler and template database;
   * other calls leave them as they are.
   */
  fun init (context: Context) {
    if (handler == null) {
      handler = SqliteHandler(context)
      templateDatabase = TemplateDatabase(context)
    }
  }

  fun close() {
    if (handler != null) {
      templateDatabase?.close()
      handler?.close()
    }
    templateDatabase = null
    handler = null
  }


}
