/*
 * Lists the purchase duration values that SalesOfferInformation reads from an offer's final price.
 */
package com.syladex.fc.services.billing.auxiliary

enum class PurchaseDurationType {
    SUBSCRIPTION_2020_ONE_MONTH_FULL_PRICE,
    SUBSCRIPTION_2020_ONE_MONTH,
    SUBSCRIPTION_2021_ONE_YEAR_FULL_PRICE,
    SUBSCRIPTION_2021_ONE_YEAR,
    LIFETIME_2021,
    FREE
}
