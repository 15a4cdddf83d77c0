/*
 * Names the three kinds of controls: word, transcription and sample.
 */
package com.syladex.fc.presentation.dialogfragments.word_edit_dialog.enums

enum class ControlType
{
    WORD,
    TRANSCRIPTION,
    SAMPLE
}
