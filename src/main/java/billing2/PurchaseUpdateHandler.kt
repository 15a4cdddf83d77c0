/*
 * Bridges Google Play Billing callbacks to GooglePlayBillingManager. When a consume finishes, it
 * resets the manager's purchased-SKU state and re-queries owned purchases, in-app first and then
 * subscriptions. Each query's callback is turned into an awaited deferred, and the result plus its
 * elapsed time goes to handlePurchasesResult before onSku reports the checked SKUs. Purchase
 * updates from the client go one by one to handlePurchase, unless the response is not OK or has no
 * list.
 */
package billing2

import android.os.SystemClock
import app.util2.Logger
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase as LanguageCode
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.syladex.billing.enums.SkuType
import billingmodel.PurchaseResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Acts as both the purchases-updated and consume listener; it holds no state of its own and writes
 * only into manager.
 */
internal class PurchaseUpdateHandler(private val manager: GooglePlayBillingManager) : PurchasesUpdatedListener, ConsumeResponseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        // Each consume launches a fresh IO scope, so the awaits below never block the callback
        // thread; the refresh runs whatever billingResult reports.
        CoroutineScope(Dispatchers.IO).launch {
            manager._purchasedSkus.clear()
            manager._checkedPurchasedSkus.clear()

            // Only values are reset to false; the set of SKU types already known stays as it was.
            manager._purchaseInformationReceived.keys.forEach { skuType ->
                manager._purchaseInformationReceived[skuType] = false
            }

            Logger.getInstance().info("---> run suspend coroutine for in-app purchases")

            val start1 = SystemClock.elapsedRealtime()
            // The callback completes the deferred; if the task cannot be started it is completed with a failure result
            val deferred1 = CompletableDeferred<Pair<BillingResult, List<LanguageCode>>>()
            val client1 = manager._billingClient
            client1.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build()) { result, purchases ->
                deferred1.complete(Pair(result, purchases))
            }
            // Suspends until the client callback fires, so the subscription query starts only
            // after the in-app result has been handled.
            val purchaseResult1 = deferred1.await()
            // Elapsed milliseconds for the query: a start of 1000 and a current reading of 1250
            // give 250.
            val end1 = SystemClock.elapsedRealtime() - start1

            Logger.getInstance().info(
                "---> run suspend coroutine for in-app purchases answer, " +
                        "result = ${purchaseResult1.first}, " +
                        "purchases = ${purchaseResult1.second}"
            )

            manager.handlePurchasesResult(SkuType.INAPP, purchaseResult1.first, purchaseResult1.second, end1)


            Logger.getInstance().info("---> queryPurchases SUBS")

            Logger.getInstance().info("---> run suspend coroutine for subscriptions")

            val start2 = SystemClock.elapsedRealtime()
            val deferred2 = CompletableDeferred<Pair<BillingResult, List<LanguageCode>>>()
            val client2 = manager._billingClient
            client2.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build()) { result, purchases ->
                deferred2.complete(Pair(result, purchases))
            }
            val purchaseResult2 = deferred2.await()
            val end2 = SystemClock.elapsedRealtime() - start2

            Logger.getInstance().info(
                "---> run suspend coroutine for subscriptions answer, " +
                        "result = ${purchaseResult2.first}, " +
                        "purchases = ${purchaseResult2.second}"
            )

            manager.handlePurchasesResult(SkuType.SUB, purchaseResult2.first, purchaseResult2.second, end2)

            Logger.getInstance().info("---> queryPurchases call for listeners")

            // Runs only after both result handlings, so listeners see the SKUs checked for both
            // types.
            manager.onSku(manager._checkedPurchasedSkus)

        }
        // Does not wait for the coroutine above, so it can run before the re-query completes.
        manager.onConsumed(PurchaseResult(billingResult))


    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<LanguageCode>?) {
        val code: Int = billingResult.responseCode;

        // Code 0 is the billing client's OK response; any other code or a null list is logged and
        // dropped, while an empty list handles nothing.
        if (code != 0 || purchases == null) {
            val errMsg = "GooglePlayBillingManager::onPurchasesUpdated error = $code, purchase != null = ${purchases != null}"
            Logger.getInstance().error(errMsg, Exception(errMsg))
            return;
        }

        for (purchase in purchases) {
            manager.handlePurchase(purchase)
        }
    }

}
