/*
 * Wraps a TemplateDatabaseList and answers whether two distinct languages both appear among its
 * template languages. init and close toggle a flag, and close clears the owned container only
 * after init.
 */
package com.syladex.fc.mvp.models

import N.h_2

import T4.i_2

import W4.K_2

import com.syladex.fc.data.TemplateDatabaseList
import com.syladex.fc.mvp.base.BaseModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.preferences.PreferenceParams

import z2.e_2
import z2.p_2

class TemplateDatabaseModel(templateDatabaseList: TemplateDatabaseList,
                            preferences: PreferenceParams,
                            disposableFactory: ClosableDisposablesFactory,
                            parentCoroutineScope: K_2
) : BaseModel {

    private val _templateDatabaseList = templateDatabaseList
    private val _disposables : ClosableDisposables = disposableFactory.create()
    private val _preferences = preferences
    private var _initialized = false
    private val _parentCoroutineScope = parentCoroutineScope

    val templateDatabaseList: TemplateDatabaseList get() { return _templateDatabaseList }

    override fun init() {
        if (!_initialized) {
            _initialized = true;
        }
    }

    override fun close() {
        if (_initialized) {
            _initialized = false;
            _disposables.clear()
        }
    }

    fun containLanguages(lang1: p_2, lang2: p_2) : Boolean {
        // When both sides have the same id, this returns false at once, even if that language is
        // in the list.
        if (lang1.id == lang2.id) return false
        // The language list is rebuilt on every call. Both searches match on id alone, so the
        // result is true only when each id is found.
        val listTemplateLangs : Iterable<e_2> = i_2.K(i_2.e(h_2.a(_templateDatabaseList.getListOfTemplateLanguages())))
        val e1 = listTemplateLangs.find { lang -> lang.id == lang1.id }
        val e2 = listTemplateLangs.find { lang -> lang.id == lang2.id }
        return e1 != null && e2 != null
    }
}
