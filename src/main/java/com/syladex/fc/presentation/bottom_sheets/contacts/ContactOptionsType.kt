/*
 * Lists contact channels with numeric ids; an unknown id resolves to the given default, which is
 * Email unless another is passed.
 */
package com.syladex.fc.presentation.bottom_sheets.contacts

enum class ContactOptionsType(val id: Int) {

    Email(0),
    Telegram(1),
    WhatsApp(2);

    companion object {
        fun getByIdOrDefault(id: Int, default: ContactOptionsType = Email): ContactOptionsType =
            entries.find { it.id == id } ?: default
    }
}
