/*
 * Wraps a MediaDescriptionCompat and decodes the extras that MediaDescriptionCompatBuilder wrote,
 * reading each field from the Bundle again on every property access. mediaMetadataCompat
 * re-encodes the same fields as a MediaMetadataCompat through MediaMetadataCompatBuilder.
 */
package com.syladex.fc.presentation.features.games.player.media

import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat

import com.syladex.fc.presentation.features.games.player.enums.RecordStatus

class MediaDescriptionCompatReader(private val src: MediaDescriptionCompat) {
	/**
	 * Every getter uses extras!!, so a description without extras throws NullPointerException on
	 * first access.
	 */
	val firstLanguageWord: CharSequence?
		get() = src.extras!!.getString(MediaMetadataKeys.FIRST_LANGUAGE_WORD.keyName)

	val secondLanguageWord: CharSequence?
		get() = src.extras!!.getString(MediaMetadataKeys.SECOND_LANGUAGE_WORD.keyName)

	/**
	 * A missing key makes getLong return 0, so absent IDs read as 0 rather than failing.
	 */
	val firstLanguageId: Int
		get() = src.extras!!.getLong(MediaMetadataKeys.FIRST_LANGUAGE_ID.keyName).toInt()

	val secondLanguageId: Int
		get() = src.extras!!.getLong(MediaMetadataKeys.SECOND_LANGUAGE_ID.keyName).toInt()

	val recordId: Int
		get() = src.extras!!.getLong(MediaMetadataKeys.RECORD_ID.keyName).toInt()

	val recordIndex: Int
		get() = src.extras!!.getLong(MediaMetadataKeys.RECORD_INDEX.keyName).toInt()

	val recordStatus: RecordStatus
		get() {
			// Read with getInt to match the builder's putInt; a missing key gives 0, which getById
			// rejects, so checkNotNull throws IllegalStateException.
			val recordStatusId =  src.extras!!.getInt(MediaMetadataKeys.RECORD_STATUS_ID.keyName)
			return checkNotNull(RecordStatus.getById(recordStatusId))
		}

	val mediaMetadataCompat: MediaMetadataCompat
		get() {
			// The words must be present or checkNotNull throws, while the numeric fields pass
			// through as 0 when their keys are missing.
			return MediaMetadataCompatBuilder.Builder()
				.firstLanguageWord(checkNotNull(this.firstLanguageWord))
				.secondLanguageWord(checkNotNull(this.secondLanguageWord))
				.firstLanguageId(this.firstLanguageId)
				.secondLanguageId(this.secondLanguageId)
				.recordId(this.recordId)
				.recordIndex(this.recordIndex)
				.recordStatus(this.recordStatus)
				.build()
		}

	/**
	 * Evaluates recordStatus, so this method throws for a description whose status is missing or
	 * unknown.
	 */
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
			.append(", recordState = ")
			.append(recordStatus)
			.toString()
	}

}
