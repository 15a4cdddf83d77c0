/*
 * Carries the authorization request, the Drive access type and the user's information for
 * requesting authorization; all three must be given, as none has a default.
 */
package com.syladex.fc.domain.value_objects.input_infos

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.syladex.fc.domain.entities.UserInformation
import com.syladex.fc.domain.enums.GoogleDriveAccessType

data class RequestAuthorizationInputInfo(
    val authorizationRequest: AuthorizationRequest,
    val accessType: GoogleDriveAccessType,
    val userInformation: UserInformation
)
