/*
 * Holds the extra keys and command names shared by the intent that starts the player service and
 * the code that reads that intent.
 */
package com.syladex.fc.game.player.activityhelper

object PlayerIntent {
    val KEY_COMMAND = "player.intent.builder.command"
    val KEY_MESSAGE = "player.intent.builder.message"

    val CATEGORY_ID: String = "player.intent.builder.message.category_id"
    val FIRST_LANGUAGE_ID: String = "player.intent.builder.message.first_language_id"
    val LEARNING_LANGUAGE_ID: String = "player.intent.builder.message.learning_language_id"
    val LANGUAGE_DIRECTION: String = "player.intent.builder.message.language_direction"

    enum class Command(name: String) {
        STOP_SERVICE("stop_service"),
        START_SERVICE("start_service");

        companion object {
            /**
             * Matches the built-in constant name, such as STOP_SERVICE, which is the same value
             * PlayerIntentBuilder writes. Returns null when nothing matches.
             */
            fun findByName(name: String): Command? {
                var founded: Command? = null
                values().forEach {
                    if (it.name == name) {
                        founded = it
                        return founded
                    }
                }

                return founded
            }
        }
    }


}
