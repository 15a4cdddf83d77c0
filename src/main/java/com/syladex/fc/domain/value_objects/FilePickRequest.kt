/*
 * Encodes a file pick request as "TYPE;flag" and parses that string back.
 */
package com.syladex.fc.domain.value_objects

import com.syladex.fc.domain.enums.FilePickerType

data class FilePickRequest(val type: FilePickerType, val supportRemote: Boolean) {
    companion object {
        /**
         * Returns null for null input, for anything other than two ';'-separated parts, or for an
         * unknown type name; any flag other than "true" (case-insensitive) parses as false.
         */
        fun fromString(value: String?): FilePickRequest? {
            return value
                ?.split(';')
                ?.takeIf { it.size == 2 }
                ?.let { list ->
                    FilePickerType.entries.find{ it.name == list[0] }?.let { type ->
                        FilePickRequest(type, list[1].toBoolean())
                    }
                }
        }
    }

    fun asString(): String {
        return "${type.name};$supportRemote"
    }
}
