/*
 * Backs the dialog that creates, merges or renames a user category or subcategory, talking to the
 * rest of the app only through the shared UserCategoryModel. onStart reads the pending request
 * from userCategorySignal and pushes the prefilled names, the default-category checkbox and the
 * dialog type to the view, or closes at once if no request is pending. On accept it checks that
 * some name is filled in, turns the request kind into the matching OutputInfo, signals it on
 * userCategoryCreationSignal and closes. The request must be in userCategorySignal before onStart
 * runs.
 */
package com.syladex.fc.presentation.dialogfragments.view_models

import com.syladex.core.languages.LanguageType as Language
import app.grammar.TranslationEntry as LanguageEntry
import com.syladex.fc.base.sqlite.IndexType as LanguageSide
import app.grammar.TranslationPairs
import com.syladex.fc.app.base.ViewModel
import com.syladex.fc.app.states.ActionState
import com.syladex.fc.app.states.ExtendedActionState
import com.syladex.fc.app.states.ExtendedVisibleState
import com.syladex.fc.app.states.VisibleState
import com.syladex.fc.data.models.UserCategoryModel
import kotlinx.coroutines.CoroutineScope

class AddUserCategoryViewModel(
    userCategoryModel: UserCategoryModel,
    parentCoroutineScope: CoroutineScope
) : ViewModel(
    parentCoroutineScope = parentCoroutineScope
) {
    /**
     * Carries the request into the dialog through userCategorySignal and the result back out
     * through userCategoryCreationSignal.
     */
    private val _userCategoryModel: UserCategoryModel = userCategoryModel

    /**
     * onStart emits MERGE for both merge requests and RENAME for both rename requests; the create
     * requests emit no dialog type.
     */
    enum class DialogType {
        CREATE,
        MERGE,
        RENAME
    }

    /**
     * Names for the view to prefill, taken from the request.
     */
    data class NamesInfo(
        val names: TranslationPairs) {
        constructor(inputInfo: UserCategoryModel.InputInfo) : this(
            names = inputInfo.names
        )

        /**
         * FIRST reads entry 0 and SECOND reads entry 1; the !! throws if that entry is missing
         * instead of returning null.
         */
        fun getLanguage(indexType: LanguageSide): Language {
            return when (indexType) {
                LanguageSide.FIRST -> names.entries.getOrNull(0)!!.language
                LanguageSide.SECOND -> names.entries.getOrNull(1)!!.language
            }
        }

        /**
         * Returns null both when the entry is missing and when its name is null.
         */
        fun getName(indexType: LanguageSide): String? {
            return when (indexType) {
                LanguageSide.FIRST -> names.entries.getOrNull(0)?.name
                LanguageSide.SECOND -> names.entries.getOrNull(1)?.name
            }
        }
    }

    /**
     * One-shot dismiss event, fired after accept, after cancel, and from onStart when no request
     * is pending.
     */
    val closeSignal = ActionState(scope)
    val updateNames = ExtendedActionState<NamesInfo>(scope)
    /**
     * Shown with the checkbox value when the request kind has a default flag, hidden otherwise.
     */
    val updateDefaultCategory = ExtendedVisibleState<Boolean>(scope)
    val updateDialogType = ExtendedActionState<DialogType>(scope)
    /**
     * Raised only by onAcceptButtonPressed when every name is null or empty.
     */
    val showDialogNameCanNotBeEmpty = VisibleState(scope)

    /**
     * Null means this request kind has no default flag; for example RenameCategory with
     * defaultCategory true calls show(true), while RenameSubCategory passes null and hides the
     * checkbox.
     */
    private fun updateDefaultCategory(defaultCategory: Boolean?) {
        if (defaultCategory != null) {
            updateDefaultCategory.show(defaultCategory)
        }
        else {
            updateDefaultCategory.hide()
        }
    }

    fun onAcceptButtonPressed(first: LanguageEntry, second: LanguageEntry, defaultCategory: Boolean) {
        val names = TranslationPairs(first, second)
        // At least one of the names has to be filled in
        if (!names.entries.any { !it.name.isNullOrEmpty() }) {
            showDialogNameCanNotBeEmpty.show()
            return
        }

        // With no pending request nothing is signalled, but the dialog still closes. The
        // defaultCategory argument is passed on only for kinds that carry it; CreateSubCategory
        // and RenameSubCategory drop it. Every !! requires the request to hold a non-null
        // category.
        _userCategoryModel.userCategorySignal.value?.let {
            when (it) {
                is UserCategoryModel.InputInfo.CreateCategory -> _userCategoryModel.userCategoryCreationSignal.signal(
                    UserCategoryModel.OutputInfo.CreateCategory(
                        names = names,
                        defaultCategory = defaultCategory
                    )
                )
                is UserCategoryModel.InputInfo.CreateSubCategory -> _userCategoryModel.userCategoryCreationSignal.signal(
                    UserCategoryModel.OutputInfo.CreateSubCategory(
                        names = names,
                        parentCategory = it.category!!
                    )
                )
                is UserCategoryModel.InputInfo.MergeCategories -> _userCategoryModel.userCategoryCreationSignal.signal(
                    UserCategoryModel.OutputInfo.MergeCategory(
                        names = names,
                        defaultCategory = defaultCategory
                    )
                )
                is UserCategoryModel.InputInfo.MergeSubCategories -> _userCategoryModel.userCategoryCreationSignal.signal(
                    UserCategoryModel.OutputInfo.MergeSubCategory(
                        names = names,
                        defaultCategory = defaultCategory,
                        category = it.category!!
                    )
                )
                is UserCategoryModel.InputInfo.RenameCategory -> _userCategoryModel.userCategoryCreationSignal.signal(
                    UserCategoryModel.OutputInfo.RenameCategory(
                        names = names,
                        defaultCategory = defaultCategory,
                        category = it.category!!
                    )
                )
                is UserCategoryModel.InputInfo.RenameSubCategory -> _userCategoryModel.userCategoryCreationSignal.signal(
                    UserCategoryModel.OutputInfo.RenameSubCategory(
                        names = names,
                        category = it.category!!
                    )
                )
            }
        }
        // Runs whether or not a result was signalled.
        closeSignal.act()
    }

    fun onCancelButtonPressed() {
        closeSignal.act()
    }

    override fun onInit() {
    }

    override fun onReset() {
    }

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    /**
     * Each branch sends the names first, then the checkbox state, then the dialog type if there is
     * one.
     */
    fun onStart() {
        _userCategoryModel.userCategorySignal.value?.let {
            when (it) {
                is UserCategoryModel.InputInfo.CreateCategory -> {
                    updateNames.act(NamesInfo(it))
                    updateDefaultCategory(it.defaultCategory)
                }
                is UserCategoryModel.InputInfo.CreateSubCategory -> {
                    updateNames.act(NamesInfo(it))
                    updateDefaultCategory(null)
                }
                is UserCategoryModel.InputInfo.MergeCategories -> {
                    updateNames.act(NamesInfo(it))
                    updateDefaultCategory(null)
                    updateDialogType.act(DialogType.MERGE)
                }
                is UserCategoryModel.InputInfo.MergeSubCategories -> {
                    updateNames.act(NamesInfo(it))
                    updateDefaultCategory(null)
                    updateDialogType.act(DialogType.MERGE)
                }
                is UserCategoryModel.InputInfo.RenameCategory -> {
                    updateNames.act(NamesInfo(it))
                    updateDefaultCategory(it.defaultCategory)
                    updateDialogType.act(DialogType.RENAME)
                }
                is UserCategoryModel.InputInfo.RenameSubCategory -> {
                    updateNames.act(NamesInfo(it))
                    updateDefaultCategory(null)
                    updateDialogType.act(DialogType.RENAME)
                }
            }
        } ?: run {
            // Nothing to edit, so the dialog closes instead of showing empty fields.
            closeSignal.act()
        }
    }
}
