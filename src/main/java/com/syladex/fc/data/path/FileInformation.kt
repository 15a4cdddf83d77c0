/*
 * Pairs a base name with a FileType and builds the displayed file name from both.
 */
package com.syladex.fc.data.path

import U2.b_2

class FileInformation {
    val name: String
    val type: FileType

    constructor(name: String, type: FileType) {
        this.name = name
        this.type = type
    }

    /**
     * The suffix goes before any extension, so "report" plus "_1" as CSV renders as report_1.csv.
     */
    fun getChanged(suffix: String): FileInformation {
        return FileInformation(name + suffix, type)
    }

    val fileName: String
        get() = toString()

    override fun toString(): String {
        // The extension is appended only when this check on it passes; otherwise the bare name is
        // returned.
        return if (b_2.a.m0(this.type.fileExt)) {
            "$name.${type.fileExt}"
        } else {
            name
        }
    }
}
