/*
 * Lists the purchase kinds; SalesOfferInformation keys its offers by the three paid ones.
 */
package com.syladex.fc.services.billing.auxiliary

enum class PurchaseType {
    FREE,
    LIFE_TIME,
    SUBSCRIPTION_ONE_MONTH,
    SUBSCRIPTION_ONE_YEAR
}
