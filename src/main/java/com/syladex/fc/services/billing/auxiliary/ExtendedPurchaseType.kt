/*
 * Names each offer as free, lifetime, monthly or yearly, each at full or discounted price.
 */
package com.syladex.fc.services.billing.auxiliary

enum class ExtendedPurchaseType {
    FREE,
    LIFE_TIME_FULL_PRICE,
    LIFE_TIME_DISCOUNT,
    SUBSCRIPTION_ONE_MONTH_FULL_PRICE,
    SUBSCRIPTION_ONE_MONTH_DISCOUNT,
    SUBSCRIPTION_ONE_YEAR_FULL_PRICE,
    SUBSCRIPTION_ONE_YEAR_DISCOUNT
}
