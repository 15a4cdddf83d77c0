/*
 * Pairs a full price with an optional discounted price for one offer. From that pair it derives
 * the discount percentage and the price to charge, and the discounted entry is preferred whenever
 * it is present.
 */
package com.syladex.fc.services.billing.auxiliary

import kotlin.math.floor
import kotlin.math.roundToInt

data class PriceRangeInformation(
    val fullPrice: ExtendedPurchaseInformation? = null,
    val discountedPrice: ExtendedPurchaseInformation? = null
) {

    /**
     * Returns a hundredth of the micro amount, or 0 when the entry or its amount is null.
     */
    private fun getOnePercent(purchaseInformation: ExtendedPurchaseInformation?): Float {
        return purchaseInformation?.let {
            (it.amountMicro?.toFloat() ?: 0.0f) / 100.0f
        } ?: 0.0f
    }

    fun getDiscountInPercents(): Int {
        if (fullPrice == null || discountedPrice == null) return 0

        val fullPriceAmountMicro = fullPrice.amountMicro ?: return 0
        val discountedPriceAmountMicro = discountedPrice.amountMicro ?: return 0

        val fullPriceOnePercent = getOnePercent(fullPrice).toDouble()
        val discountedPriceOnePercent = getOnePercent(discountedPrice).toDouble()

        // A zero or negative amount on either side yields 0, which also keeps the division below
        // from dividing by zero.
        if (fullPriceOnePercent <= 0 || discountedPriceOnePercent <= 0) return 0

        // Example: full 2000000 and discounted 1500000 give 500000 / 20000 = 25. A discounted
        // amount above the full one gives a negative result, which is clamped to 0.
        return maxOf(
            0,
            floor((fullPriceAmountMicro - discountedPriceAmountMicro).toFloat() / fullPriceOnePercent.toFloat()).roundToInt()
        )
    }

    fun getFinalPrice(): ExtendedPurchaseInformation? {
        return discountedPrice ?: fullPrice
    }

    fun isNotEmpty(): Boolean {
        return !isEmpty()
    }

    /**
     * Depends only on fullPrice, so a range with just a discounted price counts as empty while
     * isPriceExist still returns true.
     */
    fun isEmpty(): Boolean {
        return fullPrice == null
    }

    fun isDiscountExist(): Boolean {
        return discountedPrice != null
    }

    fun isPriceExist(): Boolean {
        return getFinalPrice() != null
    }
}
