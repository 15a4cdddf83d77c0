/*
 * Marks whether a record was played, with a numeric id that is stored in media extras.
 */
package com.syladex.fc.presentation.features.games.player.enums

enum class RecordStatus(val id: Int) {
	PLAYED(1),
	NOT_PLAYED(2);


	companion object {
		/**
		 * Returns null for any id other than 1 or 2.
		 */
		fun getById(id: Int): RecordStatus? {
			for (current in RecordStatus.values()) {
				if (id == current.id) {
					return current
				}
			}
			return null
		}
	}


}
