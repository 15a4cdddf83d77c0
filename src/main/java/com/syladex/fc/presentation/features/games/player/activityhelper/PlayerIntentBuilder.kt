/*
 * Assembles an Intent aimed at PlayerService. Callers set a command with an optional init bundle
 * and optionally a message, then call build. Setters return the builder for chaining and overwrite
 * any earlier value. Each extra is written only when its field is set, so an intent built without
 * a command carries no KEY_COMMAND.
 */
package com.syladex.fc.presentation.features.games.player.activityhelper

import android.content.Context
import android.content.Intent
import com.syladex.fc.presentation.features.games.player.service.PlayerService

class PlayerIntentBuilder(val context: Context) {
    private var _command: PlayerIntent.Command? = null
    private var _initBundle: InitBundle? = null
    private var _message: String? = null

    /**
     * Passing null args clears a bundle that an earlier call stored.
     */
    fun setCommand(command: PlayerIntent.Command, args: InitBundle?): PlayerIntentBuilder {
        _command = command
        _initBundle = args
        return this
    }

    fun setMessage(message: String): PlayerIntentBuilder {
        _message = message
        return this
    }

    fun build(): Intent {
        return Intent(context, PlayerService::class.java).apply {
            _command?.let {
                // The command is stored as the enum name so the receiver can decode it with
                // Command.findByName.
                putExtra(PlayerIntent.KEY_COMMAND, _command!!.name)
            }
            _message?.let {
                putExtra(PlayerIntent.KEY_MESSAGE, _message)
            }
            _initBundle?.let {
                // The four bundle extras are always written together. languageDirection goes in as
                // a Boolean extra, and the other three as Int extras.
                putExtra(PlayerIntent.CATEGORY_ID, _initBundle!!.categoryId)
                putExtra(PlayerIntent.FIRST_LANGUAGE_ID, _initBundle!!.firstLanguageId)
                putExtra(PlayerIntent.LEARNING_LANGUAGE_ID, _initBundle!!.learningLanguageId)
                putExtra(PlayerIntent.LANGUAGE_DIRECTION, _initBundle!!.languageDirection)
            }
        }
    }

    data class InitBundle(
            val categoryId: Int,
            val firstLanguageId: Int,
            val learningLanguageId: Int,
            val languageDirection: Boolean)
}
