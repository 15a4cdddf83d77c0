/*
 * Names the two backup files by full file name, base name and extension.
 */
package com.syladex.fc.data.gdrive.enums

enum class BackupFileType(
    val fileName: String,
    val fullName: String,
    val extension: String) {
    INFO("backup.inf", "backup", ".inf"),
    LXB("backup.lxb", "backup", ".lxb")
}
