/*
 * Tags that say which kind of value a TtsSettingsParameter holds; NONE is the default.
 */
package com.syladex.fc.infrastructure.implementation.tts_settings.enums

enum class TtsSettingsParameterType {
    NONE,
    SAY_WORD_TIMES,
    SAY_SAMPLE_TIMES,
    PAUSE_BETWEEN_REPEATS,
}
