/*
 * Key names shared by both media builders and both readers, so renaming a keyName moves where all
 * four store and look up that field.
 */
package com.syladex.fc.game.player.media

enum class MediaMetadataKeys(val keyName: String) {
    FIRST_LANGUAGE_WORD("com.syladex.fc.player.first_language_words"),
    SECOND_LANGUAGE_WORD("com.syladex.fc.player.second_language_words"),
    FIRST_LANGUAGE_ID("com.syladex.fc.player.first_language_id"),
    SECOND_LANGUAGE_ID("com.syladex.fc.player.second_language_id"),
    RECORD_ID("com.syladex.fc.player.record_id"),
    RECORD_INDEX("com.syladex.fc.player.record_index"),
    RECORD_STATUS_ID("com.syladex.fc.player.record_status_id")
}
