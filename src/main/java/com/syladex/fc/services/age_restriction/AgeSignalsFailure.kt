/*
 * A failed age check: its status code, if any, and the suggested user action.
 */
package com.syladex.fc.services.age_restriction

data class AgeSignalsFailure(
    val statusCode: Int?,
    val userAction: UserAction?,
)
