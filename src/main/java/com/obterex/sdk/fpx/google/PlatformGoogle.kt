/*
 * Connects the SDK's payment layer to Google Play Billing. It loads store prices for the game's
 * products, launches purchases, has the server verify each completed purchase, and then consumes
 * or acknowledges it. init must run first: it builds the BillingClient and registers this object
 * as its purchases listener. Prices flow from initProductList through pullLocalizedProduct and
 * queryProductDetails into mProductDetailsMap, which payImpl and consumePurchase read later.
 * Purchase results arrive in onPurchasesUpdated and pass through handleOwnedPurchases, verifyOrder
 * and consumePurchase. enterGame and onResume replay unfinished purchases through
 * checkOwnedPurchases, and every billing call goes through execute, which connects on demand.
 */
package com.obterex.sdk.fpx.google

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.android.billingclient.api.AccountIdentifiers
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageParams.InAppMessageCategoryId
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.InAppMessageResult
import com.android.billingclient.api.InAppMessageResult.InAppMessageResponseCode
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.`fun`.sdk.base.FunSdk
import com.`fun`.sdk.base.event_dispatch.FunEventHandler
import com.`fun`.sdk.base.interfaces.ICommonCallback
import com.`fun`.sdk.base.log.FunLog
import com.`fun`.sdk.base.utils.FunJson
import com.`fun`.sdk.base.utils.thread.ThreadUtil
import com.obterex.sdk.fpx.core.data.FPXData
import com.obterex.sdk.fpx.core.data.FPXGameData
import com.obterex.sdk.fpx.core.data.FPXProductData
import com.obterex.sdk.fpx.core.eagle.FpxPayEagle
import com.obterex.sdk.fpx.core.http.FunResult
import com.obterex.sdk.fpx.core.log_agent.FPXLogAgent
import com.obterex.sdk.fpx.core.msg_notify.FPXEventHandler
import com.obterex.sdk.fpx.platform.PlatformTemplate
import com.obterex.sdk.fpx.platform.api.PlatformApi
import com.obterex.sdk.fpx.platform.google.pay.SdkInfo
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo
import com.obterex.sdk.fpx.platform.pay.IFPXPay
import com.obterex.sdk.fpx.platform.product.ProductManager
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

/**
 * Singleton reached through the companion's instance. It is also the PurchasesUpdatedListener
 * given to the BillingClient in init, so the outcome of every launched billing flow arrives in
 * onPurchasesUpdated rather than in pay.
 */
class PlatformGoogle private constructor() : PlatformTemplate(), IFPXPay, PurchasesUpdatedListener {
    companion object {
        const val TAG = "[fpxPayGoogle]"
        const val PAY_CHANNEL = "Google"
        /**
         * Minimum gap in milliseconds between two accepted owned-purchase checks, measured with
         * SystemClock.elapsedRealtime; a call 400 ms after the last accepted one is dropped, one
         * 1200 ms after runs.
         */
        const val CHECK_OWNED_PURCHASES_TIME_INTERVAL = 1000L

        /**
         * Runs once when the companion is first loaded, which happens before instance is first
         * read.
         */
        init {
            SdkInfo.print()
        }

        @JvmStatic
        val instance: PlatformGoogle = PlatformGoogle()
    }

    override fun getPlatformName(): String = SdkInfo.name()
    override fun getPlatformVersion(): String = SdkInfo.version()
    override fun payChannel(): String = PAY_CHANNEL
    /**
     * Comes from extr.sdk_show_pay_fail_tips in attachBaseContext and stays true unless the config
     * sets it otherwise.
     */
    override fun showPayFailTips(): Boolean = mShowPayFailTips

    // private
    private var mClient: BillingClient? = null
    /**
     * Written only by the listener in connect: true after a successful setup, false after a failed
     * setup or a disconnect. execute reads it to choose between running a call directly and
     * reconnecting first.
     */
    private var isConnected = false
    private var mShowPayFailTips = true
    /**
     * Zero means no check has run yet, so the first checkOwnedPurchases passes the throttle once
     * more than a second has elapsed since boot.
     */
    private var mLastCheckOwnedPurchasesTs: Long = 0
    /**
     * Play reports prices in micros, so dividing by one million gives currency units.
     */
    private val mDivisor = BigDecimal("1000000")

    /**
     * Keyed by Play productId and filled by every successful queryProductDetails, with later
     * results overwriting earlier ones. payImpl cannot launch without an entry, consumePurchase
     * picks consume or acknowledge from the entry's productType, and the events read names from
     * it.
     */
    private val mProductDetailsMap = ConcurrentHashMap<String, ProductDetails>()
    /**
     * Keyed by the purchase's first product ID, not by purchase token. While a product has an
     * entry, verifyOrder ignores any other purchase of that product. The entry is removed in both
     * branches of the server verification callback.
     */
    private val mVerifyingPurchases = ConcurrentHashMap<String, Purchase>()
    /**
     * Maps storeProductId to the order that pay launched for it. A second pay for the same product
     * replaces the first order. onPurchasesUpdated removes the entry so that the order is handed
     * to sendPurchaseEvent once.
     */
    private val mPayOrders = ConcurrentHashMap<String, FpxOrderInfo>()
    /**
     * The order most recently passed to pay. Failed BillingResults carry no purchase, so
     * handlePayFail uses this order for its reports. It is cleared when payImpl throws and in both
     * branches of reportPurchase.
     */
    private var mLastOrderInfo: FpxOrderInfo? = null

