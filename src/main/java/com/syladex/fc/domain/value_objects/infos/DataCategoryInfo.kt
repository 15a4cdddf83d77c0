/*
 * Distinguishes the single root category from regular ones that wrap an IBase, and each variant
 * reports a fixed Level.
 */
package com.syladex.fc.domain.value_objects.infos

import com.syladex.fc.base.sqlite.IBase

sealed class DataCategoryInfo {
    abstract val level: Level

    enum class Level(val id: Int) {
        ROOT(0),
        REGULAR(1);

        companion object {
            /**
             * An unmatched id returns default, which is ROOT unless given, so id 5 gives ROOT.
             */
            fun getByIdOrDefault(id: Int, default: Level = ROOT): Level {
                return Level.entries.find { it.id == id } ?: default
            }
        }
    }

    data object Root : DataCategoryInfo() {
        override val level: Level = Level.ROOT
    }

    data class Regular(val category: IBase) : DataCategoryInfo() {
        override val level: Level = Level.REGULAR
    }
}
