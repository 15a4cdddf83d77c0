/*
 * Names the two backup files; each fileName is its fullName followed by its extension, e.g.
 * "backup" plus ".inf".
 */
package com.syladex.fc.domain.enums.google_drive

enum class BackupFileType(val fileName: String, val fullName: String, val extension: String) {
    INFO("backup.inf", "backup", ".inf"),
    LXB("backup.lxb", "backup", ".lxb"),
}
