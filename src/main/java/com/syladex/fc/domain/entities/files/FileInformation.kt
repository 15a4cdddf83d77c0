/*
 * A file name built from a name plus its type's extension. For example, name "words", extension
 * "csv" and getChanged("_1") give "words_1.csv".
 */
package com.syladex.fc.domain.entities.files

import app.util2.*
import com.syladex.fc.domain.enums.files.FileType

class FileInformation(
    val name: String,
    val type: FileType
) {
    fun getChanged(suffix: String): FileInformation {
        return FileInformation("$name$suffix", type)
    }

    val fileName: String
        get() = toString()

    override fun toString(): String {
        return if (type.fileExt.isNotEmptyString()) {
            "$name.${type.fileExt}"
        } else {
            name
        }
    }
}
