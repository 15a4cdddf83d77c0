/*
 * Accumulates text pieces into one string with the separator only between them, so callers append
 * values in order and read the joined result through toString.
 */
package com.syladex.fc.editing_dialog.buffers

import U2.TextUtils

class FieldConstructor(private val _separator: String = ", ") {
    private val _buffer = StringBuilder()

    fun append(text: String?) {
        if (TextUtils.isNotNullOrEmpty(text)) {
            // The first kept piece gets no leading separator.
            if (_buffer.isEmpty()) {
                _buffer.append(text)
            } else {
                _buffer.append(_separator+text)
            }
        }
    }

    val isEmpty: Boolean
        get() = _buffer.isEmpty()

    val isNotEmpty: Boolean
        get() = !this.isEmpty

    override fun toString(): String {
        return _buffer.toString()
    }
}
