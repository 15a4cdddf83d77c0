/*
 * Invest, consume and cancel callbacks keyed by billing product; all three default to doing
 * nothing.
 */
package com.syladex.fc.helpers.premium

import com.syladex.fc.services.billing.GooglePlayBilling

interface InvestListener {
    fun onInvestClick(skuProductId: GooglePlayBilling.SkuProductId) {}
    fun onConsumeClick(skuProductId: GooglePlayBilling.SkuProductId) {}
    fun onCancelClick() {}
}
