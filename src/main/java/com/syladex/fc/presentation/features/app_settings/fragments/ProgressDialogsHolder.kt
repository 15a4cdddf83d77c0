package com.syladex.fc.presentation.features.app_settings.fragments

import com.syladex.fc.R
import com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialog
import com.syladex.fc.presentation.dialogs.progress.ExtendedProgressDialogs

class ProgressDialogsHolder(private val fragment: MainSettingsFragment) : ExtendedProgressDialogs<MainSettingsFragment.ProgressDialogType>() {

    override fun create(type: MainSettingsFragment.ProgressDialogType): ExtendedProgressDialog {
        val title = when (type) {
            MainSettingsFragment.ProgressDialogType.FIX_WRONG_STORED_CATEGORIES -> fragment.getString(R.string.dialog_database_integrity_fix_title)
        }
        return ExtendedProgressDialog(
            fragment.requireActivity(),
            title,
            fragment.getString(R.string.dialog_progress_warning_not_close_the_app)
        )
    }
}
