/*
 * Two-way outcome of an age check: teen restriction or anything else.
 */
package com.syladex.fc.services.age_restriction

enum class AgeRestrictionResult { TEEN_RESTRICTION, OTHER }