    /**
     * config is a JSON string; sdk_show_pay_fail_tips is read from its extr object and defaults to
     * true when the key or the object is missing.
     */
    override fun attachBaseContext(context: Context?, config: String?) {
        FunLog.d("${TAG} >> PlatformGoogle::attachBaseContext: {1}, config: {2}", this, config)

        val configObj = FunJson.toJObject(config)
        val extrObj = FunJson.optJObject(configObj, "extr")
        mShowPayFailTips = FunJson.optBool(extrObj, "sdk_show_pay_fail_tips", true)
    }

    /**
     * Builds the client without connecting; the first execute call opens the connection. Pending
     * purchases are enabled for one-time products, so PENDING purchases can arrive and are
     * reported as pending by handleOwnedPurchases.
     */
    override fun init() {
        super.init()
        // init google pay.
        val pendingPurchasesParams =
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()

        mClient = BillingClient.newBuilder(FunSdk.getAppContext()).setListener(this)
            .enablePendingPurchases(pendingPurchasesParams).build()

        // check user billing config for user country code
        checkUserBillingConfig()
    }

    /**
     * Queries Play for all the given products, then on the UI thread copies store prices into the
     * FPXProductData whose storeProductId matches a returned detail. The success flag is ignored:
     * the callback always gets the same list, changed in place, and products with no returned
     * detail keep their previous store fields.
     */
    override fun initProductList(
        fpxProducts: MutableList<FPXProductData>?,
        callback: ICommonCallback<MutableList<FPXProductData>>?
    ) {
        FunLog.d("${TAG} >> PlatformGoogle::initProductList")
        pullLocalizedProduct(fpxProducts) { _, list ->
            ThreadUtil.runOnUI {
                // If two products share a storeProductId, associateBy keeps the last one, so only
                // that object receives the store price.
                val productMap = fpxProducts!!.associateBy { it.storeProductId }
                for (detail in list) {
                    val fpxProduct = productMap[detail.productId]
                    fixFpxProduct(fpxProduct, detail)
                }
                callback?.callback(fpxProducts)
            }
        }
    }

    /**
     * Entering the game replays any purchases that were paid but not yet verified or consumed,
     * subject to the one-second throttle.
     */
    override fun enterGame(gameData: FPXGameData?) {
        FunLog.d("${TAG} >> PlatformGoogle::enterGames")
        checkOwnedPurchases()
    }

    /**
     * Records the order, then launches the Play flow on the UI thread. It fails synchronously with
     * 10302 when the order has no product, and with 10300 when payImpl throws, for example when
     * init has not built the client. A successful launch reports nothing here; its result arrives
     * later in onPurchasesUpdated.
     */
    override fun pay(orderInfo: FpxOrderInfo) {
        FunLog.d("${TAG} >> PlatformGoogle::pay > {0}", orderInfo)

        // log pay start
        val payInfo = FpxPayEagle.PayInfo(PAY_CHANNEL)
        payInfo.fpxProductId = orderInfo.productId
        payInfo.orderId = orderInfo.orderId
        payInfo.price = orderInfo.fpxProduct?.amount
        payInfo.currency = orderInfo.fpxProduct?.currency
        payInfo.storeProductId = orderInfo.fpxProduct?.storeProductId

        // pay
        val fpxProduct = orderInfo.fpxProduct
        if (fpxProduct != null) {
            // With a null storeProductId no entry is stored, so sendPurchaseEvent later receives a
            // null order for this purchase.
            fpxProduct.storeProductId?.let { skuId -> mPayOrders[skuId] = orderInfo }
            mLastOrderInfo = orderInfo
            ThreadUtil.runOnUI {
                runCatching {
                    // A failCount of 1 allows one fresh product-details query when the details are
                    // not cached yet.
                    payImpl(orderInfo, payInfo, 1)
                }.onFailure {
                    val failMsg = "Google: pay impl fail, exception: ${it.message}"
                    FpxPayEagle.payPurchase(
                        payInfo, false, 10300, failMsg
                    )
                    FpxPayEagle.payEnd(
                        payInfo, false, 10300, failMsg
                    )
                    mLastOrderInfo = null
                    payCallback(
                        10300, failMsg, null
                    )
                }
            }
        } else {
            // failure
            FpxPayEagle.payPurchase(
                payInfo, false, 10302, "Google: not found product"
            )
            FpxPayEagle.payEnd(payInfo, false, 10302, "Google: not found product")
            payCallback(
                10302, "pay fail(not found product)", null
            )
        }

    }

