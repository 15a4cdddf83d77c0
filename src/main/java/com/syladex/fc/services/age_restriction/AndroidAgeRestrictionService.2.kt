package com.syladex.fc.services.age_restriction

/**
 * Delays are in milliseconds: a 700 ms base and an 8,000 ms ceiling.
 */
private const val MAX_ATTEMPTS_DEFAULT = 3
private const val BASE_DELAY_MS = 700L
private const val MAX_DELAY_MS = 8_000L
