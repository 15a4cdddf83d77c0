/*
 * Builds the summary text for a backup path preference from the stored path, a validity flag and
 * strings fetched through the injected localizer.
 */
package com.syladex.fc.app_settings.helper

import U2.Localizer

import android.text.SpannableStringBuilder
import android.text.SpannedString

import com.syladex.fc.R

class SettingsHelper(private val _localizer: Localizer) {

    fun getBackupPath(path: String?, isPathValid: Boolean): CharSequence =
        if (!path.isNullOrEmpty()) {
            if (isPathValid) {
                path
            } else {
                // A non-empty but invalid path stays visible, followed by a space and a localized
                // string.
                SpannableStringBuilder().append(path).append(" ")
                    .append(_localizer.getString(R.string.preference_backup_path_please_select))
            }
        } else {
            SpannedString(_localizer.getString(R.string.preference_backup_path_is_empty))
        }

}
