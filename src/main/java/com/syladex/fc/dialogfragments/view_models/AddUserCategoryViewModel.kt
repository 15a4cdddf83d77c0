/*
 * Drives a dialog that creates or renames a category or subcategory. onStart reads the pending
 * request from userCategoryModel.userCategorySignal and publishes its names and, for top-level
 * categories only, the default-category flag, closing at once if there is no request.
 * onAcceptButtonPressed validates the two names, sends the OutputInfo matching the request kind
 * through userCategoryCreationSignal and then closes. onCreate and onDestroy call the base class's
 * init and reset.
 */
package com.syladex.fc.dialogfragments.view_models

import W4.ParentScope

import com.syladex.fc.dialogfragments.models.UserCategoryModel
import com.syladex.fc.mvp.base.ViewModel
import com.syladex.fc.mvp.states.ActionState
import com.syladex.fc.mvp.states.ExtendedActionState
import com.syladex.fc.mvp.states.ExtendedVisibleState
import com.syladex.fc.mvp.states.VisibleState

import z2.IndexType
import z2.Language
import z2.NameEntry
import z2.NameList

class AddUserCategoryViewModel(
    private val userCategoryModel: UserCategoryModel,
    parentCoroutineScope: ParentScope
) : ViewModel(parentCoroutineScope) {

    // signals
    val closeSignal: ActionState = ActionState(this._scope)
    val updateNames: ExtendedActionState<NamesInfo> = ExtendedActionState(this._scope)
    val updateDefaultCategory: ExtendedVisibleState<Boolean> = ExtendedVisibleState(this._scope)
    val showDialogNameCanNotBeEmpty = VisibleState(this._scope)

    fun onCreate() {
        init()
    }

    fun onDestroy() {
        reset()
    }

    fun onStart() {
        // A null request means the dialog has nothing to edit, so the elvis branch closes it.
        userCategoryModel.userCategorySignal.value?.let {
            when (it) {
                is UserCategoryModel.InputInfo.CreateCategory -> {
                    updateNames.act(NamesInfo(it))
                    updateDefaultCategory(it.defaultCategory)
                }

                is UserCategoryModel.InputInfo.CreateSubCategory -> {
                    updateNames.act(NamesInfo(it))
                    // Subcategories carry no default flag, so null hides that control.
                    updateDefaultCategory(null)
                }

                is UserCategoryModel.InputInfo.RenameCategory -> {
                    updateNames.act(NamesInfo(it))
                    updateDefaultCategory(it.defaultCategory)
                }

                is UserCategoryModel.InputInfo.RenameSubCategory -> {
                    updateNames.act(NamesInfo(it))
                    updateDefaultCategory(null)
                }
            }
        } ?: let {
            closeSignal.act()
        }
    }

    fun onAcceptButtonPressed(
        first: NameEntry,
        second: NameEntry,
        defaultCategory: Boolean
    ) {
        // Validation runs before anything is sent, so an empty name shows the error and leaves the
        // dialog open without signalling.
        val names = NameList(first, second)
        if (!names.isValid()) { // at least one name is empty
            showDialogNameCanNotBeEmpty.show()
            return
        }
        // The request is read again here rather than kept from onStart, so the output kind follows
        // the request current at accept time.
        when (val inputInfo = userCategoryModel.userCategorySignal.value) {
            is UserCategoryModel.InputInfo.CreateCategory -> {
                userCategoryModel.userCategoryCreationSignal.signal(
                    UserCategoryModel.OutputInfo.CreateCategory(names, defaultCategory)
                )
            }

            is UserCategoryModel.InputInfo.CreateSubCategory -> {
                // category is nullable on the input type, and the !! throws if this request
                // arrives without one.
                userCategoryModel.userCategoryCreationSignal.signal(
                    UserCategoryModel.OutputInfo.CreateSubCategory(
                        names, inputInfo.category!!
                    )
                )
            }

            is UserCategoryModel.InputInfo.RenameCategory -> {
                userCategoryModel.userCategoryCreationSignal.signal(
                    UserCategoryModel.OutputInfo.RenameCategory(
                        names, defaultCategory, inputInfo.category!!
                    )
                )
            }

            is UserCategoryModel.InputInfo.RenameSubCategory -> {
                userCategoryModel.userCategoryCreationSignal.signal(
                    UserCategoryModel.OutputInfo.RenameSubCategory(
                        names, inputInfo.category!!
                    )
                )
            }

            // With no request nothing is sent, but the dialog still closes below.
            null -> {}
        }
        closeSignal.act()
    }

    fun onCancelButtonPressed() {
        closeSignal.act()
    }

    /**
     * A true or false value shows the control with that value, and null hides it.
     */
    private fun updateDefaultCategory(defaultCategory: Boolean?) {
        defaultCategory?.let {
            updateDefaultCategory.show(it)
        } ?: updateDefaultCategory.hide()
    }

    override fun onInit() {}
    override fun onReset() {}

    data class NamesInfo(val names: NameList) {

        constructor(inputInfo: UserCategoryModel.InputInfo) : this(inputInfo.names)

        /**
         * Index 0 is the first entry and 1 the second, and a missing entry yields null.
         */
        fun getName(indexType: IndexType): String? {
            return when (indexType) {
                IndexType.FIRST -> names.getEntry(0)?.name
                IndexType.SECOND -> names.getEntry(1)?.name
            }
        }

        /**
         * Unlike getName, this assumes the entry exists and throws if it does not.
         */
        fun getLanguage(indexType: IndexType): Language {
            return when (indexType) {
                IndexType.FIRST -> names.getEntry(0)!!.language
                IndexType.SECOND -> names.getEntry(1)!!.language
            }
        }
    }
}
