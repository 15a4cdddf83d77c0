/*
 * Pairs the Drive access type with the authorization request for signing out; neither has a
 * default.
 */
package com.syladex.fc.domain.value_objects.input_infos

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.syladex.fc.domain.enums.GoogleDriveAccessType

data class GoogleSignOutInputInfo(
    val accessType: GoogleDriveAccessType,
    val authorizationRequest: AuthorizationRequest
)
