/*
 * Decodes the custom keys that MediaMetadataCompatBuilder writes back into typed properties,
 * reading each one from the metadata again on every access.
 */
package com.syladex.fc.presentation.features.games.player.media

import android.support.v4.media.MediaMetadataCompat

import com.syladex.fc.presentation.features.games.player.enums.RecordStatus

class MediaMetadataCompatReader(private val src: MediaMetadataCompat) {

	/**
	 * getText gives null for a missing key, so the word properties are nullable while the numeric
	 * ones are not.
	 */
	val firstLanguageWord: CharSequence?
		get() = src.getText(MediaMetadataKeys.FIRST_LANGUAGE_WORD.keyName)?.toString()

	val secondLanguageWord: CharSequence?
		get() = src.getText(MediaMetadataKeys.SECOND_LANGUAGE_WORD.keyName)?.toString()

	/**
	 * A missing long key reads as 0; toInt does not change values that the builder wrote from an
	 * Int.
	 */
	val firstLanguageId: Int
		get() = src.getLong(MediaMetadataKeys.FIRST_LANGUAGE_ID.keyName).toInt()

	val secondLanguageId: Int
		get() = src.getLong(MediaMetadataKeys.SECOND_LANGUAGE_ID.keyName).toInt()

	val recordId: Int
		get() = src.getLong(MediaMetadataKeys.RECORD_ID.keyName).toInt()

	val recordIndex: Int
		get() = src.getLong(MediaMetadataKeys.RECORD_INDEX.keyName).toInt()

	val recordStatus: RecordStatus
		get() {
			// getById returns null for anything other than 1 or 2, including the 0 read from an
			// absent key, and checkNotNull then throws.
			val recordStatusId = src.getLong(MediaMetadataKeys.RECORD_STATUS_ID.keyName).toInt()
			return checkNotNull(RecordStatus.getById(recordStatusId))
		}

	override fun toString(): String {
		val firstLanguageWord = this.firstLanguageWord
		val firstLanguageId = this.firstLanguageId

		val secondLanguageWord = this.secondLanguageWord
		val secondLanguageId = this.secondLanguageId

		val recordId = this.recordId
		val recordIndex = this.recordIndex
		val recordStatus = this.recordStatus
		return StringBuilder()
			.append("First word = ")
			.append(firstLanguageWord)
			.append("(langId = ")
			.append(firstLanguageId)
			.append("), second word = ")
			.append(secondLanguageWord)
			.append("(langId = ")
			.append(secondLanguageId)
			.append(") recordId = ")
			.append(recordId)
			.append(", recordIndex = ")
			.append(recordIndex)
			.append(", recordStatus = ")
			.append(recordStatus)
			.toString()
	}

}