    private fun payImpl(orderInfo: FpxOrderInfo, payInfo: FpxPayEagle.PayInfo, failCount: Int) {
        val fpxProduct = orderInfo.fpxProduct!!
        val productDetails = mProductDetailsMap[fpxProduct.storeProductId]
        if (productDetails != null) {
            val productDetailsParamsList = ArrayList<BillingFlowParams.ProductDetailsParams>()
            val builder: BillingFlowParams.ProductDetailsParams.Builder =
                BillingFlowParams.ProductDetailsParams.newBuilder()
            builder.setProductDetails(productDetails)

            // Only subscriptions carry subscription offer details. The first offer's token is
            // used, the same offer whose first phase fixFpxProduct displays; one-time products
            // launch without a token.
            if (productDetails.subscriptionOfferDetails != null && productDetails.subscriptionOfferDetails!!.isNotEmpty()) {
                builder.setOfferToken(productDetails.subscriptionOfferDetails!![0].offerToken)
            }
            productDetailsParamsList.add(builder.build())

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(FPXData.getInstance().userData.accountId)
                .setObfuscatedProfileId(orderInfo.orderId).build()


            // The return value is not read; the outcome of the flow, including cancellation,
            // arrives through onPurchasesUpdated.
            mClient!!.launchBillingFlow(activity, billingFlowParams)
        } else {
            // Shared failure path: logs 10305 to both eagle stages and to payCallback.
            val procFail = {
                // failure
                FpxPayEagle.payPurchase(
                    payInfo,
                    false,
                    10305,
                    "Google: product details not found"
                )
                FpxPayEagle.payEnd(
                    payInfo,
                    false,
                    10305,
                    "Google: product details not found"
                )
                payCallback(
                    10305,
                    "Google: product details not found", null
                )
            }

            // pull the localized product again and retry, unless no retries are left
            if (failCount == 0) {
                ThreadUtil.runOnUI {
                    procFail()
                }
            } else {
                // Queries only this product. The query of the other product type has an empty list
                // and reports true, so success rests on this product's own query. A query can
                // succeed yet return nothing, and then the retry with failCount 0 ends in
                // procFail.
                pullLocalizedProduct(mutableListOf(orderInfo.fpxProduct!!)) { success, _ ->
                    if (success) {
                        ThreadUtil.runOnUI {
                            payImpl(orderInfo, payInfo, failCount - 1)
                        }
                    } else {
                        ThreadUtil.runOnUI {
                            procFail()
                        }
                    }
                }
            }
        }
    }

    /**
     * Returning to the foreground, for example after the Play purchase sheet, re-checks owned
     * purchases; it is dropped if a check ran within the last second.
     */
    override fun onResume() {
        FunLog.d("${TAG} >> PlatformGoogle::onResume")

        checkOwnedPurchases()
    }

    /**
     * Closes the Play connection when the host is destroyed.
     */
    override fun onDestroy() {
        mClient?.endConnection()
    }

    // privates
    private fun fixFpxProduct(fpxProduct: FPXProductData?, productDetails: ProductDetails) {
        // Copies the Play price into the SDK product. Subscriptions take the first pricing phase
        // of the first offer, and one-time products take their one-time offer. When no such price
        // exists the product's store fields are left unchanged.
        fpxProduct?.let {
            if (it.isSubs) {
                val phase = subsDetails(productDetails)
                if (phase != null) {
                    // Scale 2 with HALF_UP, e.g. 2345000 micros gives "2.35" and storeAmountFen
                    // 235, the same amount in cents.
                    val amount = BigDecimal(phase.priceAmountMicros).divide(mDivisor, 2, RoundingMode.HALF_UP)
                    // Every store field is written together, so a product either keeps all its old
                    // values or gets all new ones.
                    it.storeCurrency = phase.priceCurrencyCode
                    it.storeAmount = amount.toPlainString()
                    it.storeAmountFen = amount.movePointRight(2).toLong()
                    it.storePrice = phase.formattedPrice
                }

            } else {
                val offerDetails = productDetails.oneTimePurchaseOfferDetails
                if (offerDetails != null) {
                    // Uses the same two-decimal HALF_UP rounding as the subscription branch, so
                    // storeAmountFen is always storeAmount expressed in hundredths.
                    val amount = BigDecimal(offerDetails.priceAmountMicros).divide(
                        mDivisor,
                        2,
                        RoundingMode.HALF_UP
                    )
                    it.storeCurrency = offerDetails.priceCurrencyCode
                    it.storeAmount = amount.toPlainString()
                    it.storeAmountFen = amount.movePointRight(2).toLong()
                    it.storePrice = offerDetails.formattedPrice
                }

            }
            FunLog.d("${TAG} ----------------------------------------------")
            FunLog.d("${TAG} >> PlatformGoogle::fixFpxProduct > update: {1}", it)
        }
    }

    /**
     * Returns null when there are no offers or the first offer has no phases. Otherwise it returns
     * the first phase of the first offer, the same offer whose token payImpl uses.
     */
    private fun subsDetails(productDetails: ProductDetails): ProductDetails.PricingPhase? {
        if (productDetails.subscriptionOfferDetails == null || productDetails.subscriptionOfferDetails!!.isEmpty()) {
            return null
        }

        val pricingPhases = productDetails.subscriptionOfferDetails!![0].pricingPhases
        if (pricingPhases.pricingPhaseList.isEmpty()) {
            return null
        }

        return pricingPhases.pricingPhaseList[0]
    }

