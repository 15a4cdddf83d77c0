/*
 * Carries data for creating or renaming user categories and subcategories. Callers post an
 * InputInfo request to a live property, results come back as OutputInfo on a signal, and the
 * resulting IBase arrives on one of four after-signals. InputInfo seeds LanguageNames for both
 * languages of a LanguagePair: null for creation, and filled from the category for renames.
 * OutputInfo subclasses turn the nullable base fields into non-null getters that throw if the
 * value was not supplied.
 */
package com.syladex.fc.dialogfragments.models

import W4.CoroutineScope

import com.syladex.fc.base.sqlite.IBase
import com.syladex.fc.mvp.base.GeneralModel
import com.syladex.fc.mvp.disposables.factories.ClosableDisposablesFactory
import com.syladex.fc.mvp.properties.LiveProperty
import com.syladex.fc.mvp.properties.SignalProperty

import z2.LanguageEntityMapper
import z2.LanguageName
import z2.LanguageNames
import z2.LanguagePair

class UserCategoryModel( disposableFactory: ClosableDisposablesFactory, parentCoroutineScope: CoroutineScope ): GeneralModel( disposableFactory, parentCoroutineScope ) {

    // -------------------------------------------------------------------------
    // -- Input Data
    // -------------------------------------------------------------------------
    public sealed class InputInfo( val names: LanguageNames, val defaultCategory: Boolean? = null, val category: IBase? = null ) {
        /**
         * Both names start null, defaultCategory is false, and no category is attached.
         */
        class CreateCategory( languagePair: LanguagePair ):
            InputInfo(names = LanguageNames(
                            LanguageName( languagePair.firstLanguage.toLanguage(), null),
                            LanguageName( languagePair.secondLanguage.toLanguage(), null)),
                            defaultCategory = false) {
        }

        /**
         * Leaves defaultCategory null and keeps the parent in the shared category field.
         */
        class CreateSubCategory( languagePair: LanguagePair, parentCategory: IBase ):
            InputInfo(names = LanguageNames(
                LanguageName( languagePair.firstLanguage.toLanguage(), null),
                LanguageName( languagePair.secondLanguage.toLanguage(), null)), category = parentCategory)
        {
        }

        /**
         * Fills each name with category.getName for that language, so the request starts with the
         * current names; defaultCategory is passed through unchanged.
         */
        class RenameCategory( languagePair: LanguagePair, category: IBase, defaultCategory: Boolean ):
                InputInfo(names = LanguageNames(
                    LanguageName( languagePair.firstLanguage.toLanguage(), category.getName( languagePair.firstLanguage.toLanguage())),
                    LanguageName( languagePair.secondLanguage.toLanguage(), category.getName( languagePair.secondLanguage.toLanguage()))),
                    defaultCategory = defaultCategory,
                    category = category)
        {
        }

        /**
         * Uses the same name filling as RenameCategory, but defaultCategory stays null.
         */
        class RenameSubCategory( languagePair: LanguagePair, category: IBase ):
            InputInfo(names = LanguageNames(
                LanguageName( languagePair.firstLanguage.toLanguage(), category.getName( languagePair.firstLanguage.toLanguage())),
                LanguageName( languagePair.secondLanguage.toLanguage(), category.getName( languagePair.secondLanguage.toLanguage()))),
                category = category)
        {
        }
    }

    // -------------------------------------------------------------------------
    // -- Output Data
    // -------------------------------------------------------------------------
    public sealed class OutputInfo( val names: LanguageNames, protected val _defaultCategory: Boolean? = null, protected val _category: IBase? = null ) {
        /**
         * The constructor takes a non-null Boolean, so the non-null assertion in defaultCategory
         * cannot fail for this subclass.
         */
        class CreateCategory( names: LanguageNames, defaultCategory: Boolean ):
            OutputInfo(names = names, _defaultCategory = defaultCategory) {
            val defaultCategory: Boolean
                get() = _defaultCategory!!
        }

        /**
         * parentCategory is non-null at construction, so its getter always returns it.
         */
        class CreateSubCategory( names: LanguageNames, parentCategory: IBase ):
            OutputInfo(names = names, _category = parentCategory) {
            val parentCategory: IBase
                get() = _category!!
        }

        /**
         * category is nullable here, so the category getter throws NullPointerException when the
         * object is built with null; defaultCategory cannot fail.
         */
        class RenameCategory( names: LanguageNames, defaultCategory: Boolean, category: IBase? ):
            OutputInfo(names = names, _defaultCategory = defaultCategory, _category = category) {
            val category: IBase
                get() = _category!!
            val defaultCategory: Boolean
                get() = _defaultCategory!!
        }

        /**
         * The getter throws NullPointerException if the object was constructed with a null
         * category.
         */
        class RenameSubCategory( names: LanguageNames, category: IBase? ):
            OutputInfo(names = names, _category = category) {
            val category: IBase
                get() = _category!!
        }
    }

    // -------------------------------------------------------------------------
    // -- Data
    // -------------------------------------------------------------------------
    public val userCategorySignal = LiveProperty<InputInfo?>( scope, null )
    /**
     * Results travel on this signal, separate from the request held in userCategorySignal, which
     * starts null.
     */
    public val userCategoryCreationSignal = SignalProperty<OutputInfo>( scope )

    /**
     * Each after-signal carries the IBase for one kind of operation, matching the four InputInfo
     * and OutputInfo subclasses.
     */
    public val afterUserCategoryCreation = SignalProperty<IBase>( scope )
    public val afterUserSubCategoryCreation = SignalProperty<IBase>( scope )
    public val afterUserCategoryRename = SignalProperty<IBase>( scope )
    public val afterUserSubCategoryRename = SignalProperty<IBase>( scope )
}
