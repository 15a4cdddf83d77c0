package billingapi

import com.syladex.billing.enums.SkuPeriod
import com.syladex.billing.enums.SkuType

/**
 * A product the app sells, by its store id.
 */
interface SkuItem {
    val skuId: String
    val skuType: SkuType
    val skuPeriod: SkuPeriod
    val name: String
    val ordinal: Int
}
