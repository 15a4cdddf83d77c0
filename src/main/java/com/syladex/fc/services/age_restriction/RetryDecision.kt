/*
 * Carries whether to retry, the attempt limit and an optional user action.
 */
package com.syladex.fc.services.age_restriction

internal data class RetryDecision(
    val retry: Boolean,
    val maxAttempts: Int,
    val userAction: UserAction? = null
)
