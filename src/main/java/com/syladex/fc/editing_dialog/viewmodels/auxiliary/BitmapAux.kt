/*
 * Encodes a bitmap to bytes at quality 100, either as JPEG, which drops the alpha channel, or as
 * PNG, which keeps transparency.
 */
package com.syladex.fc.editing_dialog.viewmodels.auxiliary

import android.graphics.Bitmap

import java.io.ByteArrayOutputStream

fun Bitmap.toByteArray(): ByteArray {
    val b = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.JPEG, 100, b)
    return b.toByteArray()
}

fun Bitmap.toByteArrayWithTransparency(): ByteArray {
    val b = ByteArrayOutputStream()
    // PNG is lossless, so the quality argument has no effect here.
    this.compress(Bitmap.CompressFormat.PNG, 100, b)
    return b.toByteArray()
}
