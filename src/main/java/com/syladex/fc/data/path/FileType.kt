/*
 * Lists the supported file formats with their extensions and MIME types, and maps an extension
 * string back to its format.
 */
package com.syladex.fc.data.path

import U2.b_2

enum class FileType(val fileExt: String, val mimeType: String) {
    NONE("", ""),
    CSV("csv", "text/csv"),
    XLS("xls", "application/vnd.ms-excel"),
    XLSX("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"),
    GOOGLE_SPREAD_SHEET("", "application/vnd.google-apps.spreadsheet"),
    LXF("lxf", "application/octet-stream"),
    LXB("lxb", "application/octet-stream");

    companion object {
        fun getByExt(ext: String): FileType {
            return if (b_2.a.h0(ext)) {
                NONE
            } else FileType.entries.firstOrNull { it.fileExt == ext } ?: NONE
        }
    }
}
