/*
 * Builds the summary text for the backup path setting: the path itself when it is valid, the path
 * followed by a localized prompt to select one when it is not, and a localized empty-path message
 * when the path fails isNotEmptyString.
 */
package com.syladex.fc.presentation.features.app_settings.helper

import android.text.SpannableStringBuilder
import android.text.SpannedString

import com.syladex.fc.R

import app.util2.Localizer
import app.util2.isNotEmptyString

class SettingsHelper(private val _localizer: Localizer) {
    fun getBackupPath(path: String?, isPathValid: Boolean): CharSequence {
        val emptyPathText = SpannedString(_localizer.getString(R.string.preference_backup_path_is_empty))
        return if (path.isNotEmptyString()) {
            if (isPathValid) {
                path!!
            }
            else {
                SpannableStringBuilder()
                    .append(path)
                    .append(" ")
                    .append(_localizer.getString(R.string.preference_backup_path_please_select))
            }
        }
        else {
            emptyPathText
        }
    }
}
