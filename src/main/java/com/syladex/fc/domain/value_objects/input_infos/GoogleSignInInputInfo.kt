/*
 * Pairs a Google authorization request with the Drive access type; requestSignIn stays false
 * unless the caller sets it.
 */
package com.syladex.fc.domain.value_objects.input_infos

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.syladex.fc.domain.enums.GoogleDriveAccessType

data class GoogleSignInInputInfo(
    val authorizationRequest: AuthorizationRequest,
    val accessType: GoogleDriveAccessType,
    val requestSignIn: Boolean = false
)
