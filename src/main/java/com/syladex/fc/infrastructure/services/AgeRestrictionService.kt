/*
 * Contract for an age check that suspends until it has finished.
 */
package com.syladex.fc.infrastructure.services

interface AgeRestrictionService {
    suspend fun check()
}
