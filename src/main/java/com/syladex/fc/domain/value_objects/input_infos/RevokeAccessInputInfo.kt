/*
 * Pairs the user's information with the authorization request for revoking access; both are
 * required.
 */
package com.syladex.fc.domain.value_objects.input_infos

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.syladex.fc.domain.entities.UserInformation

data class RevokeAccessInputInfo(
    val userInformation: UserInformation,
    val authorizationRequest: AuthorizationRequest
)
