/*
 * Names the three kinds of text field: word, transcription and sample.
 */
package com.syladex.fc.editing_dialog.auxiliary.enums

enum class ControlType {
    WORD,
    TRANSCRIPTION,
    SAMPLE,
}
