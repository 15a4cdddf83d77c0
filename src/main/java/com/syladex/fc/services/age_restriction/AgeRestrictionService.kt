/*
 * Contract for running the age check as a suspending call that returns nothing.
 */
package com.syladex.fc.services.age_restriction

interface AgeRestrictionService {
    suspend fun check()
}
