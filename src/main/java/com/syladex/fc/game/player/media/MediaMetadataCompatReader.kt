/*
 * Reads the record fields from a MediaMetadataCompat through src.c and src.e with the
 * MediaMetadataKeys names that MediaMetadataCompatBuilder writes, narrowing each long back to Int.
 * Every property reads src on each access, and toString gathers all of them into one line.
 */
package com.syladex.fc.game.player.media

import android.support.v4.media.MediaMetadataCompat

import com.syladex.fc.game.player.enums.RecordStatus

class MediaMetadataCompatReader(private val src: MediaMetadataCompat) {
    override fun toString(): String {
        val firstLanguageWords: CharSequence? = firstLanguageWord
        val firstLanguageId = firstLanguageId
        val secondLanguageWords = secondLanguageWord
        val secondLanguageId = secondLanguageId
        val recordId = recordId
        val recordIndex = recordIndex
        val recordStatus = recordStatus
        return "First word = " + firstLanguageWords + "(langId = " + firstLanguageId + "), " +
                "second word = " + secondLanguageWords + "(langId = " + secondLanguageId + ") " +
                "recordId = " + recordId + ", " +
                "recordIndex = " + recordIndex + ", " +
                "recordStatus = " + recordStatus
    }

    /**
     * toInt keeps only the low 32 bits, which is exact for values the builder widened from Int.
     */
    val recordId: Int
        get() = src.c(MediaMetadataKeys.RECORD_ID.keyName).toInt()
    val recordIndex: Int
        get() = src.c(MediaMetadataKeys.RECORD_INDEX.keyName).toInt()
    val firstLanguageWord: CharSequence?
        get() = src.e(MediaMetadataKeys.FIRST_LANGUAGE_WORD.keyName)
    val firstLanguageId: Int
        get() = src.c(MediaMetadataKeys.FIRST_LANGUAGE_ID.keyName).toInt()
    val secondLanguageWord: CharSequence?
        get() = src.e(MediaMetadataKeys.SECOND_LANGUAGE_WORD.keyName)
    val secondLanguageId: Int
        get() = src.c(MediaMetadataKeys.SECOND_LANGUAGE_ID.keyName).toInt()
    val recordStatus: RecordStatus
        get() {
            // Status comes back as a long; only ids 1 and 2 map to a RecordStatus, and anything
            // else makes checkNotNull throw IllegalStateException.
            val result = RecordStatus.getById(
                src.c(MediaMetadataKeys.RECORD_STATUS_ID.keyName).toInt()
            )
            return checkNotNull(result)
        }
}
