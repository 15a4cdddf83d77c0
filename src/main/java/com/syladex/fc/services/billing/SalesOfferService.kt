/*
 * Exposes the current sales offers as a single read-only property.
 */
package com.syladex.fc.services.billing

import com.syladex.fc.services.billing.auxiliary.SalesOfferInformation

interface SalesOfferService {

    val offers: SalesOfferInformation
}
