/*
 * Declares one Boolean query, isPremium, for implementers to answer.
 */
package com.syladex.fc.dialogs.translation

interface IPremiumInfo {
    fun isPremium() : Boolean
}
