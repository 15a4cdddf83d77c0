/*
 * Names the custom keys shared by the description and metadata builders and readers. Each keyName
 * is used for both writing and reading, so changing one here keeps them in step.
 */
package com.syladex.fc.presentation.features.games.player.media

enum class MediaMetadataKeys(val keyName: String) {
	FIRST_LANGUAGE_WORD("com.syladex.fc.player.first_language_words"),
	SECOND_LANGUAGE_WORD("com.syladex.fc.player.second_language_words"),
	FIRST_LANGUAGE_ID("com.syladex.fc.player.first_language_id"),
	SECOND_LANGUAGE_ID("com.syladex.fc.player.second_language_id"),
	RECORD_ID("com.syladex.fc.player.record_id"),
	RECORD_INDEX("com.syladex.fc.player.record_index"),
	RECORD_STATUS_ID("com.syladex.fc.player.record_status_id")
}
