/*
 * Exposes signal properties that carry category requests: loading predefined categories for a
 * native and learning language, and adding or editing user categories and subcategories. init and
 * close only toggle the initialized flag, and close also clears the disposables made by the
 * factory.
 */
package com.syladex.fc.data.models

import com.syladex.fc.app.base.BaseModel
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.app.properties.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.base.sqlite.IBase
import kotlinx.coroutines.CoroutineScope
import com.syladex.core.languages.LanguageType as Language
import app.grammar.LanguagePair2 as LanguagePair

class MainModel(
    disposableFactory: ClosableDisposablesFactory,
    parentCoroutineScope: CoroutineScope
) : BaseModel {

    private var _initialized = false
    private val _parentCoroutineScope = parentCoroutineScope
    private val _disposables = disposableFactory.create()

    val loadNewPredefinedCategories = SignalProperty<PredefinedCategoriesInformation>(_parentCoroutineScope)
    val addNewUserCategorySignal = SignalProperty<LanguagePair>(_parentCoroutineScope)
    val addNewUserSubCategorySignal = SignalProperty<CategoryInformation>(_parentCoroutineScope)
    val editUserCategorySignal = SignalProperty<CategoryInformation>(_parentCoroutineScope)
    val editUserSubCategorySignal = SignalProperty<CategoryInformation>(_parentCoroutineScope)

    /**
     * Payload of loadNewPredefinedCategories: the two languages the predefined categories are
     * loaded for.
     */
    data class PredefinedCategoriesInformation(
        val nativeLanguage: Language,
        val learningLanguage: Language
    )

    /**
     * Payload shared by the subcategory-add signal and both edit signals: a category together with
     * its language pair.
     */
    data class CategoryInformation(
        val languagePair: LanguagePair,
        val category: IBase
    )

    /**
     * Clears the disposables only after init has run, so an early or repeated close does nothing.
     */
    override fun close() {
        if (_initialized) {
            _initialized = false
            _disposables.clear()
        }
    }

    override fun init() {
        if (!_initialized) {
            _initialized = true
        }
    }

}
