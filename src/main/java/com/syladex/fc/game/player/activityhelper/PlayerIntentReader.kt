/*
 * Reads a player command, a message and the start-up settings out of an Intent whose extras use
 * the keys from PlayerIntent. Each accessor queries the wrapped intent afresh, so calls can come
 * in any order and none of them changes the intent.
 */
package com.syladex.fc.game.player.activityhelper

import android.content.Intent
import com.syladex.fc.game.player.activityhelper.PlayerIntent.Command
import com.syladex.fc.game.player.activityhelper.PlayerIntent.Command.Companion.findByName
import com.syladex.fc.game.player.activityhelper.PlayerIntentBuilder.InitBundle

class PlayerIntentReader(private val _intent: Intent) {
    fun containCommand(): Boolean {
        return _intent.getStringExtra(PlayerIntent.KEY_COMMAND) != null
    }

    fun containMessage(): Boolean {
        return _intent.getStringExtra(PlayerIntent.KEY_MESSAGE) != null
    }

    /**
     * Null when the command extra is absent; otherwise the string goes to findByName and its
     * result is returned as is.
     */
    val command: Command?
        get() {
            val stringExtra = _intent.getStringExtra(PlayerIntent.KEY_COMMAND)
            return if (stringExtra != null) {
                findByName(stringExtra)
            } else null
        }
    /**
     * Any missing id falls back to -1 and a missing direction to false; for example an intent with
     * only CATEGORY_ID set to 5 gives InitBundle(5, -1, -1, false). An extra stored under another
     * type also yields the default of getIntExtra or getBooleanExtra.
     */
    val initBundle: InitBundle
        get() {
            val categoryId =
                if (_intent.hasExtra(PlayerIntent.CATEGORY_ID)) _intent.getIntExtra(
                    PlayerIntent.CATEGORY_ID,
                    -1
                ) else -1
            val firstLanguageId =
                if (_intent.hasExtra(PlayerIntent.FIRST_LANGUAGE_ID)) _intent.getIntExtra(
                    PlayerIntent.FIRST_LANGUAGE_ID,
                    -1
                ) else -1
            val learningLanguageId =
                if (_intent.hasExtra(PlayerIntent.LEARNING_LANGUAGE_ID)) _intent.getIntExtra(
                    PlayerIntent.LEARNING_LANGUAGE_ID,
                    -1
                ) else -1
            val languageDirection =
                if (_intent.hasExtra(PlayerIntent.LANGUAGE_DIRECTION)) {
                    _intent.getBooleanExtra(PlayerIntent.LANGUAGE_DIRECTION, false)
                } else {
                    false
                }
            return InitBundle(categoryId, firstLanguageId, learningLanguageId, languageDirection)
        }

    fun getMessage(): String? {
        return _intent.getStringExtra(PlayerIntent.KEY_MESSAGE)
    }
}
