/*
 * Game modes with numeric ids 0 to 5; getTypeById scans entries in declaration order and returns
 * null when no id matches.
 */
package com.syladex.fc.domain.enums

enum class GameTypeMode(val id: Int) {
    NONE(0),
    GAME(1),
    REPEAT(2),
    SIMPLE_FLASHCARDS(3),
    PLAYER(4),
    REVIEW_WORDS(5);

    companion object {
        fun getTypeById(index: Int): GameTypeMode? {
            for (type in values()) {
                if (type.id == index) {
                    return type
                }
            }

            return null
        }
    }
}
