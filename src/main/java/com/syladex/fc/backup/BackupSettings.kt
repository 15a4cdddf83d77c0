/*
 * Contract for backup settings: location, last backup time, the automatic flag and whether the
 * path is valid.
 */
package com.syladex.fc.backup

interface BackupSettings {
    val backupPath: String?
    var lastBackupDateInMillis: Long
    val readableBackupPath: String?
    var backupAutomatically: Boolean
    val isBackupPathValid: Boolean
}
