/*
 * Kinds of objects an action can refer to. Their numeric ids start at 1 and so differ from
 * ordinals: WORD has id 1 but ordinal 0.
 */
package com.syladex.fc.base.sqlite

import android.text.TextUtils

enum class ObjectType(val id: Int) {
    WORD(1), RECORD(2), MEDIA(3), CATEGORY(4), STATISTIC(5), BOX(6), GROUP_BOX(7);

    companion object {
        fun findById(id: Int): ObjectType? {
            var result: ObjectType? = null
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
         * Accepts null. A null or empty name yields null; otherwise the first case-insensitive
         * name match is returned, so "box" gives BOX.
         */
        fun findByName(name: String?): ObjectType? {
            var result: ObjectType? = null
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
