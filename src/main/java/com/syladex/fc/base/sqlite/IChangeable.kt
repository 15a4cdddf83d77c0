/*
 * Declares change-flag tracking keyed by ChangedIndexType, plus a silent mode that can be set
 * directly or pushed and popped.
 */
package com.syladex.fc.base.sqlite

interface IChangeable {
    fun isChanged(type : ChangedIndexType) : Boolean
    fun setChangedIndex(type : ChangedIndexType)
    fun setChangedIndex(type : ChangedIndexType, silent : Boolean)
    fun resetChangedIndex(type : ChangedIndexType)
    fun pushSilentUpdateMode(newSilentMode : Boolean)
    fun popSilentUpdateMode() : Boolean
    fun isSilentMode() : Boolean
    fun setSilentMode(mode : Boolean)
}
