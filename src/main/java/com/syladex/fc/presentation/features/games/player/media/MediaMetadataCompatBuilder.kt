/*
 * Builds a MediaMetadataCompat for one record with the same all-fields-required Builder pattern as
 * MediaDescriptionCompatBuilder. build() checks that every field is set, then getMetadata writes
 * the words as text and every number, including the status, as a long under MediaMetadataKeys
 * names. MediaMetadataCompatReader reads these fields back with the same types.
 */
package com.syladex.fc.presentation.features.games.player.media

import android.support.v4.media.MediaMetadataCompat

import com.syladex.fc.presentation.features.games.player.enums.RecordStatus

class MediaMetadataCompatBuilder private constructor(
	val firstLanguageWord: CharSequence,
	val secondLanguageWord: CharSequence,
	val firstLanguageId: Int,
	val secondLanguageId: Int,
	val recordId: Int,
	val recordIndex: Int,
	val recordStatus: RecordStatus
) {

	companion object {
		/**
		 * The status is written as a long here, not an int as in the description extras, because
		 * MediaMetadataCompatReader reads it with getLong.
		 */
		private fun getMetadata(creator: MediaMetadataCompatBuilder): MediaMetadataCompat {
			return MediaMetadataCompat.Builder().apply {
				// toString strips any spans from the CharSequence, so only plain text is stored.
				putText(MediaMetadataKeys.FIRST_LANGUAGE_WORD.keyName, creator.firstLanguageWord.toString())
				putText(MediaMetadataKeys.SECOND_LANGUAGE_WORD.keyName, creator.secondLanguageWord.toString())
				putLong(MediaMetadataKeys.FIRST_LANGUAGE_ID.keyName, creator.firstLanguageId.toLong())
				putLong(MediaMetadataKeys.SECOND_LANGUAGE_ID.keyName, creator.secondLanguageId.toLong())
				putLong(MediaMetadataKeys.RECORD_ID.keyName, creator.recordId.toLong())
				putLong(MediaMetadataKeys.RECORD_INDEX.keyName, creator.recordIndex.toLong())
				putLong(MediaMetadataKeys.RECORD_STATUS_ID.keyName, creator.recordStatus.id.toLong())
				// The words are also copied into the standard title and artist keys, so anything
				// that shows only standard metadata displays the first word as the title and the
				// second as the artist.
				putText(MediaMetadataCompat.METADATA_KEY_TITLE, creator.firstLanguageWord.toString())
				putText(MediaMetadataCompat.METADATA_KEY_ARTIST, creator.secondLanguageWord.toString())
			}.build() as MediaMetadataCompat

		}
	}

	/**
	 * Fields stay null until their setters are called, and nothing is checked before build.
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
		 * If any setter was never called, for example recordIndex, checkNotNull throws
		 * IllegalStateException here instead of producing metadata with a default value.
		 */
		fun build(): MediaMetadataCompat {
			return MediaMetadataCompatBuilder.getMetadata(
				MediaMetadataCompatBuilder(
					checkNotNull(this.firstLanguageWord),
					checkNotNull(this.secondLanguageWord),
					checkNotNull(this.firstLanguageId),
					checkNotNull(this.secondLanguageId),
					checkNotNull(this.recordId),
					checkNotNull(this.recordIndex),
					checkNotNull(this.recordStatus)
				)
			)
		}
	}

}
