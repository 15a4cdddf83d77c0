/*
 * Turns seven record fields into a MediaDescriptionCompat: a Builder gathers them, build checks
 * that all were set, and getMetadata packs them into a Bundle under the MediaMetadataKeys names.
 * Words are stored as strings, the ids and index as longs and the status as its Int id.
 * MediaDescriptionCompatReader reads them back with the matching Bundle getters, so a type changed
 * on one side must change on the other, since Bundle.getLong on an Int entry yields 0.
 */
package com.syladex.fc.game.player.media

import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat

import com.syladex.fc.game.player.enums.RecordStatus

/**
 * Private constructor: only Builder.build creates an instance, which lives just long enough to be
 * passed to getMetadata.
 */
class MediaDescriptionCompatBuilder private constructor(
    val firstLanguageWord: CharSequence,
    val secondLanguageWord: CharSequence,
    val firstLanguageId: Int,
    val secondLanguageId: Int,
    val recordId: Int,
    val recordIndex: Int,
    val recordStatus: RecordStatus
) {
    /**
     * Every field starts null, and each setter overwrites its field and returns the same builder,
     * so calls chain in any order and a later call wins.
     */
    class Builder {
        private var firstLanguageWord: CharSequence? = null
        private var secondLanguageWord: CharSequence? = null
        private var firstLanguageId: Int? = null
        private var secondLanguageId: Int? = null
        private var recordId: Int? = null
        private var recordIndex: Int? = null
        private var recordStatus: RecordStatus? = null

        fun firstLanguageWord(word: CharSequence): Builder {
            this.firstLanguageWord = word
            return this
        }

        fun secondLanguageWord(word: CharSequence): Builder {
            this.secondLanguageWord = word
            return this
        }

        fun firstLanguageId(id: Int): Builder {
            this.firstLanguageId = id
            return this
        }

        fun secondLanguageId(id: Int): Builder {
            this.secondLanguageId = id
            return this
        }

        fun recordId(id: Int): Builder {
            this.recordId = id
            return this
        }

        fun recordIndex(index: Int): Builder {
            this.recordIndex = index
            return this
        }

        fun recordStatus(recordStatus: RecordStatus): Builder {
            this.recordStatus = recordStatus
            return this
        }

        /**
         * checkNotNull throws IllegalStateException for the first field whose setter was never
         * called; nothing is reset afterwards, so the same builder can build again.
         */
        fun build(): MediaDescriptionCompat {
            val metadataCompatBuilder = MediaDescriptionCompatBuilder(
                checkNotNull(this.firstLanguageWord),
                checkNotNull(this.secondLanguageWord),
                checkNotNull(this.firstLanguageId),
                checkNotNull(this.secondLanguageId),
                checkNotNull(this.recordId),
                checkNotNull(this.recordIndex),
                checkNotNull(this.recordStatus)
            )
            return getMetadata(metadataCompatBuilder)
        }
    }

    companion object {
        private fun getMetadata(creator: MediaDescriptionCompatBuilder): MediaDescriptionCompat {
            // The record id, turned into a decimal string such as "42", is passed to f on the new
            // description builder.
            val builder: MediaDescriptionCompat.d_2 =
                MediaDescriptionCompat.d_2().f(creator.recordId.toString())
            // pack the local metadata into a mediaDescription
            val wrapper = Bundle().apply {
                this.putString(
                    MediaMetadataKeys.FIRST_LANGUAGE_WORD.keyName,
                    creator.firstLanguageWord.toString()
                )
                this.putString(
                    MediaMetadataKeys.SECOND_LANGUAGE_WORD.keyName,
                    creator.secondLanguageWord.toString()
                )
                this.putLong(
                    MediaMetadataKeys.FIRST_LANGUAGE_ID.keyName,
                    creator.firstLanguageId.toLong()
                )
                this.putLong(
                    MediaMetadataKeys.SECOND_LANGUAGE_ID.keyName,
                    creator.secondLanguageId.toLong()
                )
                this.putLong(MediaMetadataKeys.RECORD_ID.keyName, creator.recordId.toLong())
                this.putLong(MediaMetadataKeys.RECORD_INDEX.keyName, creator.recordIndex.toLong())
                // Status is stored as its Int id (1 or 2) and read back with getInt, unlike the
                // long status written by MediaMetadataCompatBuilder.
                this.putInt(
                    MediaMetadataKeys.RECORD_STATUS_ID.keyName,
                    creator.recordStatus.id
                )
            }
            return builder.c(wrapper).a()
        }
    }
}
