/*
 * Holds one key check's outcome: its error code, the security level at that moment, and optional
 * character usage, null by default.
 */
package com.syladex.fc.presentation.dialogfragments.enter_api_keys

import com.syladex.fc.domain.enums.ErrorCode
import com.syladex.fc.domain.states.CharacterUsage
import com.syladex.fc.infrastructure.services.security.enums.SecurityLevel

data class KeyCheckingStatus(val status: ErrorCode,
                             val securityLevel: SecurityLevel,
                             val limits: CharacterUsage? = null)
