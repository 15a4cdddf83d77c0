/*
 * Holds five SignalProperty fields, each created on the parent coroutine scope given to the
 * constructor, plus a ClosableDisposables container from the factory. init and close toggle an
 * initialized flag, and close clears the disposables only after init has run.
 */
package com.syladex.fc.main.models

import W4.K_2

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.mvp.base.BaseModel
import com.syladex.fc.mvp.disposables.containers.ClosableDisposables
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.SignalProperty

import z2.m_2
import z2.p_2

class MainModel(
    disposableFactory: ClosableDisposablesFactory,
    private val _parentCoroutineScope: K_2
) : BaseModel {

    data class PredefinedCategoriesInformation(
        val nativeLanguage: p_2,
        val learningLanguage: p_2
    )

    data class CategoryInformation(
        val languagePair: m_2,
        val category: IBase
    )

    /**
     * This flag guards close, so the disposables are cleared at most once per init. A close before
     * init, or a second close, does nothing.
     */
    private var _initialized: Boolean = false
    private val _disposables: ClosableDisposables = disposableFactory.create()

    val loadNewPredefinedCategories: SignalProperty<PredefinedCategoriesInformation> =
        SignalProperty(_parentCoroutineScope)

    val addNewUserCategorySignal: SignalProperty<m_2> =
        SignalProperty(_parentCoroutineScope)

    val addNewUserSubCategorySignal: SignalProperty<CategoryInformation> =
        SignalProperty(_parentCoroutineScope)

    val editUserCategorySignal: SignalProperty<CategoryInformation> =
        SignalProperty(_parentCoroutineScope)

    val editUserSubCategorySignal: SignalProperty<CategoryInformation> =
        SignalProperty(_parentCoroutineScope)

    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
    }

    /**
     * init only sets the flag, and calling it again while initialized changes nothing.
     */
    override fun init() {
        if (!_initialized) {
            _initialized = true
        }
    }
}
