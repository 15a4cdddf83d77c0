/*
 * Lists four translation services an editing screen can choose between.
 */
package com.syladex.fc.editing

enum class TranslatorType {
    MULTITRAN, YANDEX, GOOGLE_FREE, DEEPL
}
