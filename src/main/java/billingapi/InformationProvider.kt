package billingapi

/**
 * The app's product list and the parts of the store key that purchase signatures are checked with.
 */
interface InformationProvider {
    val keyFunctors: List<() -> String>

    fun contains(skuId: String): Boolean

    fun getId(skuId: String): SkuItem
}
