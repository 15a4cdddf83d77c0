/*
 * Joins appended texts into one string, putting the separator only between entries and skipping
 * any text that isNotEmptyString rejects.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.buffers

import app.util2.isNotEmptyString

class FieldConstructor(
    private val _separator: String = ", ",
) {
    private val _buffer: StringBuilder = StringBuilder()

    /**
     * With the default separator, appending "a" then "b" gives "a, b", because the first entry
     * goes in without a separator.
     */
    fun append(text: String?) {
        if (text.isNotEmptyString()) {
            if (_buffer.isEmpty()) {
                _buffer.append("$text")
            }
            else {
                _buffer.append("$_separator$text")
            }
        }
    }

    val isEmpty: Boolean
        get() {
            return _buffer.isEmpty()
        }

    val isNotEmpty: Boolean
        get() {
            return !this.isEmpty
        }

    override fun toString(): String {
        return _buffer.toString()
    }

}
