package com.syladex.billing.enums

/**
 * The store's two product kinds: one-time ("inapp") and subscription ("subs").
 */
enum class SkuType(val productType: String) {
    INAPP("inapp"),
    SUB("subs")
}
