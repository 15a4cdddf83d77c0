/*
 * Models category operations as plain data. InputInfo variants seed an operation with a
 * two-language name pair plus an optional default flag and category. OutputInfo variants carry the
 * names and flags that come back. Each InputInfo builds its pairs from the LanguagePair2 codes:
 * names are null for create and merge variants and are prefilled from the category for renames.
 * OutputInfo keeps nullable backing fields and exposes non-null getters only where a variant sets
 * them. The model publishes these values through properties built on the scope inherited from
 * GeneralModel.
 */
package com.syladex.fc.data.models

import app.grammar.LanguagePair2
import app.grammar.TranslationEntry as TranslationPair
import app.grammar.TranslationPairs
import com.syladex.fc.app.base.GeneralModel
import com.syladex.fc.app.properties.LiveProperty
import com.syladex.fc.app.properties.SignalProperty
import com.syladex.fc.base.sqlite.IBase
import kotlinx.coroutines.CoroutineScope
import utils.LanguageUtils

class UserCategoryModel(
  parentCoroutineScope: CoroutineScope
) : GeneralModel(parentCoroutineScope) {

  /**
   * Every variant fills names with exactly two TranslationPairs, first language then second, using
   * LanguageUtils codes from the given LanguagePair2. defaultCategory and category stay null
   * unless a variant passes them.
   */
  sealed class InputInfo private constructor(
    val names: TranslationPairs,
    val defaultCategory: Boolean? = null,
    val category: IBase? = null
  ) {
    /**
     * Starts with both names null, defaultCategory false and no category.
     */
    class CreateCategory(languagePair: LanguagePair2) : InputInfo(
      names = TranslationPairs(
        TranslationPair(
          language = LanguageUtils.toLanguageCode(languagePair.firstLanguage),
          name = null
        ),
        TranslationPair(
          language = LanguageUtils.toLanguageCode(languagePair.secondLanguage),
          name = null
        )
      ),
      defaultCategory = false
    )

    /**
     * defaultCategory is left null here, and the parent is carried in category.
     */
    class CreateSubCategory(languagePair: LanguagePair2, parentCategory: IBase) : InputInfo(
      names = TranslationPairs(
        TranslationPair(
          language = LanguageUtils.toLanguageCode(languagePair.firstLanguage),
          name = null
        ),
        TranslationPair(
          language = LanguageUtils.toLanguageCode(languagePair.secondLanguage),
          name = null
        )
      ),
      category = parentCategory
    )

    class MergeCategories(languagePair: LanguagePair2) : InputInfo(
      names = TranslationPairs(
        TranslationPair(
          language = LanguageUtils.toLanguageCode(languagePair.firstLanguage),
          name = null
        ),
        TranslationPair(
          language = LanguageUtils.toLanguageCode(languagePair.secondLanguage),
          name = null
        )
      ),
      defaultCategory = false
    )

    /**
     * Same null names and false default as MergeCategories, plus the parent in category.
     */
    class MergeSubCategories(languagePair: LanguagePair2, parentCategory: IBase) : InputInfo(
      names = TranslationPairs(
        TranslationPair(
          language = LanguageUtils.toLanguageCode(languagePair.firstLanguage),
          name = null
        ),
        TranslationPair(
          language = LanguageUtils.toLanguageCode(languagePair.secondLanguage),
          name = null
        )
      ),
      defaultCategory = false,
      category = parentCategory
    )

    /**
     * Each name is prefilled from category.getName for that language code, so the operation starts
     * from the category's current names. defaultCategory is passed through unchanged.
     */
    class RenameCategory(languagePair: LanguagePair2, category: IBase, defaultCategory: Boolean) :
      InputInfo(
        names = TranslationPairs(
          TranslationPair(
            language = LanguageUtils.toLanguageCode(languagePair.firstLanguage),
            name = category.getName(LanguageUtils.toLanguageCode(languagePair.firstLanguage))
          ),
          TranslationPair(
            language = LanguageUtils.toLanguageCode(languagePair.secondLanguage),
            name = category.getName(LanguageUtils.toLanguageCode(languagePair.secondLanguage))
          )
        ),
        defaultCategory = defaultCategory,
        category = category
      )

    /**
     * Unlike RenameCategory, defaultCategory stays null.
     */
    class RenameSubCategory(languagePair: LanguagePair2, category: IBase) : InputInfo(
      names = TranslationPairs(
        TranslationPair(
          language = LanguageUtils.toLanguageCode(languagePair.firstLanguage),
          name = category.getName(LanguageUtils.toLanguageCode(languagePair.firstLanguage))
        ),
        TranslationPair(
          language = LanguageUtils.toLanguageCode(languagePair.secondLanguage),
          name = category.getName(LanguageUtils.toLanguageCode(languagePair.secondLanguage))
        )
      ),
      category = category
    )
  }

  /**
   * The backing fields are nullable and shared by all variants. Each subclass exposes non-null
   * getters only for the fields its constructor sets, so their !! cannot fail for non-null
   * arguments; it fails only where a nullable parameter received null.
   */
  sealed class OutputInfo private constructor(
    val names: TranslationPairs,
    val _defaultCategory: Boolean? = null,
    val _category: IBase? = null
  ) {
    class CreateCategory(names: TranslationPairs, defaultCategory: Boolean) :
      OutputInfo(names, _defaultCategory = defaultCategory) {
      val defaultCategory: Boolean
        get() = _defaultCategory!!
    }

    class CreateSubCategory(names: TranslationPairs, parentCategory: IBase) :
      OutputInfo(names, _category = parentCategory) {
      val parentCategory: IBase
        get() = _category!!
    }

    class MergeCategory(names: TranslationPairs, defaultCategory: Boolean) :
      OutputInfo(names, _defaultCategory = defaultCategory) {
      val defaultCategory: Boolean
        get() = _defaultCategory!!
    }

    class MergeSubCategory(names: TranslationPairs, defaultCategory: Boolean, category: IBase) :
      OutputInfo(names, _defaultCategory = defaultCategory, _category = category) {
      val defaultCategory: Boolean
        get() = _defaultCategory!!
      val parentCategory: IBase
        get() = _category!!
    }

    /**
     * category is nullable here, so reading the category getter throws NullPointerException when
     * null was passed.
     */
    class RenameCategory(names: TranslationPairs, defaultCategory: Boolean, category: IBase?) :
      OutputInfo(names, _defaultCategory = defaultCategory, _category = category) {
      val defaultCategory: Boolean
        get() = _defaultCategory!!
      val category: IBase
        get() = _category!!
    }

    /**
     * The category getter throws if this variant was built with a null category.
     */
    class RenameSubCategory(names: TranslationPairs, category: IBase?) :
      OutputInfo(names, _category = category) {
      val category: IBase
        get() = _category!!
    }
  }

  /**
   * Each SignalProperty is created on the scope inherited from GeneralModel and is typed to carry
   * an IBase.
   */
  val afterUserCategoryCreation = SignalProperty<IBase>(scope)
  val afterUserSubCategoryCreation = SignalProperty<IBase>(scope)
  val afterUserCategoryRename = SignalProperty<IBase>(scope)
  val afterUserSubCategoryRename = SignalProperty<IBase>(scope)
  val afterMergingCategoryCreation = SignalProperty<IBase>(scope)
  val afterMergingSubCategoryCreation = SignalProperty<IBase>(scope)
  /**
   * Starts as null and holds an InputInfo or null.
   */
  val userCategorySignal = LiveProperty<InputInfo?>(this.scope, null)

  /**
   * Carries OutputInfo values, the counterpart of the InputInfo held in userCategorySignal.
   */
  val userCategoryCreationSignal = SignalProperty<OutputInfo>(scope)

}
