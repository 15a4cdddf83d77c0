/*
 * Lists the purchase kinds: FREE, plus a full-price and a discount variant of each paid plan.
 */
package com.syladex.fc.billing.auxiliary

enum class ExtendedPurchaseType {
    FREE,
    LIFE_TIME_FULL_PRICE,
    LIFE_TIME_DISCOUNT,
    SUBSCRIPTION_ONE_MONTH_FULL_PRICE,
    SUBSCRIPTION_ONE_MONTH_DISCOUNT,
    SUBSCRIPTION_ONE_YEAR_FULL_PRICE,
    SUBSCRIPTION_ONE_YEAR_DISCOUNT;
}
