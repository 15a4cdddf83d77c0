/*
 * Both helpers encode a Bitmap at quality 100 into an in-memory byte array. JPEG drops
 * transparency, and PNG keeps it.
 */
package com.syladex.fc.presentation.dialogfragments.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

fun Bitmap.toByteArray(): ByteArray {
    ByteArrayOutputStream().also {
        this.compress(Bitmap.CompressFormat.JPEG, 100, it)
        // This return leaves the whole function from inside also.
        return it.toByteArray()
    }
}

fun Bitmap.toByteArrayWithTransparency(): ByteArray {
    ByteArrayOutputStream().also {
        this.compress(Bitmap.CompressFormat.PNG, 100, it)
        return it.toByteArray()
    }
}
