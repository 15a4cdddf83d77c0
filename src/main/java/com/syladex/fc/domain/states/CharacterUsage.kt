package com.syladex.fc.domain.states

/**
 * Characters a translation key has used in the current period, out of its limit.
 */
data class CharacterUsage(
    val used: Long,
    val limit: Long,
) {
    /**
     * 0 to 100; 0 when the key reports no limit.
     */
    fun percentUsed(): Int = if (limit > 0) (used * 100 / limit).toInt() else 0
}
