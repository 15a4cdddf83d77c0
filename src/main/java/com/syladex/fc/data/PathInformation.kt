/*
 * Pairs a path Uri with a Google Drive flag as a Parcelable.
 */
package com.syladex.fc.data

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class PathInformation (
  var uri: Uri,
  var isGoogleDrivePath: Boolean
) : Parcelable
