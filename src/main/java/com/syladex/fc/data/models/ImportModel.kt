/*
 * Carries the state of a word import between its steps. This covers the target database, the
 * language pairs and imported categories collected so far, and the input being imported. It also
 * exposes LiveProperty and signal outputs that report the import's end or request a proto or Excel
 * import. Everything is created on the parent scope, and close only clears the disposables.
 */
package com.syladex.fc.data.models

import com.syladex.fc.app.base.BaseModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.SimpleSignalProperty
import com.syladex.fc.app.properties.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.domain.entities.files.ImportInput
import com.syladex.fc.presentation.features.word_importing.auxiliary.ErrorInformation
import app.grammar.LanguagePair2 as LanguagePair
import kotlinx.coroutines.CoroutineScope

class ImportModel(
    database: IEntireDataBase,
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: CoroutineScope
) : BaseModel {

    val entireDataBase = database
    private val _parentCoroutineScope = parentCoroutineScope
    private val _disposables = disposableFactory.create()

    val mLanguagePairs : MutableList<LanguagePair> = mutableListOf()
    /**
     * A var, unlike mLanguagePairs, so the whole list can be replaced rather than only mutated.
     */
    var importedCategories : MutableList<IBase> = ArrayList()
    /**
     * Starts as null. A non-null ErrorInformation reports an import that ended with an error,
     * while exitWithNoError starts as false for the successful case.
     */
    val exitWithError: LiveProperty<ErrorInformation?> = LiveProperty<ErrorInformation?>(parentCoroutineScope, null)
    val exitWithNoError: LiveProperty<Boolean> = LiveProperty<Boolean>(parentCoroutineScope, false)
    val protoImport: SimpleSignalProperty = SimpleSignalProperty(parentCoroutineScope)
    val excelImport: SimpleSignalProperty = SimpleSignalProperty(parentCoroutineScope)
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var importInput: ImportInput

    private var _initialized: Boolean = false

    override fun init() {
        if (!_initialized) {
            _initialized = true
        }
    }

    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
    }
}
