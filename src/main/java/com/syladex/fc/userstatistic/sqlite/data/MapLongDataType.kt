package com.syladex.fc.userstatistic.sqlite.data

/**
 * Keeps the raw bytes with their decoded map; size and hash are computed once.
 */
data class MapLongDataType(val array: ByteArray, val map: Map<Int, Long>) {
    val size: Int = array.size
    val hashCode: Int = array.contentHashCode()

    // Compares by length and content hash only
    fun isEqual(bytes: ByteArray) = size == bytes.size && hashCode == bytes.contentHashCode()
}
