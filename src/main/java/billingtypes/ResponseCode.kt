/*
 * Folds Play Billing's integer response codes into a smaller enum. of maps each code:
 * SERVICE_DISCONNECTED joins SERVICE_UNAVAILABLE, and any unlisted code, such as ERROR or
 * DEVELOPER_ERROR, becomes OTHER_ERROR.
 */
package billingtypes

import com.android.billingclient.api.BillingClient.BillingResponseCode

/**
 * The outcome of a store call: OK, or why it failed.
 */
enum class ResponseCode {
    OK,
    USER_CANCELED,
    SERVICE_UNAVAILABLE,
    BILLING_UNAVAILABLE,
    ITEM_UNAVAILABLE,
    ITEM_ALREADY_OWNED,
    ITEM_NOT_OWNED,
    /**
     * The catch-all for every code of does not list.
     */
    OTHER_ERROR;

    companion object {
        fun of(responseCode: Int): ResponseCode = when (responseCode) {
            BillingResponseCode.OK -> OK
            BillingResponseCode.USER_CANCELED -> USER_CANCELED
            // A dropped connection and an unreachable service give the same result.
            BillingResponseCode.SERVICE_UNAVAILABLE, BillingResponseCode.SERVICE_DISCONNECTED -> SERVICE_UNAVAILABLE
            BillingResponseCode.BILLING_UNAVAILABLE -> BILLING_UNAVAILABLE
            BillingResponseCode.ITEM_UNAVAILABLE -> ITEM_UNAVAILABLE
            BillingResponseCode.ITEM_ALREADY_OWNED -> ITEM_ALREADY_OWNED
            BillingResponseCode.ITEM_NOT_OWNED -> ITEM_NOT_OWNED
            else -> OTHER_ERROR
        }
    }
}
