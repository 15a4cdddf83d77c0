/*
 * Selects one extra TTS parameter to work on; NONE selects no parameter.
 */
package com.syladex.fc.tts.enums

enum class TtsSettingsParameterType {
    NONE,
    SAY_WORD_TIMES,
    SAY_SAMPLE_TIMES,
    PAUSE_BETWEEN_REPEATS,
}
