/*
 * Per-status-code retry policy: retry flag, total attempt limit and suggested user action.
 */
package com.syladex.fc.infrastructure.services

internal data class RetryDecision(
    val retry: Boolean,
    val maxAttempts: Int,
    val userAction: UserAction? = null
)
