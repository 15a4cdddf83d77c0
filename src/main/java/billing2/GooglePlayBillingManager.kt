/*
 * Wraps the Play Billing client so that it connects, loads product details and existing purchases,
 * and retries the connection after a delay when setup fails or the service drops. Results are
 * stored in shared lists and in per-category "received" flags that the query methods update and
 * the is...Received methods read. The usual path is start, then connectOrRefresh, then
 * connectFresh. The setup listener then calls refreshProducts and queryPurchases, and
 * refreshProducts ends by passing the collected SKUs to the subclass through onSku. purchase only
 * works after refreshProducts has filled the available SKU list.
 */
package billing2

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.Lifecycle as p_2
import billingapi.AvailableSku
import billingapi.InformationProvider
import billingapi.SkuItem
import billingmodel.GoogleAvailableSku
import billingmodel.PurchaseInfo
import billingmodel.PurchaseResult
import billingtypes.ResponseCode as BillingErrorType
import com.syladex.billing.enums.SkuType as SkuCategory
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryPurchasesParams
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.services.billing.GooglePlayBilling
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.util2.Logger
import security.PurchaseVerifier
import com.android.billingclient.api.BillingResult as g_2
import com.android.billingclient.api.Purchase as m_2
import com.android.billingclient.api.PurchasesUpdatedListener as o_2
import com.android.billingclient.api.QueryProductDetailsParams as q_2

/**
 * Every element of skuInAppList and skuSubscriptionList is cast to SkuItem in init, so any other
 * element type throws ClassCastException while the object is being built.
 */
