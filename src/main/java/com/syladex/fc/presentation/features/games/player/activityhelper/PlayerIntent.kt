/*
 * Defines the extra keys and command set shared by PlayerIntentBuilder and the service that reads
 * its intents. The message-field keys are built from KEY_MESSAGE, so CATEGORY_ID is
 * "player.intent.builder.message.category_id".
 */
package com.syladex.fc.presentation.features.games.player.activityhelper

object PlayerIntent {

    enum class Command(value: String) {
        STOP_SERVICE("stop_service"),
        START_SERVICE("start_service");

        companion object {
            /**
             * Matches on the constant's name, such as "STOP_SERVICE", which is what
             * PlayerIntentBuilder writes. Returns null for an unknown name.
             */
            fun findByName(name: String): Command? {
                return Command.values().find { c -> c.name == name }
            }
        }
    }

    val KEY_COMMAND = "player.intent.builder.command"
    val KEY_MESSAGE = "player.intent.builder.message"
    val CATEGORY_ID = "$KEY_MESSAGE.category_id"
    val FIRST_LANGUAGE_ID = "$KEY_MESSAGE.first_language_id"
    val LEARNING_LANGUAGE_ID = "$KEY_MESSAGE.learning_language_id"
    val LANGUAGE_DIRECTION = "$KEY_MESSAGE.language_direction"
}
