/*
 * Builds sales offers from the billing service's extended prices. The lifetime and one-month
 * offers carry only the full price, while the one-year offer pairs the full price with the
 * discount; a missing map entry passes null to PriceRangeInformation.
 */
package com.syladex.fc.services.billing

import com.syladex.fc.services.billing.auxiliary.ExtendedPurchaseType
import com.syladex.fc.services.billing.auxiliary.PriceRangeInformation
import com.syladex.fc.services.billing.auxiliary.SalesOfferInformation

class AndroidSalesOfferService constructor(private val _billing: BillingService) :
    SalesOfferService {

    override val offers: SalesOfferInformation
        get() {
            // Each extendedPrices access rebuilds the whole map, so building one offer set reads
            // it four times.
            return SalesOfferInformation(
                PriceRangeInformation(_billing.extendedPrices[ExtendedPurchaseType.LIFE_TIME_FULL_PRICE]),
                PriceRangeInformation(_billing.extendedPrices[ExtendedPurchaseType.SUBSCRIPTION_ONE_MONTH_FULL_PRICE]),
                PriceRangeInformation(
                    _billing.extendedPrices[ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_FULL_PRICE],
                    _billing.extendedPrices[ExtendedPurchaseType.SUBSCRIPTION_ONE_YEAR_DISCOUNT]
                )
            )
        }
}
