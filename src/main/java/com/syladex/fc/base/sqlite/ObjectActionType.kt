/*
 * Action kinds recorded in the log, each with a stable numeric id. Lookups by id or by name return
 * null when nothing matches.
 */
package com.syladex.fc.base.sqlite

import android.text.TextUtils

enum class ObjectActionType(val id: Int) {
	ADD(1), DELETE(2);

	companion object {
		fun findById(id: Int): ObjectActionType? {
			var result: ObjectActionType? = null
			val items = values()
			for (item in items) {
				if (item.id == id) {
					result = item
					break
				}
			}
			return result
		}

		/**
		 * Matching is case-insensitive, so "delete" finds DELETE; an empty name gives null.
		 */
		fun findByName(name: String): ObjectActionType? {
			var result: ObjectActionType? = null
			if (!TextUtils.isEmpty(name)) {
				val items = values()
				for (item in items) {
					if (item.name.equals(name, ignoreCase = true)) {
						result = item
						break
					}
				}
			}
			return result
		}
	}



}
