/*
 * Builds sales offers from the billing service's extended prices. The lifetime and monthly ranges
 * use only their full price, and the yearly range uses both full and discount price. Missing map
 * keys pass null into PriceRangeInformation.
 */
package com.syladex.fc.billing

import com.syladex.fc.billing.auxiliary.ExtendedPurchaseType
import com.syladex.fc.billing.auxiliary.PriceRangeInformation
import com.syladex.fc.billing.auxiliary.SalesOfferInformation

class AndroidSalesOfferService (
    billing: BillingService
    ) : SalesOfferService {

    override val offers: SalesOfferInformation
        get() {
            // Each read of offers reads extendedPrices four times.
            return SalesOfferInformation (
                PriceRangeInformation(_billing.extendedPrices[ExtendedPurchaseType.LIFE_TIME_FULL_PRICE]),
                PriceRangeInformation(_billing.extendedPrices[ExtendedPurchaseType.SUBSCRIPTION_ONE_MONTH_FULL_PRICE]),
                PriceRangeInformation(
                    _billing.extendedPrices[ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_FULL_PRICE],
                    _billing.extendedPrices[ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_DISCOUNT]
                )
            )
        }

    private val _billing = billing
}
