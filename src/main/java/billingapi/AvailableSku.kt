package billingapi

/**
 * A product the store offers now.
 */
interface AvailableSku {
    val skuId: String
}
