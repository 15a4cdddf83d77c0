package com.syladex.billing.enums

/**
 * The store's purchase states, in the order of their codes 0, 1 and 2.
 */
enum class PurchaseState {
    UNSPECIFIED_STATE,
    PURCHASED,
    PENDING;

    companion object {
        fun of(code: Int): PurchaseState = entries.getOrElse(code) { UNSPECIFIED_STATE }
    }
}
