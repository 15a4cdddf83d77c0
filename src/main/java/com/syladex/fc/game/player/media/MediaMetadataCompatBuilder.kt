/*
 * Builds a MediaMetadataCompat from the same seven record fields that
 * MediaDescriptionCompatBuilder takes. The Builder collects them, build rejects any unset one, and
 * getMetadata writes them under the MediaMetadataKeys names, with the words as strings and every
 * number, status included, as a long. MediaMetadataCompatReader reads these entries back, so key
 * names and types here must stay in step with it.
 */
package com.syladex.fc.game.player.media

import android.support.v4.media.MediaMetadataCompat

import com.syladex.fc.game.player.enums.RecordStatus

/**
 * Private constructor, so instances come only from Builder.build, which passes them straight to
 * getMetadata.
 */
class MediaMetadataCompatBuilder private constructor(
    val firstLanguageWord: CharSequence,
    val secondLanguageWord: CharSequence,
    val firstLanguageId: Int,
    val secondLanguageId: Int,
    val recordId: Int,
    val recordIndex: Int,
    val recordStatus: RecordStatus
) {
    /**
     * Setters return the same builder and overwrite earlier values; every field stays null until
     * set.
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

        fun recordStatus(status: RecordStatus): Builder {
            this.recordStatus = status
            return this
        }

        /**
         * checkNotNull throws IllegalStateException when any setter was skipped; for example,
         * leaving out recordStatus fails even if the other six are set.
         */
        fun build(): MediaMetadataCompat {
            val metadataCompatBuilder = MediaMetadataCompatBuilder(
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
        /**
         * Ints are widened with toLong, which loses nothing, so the reader's toInt returns the
         * original value. The status goes in as a long here, while the description builder stores
         * it as an Int.
         */
        private fun getMetadata(creator: MediaMetadataCompatBuilder): MediaMetadataCompat {
            val builder: MediaMetadataCompat.b_2 = MediaMetadataCompat.b_2()
            // The words are written twice: once under the app's own keys and once under the
            // standard android.media.metadata.TITLE and ARTIST keys, with the first word as title
            // and the second as artist.
            return builder
                .c(
                    MediaMetadataKeys.FIRST_LANGUAGE_WORD.keyName,
                    creator.firstLanguageWord.toString()
                )
                .c(
                    MediaMetadataKeys.SECOND_LANGUAGE_WORD.keyName,
                    creator.secondLanguageWord.toString()
                )
                .b(
                    MediaMetadataKeys.FIRST_LANGUAGE_ID.keyName,
                    creator.firstLanguageId.toLong()
                )
                .b(
                    MediaMetadataKeys.SECOND_LANGUAGE_ID.keyName,
                    creator.secondLanguageId.toLong()
                )
                .b(MediaMetadataKeys.RECORD_ID.keyName, creator.recordId.toLong())
                .b(MediaMetadataKeys.RECORD_INDEX.keyName, creator.recordIndex.toLong())
                .b(
                    MediaMetadataKeys.RECORD_STATUS_ID.keyName,
                    creator.recordStatus.id.toLong()
                )
                .c(
                    "android.media.metadata.TITLE",
                    creator.firstLanguageWord.toString()
                )
                .c(
                    "android.media.metadata.ARTIST",
                    creator.secondLanguageWord.toString()
                ).a()
        }
    }
}
