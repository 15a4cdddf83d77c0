package billing2

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.p_2
import billingapi.AvailableSku
import billingapi.InformationProvider
import billingapi.SkuItem
import billingmodel.GoogleAvailableSku
import billingmodel.PurchaseInfo
import billingmodel.PurchaseResult
import billingtypes.BillingErrorType
import billingtypes.SkuCategory
import com.google.android.gms.internal.play_billing.zzc
import com.google.android.gms.internal.play_billing.zzca
import com.google.android.gms.internal.play_billing.zzjl
import com.google.android.gms.internal.play_billing.zzjp
import com.google.android.gms.internal.play_billing.zzjs
import com.google.android.gms.internal.play_billing.zzju
import com.google.android.gms.internal.play_billing.zzjz
import com.google.android.gms.internal.play_billing.zzkn
import com.syladex.fc.presentation.features.app.MainApplication
import com.syladex.fc.services.billing.GooglePlayBilling
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.util2.Logger2 as Logger
import security.PurchaseVerifier
import app.billing.c0_2
import app.billing.d0_2
import app.billing.f0_2
import app.billing.f_2
import app.billing.g_2
import app.billing.l_2
import app.billing.m_2
import app.billing.o_2
import app.billing.q_2

/**
 * Wraps one billing client and keeps the loaded product list, the owned purchases and the subset
 * whose signatures verified. Subclasses receive acknowledge results, consume results and the
 * product list after each refresh.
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

    private val _infoProvider: InformationProvider

    private val _applicationContext: Context?

    val _appLifecycle: p_2

    private val _purchaseListener: o_2
    var _billingClient: t3.b_2
    var _skuDetailsReceived: MutableMap<SkuCategory, Boolean>
    var _purchaseInformationReceived: MutableMap<SkuCategory, Boolean>
    private val _availableSkus: MutableList<AvailableSku>
    val _purchasedSkus: MutableList<PurchaseInfo>
    val _checkedPurchasedSkus: MutableList<PurchaseInfo>

    var reconnectMilliseconds: Long
    var _subscriptionProductList: MutableList<t3.p_2>
    var _inAppProductList: MutableList<t3.p_2>

    abstract fun onAcknowledgePurchaseResponse(result: PurchaseResult, what: AvailableSku?)

    abstract fun onConsumed(result: PurchaseResult)

    abstract fun onSku(iterator: MutableList<*>)

    private val _billingClientStateListener: t3.e_2

    init {
        _infoProvider = infoProvider
        _applicationContext = context.applicationContext
        _appLifecycle = lifecycle
        _purchaseListener = PurchaseUpdateHandler(this)

        // Billing client set up with the purchase listener and pending purchases enabled
        val builder = t3.a_2(_applicationContext)
        // These three builder fields are checked just below before the client is built, so each
        // missing one ends construction with an IllegalArgumentException.
        builder.c = _purchaseListener as PurchaseUpdateHandler
        builder.a = o4.a_2()
        builder.d = true
        if (_applicationContext == null) {
            throw IllegalArgumentException("Please provide a valid Context.")
        }
        if (builder.c == null) {
            throw IllegalArgumentException("Please provide a valid listener for purchases updates.")
        }
        if (builder.a == null) {
            throw IllegalArgumentException("Pending purchases for one-time products must be supported.")
        }
        val client: t3.c_2 = if (builder.c != null) {
            if (builder.a()) {
                c0_2(builder.a, _applicationContext, builder.c, builder)
            } else {
                t3.c_2(builder.a, _applicationContext, builder.c, builder)
            }
        } else {
            if (builder.a()) {
                c0_2(builder.a, _applicationContext, builder)
            } else {
                t3.c_2(builder.a, _applicationContext, builder)
            }
        }
        _billingClient = client

        // Both categories must be present as keys, because the is*Received checks require every
        // value in these maps to be true.
        _skuDetailsReceived = mapOf(SkuCategory.INAPP to false, SkuCategory.SUB to false).toMutableMap()
        _purchaseInformationReceived = mapOf(SkuCategory.INAPP to false, SkuCategory.SUB to false).toMutableMap()
        _availableSkus = ArrayList()
        _purchasedSkus = ArrayList()
        _checkedPurchasedSkus = ArrayList()
        reconnectMilliseconds = 1000L
        _subscriptionProductList = ArrayList()
        _inAppProductList = ArrayList()

        // Each id becomes an "inapp" product query entry; an element that is not a SkuItem throws
        // ClassCastException here.
        for (sku in skuInAppList) {
            val productBuilder = cf.c0_2()
            productBuilder.b = (sku as SkuItem).skuId
            productBuilder.c = "inapp"
            _inAppProductList.add(productBuilder.a())
        }
        for (sku in skuSubscriptionList) {
            val productBuilder = cf.c0_2()
            productBuilder.b = (sku as SkuItem).skuId
            productBuilder.c = "subs"
            _subscriptionProductList.add(productBuilder.a())
        }
        Logger.getInstance().log("---> GooglePlayBillingManager is init")

        // A setup result of 0 loads products and then owned purchases. Any other result, or a
        // later disconnect, schedules a fresh connection after reconnectMilliseconds.
        _billingClientStateListener = object : t3.e_2 {
            override fun onBillingSetupFinished(billingResult: g_2) {
                if (billingResult.a == 0) {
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
     * Keeps only purchases in state 1 that name at least one product. A purchase without an
     * "acknowledged" field counts as acknowledged. Unacknowledged ones are passed to
     * handlePurchase; acknowledged ones are recorded and signature-checked.
     */
    private fun handlePurchasesResult(type: SkuCategory, billingResult: g_2, purchases: List<m_2>, took: Long) {
        val responseCode = billingResult.a
        if (responseCode == 0) {
            if (purchases.isNotEmpty()) {
                val notAcknowledgedProducts = purchases.filter {
                    it.b() == 1 && !it.c.optBoolean("acknowledged", true) && it.a().size > 0
                }.toList()
                val acknowledgedProducts = purchases.filter {
                    it.b() == 1 && it.c.optBoolean("acknowledged", true) && it.a().size > 0
                }.toList()
                if (notAcknowledgedProducts.isNotEmpty()) {
                    Logger.getInstance().log("---> check notAcknowledgedProducts = $notAcknowledgedProducts")
                    for (purchase in notAcknowledgedProducts) {
                        handlePurchase(purchase)
                    }
                }
                if (acknowledgedProducts.isNotEmpty()) {
                    Logger.getInstance().log("---> check acknowledgedProducts = $acknowledgedProducts")
                    try {
                        for (purchase in acknowledgedProducts) {
                            val purchaseInfo = PurchaseInfo(purchase, _infoProvider)
                            _purchasedSkus.add(purchaseInfo)
                            if (purchase.c.optBoolean("acknowledged", true)) {
                                // An IOException here counts as a failed check, so the purchase
                                // stays in _purchasedSkus but never reaches _checkedPurchasedSkus.
                                val isValid = try {
                                    PurchaseVerifier.verifyPurchase(purchase.a, purchase.b, _infoProvider.keyFunctors)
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
            // An empty list still counts as a received answer, meaning nothing is owned in this
            // category.
            _purchaseInformationReceived[type] = true
            return
        }
        val details = describeResult(billingResult, took)
        val message = "---> For $type - result code ( $responseCode ) was bad - quitting, $details"
        Logger.error(message, Exception(message))
        _purchaseInformationReceived[type] = false
    }

    /**
     * Suspends until the listener completes the deferred. elapsedRealtime keeps "took" free of
     * wall-clock changes. A null product list counts as empty, and only ids the information
     * provider knows are added. Returns true only for result code 0.
     */
    private suspend fun queryProductDetailsAsync(type: SkuCategory, params: q_2): Boolean {
        val start = SystemClock.elapsedRealtime()
        val deferred = CompletableDeferred<l_2>()
        val listener = t3.d_2()
        listener.a = deferred
        _billingClient.e(params, listener)
        val productDetailsResult = deferred.await()
        val took = SystemClock.elapsedRealtime() - start
        val billingResult = productDetailsResult.a
        val responseCode = billingResult.a
        if (responseCode == 0) {
            for (productDetails in productDetailsResult.b ?: emptyList<t3.k_2>()) {
                if (_infoProvider.contains(productDetails.c)) {
                    _availableSkus.add(GoogleAvailableSku(productDetails))
                }
            }
        } else {
            val details = describeResult(billingResult, took)
            val message = "---> For $type product details - result code ( $responseCode ) was bad, $details"
            Logger.error(message, Exception(message))
        }
        return billingResult.a == 0
    }

    private fun queryPurchases() {
        // Both queries start back to back, so their callbacks may arrive in either order. Each one
        // measures its own elapsed time.
        CoroutineScope(Dispatchers.IO).launch {
            val inAppStart = SystemClock.elapsedRealtime()
            _billingClient.queryPurchasesAsync("inapp") { billingResult, purchases ->
                handlePurchasesResult(SkuCategory.INAPP, billingResult, purchases, SystemClock.elapsedRealtime() - inAppStart)
            }
            val subscriptionStart = SystemClock.elapsedRealtime()
            _billingClient.queryPurchasesAsync("subs") { billingResult, purchases ->
                handlePurchasesResult(SkuCategory.SUB, billingResult, purchases, SystemClock.elapsedRealtime() - subscriptionStart)
            }
        }
    }

    private fun retryBillingServiceConnectionWithExponentialBackoff() {
        Logger.getInstance().log("---> billing reconnection in milliseconds = $reconnectMilliseconds")
        // Waits reconnectMilliseconds (1000 ms as set in init), then rebuilds the connection from
        // scratch off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            delay(reconnectMilliseconds)
            connectFresh()
        }
    }

    /**
     * Only a purchased, unacknowledged purchase with at least one product is acknowledged. Its
     * first product id is matched against the loaded products. skuDetails stays null when products
     * have not loaded yet. State 2 is only logged.
     */
    fun handlePurchase(purchase: m_2) {
        val purchaseState = purchase.b()
        val json = purchase.c
        if (purchaseState == 1) {
            Logger.debug("---> handlePurchase & Purchase.PurchaseState.PURCHASED")
            if (!json.optBoolean("acknowledged", true) && purchase.a().size > 0) {
                var skuDetails: AvailableSku? = null
                for (currentDetails in _availableSkus) {
                    if (currentDetails.skuId == _infoProvider.getId(purchase.a()[0]).skuId) {
                        skuDetails = currentDetails
                        break
                    }
                }

                // Reads "token" first and falls back to "purchaseToken".
                val token = json.optString("token", json.optString("purchaseToken"))
                    ?: throw IllegalArgumentException("Purchase token must be set")
                val acknowledgePurchaseParams = j1.q_2(2).apply { this.e = token }
                Logger.debug("---> ask for acknowledgePurchase info = $skuDetails")
                _billingClient.a(acknowledgePurchaseParams) { billingResult ->
                    onAcknowledgePurchaseResponse(PurchaseResult(billingResult), skuDetails)
                }
            }
        } else if (purchase.b() == 2) {
            Logger.getInstance().log("---> handlePurchase & Purchase.PurchaseState.PENDING")
        }
    }

    /**
     * Clears every flag before reconnecting, so the is*Received checks report false until the new
     * answers arrive.
     */
    fun connectFresh() {
        for (it in _skuDetailsReceived.keys) {
            _skuDetailsReceived[it] = false
        }
        for (it in _purchaseInformationReceived.keys) {
            _purchaseInformationReceived[it] = false
        }
        Logger.debug("---> BillingManager::connectFresh start fresh connection")
        _billingClient.f(_billingClientStateListener)
    }

    /**
     * Example output: debugMessage = "x", state = CONNECTED, ready = true, took = 120 ms.
     */
    fun describeResult(billingResult: g_2, took: Long): String {
        val debugMessage = billingResult.c
        val stateLabel = when (val state = _billingClient.c()) {
            0 -> "DISCONNECTED"
            1 -> "CONNECTING"
            2 -> "CONNECTED"
            3 -> "CLOSED"
            else -> "UNKNOWN($state)"
        }
        val client = _billingClient as t3.c_2
        val readyLabel = if (!client.z) client.J() else true
        return "debugMessage = \"$debugMessage\", state = $stateLabel, ready = $readyLabel, took = $took ms"
    }

    /**
     * Consumes the first recorded purchase whose sku equals what; does nothing when there is none.
     * The result goes to a new PurchaseUpdateHandler.
     */
    fun consume(what: SkuItem) {
        val purchaseInfo = _purchasedSkus.firstOrNull { it.sku == what }
        if (purchaseInfo != null) {
            val consumeParams = j1.q_2(3).apply {
                this.e = purchaseInfo.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
            }
            _billingClient.b(consumeParams, PurchaseUpdateHandler(this))
        }
    }

    /**
     * The subscription check runs on the calling thread before the coroutine starts. The list is
     * cleared first, so getAvailableSkus can be empty or partial while the queries run. In-app
     * products load before subscriptions, and onSku runs after both.
     */
    fun refreshProducts() {
        Logger.debug("---> GooglePlayBillingManager.refreshProducts")
        val isSubscriptionSupported = isSubscriptionSupported()
        _availableSkus.clear()
        CoroutineScope(Dispatchers.IO).launch {
            val inAppParams = q_2.newBuilder().setProductList(_inAppProductList).build()
            _skuDetailsReceived[SkuCategory.INAPP] = queryProductDetailsAsync(SkuCategory.INAPP, inAppParams)
            // When subscriptions are unsupported, the SUB flag keeps its previous value, which is
            // false after connectFresh.
            if (isSubscriptionSupported) {
                val subscriptionParams = q_2.newBuilder().setProductList(_subscriptionProductList).build()
                _skuDetailsReceived[SkuCategory.SUB] = queryProductDetailsAsync(SkuCategory.SUB, subscriptionParams)
            }
            onSku(_availableSkus)
        }
    }

    /**
     * When the client is neither ready nor in state 2: state 1 or 3 returns without action, and
     * any other state starts a fresh connection. Otherwise only the products are reloaded.
     */
    fun connectOrRefresh() {
        val client = _billingClient as t3.c_2
        val isNotReady = if (client.z) false else !client.J()
        if (isNotReady && _billingClient.c() != 2) {
            if (_billingClient.c() == 1 || _billingClient.c() == 3) {
                return
            }
            if (_billingClient.c() == 0) {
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
     * Returns the live list, so callers see later changes, including the clear at the start of
     * refreshProducts.
     */
    fun getAvailableSkus(): List<AvailableSku> {
        return _availableSkus
    }

    /**
     * Only purchases whose signature check returned true.
     */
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

    fun isPurchaseInformationReceived(): Boolean {
        // True only when every category flag is true.
        return _purchaseInformationReceived.values.none { !it }
    }

    fun isSkuInformationReceived(): Boolean {
        return _skuDetailsReceived.values.none { !it }
    }

    fun isSubscriptionPurchaseInformationReceived(): Boolean {
        return _purchaseInformationReceived[SkuCategory.SUB] == true
    }

    /**
     * When the connection check fails, the result is fixed to f0_2.j. Otherwise it depends on
     * client.k. Either way, the outcome is logged through the client. Returns true only for result
     * code 0.
     */
    fun isSubscriptionSupported(): Boolean {
        val client = _billingClient as t3.c_2
        val billingResult: g_2
        if (!client.H(a.b_2.a_5)) {
            billingResult = f0_2.j
            if (billingResult.a != 0) {
                client.v(5, zzjs.SERVICE_CONNECTION_NOT_READY, billingResult)
            } else {
                try {
                    client.C(d0_2.c(5, zzjz.BROADCAST_ACTION_UNSPECIFIED))
                } catch (e: Throwable) {
                    zzc.j("BillingClient", e, "Unable to log.")
                }
            }
        } else {
            billingResult = if (client.k) f0_2.i else f0_2.l
            val errorType = zzjs.SUBSCRIPTIONS_NOT_SUPPORTED
            if (billingResult.a != 0) {
                // Logs the failed feature check
                var failurePayload: zzjl? = null
                try {
                    val payloadBuilder = zzjl.u()
                    val resultBuilder = zzju.s()
                    resultBuilder.g(billingResult.a)
                    val debugMessage = billingResult.c
                    resultBuilder.e()
                    zzju.u(resultBuilder.e as zzju, debugMessage)
                    resultBuilder.f(errorType)
                    payloadBuilder.f(resultBuilder)
                    payloadBuilder.h(5)
                    val detailsBuilder = zzkn.r()
                    detailsBuilder.e()
                    zzkn.s(detailsBuilder.e as zzkn, 2)
                    val details = detailsBuilder.c() as zzkn
                    payloadBuilder.e()
                    zzjl.z(payloadBuilder.e as zzjl, details)
                    failurePayload = payloadBuilder.c() as zzjl
                } catch (e: Exception) {
                    zzc.j("BillingLogger", e, "Unable to create logging payload")
                }
                client.B(failurePayload)
            } else {
                // Logs the successful feature check
                var successPayload: zzjp? = null
                try {
                    val payloadBuilder = zzjp.s()
                    payloadBuilder.e()
                    zzjp.r(payloadBuilder.e as zzjp, 5)
                    val detailsBuilder = zzkn.r()
                    detailsBuilder.e()
                    zzkn.s(detailsBuilder.e as zzkn, 2)
                    val details = detailsBuilder.c() as zzkn
                    payloadBuilder.e()
                    zzjp.v(payloadBuilder.e as zzjp, details)
                    successPayload = payloadBuilder.c() as zzjp
                } catch (e: Exception) {
                    zzc.j("BillingLogger", e, "Unable to create logging payload")
                }
                client.C(successPayload)
            }
        }
        val responseCode = billingResult.a
        if (responseCode != 0) {
            Logger.warn("isSubscriptionSupported() got an error response: $responseCode")
        }
        return billingResult.a == 0
    }

    /**
     * Starts a flow only for a product already loaded as GoogleAvailableSku. Otherwise it returns
     * OTHER_ERROR with an empty message, so products must be loaded first.
     */
    fun purchase(what: SkuItem, activity: Activity): PurchaseResult {
        var result: g_2? = null
        val skuInfo: AvailableSku? = _availableSkus.find { it.skuId == what.skuId }
        if (skuInfo != null && skuInfo is GoogleAvailableSku) {
            Logger.getInstance().info("---> purchase using ProductDetailsParams")
            val paramsBuilder = j1.o_2(26)
            val product = skuInfo.product
            paramsBuilder.e_3 = product
            val oneTimeOffer = product.a()
            if (oneTimeOffer != null) {
                val oneTimeOfferToken = oneTimeOffer.c
                if (oneTimeOfferToken != null) {
                    paramsBuilder.i = oneTimeOfferToken
                }
            }
            // A subscription offer token replaces the one-time offer token set above, and an empty
            // one throws.
            val offer = skuInfo.offer
            if (offer != null) {
                val offerToken = offer.a
                if (TextUtils.isEmpty(offerToken)) {
                    throw IllegalArgumentException("offerToken can not be empty")
                }
                paramsBuilder.i = offerToken
            }
            if (paramsBuilder.e_3 == null) {
                throw NullPointerException("ProductDetails is required for constructing ProductDetailsParams.")
            }
            val productDetailsParamsList = ArrayList(listOf(f_2(paramsBuilder)))
            if (productDetailsParamsList.isEmpty()) {
                throw IllegalArgumentException("Details of the products must be provided.")
            }
            for (params in productDetailsParamsList) {
                if (params == null) {
                    throw IllegalArgumentException("ProductDetailsParams cannot be null.")
                }
            }
            val flowParams = i2.l_2(2, 0.toByte())
            flowParams.b = !productDetailsParamsList[0].a.b.optString("packageName").isEmpty()
            val hasOldPurchase = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null)
            val noExternalTransactionId = TextUtils.isEmpty(null)
            if (hasOldPurchase && !noExternalTransactionId) {
                throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
            }
            flowParams.c = o4.a_2()
            flowParams.e_3 = ArrayList<Any>()
            flowParams.d = zzca.u(productDetailsParamsList)
            // This result covers only the flow launch; the purchase itself is reported to
            // _purchaseListener.
            result = _billingClient.d(activity, flowParams)
        }
        return if (result != null) {
            PurchaseResult(result)
        } else {
            PurchaseResult(BillingErrorType.OTHER_ERROR, "")
        }
    }

    fun start() {
        connectOrRefresh()
    }
}
