/*
 * Holds the mutable state of one import: the target database, the input, the language pairs and
 * the imported categories. It also exposes observable error and success properties and two signal
 * properties, all built on the parent scope passed to the constructor. Its lifetime runs through
 * init and then close, and only a close that follows init releases the disposables.
 */
package com.syladex.fc.importing.model

import W4.K_2

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.base.sqlite.IEntireDataBase
import com.syladex.fc.data.transfer.ImportInput
import com.syladex.fc.importing.auxiliary.ErrorInformation
import com.syladex.fc.mvp.base.BaseModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.SimpleSignalProperty

import java.util.ArrayList

import z2.g_2

class ImportModel (disposableFactory: ClosableDisposablesFactory, parentCoroutineScope: K_2) : BaseModel {
    /**
     * Must be assigned before it is first read, or lateinit throws
     * UninitializedPropertyAccessException; importInput below follows the same rule.
     */
    lateinit var entireDataBase: IEntireDataBase
    lateinit var importInput: ImportInput
    private val _parentCoroutineScope = parentCoroutineScope
    private val _disposables: ClosableDisposables = disposableFactory.create()
    val mLanguagePairs: MutableList<g_2> = ArrayList()
    var importedCategories: MutableList<IBase> = ArrayList()
    val exitWithError = LiveProperty<ErrorInformation?>(parentCoroutineScope, null)
    val exitWithNoError = LiveProperty(parentCoroutineScope, false)
    val protoImport = SimpleSignalProperty(parentCoroutineScope)
    val excelImport = SimpleSignalProperty(parentCoroutineScope)

    override fun init() {
        if (!_initialized) {
            _initialized = true
        }
    }

    /**
     * Guarded by the flag, so a close before init or a second close leaves the disposables
     * untouched, and a later init sets the flag again.
     */
    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
    }

    private var _initialized = false
}
