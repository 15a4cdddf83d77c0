/*
 * Manages the app's persisted URI grants through a content resolver taken lazily from the global
 * context. Checks and releases compare URIs by path only. Two URIs with different authorities but
 * the same path therefore count as the same grant.
 */
package com.syladex.fc.data

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.syladex.fc.main.GlobalContextProvider

object PersistedUriHelper {
    private val _context: Context by lazy { GlobalContextProvider.getInstance().context }
    private val _contentResolver: ContentResolver by lazy { _context.contentResolver }

    /**
     * Asks the resolver on every call, so the list reflects grants taken or released elsewhere.
     */
    fun getPersistedWritePermissionsUris(): List<Uri> {
        val writePermissions = _contentResolver.persistedUriPermissions.filter{ uriPermission ->
            uriPermission.isWritePermission
        }
        return writePermissions.map { uriPermission -> uriPermission.uri }
    }

    fun hasUriPersistedWritePermission(uri: Uri): Boolean {
        val persistedUri = getPersistedWritePermissionsUris()
        return persistedUri.find{ it.path == uri.path } != null
    }

    /**
     * By default every other write grant is released first, leaving this URI, with both read and
     * write, as the only persisted write grant. Pass false to keep the existing grants.
     */
    fun makeUriPersistedWithWritePermission(uri: Uri, releaseOthers: Boolean = true) {
        if( releaseOthers ) {
            getPersistedWritePermissionsUris().forEach {
                if (it.path != uri.path) {
                    releaseUriPersistedWithWritePermission(it)
                }
            }
        }
        _contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION.or(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        );
    }

    fun releaseUriPersistedWithWritePermission(uri: Uri) {
        _contentResolver.releasePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_WRITE_URI_PERMISSION.or(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        );
    }
}
