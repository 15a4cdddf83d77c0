/*
 * Exposes backup settings kept in PreferenceParams and the backup location known to PathHelper.
 * Automatic backup is a true/false view over the interval preference. Only EVERY_TIME reads as
 * true, and writing maps true to EVERY_TIME and false to NEVER, so any other stored interval is
 * replaced. A path counts as valid only when a non-empty path is saved, a backup URI resolves, and
 * that URI has persisted write permission.
 */
package com.syladex.fc.domain.states

import app.util2.currentTimeMillis
import app.util2.isNotEmptyString
import com.syladex.fc.app.base.BaseStates
import com.syladex.fc.domain.enums.AutoBackupIntervalType
import com.syladex.fc.domain.interfaces.PathHelper
import com.syladex.fc.domain.interfaces.UriResolver
import com.syladex.fc.infrastructure.preferences.PreferenceParams
import kotlinx.coroutines.CoroutineScope

class BackupStates internal constructor(
    private val _preferences: PreferenceParams,
    private val _pathHelper: PathHelper,
    private val _uriResolver: UriResolver,
    parentCoroutineScope: CoroutineScope
) : BaseStates(parentCoroutineScope) {

    var backupAutomatically: Boolean
        get() {
            // An absent preference falls back to NEVER's id, so an unset preference reads as
            // false.
            val intervalTypeId = _preferences.getParam(PreferenceParams.Types.AUTO_BACKUP_INTERVAL, AutoBackupIntervalType.NEVER.id)!!
            return AutoBackupIntervalType.getById(intervalTypeId) == AutoBackupIntervalType.EVERY_TIME
        }
        set(value) {
            val autoBackupIntervalType = if (value) AutoBackupIntervalType.EVERY_TIME else AutoBackupIntervalType.NEVER
            _preferences.setParam(PreferenceParams.Types.AUTO_BACKUP_INTERVAL, autoBackupIntervalType.id)
        }

    /**
     * Null when no backup path is saved.
     */
    val backupPath get() = _pathHelper.savedExternalBackupPath?.path

    val readableBackupPath: String? get() {
        val uri = _pathHelper.externalBackupPath
        return if (uri != null) {
            _pathHelper.getDocumentFileUriReadableName(uri)
        } else {
            null
        }
    }

    var lastBackupDateInMillis: Long
        get() {
            // When no backup time is stored this returns -1, rather than the fallback passed to
            // getParam.
            return if (_preferences.isParam(PreferenceParams.Types.LAST_TIME_BACKUP)) {
                _preferences.getParam(PreferenceParams.Types.LAST_TIME_BACKUP, currentTimeMillis())
            } else -1L
        }
        set(value) {
            _preferences.setParam(PreferenceParams.Types.LAST_TIME_BACKUP, value)
        }

    fun isBackupPathValid(): Boolean {
        val uriPath = _pathHelper.savedExternalBackupPath
        if (uriPath?.path.isNotEmptyString()) {
            // The permission check is returned from inside let. A null URI falls through to false.
            _pathHelper.externalBackupPath?.let { externalBackupUri ->
                return _uriResolver.hasUriPersistedWritePermission(externalBackupUri)
            }
        }
        return false
    }
}
