/*
 * Reads the record fields back out of the Bundle returned by src.b(), using the same keys and
 * types that MediaDescriptionCompatBuilder writes. Each property fetches that Bundle again and
 * throws IllegalStateException if it is null. mediaMetadataCompat feeds all the properties into
 * MediaMetadataCompatBuilder to turn a description into metadata.
 */
package com.syladex.fc.game.player.media

import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat

import com.syladex.fc.game.player.enums.RecordStatus

class MediaDescriptionCompatReader(private val src: MediaDescriptionCompat) {
    /**
     * Reads every property once, so it throws in the same cases they do, such as a null Bundle or
     * an unknown status id.
     */
    override fun toString(): String {
        val firstLanguageWords: CharSequence? = firstLanguageWord
        val firstLanguageId = firstLanguageId
        val secondLanguageWords = secondLanguageWord
        val secondLanguageId = secondLanguageId
        val recordId = recordId
        val recordIndex = recordIndex
        val recordState = recordStatus
        return "First word = " + firstLanguageWords + "(langId = " + firstLanguageId + "), " +
                "second word = " + secondLanguageWords + "(langId = " + secondLanguageId + ") " +
                "recordId = " + recordId + ", " +
                "recordIndex = " + recordIndex + ", " +
                "recordState = " + recordState
    }

    /**
     * Both words must be present or checkNotNull throws; the numeric fields pass straight through,
     * so missing ones arrive as 0.
     */
    val mediaMetadataCompat: MediaMetadataCompat
        get() {
            val metadataCompatBuilder: MediaMetadataCompatBuilder.Builder =
                MediaMetadataCompatBuilder.Builder()
                    .firstLanguageWord(checkNotNull(firstLanguageWord))
                    .secondLanguageWord(checkNotNull(secondLanguageWord))
                    .firstLanguageId(firstLanguageId)
                    .secondLanguageId(secondLanguageId)
                    .recordId(recordId)
                    .recordIndex(recordIndex)
                    .recordStatus(recordStatus)
            return metadataCompatBuilder.build()
        }
    val recordId: Int
        get() {
            val wrapper: Bundle = checkNotNull(src.b())
            // getLong returns 0 for a missing key; a long written from an Int narrows back
            // exactly, so 42L gives 42.
            return wrapper.getLong(MediaMetadataKeys.RECORD_ID.keyName).toInt()
        }
    val recordIndex: Int
        get() {
            val wrapper: Bundle = checkNotNull(src.b())
            return wrapper.getLong(MediaMetadataKeys.RECORD_INDEX.keyName).toInt()
        }
    val firstLanguageWord: CharSequence?
        get() {
            val wrapper: Bundle = checkNotNull(src.b())
            return wrapper.getString(MediaMetadataKeys.FIRST_LANGUAGE_WORD.keyName)
        }
    val firstLanguageId: Int
        get() {
            val wrapper: Bundle = checkNotNull(src.b())
            return wrapper.getLong(MediaMetadataKeys.FIRST_LANGUAGE_ID.keyName).toInt()
        }
    val secondLanguageWord: CharSequence?
        get() {
            val wrapper: Bundle = checkNotNull(src.b())
            return wrapper.getString(MediaMetadataKeys.SECOND_LANGUAGE_WORD.keyName)
        }
    val secondLanguageId: Int
        get() {
            val wrapper: Bundle = checkNotNull(src.b())
            return wrapper.getLong(MediaMetadataKeys.SECOND_LANGUAGE_ID.keyName).toInt()
        }
    val recordStatus: RecordStatus
        get() {
            val wrapper: Bundle = checkNotNull(src.b())
            // getInt yields 0 for a missing key, getById(0) then gives null and checkNotNull
            // throws, so only ids 1 and 2 succeed.
            val result = RecordStatus.getById(
                wrapper
                    .getInt(MediaMetadataKeys.RECORD_STATUS_ID.keyName)
            )
            return checkNotNull(result)
        }
}