    /**
     * Skips products with an empty storeProductId and sorts the rest by isSubs. It then runs the
     * INAPP query and, inside that query's callback, the SUBS query, so the callback fires once
     * with the merged list. Success requires both queries to succeed. Null or empty input logs a
     * failed "All" init and still reports success with an empty list.
     */
    private fun pullLocalizedProduct(
        fpxProducts: MutableList<FPXProductData>?,
        callback: (success: Boolean, list: MutableList<ProductDetails>) -> Unit
    ) {
        if (!fpxProducts.isNullOrEmpty()) {
            val inAppProductList = ArrayList<QueryProductDetailsParams.Product>()
            val subsProductList = ArrayList<QueryProductDetailsParams.Product>()
            for (fpxProduct in fpxProducts) {
                if (TextUtils.isEmpty(fpxProduct.storeProductId)) {
                    continue
                }
                if (fpxProduct.isSubs) {
                    subsProductList.add(buildQueryDetailsParams(fpxProduct))
                } else {
                    inAppProductList.add(buildQueryDetailsParams(fpxProduct))
                }
            }

            queryProductDetails(
                ProductType.INAPP, inAppProductList
            ) { inAppSuccess: Boolean, inAppProducts: MutableList<ProductDetails> ->
                queryProductDetails(
                    ProductType.SUBS, subsProductList
                ) { subsSuccess: Boolean, subsProducts: MutableList<ProductDetails> ->
                    inAppProducts.addAll(subsProducts)
                    // The merged list starts with the in-app details, followed by the subscription
                    // details.
                    callback.invoke(inAppSuccess && subsSuccess, inAppProducts)
                }
            }

        } else {
            FunLog.w("${TAG} >> PlatformGoogle::pullLocalizedProduct > fpxProducts is empty")
            FpxPayEagle.payInit(PAY_CHANNEL, "All", false, "list is empty")
            callback.invoke(true, mutableListOf())
        }

    }

    /**
     * Sets the product type from isSubs, matching the list that pullLocalizedProduct puts the
     * entry into.
     */
    private fun buildQueryDetailsParams(fpxProduct: FPXProductData): QueryProductDetailsParams.Product {
        val builder = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(fpxProduct.storeProductId)
        return if (fpxProduct.isSubs) {
            builder.setProductType(ProductType.SUBS).build()
        } else {
            builder.setProductType(ProductType.INAPP).build()
        }
    }

    /**
     * An empty list reports success at once without contacting Play. On OK, each returned detail
     * is cached in mProductDetailsMap before the callback gets the list. A Play error or a
     * connection failure gives (false, empty). Every outcome is logged through payInit with the
     * product type.
     */
    private fun queryProductDetails(
        type: String,
        list: MutableList<QueryProductDetailsParams.Product>,
        callback: (success: Boolean, list: MutableList<ProductDetails>) -> Unit
    ) {
        if (list.isEmpty()) {
            FunLog.d("${TAG} >> PlatformGoogle::queryProductDetails > {1} list is empty", type)
            FpxPayEagle.payInit(PAY_CHANNEL, type, false, "list is empty")
            callback.invoke(true, mutableListOf())
            return
        }

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(list).build()

        // execute runs the query at once if connected, otherwise only after a successful
        // connection setup.
        execute({
            mClient?.queryProductDetailsAsync(queryProductDetailsParams) { ret, details ->
                if (ret.responseCode == BillingResponseCode.OK) {
                    details.forEach {
                        FunLog.v("${TAG} >> PlatformGoogle::queryProductDetails >\n{0}", it)
                        mProductDetailsMap[it.productId] = it
                    }
                    FpxPayEagle.payInit(PAY_CHANNEL, type, true, "success")
                    callback.invoke(true, details)
                } else {
                    val fail =
                        ret.responseCode.toString() + " | " + ret.debugMessage
                    FunLog.w("${TAG} >> PlatformGoogle::queryProductDetails > ${type} fail, ${fail}")
                    FpxPayEagle.payInit(PAY_CHANNEL, type, false, fail)
                    callback.invoke(false, mutableListOf<ProductDetails>())
                }
            }
        }, object : IConnFail {
            override fun run(msg: String) {
                FunLog.w("${TAG} >> PlatformGoogle::queryProductDetails > ${type} connect fail, ${msg}")
                callback.invoke(false, mutableListOf<ProductDetails>())
            }
        })
    }

    /**
     * Needs a built client and a logged-in user. The timestamp is stored before querying, so a
     * check whose connection fails still blocks another check for one second. It queries owned
     * INAPP and SUBS purchases and feeds each one to handleOwnedPurchases as a history order;
     * failed queries are dropped silently.
     */
    private fun checkOwnedPurchases() {
        if (mClient == null || checkNotLogin()) {
            FunLog.w("${TAG} >> PlatformGoogle::checkOwnedPurchases > client is null or not login")
            return
        }

        // time filter
        val curTime = SystemClock.elapsedRealtime()
        val dtTime = curTime - mLastCheckOwnedPurchasesTs
        if (dtTime < CHECK_OWNED_PURCHASES_TIME_INTERVAL) {
            FunLog.w("${TAG} >> PlatformGoogle::checkOwnedPurchases > repeat for short of time, ignore")
            return
        }

        FunLog.d("${TAG} >> PlatformGoogle::checkOwnedPurchases")
        mLastCheckOwnedPurchasesTs = curTime
        execute(
            {
                // Both queries start back to back, so their callbacks may arrive in either order.
                mClient!!.queryPurchasesAsync(buildQueryPurchaseParams(ProductType.INAPP)) { ret, list ->
                    if (ret.responseCode == BillingResponseCode.OK) {
                        list.forEach { purchase: Purchase? ->
                            handleOwnedPurchases(false, purchase, true)
                        }
                    }
                }
                mClient!!.queryPurchasesAsync(buildQueryPurchaseParams(ProductType.SUBS)) { ret, list ->
                    if (ret.responseCode == BillingResponseCode.OK) {
                        list.forEach { purchase: Purchase? ->
                            handleOwnedPurchases(true, purchase, true)
                        }
                    }
                }
            }, object : IConnFail {
                override fun run(msg: String) {
                    FunLog.w("${TAG} >> PlatformGoogle::checkOwnedPurchases > connect fail, {0}", msg)
                }
            }
        )
    }

