/*
 * Record playback status with a numeric id, which the media builders store and the readers turn
 * back into a status through getById.
 */
package com.syladex.fc.game.player.enums

enum class RecordStatus(val id: Int) {
    PLAYED(1),
    NOT_PLAYED(2);

    companion object {
        /**
         * Linear scan: getById(2) gives NOT_PLAYED, and any id without a match, such as 0, gives
         * null.
         */
        fun getById(id: Int): RecordStatus? {
            for (status in values()) {
                if (status.id == id)
                    return status
            }

            return null
        }
    }
}
