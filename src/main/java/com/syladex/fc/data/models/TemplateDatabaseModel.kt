/*
 * Holds a TemplateDatabaseSource and checks whether two languages are both among its supported
 * languages. init only sets an initialized flag. close clears the disposables made by the factory
 * only when that flag is set, and resets it so a second close does nothing.
 */
package com.syladex.fc.data.models

import androidx.core.util.valueIterator
import com.syladex.core.languages.LanguageType
import com.syladex.fc.app.base.BaseModel
import com.syladex.fc.app.properties.disposables.containers.ClosableDisposables
import com.syladex.fc.app.properties.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.domain.repositories.TemplateDatabaseSource
import kotlinx.coroutines.CoroutineScope

class TemplateDatabaseModel(
  private val _templateDatabaseSource: TemplateDatabaseSource,
  disposableFactory: ClosableDisposablesFactory,
  private val _parentCoroutineScope: CoroutineScope
): BaseModel {

  val templateDatabaseSource : TemplateDatabaseSource
    get() = _templateDatabaseSource

  private var _initialized: Boolean = false
  private val _disposables: ClosableDisposables = disposableFactory.create()

  override fun close() {
    if (_initialized) {
      _initialized = false;
      _disposables.clear();
    }
  }

  /**
   * Returns false without querying the source when both codes are equal. Otherwise both codes must
   * be among the supported languages.
   */
  fun containLanguages(lang1: LanguageType, lang2: LanguageType): Boolean {
    val (firstCode, secondCode) = Pair(lang1.id, lang2.id)
    if (firstCode != secondCode) {
      // supportedLanguages is read by value through the androidx valueIterator and copied into a
      // list, so both lookups below scan the same snapshot.
      val languagesList = _templateDatabaseSource.supportedLanguages.valueIterator().asSequence().toList()
      val firstDb = languagesList.firstOrNull { it.id == firstCode }
      val secondDb = languagesList.firstOrNull { it.id == secondCode }
      // For ids 3 and 7 with only 3 supported, secondDb is null and the result is false.
      return firstDb != null && secondDb != null
    }
    return false
  }

  override fun init() {
    if (!_initialized) {
      _initialized = true;
    }
  }
}
