/*
 * Builds a MediaDescriptionCompat for one record. The fluent Builder collects seven fields, and
 * build() checks that each was set before passing them through the private constructor to
 * getMetadata. getMetadata uses the record id as the media id and packs every field into an extras
 * Bundle under MediaMetadataKeys names, with IDs stored as longs and the status as an int.
 * MediaDescriptionCompatReader reads these fields back with the same types.
 */
package com.syladex.fc.presentation.features.games.player.media

import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat

import com.syladex.fc.presentation.features.games.player.enums.RecordStatus

class MediaDescriptionCompatBuilder private constructor(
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
		 * For example, record id 42 gives media id "42" and extras RECORD_ID=42L; the words are
		 * stored via toString, so any styling on the CharSequence is dropped.
		 */
		private fun getMetadata(creator: MediaDescriptionCompatBuilder): MediaDescriptionCompat {
			return MediaDescriptionCompat.Builder().apply {
				val id = creator.recordId.toString()
				val helper = Bundle().apply {
					putString(MediaMetadataKeys.FIRST_LANGUAGE_WORD.keyName, creator.firstLanguageWord.toString())
					putString(MediaMetadataKeys.SECOND_LANGUAGE_WORD.keyName, creator.secondLanguageWord.toString())
					putLong(MediaMetadataKeys.FIRST_LANGUAGE_ID.keyName, creator.firstLanguageId.toLong())
					putLong(MediaMetadataKeys.SECOND_LANGUAGE_ID.keyName, creator.secondLanguageId.toLong())
					putLong(MediaMetadataKeys.RECORD_ID.keyName, creator.recordId.toLong())
					putLong(MediaMetadataKeys.RECORD_INDEX.keyName, creator.recordIndex.toLong())
					// Stored with putInt, unlike the other numbers, because the reader fetches it
					// with getInt; a Long here would make that read return 0 and fail the status
					// lookup.
					putInt(MediaMetadataKeys.RECORD_STATUS_ID.keyName, creator.recordStatus.id)
				}
				this.setMediaId(id)
				this.setExtras(helper)
			}.build()
		}
	}

	/**
	 * Holds nullable fields until build; the outer constructor is private, so this Builder is the
	 * only way to create an instance.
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
		 * checkNotNull throws IllegalStateException if any of the seven setters was skipped, so
		 * every field must be set before build.
		 */
		fun build(): MediaDescriptionCompat {
			return MediaDescriptionCompatBuilder.getMetadata(
				MediaDescriptionCompatBuilder(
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
