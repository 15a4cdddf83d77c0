/*
 * Lists four translator kinds, one for each supported translation service.
 */
package com.syladex.fc.presentation.enums

enum class TranslatorType {
    MULTITRAN,
    YANDEX,
    GOOGLE_FREE,
    DEEPL,
}