    private fun buildQueryPurchaseParams(@ProductType productType: String): QueryPurchasesParams {
        return QueryPurchasesParams.newBuilder().setProductType(productType).build()
    }

    /**
     * Routes one purchase. An unacknowledged subscription is verified whatever its state. A
     * PURCHASED one-time product is verified. Any other one-time purchase, such as a PENDING one,
     * is reported as pending with 10306, and again on each check while it stays in that state.
     * runCatching swallows exceptions thrown by verifyOrder.
     */
    private fun handleOwnedPurchases(
        subs: Boolean,
        purchase: Purchase?,
        historyOrder: Boolean
    ) {
        purchase?.let {
            if (subs) {
                if (!it.isAcknowledged) {
                    runCatching {
                        verifyOrder(it, historyOrder)
                    }
                }
            } else if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                runCatching {
                    verifyOrder(it, historyOrder)
                }
            } else {
                // Only the first product of a purchase is considered here and throughout the
                // verify and consume path.
                val skuId = it.products[0]
                val orderId =
                    it.accountIdentifiers?.let { ids -> parseOrderId(ids) }
                // Reads the SDK product catalogue by Play ID; a null result leaves the price,
                // currency and product fields of the report empty.
                val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(skuId)
                // log pay failure
                val payInfo = FpxPayEagle.PayInfo(PAY_CHANNEL)
                payInfo.storeProductId = skuId
                payInfo.orderId = orderId
                payInfo.iapOrderInfo = it.orderId
                payInfo.price = fpxProduct?.amount
                payInfo.currency = fpxProduct?.currency
                payInfo.fpxProductId = fpxProduct?.productId
                val errorDetail = "order pending: ${it.purchaseState}"
                FpxPayEagle.payPurchase(payInfo, false, 0, errorDetail)
                FpxPayEagle.payEnd(payInfo, false, 0, errorDetail)
                payCallback(
                    10306, "Google: order pending(${it.purchaseState})", null,
                    historyOrder
                )
            }
        }
    }

    /**
     * The type comes from the SDK catalogue, not from Play; a product missing from the catalogue
     * counts as a one-time product.
     */
    private fun isSubsType(purchase: Purchase): Boolean {
        val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(purchase.products[0])
        return fpxProduct != null && fpxProduct.isSubs
    }

    private fun verifyOrder(purchase: Purchase, historyOrder: Boolean) {
        FunLog.d("${TAG} >> PlatformGoogle::verifyOrder > {0}", purchase.orderId)
        val skuId = purchase.products[0]
        if (mVerifyingPurchases.containsKey(skuId)) {
            FunLog.d("${TAG} >> PlatformGoogle::verifyOrder > this order is being verified")
            return
        }
        mVerifyingPurchases[skuId] = purchase

        val orderId = purchase.accountIdentifiers?.let { ids -> parseOrderId(ids) } ?: ""

        val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(skuId)

        // log pay...
        val payInfo = FpxPayEagle.PayInfo(PAY_CHANNEL)
        payInfo.storeProductId = skuId
        payInfo.orderId = orderId
        payInfo.iapOrderInfo = purchase.orderId
        payInfo.price = fpxProduct?.amount
        payInfo.currency = fpxProduct?.currency
        payInfo.fpxProductId = fpxProduct?.productId
        // The purchase stage is logged as successful before the server answers, because Play has
        // already completed the payment.
        FpxPayEagle.payPurchase(payInfo, true, 0, "success")
        val order = FpxOrderInfo()
        order.orderId = orderId
        order.productId = fpxProduct?.fpxProductId()
        // A product missing from the catalogue is sent with amount "0" and an empty currency.
        order.amount = fpxProduct?.amount ?: "0"
        order.currency = fpxProduct?.currency ?: ""
        order.fpxProduct = fpxProduct
        // The server receives the Play purchase JSON and its signature as the receipt.
        val receiptData = JSONObject()
        FunJson.put(receiptData, "purchase_data", purchase.originalJson)
        FunJson.put(receiptData, "data_signature", purchase.signature)
        PlatformApi.verifyOrder(
            order, receiptData.toString()
        ) { _: Boolean, result: FunResult ->
            if (result.code == 1) {
                // Consumption runs asynchronously, and its exceptions are swallowed so the success
                // callback below still runs.
                runCatching {
                    consumePurchase(purchase)
                }
                mVerifyingPurchases.remove(skuId)
                payCallback(
                    result.code,
                    "Google: success",
                    null, order
                )
            } else {
                FunLog.e("${TAG} >> PlatformGoogle::verifyOrder > fail: {1}", result.msg)
                mVerifyingPurchases.remove(skuId)
                payCallback(
                    10308,
                    "Google: verify fail, ${result.code} | ${result.msg}", null,
                    order, historyOrder
                )
            }
        }
    }

    /**
     * A cached productType of INAPP is consumed, so it can be bought again; any other type is
     * acknowledged. Without cached details, for example when a purchase is replayed before the
     * product list loads, it only logs a consume failure, and the purchase stays owned on Play for
     * a later check.
     */
    private fun consumePurchase(purchase: Purchase) {
        FunLog.d("${TAG} >> PlatformGoogle::consumePurchase > {0}", purchase.originalJson)
        // Used both as the connection-failure handler and directly when the details are missing.
        val consumeError = object : IConnFail {
            override fun run(msg: String) {
                FunLog.w("${TAG} >> PlatformGoogle::consumePurchase > fail, {0}", msg)
                // log consume failure
                val payInfo = FpxPayEagle.PayInfo(PAY_CHANNEL)
                payInfo.storeProductId = purchase.products[0]
                payInfo.orderId = purchase.accountIdentifiers?.let { parseOrderId(it) }
                payInfo.iapOrderInfo = purchase.orderId
                FpxPayEagle.payConsume(payInfo, false, 0, msg)
                FpxPayEagle.payEnd(payInfo, false, 0, msg)
            }
        }
        val details = mProductDetailsMap[purchase.products[0]]
        if (details != null) {
            execute(
                {
                    when (details.productType) {
                        ProductType.INAPP -> consumeInApp(purchase)
                        else -> consumeSubs(purchase)
                    }
                }, consumeError
            )
        } else {
            consumeError.run("not found product details: " + purchase.products[0] + "|" + purchase.orderId)
        }
    }

    /**
     * Consumes through Play and logs the outcome. Unlike the earlier stages, it reports the store
     * price and currency that fixFpxProduct set.
     */
    private fun consumeInApp(purchase: Purchase) {
        FunLog.d("${TAG} >> PlatformGoogle::consumeInApp > {1}", purchase.orderId)
        mClient!!.consumeAsync(
            inAppConsumeParams(purchase.purchaseToken)
        ) { ret: BillingResult, _: String ->
            // log consume
            val skuId = purchase.products[0]
            val orderId = purchase.accountIdentifiers?.let { parseOrderId(it) }
            val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(skuId)
            val payInfo = FpxPayEagle.PayInfo(PAY_CHANNEL)
            payInfo.storeProductId = skuId
            payInfo.orderId = orderId
            payInfo.price = fpxProduct?.storeAmount
            payInfo.currency = fpxProduct?.storeCurrency
            payInfo.fpxProductId = fpxProduct?.productId
            payInfo.iapOrderInfo = purchase.orderId
            if (ret.responseCode == BillingResponseCode.OK) {
                FunLog.d("${TAG} >> PlatformGoogle::consumeInApp > success")
                FpxPayEagle.payConsume(payInfo, true, 0, "success")
                FpxPayEagle.payEnd(payInfo, true, 0, "success")
            } else {
                FunLog.w(
                    "${TAG} >> PlatformGoogle::consumeInApp > fail, {1}",
                    ret.responseCode
                )
                FpxPayEagle.payConsume(
                    payInfo,
                    false,
                    ret.responseCode,
                    ret.debugMessage
                )
                FpxPayEagle.payEnd(
                    payInfo, false, ret.responseCode, ret.debugMessage
                )
            }
        }
    }

    /**
     * Subscriptions are acknowledged, not consumed. An already acknowledged one returns early and
     * logs no consume or end stage.
     */
    private fun consumeSubs(purchase: Purchase) {
        FunLog.d("${TAG} >> PlatformGoogle::consumeSubs > {1}", purchase.orderId)
        if (purchase.isAcknowledged) {
            FunLog.d("${TAG} >> PlatformGoogle::consumeSubs > isAcknowledged = true")
            return
        }

        mClient!!.acknowledgePurchase(
            subsConsumeParams(purchase.purchaseToken)
        ) { ret: BillingResult ->
            // log consume
            val skuId = purchase.products[0]
            val orderId = purchase.accountIdentifiers?.let { parseOrderId(it) }
            val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(skuId)
            val payInfo = FpxPayEagle.PayInfo(PAY_CHANNEL)
            payInfo.storeProductId = skuId
            payInfo.orderId = orderId
            payInfo.price = fpxProduct?.storeAmount
            payInfo.currency = fpxProduct?.storeCurrency
            payInfo.fpxProductId = fpxProduct?.productId
            payInfo.iapOrderInfo = purchase.orderId
            if (ret.responseCode == BillingResponseCode.OK) {
                FunLog.d("${TAG} >> PlatformGoogle::consumeSubs > success")
                FpxPayEagle.payConsume(payInfo, true, 0, "success")
                FpxPayEagle.payEnd(payInfo, true, 0, "success")
            } else {
                FunLog.w(
                    "${TAG} >> PlatformGoogle::consumeSubs > fail, {1}",
                    ret.responseCode
                )
                FpxPayEagle.payConsume(
                    payInfo,
                    false,
                    ret.responseCode,
                    ret.debugMessage
                )
                FpxPayEagle.payEnd(
                    payInfo, false, ret.responseCode, ret.debugMessage
                )
            }
        }
    }

    private fun inAppConsumeParams(purchaseToken: String): ConsumeParams {
        return ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
    }

    private fun subsConsumeParams(purchaseToken: String): AcknowledgePurchaseParams {
        return AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
    }

    /**
     * Prefers the profile ID, which payImpl sets to the SDK order ID, and falls back to the
     * account ID when the profile ID is empty. For example, an empty profile ID with account ID
     * "A1" returns "A1".
     */
    fun parseOrderId(ids: AccountIdentifiers): String? {
        return if (TextUtils.isEmpty(ids.obfuscatedProfileId)) {
            ids.obfuscatedAccountId
        } else {
            ids.obfuscatedProfileId
        }
    }

    /**
     * On OK, each purchase gets three steps, each in its own runCatching so a failure in reporting
     * or in the event cannot stop verification. Every other code goes to handlePayFail. OK with a
     * null list does nothing.
     */
    override fun onPurchasesUpdated(ret: BillingResult, list: MutableList<Purchase>?) {
        FunLog.i("${TAG} >> PlatformGoogle::onPurchasesUpdated > code: {0}", ret.responseCode)
        when (ret.responseCode) {
            BillingResponseCode.OK -> {
                list?.forEach {
                    runCatching {
                        // Runs first, and because the purchase is non-null it clears
                        // mLastOrderInfo.
                        reportPurchase(it, ret.responseCode, "success")
                    }
                    runCatching {
                        // Removing the entry gives each order to at most one event; the result is
                        // null for purchases not launched by pay.
                        sendPurchaseEvent(it, mPayOrders.remove(it.products[0]))
                    }
                    runCatching {
                        // Passes historyOrder false, marking the purchase as a live result rather
                        // than a replay.
                        handleOwnedPurchases(isSubsType(it), it, false)
                    }
                }

            }
            BillingResponseCode.USER_CANCELED -> { // cancel
                FunLog.d("${TAG} >> PlatformGoogle::onPurchasesUpdated > USER_CANCELED")

                handlePayFail(ret.responseCode, "USER_CANCELED", ret.debugMessage)
            }
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // failure
                handlePayFail(ret.responseCode, "ITEM_ALREADY_OWNED", ret.debugMessage)

                // The owned item may still be unconsumed, so a check is run to verify and consume
                // it; the one-second throttle can drop it.
                checkOwnedPurchases() // check
            }
            BillingResponseCode.NETWORK_ERROR -> {
                // failure
                handlePayFail(ret.responseCode, "NETWORK_ERROR", ret.debugMessage)
            }
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                // failure
                handlePayFail(ret.responseCode, "FEATURE_NOT_SUPPORTED", ret.debugMessage)
            }
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                // failure
                handlePayFail(ret.responseCode, "SERVICE_DISCONNECTED", ret.debugMessage)
            }
            BillingResponseCode.SERVICE_UNAVAILABLE -> {
                // failure
                handlePayFail(ret.responseCode, "SERVICE_UNAVAILABLE", ret.debugMessage)
            }
            BillingResponseCode.BILLING_UNAVAILABLE -> {
                // failure
                handlePayFail(ret.responseCode, "BILLING_UNAVAILABLE", ret.debugMessage)
            }
            BillingResponseCode.ITEM_UNAVAILABLE -> {
                // failure
                handlePayFail(ret.responseCode, "ITEM_UNAVAILABLE", ret.debugMessage)
            }
            BillingResponseCode.ITEM_NOT_OWNED -> {
                // failure
                handlePayFail(ret.responseCode, "ITEM_NOT_OWNED", ret.debugMessage)
            }
            BillingResponseCode.DEVELOPER_ERROR -> {
                // failure
                handlePayFail(ret.responseCode, "DEVELOPER_ERROR", ret.debugMessage)
            }
            else -> {
                // failure
                handlePayFail(ret.responseCode, "OTHER_ERROR", ret.debugMessage)
            }
        }
    }

    /**
     * Maps USER_CANCELED to 10303, ITEM_ALREADY_OWNED to 10307 and every other code to 10300. The
     * order of steps matters: the eagle log and payCallback read mLastOrderInfo before
     * reportPurchase uses it and then clears it.
     */
    private fun handlePayFail(result: Int, errorString: String, debugMessage: String?) {
        FunLog.w(
            "${TAG} >> PlatformGoogle::handlePayFail > {1} | {2} | {3}",
            result, errorString, debugMessage
        )
        val funResult = when (result) {
            BillingResponseCode.USER_CANCELED ->
                10303
            BillingResponseCode.ITEM_ALREADY_OWNED ->
                10307
            else ->
                10300
        }
        eaglePurchaseFail(result, errorString, mLastOrderInfo)
        payCallback(
            funResult, "Google: $errorString, code: $result", null,
            mLastOrderInfo
        )
        reportPurchase(null, result, "$errorString: $debugMessage")
    }

    /**
     * Takes the product name from the order, or from the cached Play details when there is no
     * order. The event is posted only for products in the SDK catalogue, and any exception is
     * swallowed.
     */
    private fun sendPurchaseEvent(purchase: Purchase, orderInfo: FpxOrderInfo?) {
        runCatching {
            val skuId = purchase.products[0]
            var productName: String? = orderInfo?.productName
            if (null == productName) {
                val details = mProductDetailsMap[skuId]
                if (details != null) {
                    productName = details.name
                }
            }

            val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(skuId)
            if (fpxProduct != null) {
                val event: FunEventHandler.FunEvent = FPXEventHandler.buildEvent().setTag("platform_purchase")
                event.put("productName", productName)
                event.put("productId", fpxProduct.productId)
                event.put("currency", fpxProduct.currency)
                event.put("price", fpxProduct.amount)
                event.put("fb_currency", fpxProduct.currency)
                event.post()
            }
        }

    }

    // log
    private fun reportPurchase(
        purchase: Purchase?, result: Int, errorString: String
    ) {
        // Traces payment_status: status 1 with the purchase's IDs on success, or status 2 with
        // "code | reason" on failure. The failure branch adds order fields only when
        // mLastOrderInfo has a non-empty productId. Both branches clear mLastOrderInfo.
        val params = HashMap<String, Any?>()
        if (purchase != null) {
            purchase.accountIdentifiers?.let { params["order_id"] = parseOrderId(it) }
            params["transaction_id"] = purchase.orderId
            params["status"] = 1
            params["reason"] = "ok"
            val skuId = purchase.products[0]
            val fpxProduct = ProductManager.getInstance().getFPXProductByOutId(skuId)
            if (fpxProduct != null) {
                params["base_price"] = fpxProduct.amount
                params["currency"] = fpxProduct.currency
                params["price"] = fpxProduct.amount
                mProductDetailsMap[skuId]?.let {
                    params["iap_product_name"] = it.name
                } ?: run {
                    params["iap_product_name"] = ""
                }
            }
            mLastOrderInfo = null
        } else {
            params["transaction_id"] = ""
            params["status"] = 2
            params["reason"] = "$result | $errorString"
            mLastOrderInfo?.let {
                // report by order info
                if (!TextUtils.isEmpty(it.productId)) {
                    params["order_id"] = it.orderId
                    params["iap_product_name"] = it.productName
                    params["currency"] = it.currency
                    params["price"] = it.amount
                    val fpxProduct = ProductManager.getInstance().getFPXProduct(it.productId)
                    if (fpxProduct != null) {
                        params["base_price"] = fpxProduct.amount
                    }
                }
            }
            mLastOrderInfo = null
        }
        FPXLogAgent.getInstance().traceEvent("payment_status", "core", params)
    }

    /**
     * With a null order only the channel is set, so the failure is logged without order or product
     * fields.
     */
    private fun eaglePurchaseFail(result: Int, errorString: String, orderInfo: FpxOrderInfo?) {
        val payInfo = FpxPayEagle.PayInfo(PAY_CHANNEL)
        orderInfo?.let {
            payInfo.fpxProductId = it.productId
            payInfo.price = it.amount
            payInfo.orderId = it.orderId
            payInfo.currency = it.currency
            val fpxProduct = ProductManager.getInstance().getFPXProduct(it.productId)
            payInfo.storeProductId = fpxProduct?.storeProductId
        }
        FpxPayEagle.payPurchase(payInfo, false, result, errorString)
        FpxPayEagle.payEnd(payInfo, false, result, errorString)
    }

    /**
     * Runs on the UI thread after each successful connection and skips a finishing activity or a
     * client that is not ready. It shows only transactional messages. A
     * SUBSCRIPTION_STATUS_UPDATED result triggers a purchase check.
     */
    private fun showInAppMessages(activity: Activity?) {
        activity?.run {
            runOnUiThread {
                if (isFinishing) {
                    return@runOnUiThread
                }

                mClient?.run {
                    if (isReady) {
                        val listener = InAppMessageResponseListener { ret: InAppMessageResult ->
                            when (ret.responseCode) {
                                InAppMessageResponseCode.NO_ACTION_NEEDED ->
                                    FunLog.d("${TAG} >> PlatformGoogle::showInAppMessages > NO_ACTION_NEEDED")
                                InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED -> { // user subs state takes effect
                                    checkOwnedPurchases()
                                }
                                else ->
                                    FunLog.d("${TAG} >> PlatformGoogle::showInAppMessages > code: {0}", ret.responseCode)
                            }
                        }
                        val inAppMessageParams =
                            InAppMessageParams.newBuilder().addInAppMessageCategoryToShow(
                                InAppMessageCategoryId.TRANSACTIONAL
                            ).build()
                        // Inside mClient?.run this three-argument call is the BillingClient's own
                        // showInAppMessages, not this two-argument private method.
                        showInAppMessages(activity, inAppMessageParams, listener)
                    }
                }
            }
        }
    }

    /**
     * Starts a connection on every call. The runnable runs only when setup returns OK. The error
     * handler runs when setup fails, and again with "disconnected" if this connection later drops,
     * even after the runnable has run.
     */
    private fun connect(runnable: Runnable?, error: IConnFail?) {
        mClient?.let {
            it.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(ret: BillingResult) {
                    if (ret.responseCode == BillingResponseCode.OK) {
                        isConnected = true

                        // call inApp message
                        showInAppMessages(FunSdk.getActivity())

                        runnable?.run()
                    } else {
                        isConnected = false
                        error?.run("errCode:" + ret.responseCode + ", msg:" + ret.debugMessage)
                    }
                }

                override fun onBillingServiceDisconnected() {
                    isConnected = false
                    error?.run("disconnected")
                }

            })

        }
    }

    /**
     * When connected, the runnable runs at once on the caller's thread. Otherwise it runs in the
     * setup callback after a successful connect, or the fail handler runs instead.
     */
    private fun execute(runnable: Runnable?, fail: IConnFail?) {
        if (isConnected) {
            runnable?.run()
        } else {
            connect(runnable, fail)
        }
    }

    /**
     * Reports the user's Play country code to payUserConfig; a non-OK result or a null config
     * reports nothing.
     */
    private fun checkUserBillingConfig() {
        val params = GetBillingConfigParams.newBuilder().build()
        mClient!!.getBillingConfigAsync(params) { ret, config ->
            if (ret.responseCode == BillingResponseCode.OK && config != null) {
                val dataObj = JSONObject()
                dataObj.put("user_country_code", config.countryCode)

                FpxPayEagle.payUserConfig(PAY_CHANNEL, dataObj)
            }
        }
    }

    // interfaces

    private interface IConnFail {
        /**
         * msg is "errCode:<code>, msg:<debug message>" after a failed setup, "disconnected" after
         * a drop, or the text consumePurchase builds when details are missing.
         */
        fun run(msg: String)
    }

}
