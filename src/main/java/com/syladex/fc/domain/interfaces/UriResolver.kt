/*
 * Resolves Uris into file and path details and manages persisted write permissions on Uris.
 */
package com.syladex.fc.domain.interfaces

import android.net.Uri
import com.syladex.fc.infrastructure.helpers.files.value_objects.FileInformation
import com.syladex.fc.infrastructure.helpers.files.value_objects.PathInformation

interface UriResolver {
    fun getFileInformation(uri: Uri): FileInformation
    fun getPathInformation(uri: Uri): PathInformation
    /**
     * Lists the Uris that currently hold persisted write permission.
     */
    val persistedWritePermissionsUris: List<Uri>
    /**
     * releaseOthers defaults to false, so a plain call only affects the given Uri as far as the
     * signature shows.
     */
    fun makeUriPersistedWithWritePermission(uri: Uri, releaseOthers: Boolean = false)
    fun releaseUriPersistedWithWritePermission(uri: Uri)
    fun hasUriPersistedWritePermission(uri: Uri): Boolean
}
