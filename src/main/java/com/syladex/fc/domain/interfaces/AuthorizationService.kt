/*
 * Declares two suspending authorization calls, each taking its own input type.
 */
package com.syladex.fc.domain.interfaces

import com.syladex.fc.domain.value_objects.input_infos.RequestAuthorizationInputInfo
import com.syladex.fc.domain.value_objects.input_infos.RevokeAccessInputInfo

interface AuthorizationService {
    /**
     * Returns Any?, so callers must check the result's runtime type themselves.
     */
    suspend fun requestAuthorization(request: RequestAuthorizationInputInfo): Any?
    suspend fun revokeAccess(request: RevokeAccessInputInfo): Any?
}
