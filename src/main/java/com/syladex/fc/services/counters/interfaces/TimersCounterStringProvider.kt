/*
 * Supplies the restriction text shown for a counter type, or null if there is none.
 */
package com.syladex.fc.services.counters.interfaces

import com.syladex.fc.services.counters.enums.TimersCounterType

interface TimersCounterStringProvider {

    fun getRestrictionText(counterType: TimersCounterType): CharSequence?

}