abstract class GooglePlayBillingManager(
    context: MainApplication,
    lifecycle: p_2,
    skuInAppList: List<*>,
    skuSubscriptionList: List<*>,
    infoProvider: GooglePlayBilling.InformationProviderImpl
) {
    var _billingEnabled = false
    var _retryQueueInUse = false

    /**
     * Decides which returned product ids are kept, maps a purchase's product id to a SkuItem, and
     * supplies the keys used to check purchase signatures.
     */
    private val _infoProvider: InformationProvider

    /**
     * Taken from the passed application; a null value makes init throw before any client is built.
     */
    private val _applicationContext: Context?

    val _appLifecycle: p_2

    private val _purchaseListener: o_2
    var _billingClient: BillingClient
    /**
     * One flag per category, set to true only by a query that returned code 0; connectFresh resets
     * every flag to false.
     */
    var _skuDetailsReceived: MutableMap<SkuCategory, Boolean>
    /**
     * Set per category by handlePurchasesResult: true on code 0, even when there are no purchases,
     * and false on any other code.
     */
    var _purchaseInformationReceived: MutableMap<SkuCategory, Boolean>
    /**
     * Cleared at the start of refreshProducts and filled by queryProductDetailsAsync; purchase,
     * handlePurchase and getSkuByPurchase all look SKUs up here by skuId.
     */
    private val _availableSkus: MutableList<AvailableSku>
    /**
     * Every acknowledged purchase seen by handlePurchasesResult, whether or not its signature
     * passed the check.
     */
    val _purchasedSkus: MutableList<PurchaseInfo>
    /**
     * Only the acknowledged purchases whose signature check returned true; this is a subset of
     * _purchasedSkus.
     */
    val _checkedPurchasedSkus: MutableList<PurchaseInfo>

    /**
     * Wait before each reconnect attempt made by
     * retryBillingServiceConnectionWithExponentialBackoff.
     */
    var reconnectMilliseconds: Long
    /**
     * Both product lists are built once in init from the constructor's SKU lists and reused by
     * every refreshProducts call.
     */
    var _subscriptionProductList: MutableList<q_2.Product>
    var _inAppProductList: MutableList<q_2.Product>

    /**
     * Receives the acknowledge result for a purchase, together with its matching available SKU, or
     * null when no matching SKU was loaded.
     */
    abstract fun onAcknowledgePurchaseResponse(result: PurchaseResult, what: AvailableSku?)

    abstract fun onConsumed(result: PurchaseResult)

    /**
     * Receives the _availableSkus list object itself, not a copy, after a refresh has finished.
     */
    abstract fun onSku(iterator: MutableList<*>)

    private val _billingClientStateListener: BillingClientStateListener

    init {
        _infoProvider = infoProvider
        _applicationContext = context.applicationContext
        _appLifecycle = lifecycle
        _purchaseListener = PurchaseUpdateHandler(this)

        // Billing client set up with the purchase listener and pending purchases enabled
        if (_applicationContext == null) {
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        val builder = BillingClient.newBuilder(_applicationContext)
        builder.setListener(_purchaseListener)
        builder.enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        _billingClient = builder.build()

        // Both categories start as false, so isSkuInformationReceived and
        // isPurchaseInformationReceived stay false until both queries succeed.
        _skuDetailsReceived = mapOf(SkuCategory.INAPP to false, SkuCategory.SUB to false).toMutableMap()
        _purchaseInformationReceived = mapOf(SkuCategory.INAPP to false, SkuCategory.SUB to false).toMutableMap()
        _availableSkus = ArrayList()
        _purchasedSkus = ArrayList()
        _checkedPurchasedSkus = ArrayList()
        reconnectMilliseconds = 1000L
        _subscriptionProductList = ArrayList()
        _inAppProductList = ArrayList()

        // Each SkuItem id becomes a product of type "inapp"; the loop below does the same with
        // type "subs".
        for (sku in skuInAppList) {
            val productBuilder = q_2.Product.newBuilder()
            productBuilder.setProductId((sku as SkuItem).skuId)
            productBuilder.setProductType("inapp")
            _inAppProductList.add(productBuilder.build())
        }
        for (sku in skuSubscriptionList) {
            val productBuilder = q_2.Product.newBuilder()
            productBuilder.setProductId((sku as SkuItem).skuId)
            productBuilder.setProductType("subs")
            _subscriptionProductList.add(productBuilder.build())
        }
        Logger.getInstance().log("---> GooglePlayBillingManager is init")

        // The listener is only used once connectFresh passes it to startConnection. Setup code 0
        // starts the product and purchase loads, any other code schedules a reconnect, and a
        // disconnect also schedules a reconnect.
        _billingClientStateListener = object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: g_2) {
                if (billingResult.responseCode == 0) {
                    refreshProducts()
                    queryPurchases()
                } else {
                    retryBillingServiceConnectionWithExponentialBackoff()
                }
            }

            override fun onBillingServiceDisconnected() {
                retryBillingServiceConnectionWithExponentialBackoff()
            }
        }
    }

    /**
     * Keeps only purchases in state 1 that have at least one product. Unacknowledged ones are sent
     * to handlePurchase; acknowledged ones are recorded and their signatures checked. For example,
     * a pending, an unacknowledged and an acknowledged purchase lead to one acknowledge call and
     * one recorded entry, and the pending one is skipped.
     */
    internal fun handlePurchasesResult(type: SkuCategory, billingResult: g_2, purchases: List<m_2>, took: Long) {
        val responseCode = billingResult.responseCode
        if (responseCode == 0) {
            if (purchases.isNotEmpty()) {
                val notAcknowledgedProducts = purchases.filter {
                    it.purchaseState == 1 && !it.isAcknowledged && it.products.size > 0
                }.toList()
                val acknowledgedProducts = purchases.filter {
                    it.purchaseState == 1 && it.isAcknowledged && it.products.size > 0
                }.toList()
                if (notAcknowledgedProducts.isNotEmpty()) {
                    Logger.getInstance().log("---> check notAcknowledgedProducts = $notAcknowledgedProducts")
                    for (purchase in notAcknowledgedProducts) {
                        handlePurchase(purchase)
                    }
                }
                if (acknowledgedProducts.isNotEmpty()) {
                    Logger.getInstance().log("---> check acknowledgedProducts = $acknowledgedProducts")
                    // The try covers the whole loop, so an exception for one purchase skips the
                    // rest of them, but the received flag below is still set to true.
                    try {
                        for (purchase in acknowledgedProducts) {
                            val purchaseInfo = PurchaseInfo(purchase, _infoProvider)
                            _purchasedSkus.add(purchaseInfo)
                            if (purchase.isAcknowledged) {
                                // An IOException during verification counts as a failed check; the
                                // purchase stays in _purchasedSkus but is not added to the checked
                                // list.
                                val isValid = try {
                                    PurchaseVerifier.verifyPurchase(purchase.originalJson, purchase.signature, _infoProvider.keyFunctors)
                                } catch (e: IOException) {
                                    Logger.error("---> Got an exception trying to validate a purchase: $e", e)
                                    false
                                }
                                if (isValid) {
                                    _checkedPurchasedSkus.add(purchaseInfo)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Logger.warn("---> " + e.localizedMessage)
                    }
                }
            }
            _purchaseInformationReceived[type] = true
            return
        }
        // A non-zero code is logged with the connection details, and the category is marked as not
        // received.
        val details = describeResult(billingResult, took)
        val message = "---> For $type - result code ( $responseCode ) was bad - quitting, $details"
        Logger.error(message, Exception(message))
        _purchaseInformationReceived[type] = false
    }

    /**
     * Turns the callback-based query into a suspend call by completing a CompletableDeferred
     * inside the callback and awaiting it. The time taken includes that wait. The method returns
     * true only for response code 0.
     */
    internal suspend fun queryProductDetailsAsync(type: SkuCategory, params: q_2): Boolean {
        val start = SystemClock.elapsedRealtime()
        val deferred = CompletableDeferred<Pair<g_2, List<ProductDetails>?>>()
        _billingClient.queryProductDetailsAsync(params) { result, details -> deferred.complete(Pair(result, details.productDetailsList)) }
        val productDetailsResult = deferred.await()
        val took = SystemClock.elapsedRealtime() - start
        val billingResult = productDetailsResult.first
        val responseCode = billingResult.responseCode
        if (responseCode == 0) {
            // A null details list is treated as empty, and products the information provider does
            // not contain are dropped.
            for (productDetails in productDetailsResult.second ?: emptyList<ProductDetails>()) {
                if (_infoProvider.contains(productDetails.productId)) {
                    _availableSkus.add(GoogleAvailableSku(productDetails))
                }
            }
        } else {
            val details = describeResult(billingResult, took)
            val message = "---> For $type product details - result code ( $responseCode ) was bad, $details"
            Logger.error(message, Exception(message))
        }
        return billingResult.responseCode == 0
    }

    /**
     * Starts the in-app and subscription queries one after the other without waiting between them;
     * each callback only sets the flag for its own category.
     */
    internal fun queryPurchases() {
        CoroutineScope(Dispatchers.IO).launch {
            val inAppStart = SystemClock.elapsedRealtime()
            // The elapsed time is measured from just before this request until its callback runs,
            // and is passed on for the log message.
            _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build()) { billingResult, purchases ->
                handlePurchasesResult(SkuCategory.INAPP, billingResult, purchases, SystemClock.elapsedRealtime() - inAppStart)
            }
            val subscriptionStart = SystemClock.elapsedRealtime()
            _billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build()) { billingResult, purchases ->
                handlePurchasesResult(SkuCategory.SUB, billingResult, purchases, SystemClock.elapsedRealtime() - subscriptionStart)
            }
        }
    }

    /**
     * Waits reconnectMilliseconds in a new IO coroutine and then starts a full reconnect through
     * connectFresh, which resets all received flags.
     */
    private fun retryBillingServiceConnectionWithExponentialBackoff() {
        Logger.getInstance().log("---> billing reconnection in milliseconds = $reconnectMilliseconds")
        CoroutineScope(Dispatchers.IO).launch {
            delay(reconnectMilliseconds)
            connectFresh()
        }
    }

    /**
     * Only purchases in state 1 that are unacknowledged and have products get acknowledged. State
     * 2 (pending) is only logged, and every other state is ignored.
     */
    fun handlePurchase(purchase: m_2) {
        val purchaseState = purchase.purchaseState
        if (purchaseState == 1) {
            Logger.debug("---> handlePurchase & Purchase.PurchaseState.PURCHASED")
            if (!purchase.isAcknowledged && purchase.products.size > 0) {
                var skuDetails: AvailableSku? = null
                for (currentDetails in _availableSkus) {
                    // Only the first product of the purchase is matched. If product details have
                    // not loaded yet, skuDetails stays null and the purchase is still
                    // acknowledged.
                    if (currentDetails.skuId == _infoProvider.getId(purchase.products[0]).skuId) {
                        skuDetails = currentDetails
                        break
                    }
                }

                val token = purchase.purchaseToken
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
                Logger.debug("---> ask for acknowledgePurchase info = $skuDetails")
                _billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    onAcknowledgePurchaseResponse(PurchaseResult(billingResult), skuDetails)
                }
            }
        } else if (purchase.purchaseState == 2) {
            Logger.getInstance().log("---> handlePurchase & Purchase.PurchaseState.PENDING")
        }
    }

    /**
     * Clearing the flags first means that nothing counts as received until the setup listener's
     * queries complete again.
     */
    fun connectFresh() {
        for (it in _skuDetailsReceived.keys) {
            _skuDetailsReceived[it] = false
        }
        for (it in _purchaseInformationReceived.keys) {
            _purchaseInformationReceived[it] = false
        }
        Logger.debug("---> BillingManager::connectFresh start fresh connection")
        _billingClient.startConnection(_billingClientStateListener)
    }

    /**
     * Turns the client's numeric connection state into a label, for example state 2 gives "state =
     * CONNECTED", and adds the debug message, ready flag and elapsed time.
     */
    fun describeResult(billingResult: g_2, took: Long): String {
        val debugMessage = billingResult.debugMessage
        val stateLabel = when (val state = _billingClient.connectionState) {
            0 -> "DISCONNECTED"
            1 -> "CONNECTING"
            2 -> "CONNECTED"
            3 -> "CLOSED"
            else -> "UNKNOWN($state)"
        }
        val readyLabel = _billingClient.isReady
        return "debugMessage = \"$debugMessage\", state = $stateLabel, ready = $readyLabel, took = $took ms"
    }

    /**
     * Uses the first recorded purchase whose sku equals what; if none is found, nothing is sent
     * and no callback follows.
     */
    fun consume(what: SkuItem) {
        val purchaseInfo = _purchasedSkus.firstOrNull { it.sku == what }
        if (purchaseInfo != null) {
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseInfo.purchaseToken).build()
            _billingClient.consumeAsync(consumeParams, PurchaseUpdateHandler(this))
        }
    }

    /**
     * Subscription support is checked before the coroutine starts. The two categories are queried
     * in sequence, in-app first. When subscriptions are unsupported, the SUB flag keeps its
     * previous value, which after connectFresh is false.
     */
    fun refreshProducts() {
        Logger.debug("---> GooglePlayBillingManager.refreshProducts")
        val isSubscriptionSupported = isSubscriptionSupported()
        _availableSkus.clear()
        CoroutineScope(Dispatchers.IO).launch {
            val inAppParams = q_2.newBuilder().setProductList(_inAppProductList).build()
            _skuDetailsReceived[SkuCategory.INAPP] = queryProductDetailsAsync(SkuCategory.INAPP, inAppParams)
            if (isSubscriptionSupported) {
                val subscriptionParams = q_2.newBuilder().setProductList(_subscriptionProductList).build()
                _skuDetailsReceived[SkuCategory.SUB] = queryProductDetailsAsync(SkuCategory.SUB, subscriptionParams)
            }
            // onSku runs even when a query failed, and receives whatever SKUs were collected.
            onSku(_availableSkus)
        }
    }

    /**
     * When the client is not ready and not connected, states 1 (connecting) and 3 (closed) return
     * without doing anything, and any other state reconnects. A ready or connected client only
     * refreshes products and does not query purchases again.
     */
    fun connectOrRefresh() {
        val isNotReady = !_billingClient.isReady
        if (isNotReady && _billingClient.connectionState != 2) {
            if (_billingClient.connectionState == 1 || _billingClient.connectionState == 3) {
                return
            }
            if (_billingClient.connectionState == 0) {
                connectFresh()
                return
            }
            connectFresh()
            return
        }
        refreshProducts()
    }

    fun end() {
    }

    /**
     * These getters return the live internal lists, so callers see later additions and the
     * clearing done by refreshProducts.
     */
    fun getAvailableSkus(): List<AvailableSku> {
        return _availableSkus
    }

    fun getCheckedPurchases(): List<PurchaseInfo> {
        return _checkedPurchasedSkus
    }

    fun getInformationProvider(): InformationProvider {
        return _infoProvider
    }

    fun getPurchases(): List<PurchaseInfo> {
        return _purchasedSkus
    }

    fun getSkuByPurchase(purchaseInfo: PurchaseInfo): AvailableSku? {
        return _availableSkus.find { it.skuId == purchaseInfo.sku.skuId }
    }

    fun isInAppPurchaseInformationReceived(): Boolean {
        return _purchaseInformationReceived[SkuCategory.INAPP] == true
    }

    /**
     * True only when every category flag is true; one false flag makes it false.
     */
    fun isPurchaseInformationReceived(): Boolean {
        return _purchaseInformationReceived.values.none { !it }
    }

    fun isSkuInformationReceived(): Boolean {
        return _skuDetailsReceived.values.none { !it }
    }

    fun isSubscriptionPurchaseInformationReceived(): Boolean {
        return _purchaseInformationReceived[SkuCategory.SUB] == true
    }

    /**
     * Asks the client whether subscriptions are supported. Returns true only for result code 0.
     */
    fun isSubscriptionSupported(): Boolean {
        val billingResult: g_2 = _billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        val responseCode = billingResult.responseCode
        if (responseCode != 0) {
            Logger.warn("isSubscriptionSupported() got an error response: $responseCode")
        }
        return billingResult.responseCode == 0
    }

    /**
     * Looks the SKU up in the loaded details, and only a GoogleAvailableSku can start a flow. A
     * one-time offer token is set first, and the SKU's own offer, when present, replaces it. An
     * empty offer token throws.
     */
    fun purchase(what: SkuItem, activity: Activity): PurchaseResult {
        var result: g_2? = null
        val skuInfo: AvailableSku? = _availableSkus.find { it.skuId == what.skuId }
        if (skuInfo != null && skuInfo is GoogleAvailableSku) {
            Logger.getInstance().info("---> purchase using ProductDetailsParams")
            val paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
            val product = skuInfo.product
            paramsBuilder.setProductDetails(product)
            val oneTimeOffer = product.oneTimePurchaseOfferDetails
            if (oneTimeOffer != null) {
                val oneTimeOfferToken = oneTimeOffer.offerToken
                if (oneTimeOfferToken != null) {
                    paramsBuilder.setOfferToken(oneTimeOfferToken)
                }
            }
            val offer = skuInfo.offer
            if (offer != null) {
                val offerToken = offer.offerToken
                if (TextUtils.isEmpty(offerToken)) {
                    throw IllegalArgumentException("offerToken can not be empty")
                }
                paramsBuilder.setOfferToken(offerToken)
            }
            val productDetailsParamsList = ArrayList(listOf(paramsBuilder.build()))
            if (productDetailsParamsList.isEmpty()) {
                throw IllegalArgumentException("Details of the products must be provided.")
            }
            for (params in productDetailsParamsList) {
                if (params == null) {
                    throw IllegalArgumentException("ProductDetailsParams cannot be null.")
                }
            }
            val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build()
            result = _billingClient.launchBillingFlow(activity, flowParams)
        }
        // A SKU that was not found or not loaded gives OTHER_ERROR with an empty message.
        // Otherwise the result only reports whether the flow launched, and the purchase itself
        // arrives through the purchase listener.
        return if (result != null) {
            PurchaseResult(result)
        } else {
            PurchaseResult(BillingErrorType.OTHER_ERROR, "")
        }
    }

    /**
     * Repeated calls are harmless while a connection is in progress, because connectOrRefresh
     * returns in state 1.
     */
    fun start() {
        connectOrRefresh()
    }
}
