/*
 * An image to load, given either as raw bytes or as a link string; Bitmap equality and hashCode
 * use the byte contents, not array identity.
 */
package com.syladex.fc.presentation.value_objects

internal sealed class ImageLoadingItem {
    internal data class Bitmap(val bytes: ByteArray) : ImageLoadingItem() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Bitmap

            return bytes.contentEquals(other.bytes)
        }

        override fun hashCode(): Int {
            return bytes.contentHashCode()
        }
    }

    internal data class Link(val link: String) : ImageLoadingItem()
}
