/*
 * Parcelable, mutable pair of a location URI and a flag marking Google Drive paths.
 */
package com.syladex.fc.infrastructure.helpers.files.value_objects

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class PathInformation(
        var uri: Uri,
        var isGoogleDrivePath: Boolean
) : Parcelable
