/*
 * Classification of an age signals answer: teen-restricted or anything else.
 */
package com.syladex.fc.infrastructure.services

enum class AgeRestrictionResult {
    TEEN_RESTRICTION, OTHER
}
