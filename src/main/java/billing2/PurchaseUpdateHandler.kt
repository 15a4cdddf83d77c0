package billing2

import android.os.SystemClock
import app.billing.BillingClientImpl
import app.billing.BillingResult
import com.syladex.core.languages.LanguageType as LanguageCode
import app.billing.PurchaseListener
import app.billing.PurchaseQueryResult
import app.billing.PurchasesCallback
import app.billing.QueryPurchasesTask
import app.billing.TimeoutTask
import app.util2.Logger3
import billing2.model.SkuType
import billing2.result.PurchaseResult
import com.google.android.gms.internal.play_billing.zzca
import com.google.android.gms.internal.play_billing.zzjs
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PurchaseUpdateHandler(private val manager: GooglePlayBillingManager) : PurchaseListener {
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        // The refresh is launched without waiting, so onConsumed below runs before purchases are
        // re-queried.
        CoroutineScope(Dispatchers.IO).launch {
            // Cached purchase state is reset so the query after consumption rebuilds it from
            // scratch.
            manager._purchasedSkus.clear()
            manager._checkedPurchasedSkus.clear()

            // Only existing keys are reassigned, so the map keeps its entries while every type is
            // marked as not yet received.
            manager._purchaseInformationReceived.keys.forEach { skuType ->
                manager._purchaseInformationReceived[skuType] = false
            }

            Logger3.getInstance().info("---> run suspend coroutine for in-app purchases")

            val start1 = SystemClock.elapsedRealtime()
            // The callback completes the deferred; if the task cannot be started it is completed with a failure result
            val deferred1 = CompletableDeferred<PurchaseQueryResult>()
            val callback1 = PurchasesCallback()
            callback1.deferred = deferred1
            val client1 = manager._billingClient as BillingClientImpl
            // A null return means the task was never started. The callback is then given the
            // failed result directly, so the await below still completes.
            if (BillingClientImpl.executeAsync(
                    QueryPurchasesTask(client1, callback1, "inapp"),
                    30000L,
                    TimeoutTask(12, client1, callback1, false),
                    client1.responseHandler(),
                    client1.backgroundExecutor()
                ) == null
            ) {
                val failedResult1 = client1.failedResult()
                client1.logResult(9, zzjs.MISSING_RESULT_FROM_EXECUTE_ASYNC, failedResult1)
                callback1.onQueryPurchasesResponse(failedResult1, zzca.v())
            }
            val purchaseResult1 = deferred1.await()
            // elapsedRealtime is monotonic, so this is the query duration in milliseconds even if
            // the wall clock changes.
            val end1 = SystemClock.elapsedRealtime() - start1

            Logger3.getInstance().info(
                "---> run suspend coroutine for in-app purchases answer, " +
                        "result = ${purchaseResult1.billingResult}, " +
                        "purchases = ${purchaseResult1.purchases}"
            )

            manager.handlePurchasesResult(SkuType.INAPP, purchaseResult1.billingResult, purchaseResult1.purchases, end1)


            Logger3.getInstance().info("---> queryPurchases SUBS")

            Logger3.getInstance().info("---> run suspend coroutine for subscriptions")

            // Subscriptions are queried only after the in-app result has been handled. The steps
            // match the in-app query.
            val start2 = SystemClock.elapsedRealtime()
            val deferred2 = CompletableDeferred<PurchaseQueryResult>()
            val callback2 = PurchasesCallback()
            callback2.deferred = deferred2
            val client2 = manager._billingClient as BillingClientImpl
            if (BillingClientImpl.executeAsync(
                    QueryPurchasesTask(client2, callback2, "subs"),
                    30000L,
                    TimeoutTask(12, client2, callback2, false),
                    client2.responseHandler(),
                    client2.backgroundExecutor()
                ) == null
            ) {
                val failedResult2 = client2.failedResult()
                client2.logResult(9, zzjs.MISSING_RESULT_FROM_EXECUTE_ASYNC, failedResult2)
                callback2.onQueryPurchasesResponse(failedResult2, zzca.v())
            }
            val purchaseResult2 = deferred2.await()
            val end2 = SystemClock.elapsedRealtime() - start2

            Logger3.getInstance().info(
                "---> run suspend coroutine for subscriptions answer, " +
                        "result = ${purchaseResult2.billingResult}, " +
                        "purchases = ${purchaseResult2.purchases}"
            )

            manager.handlePurchasesResult(SkuType.SUB, purchaseResult2.billingResult, purchaseResult2.purchases, end2)

            Logger3.getInstance().info("---> queryPurchases call for listeners")

            // Listeners are notified only after both purchase types have been handled.
            manager.onSku(manager._checkedPurchasedSkus)

        }
        manager.onConsumed(PurchaseResult(billingResult))


    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<LanguageCode>?) {
        val code: Int = billingResult.responseCode;

        // Anything other than response code 0 with a list is logged as an error, and no purchase
        // is handled.
        if (code != 0 || purchases == null) {
            val errMsg = "GooglePlayBillingManager::onPurchasesUpdated error = $code, purchase != null = ${purchases != null}"
            Logger3.getInstance().error(errMsg, Exception(errMsg))
            return;
        }

        // Each purchase is handled in the order the list gives.
        for (purchase in purchases) {
            manager.handlePurchase(purchase)
        }
    }

}
