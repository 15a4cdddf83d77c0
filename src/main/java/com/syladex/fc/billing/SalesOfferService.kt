/*
 * Declares a single call that returns the current sales offer information.
 */
package com.syladex.fc.billing

import com.syladex.fc.billing.auxiliary.SalesOfferInformation

interface SalesOfferService {
    fun getOffers(): SalesOfferInformation
}
