/*
 * Reads the player's launch extras from an Intent: an optional message, an optional command name
 * resolved through PlayerIntent.Command.findByName, and the category, language and direction
 * values packed into an InitBundle.
 */
package com.syladex.fc.presentation.features.games.player.activityhelper

import android.content.Intent

class PlayerIntentReader(private val _intent: Intent) {

	fun containMessage() = this._intent.getStringExtra(PlayerIntent.KEY_MESSAGE) != null

	fun containCommand() = this._intent.getStringExtra(PlayerIntent.KEY_COMMAND) != null

	fun getMessage(): String? {
		return this._intent.getStringExtra(PlayerIntent.KEY_MESSAGE)
	}

	fun getCommand(): PlayerIntent.Command? {
		// Returns null when the extra is absent; otherwise the result is whatever findByName gives
		// for the stored string.
		return this._intent.getStringExtra(PlayerIntent.KEY_COMMAND)?.let {
			return PlayerIntent.Command.findByName(it)
		}
	}

	fun getInitBundle(): PlayerIntentBuilder.InitBundle {
		// A missing int extra becomes -1 and a missing direction becomes false, the same values
		// the default arguments would give, so an absent ID cannot be told apart from one sent as
		// -1.
		val categoryId = if (this._intent.hasExtra(PlayerIntent.CATEGORY_ID)) this._intent.getIntExtra(PlayerIntent.CATEGORY_ID, -1) else -1
		val firstLanguageId =
			if (this._intent.hasExtra(PlayerIntent.FIRST_LANGUAGE_ID)) this._intent.getIntExtra(PlayerIntent.FIRST_LANGUAGE_ID, -1) else -1
		val learningLanguageId =
			if (this._intent.hasExtra(PlayerIntent.LEARNING_LANGUAGE_ID)) this._intent.getIntExtra(PlayerIntent.LEARNING_LANGUAGE_ID, -1) else -1
		val languageDirection =
			if (this._intent.hasExtra(PlayerIntent.LANGUAGE_DIRECTION)) this._intent.getBooleanExtra(PlayerIntent.LANGUAGE_DIRECTION, false) else false
		return PlayerIntentBuilder.InitBundle(categoryId, firstLanguageId, learningLanguageId, languageDirection)
	}
}
