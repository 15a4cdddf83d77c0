/*
 * Game modes with numeric ids; getTypeById returns null for any unknown id.
 */
package com.syladex.fc.enums

enum class GameTypeMode(val id: Int) {
    NONE(0),
    GAME(1),
    REPEAT(2),
    SIMPLE_FLASHCARDS(3),
    PLAYER(4),
    REVIEW_WORDS(5);

    companion object {
        fun getTypeById(id: Int): GameTypeMode? {
            return GameTypeMode.values().firstOrNull { it.id == id }
        }
    }
}
