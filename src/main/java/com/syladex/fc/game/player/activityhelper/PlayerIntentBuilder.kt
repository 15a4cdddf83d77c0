/*
 * Collects an optional command, message and init bundle, then builds an Intent aimed at
 * PlayerService that carries only the parts that were set. The setters return the builder, so
 * calls can be chained before build.
 */
package com.syladex.fc.game.player.activityhelper

import android.content.Context
import android.content.Intent

import com.syladex.fc.game.player.service.PlayerService

class PlayerIntentBuilder(val context: Context) {
    private var _command: PlayerIntent.Command? = null
    private var _message: String? = null
    private var _initBundle: InitBundle? = null

    data class InitBundle(
        val categoryId: Int,
        val firstLanguageId: Int,
        val learningLanguageId: Int,
        val languageDirection: Boolean
    )

    /**
     * Each field is added under its PlayerIntent key only if it is non-null; with nothing set, the
     * intent just names the service. The bundle is spread into four separate extras.
     */
    fun build(): Intent {
        val intent = Intent(context, PlayerService::class.java)

        _command?.also {
            intent.putExtra(PlayerIntent.KEY_COMMAND, it.name)
        }

        _message?.also {
            intent.putExtra(PlayerIntent.KEY_MESSAGE, it)
        }

        _initBundle?.also {
            intent.putExtra(PlayerIntent.CATEGORY_ID, it.categoryId)
            intent.putExtra(PlayerIntent.FIRST_LANGUAGE_ID, it.firstLanguageId)
            intent.putExtra(PlayerIntent.LEARNING_LANGUAGE_ID, it.learningLanguageId)
            intent.putExtra(PlayerIntent.LANGUAGE_DIRECTION, it.languageDirection)
        }

        return intent
    }

    /**
     * Replaces both fields together, so passing a null bundle clears one set earlier.
     */
    fun setCommand(command: PlayerIntent.Command, bundle: InitBundle?): PlayerIntentBuilder {
        _command = command
        _initBundle = bundle
        return this
    }

    fun setMessage(message: String): PlayerIntentBuilder {
        _message = message
        return this
    }
}
