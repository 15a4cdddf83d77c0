/*
 * Failure payload holding the optional API status code and the user action that code suggests.
 */
package com.syladex.fc.infrastructure.services

data class AgeSignalsFailure(
    val statusCode: Int?,
    val userAction: UserAction?
)
