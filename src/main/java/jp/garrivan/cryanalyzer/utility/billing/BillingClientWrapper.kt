/*
 * Keeps a single Google Play Billing connection for the app and tracks which configured products
 * are bought, pending or acknowledged. Setup connects, then loads product details and existing
 * purchases for one-time and subscription types; failed or dropped connections retry with a
 * growing delay. Purchases found by queries or returned from a launched flow go through
 * processPurchases: subscriptions first fetch receipt info to learn their base plan, then each
 * purchase is recorded in productStateMap and sent to BillingReceipt for verification. Callers
 * read that map through the public checks and prices, and the record and billing screens are
 * refreshed when UserData's restrictionRelease changes.
 */
package jp.garrivan.cryanalyzer.utility.billing

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.google.gson.Gson

import jp.garrivan.cryanalyzer.MainActivity
import jp.garrivan.cryanalyzer.R
import jp.garrivan.cryanalyzer.controller.adapter.MainFragmentPagerAdapter
import jp.garrivan.cryanalyzer.controller.adapter.SettingFragmentPagerAdapter
import jp.garrivan.cryanalyzer.controller.fragment.BillingFragment
import jp.garrivan.cryanalyzer.controller.fragment.RecordFragment
import jp.garrivan.cryanalyzer.model.json.ReceiptInfoResponse
import jp.garrivan.cryanalyzer.utility.data.UserData
import jp.garrivan.cryanalyzer.utility.helper.ContextHelper

import kotlin.math.min

/**
 * Implements both Play Billing listener interfaces, so the same instance receives connection
 * events and purchase updates; it is created only through getInstance.
 */
class BillingClientWrapper private constructor(application: Application, products: Map<String, String>?) :
    BillingClientStateListener, PurchasesUpdatedListener {
    private val TAG = BillingClientWrapper::class.java.simpleName
    private val billingClient: BillingClient
    /**
     * Maps product id to product type string; createQueryProductDetailsParamsProductList reads the
     * key as the id and the value as the type.
     */
    private val products: Map<String, String>
    /**
     * Set only while a launched flow is waiting for onPurchasesUpdated, which calls it on failure
     * and then clears it.
     */
    private var billingFlowListener: BillingFlowListener? = null
    private var billingReceiptListener: BillingReceiptListener? = null
    /**
     * True from a successful launchBillingFlow until onPurchasesUpdated; while set, onResume does
     * not re-query purchases.
     */
    private var isProcessingBillingFlow = false

    /**
     * Current retry delay, doubled after each scheduled retry and reset to the minimum once setup
     * succeeds.
     */
    private var reconnectMilliseconds: Long = RECONNECT_TIMER_MIN_MILLISECONDS
    /**
     * Keyed by product id, filled by queryProductDetails; a missing entry makes canPurchase false,
     * prices null and launchBillingFlow do nothing.
     */
    private val productDetailsMap = mutableMapOf<String, ProductDetails>()
    /**
     * Keyed by makeProductStateMapKey: the product id for one-time products, or the id and plan id
     * joined by "#" for subscriptions.
     */
    private val productStateMap = mutableMapOf<String, ProductState>()

    companion object {
        // Volatile so the unsynchronized first read in getInstance sees an instance published by
        // another thread.
        @Volatile
        private var sInstance: BillingClientWrapper? = null

        private const val RECONNECT_TIMER_MIN_MILLISECONDS = 1000L
        // Upper bound for the retry delay, 900000 ms.
        private const val RECONNECT_TIMER_MAX_MILLISECONDS = 1000L * 60L * 15L // 15分

        // Runs reconnection attempts on the main thread after the backoff delay.
        private val handler = Handler(Looper.getMainLooper())

        @JvmStatic
        fun getInstance(application: Application, products: Map<String, String>?) =
            sInstance ?: synchronized(this) {
                sInstance ?: BillingClientWrapper(application, products).also { sInstance = it }
            }
    }

    /**
     * Local view of a purchase, derived from Play's purchase state and acknowledgement by
     * getProductState, or set directly after verification or when queries find nothing.
     */
    private enum class ProductState{
        UNPURCHASED,
        PENDING,
        PURCHASED,
        PURCHASED_AND_ACKNOWLEDGED,
    }

    init {
        // Pending purchases are enabled for one-time products only, so those can arrive in PENDING
        // state.
        billingClient =
            BillingClient.newBuilder(application).setListener(this).enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            ).build()
        // A null products map becomes empty, so every product-details query then asks for an empty
        // product list.
        this.products = products ?: emptyMap()

        // Connecting from the constructor means setup callbacks, and the queries they start, begin
        // as soon as getInstance first builds the instance.
        billingClient.startConnection(this)
    }

    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    //
    // BillingClientStateListener
    //
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////

    override fun onBillingServiceDisconnected() {
        // A dropped connection is not re-established immediately but through the same backoff used
        // for failed setup.
        retryBillingServiceConnection()
    }

    /**
     * Schedules one reconnect with the current delay, then doubles the delay for next time;
     * starting at 1000 ms the delays run 1000, 2000, 4000 up to 512000 ms, after which doubling
     * gives 1024000 and min caps it at 900000.
     */
    private fun retryBillingServiceConnection() {
        handler.postDelayed({ billingClient.startConnection(this) }, reconnectMilliseconds)
        reconnectMilliseconds = min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_MILLISECONDS)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        Log.d(TAG, "onBillingSetupFinished: [${responseCode}] $debugMessage")

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A good connection restarts the backoff, so a later disconnect retries after 1000
                // ms again.
                reconnectMilliseconds = RECONNECT_TIMER_MIN_MILLISECONDS

                // Details and purchases for both product types are requested independently; their
                // callbacks can finish in any order, so prices and states may fill in at different
                // times.
                queryProductDetails(BillingClient.ProductType.INAPP)
                queryProductDetails(BillingClient.ProductType.SUBS)

                queryPurchases(BillingClient.ProductType.INAPP)
                queryPurchases(BillingClient.ProductType.SUBS)
            }
            else -> {
                // Any non-OK setup code is treated as retryable, with no distinction between error
                // types.
                retryBillingServiceConnection()
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Query Functions
    //
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////

    private fun queryProductDetails(productType: String) {
        billingClient.queryProductDetailsAsync(createQueryProductDetailsParams(productType)) { billingResult, productDetailsList ->
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage

            Log.d(TAG, "queryProductDetails: [${responseCode}] $debugMessage")

            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // Entries are only added or replaced, never removed, so details from an
                    // earlier query stay in the map.
                    if (productDetailsList.isNotEmpty()) {
                        productDetailsList.forEach {
                            productDetailsMap[it.productId] = it
                        }
                    }
                }
            }
        }
    }

    private fun queryPurchases(productType: String) {
        billingClient.queryPurchasesAsync(createQueryPurchasesParams(productType)) { billingResult, purchaseList ->
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage

            Log.d(TAG, "queryPurchases: [${responseCode}] $debugMessage")

            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // An empty list means Play reports no owned product of this type, so locally
                    // stored purchase info and states for that type are reset.
                    if (purchaseList.isEmpty() == true) {
                        // Reading restrictionRelease before and after the clearing lets the
                        // screens be refreshed only when the reset actually changed that value.
                        val restrictionRelease = UserData().restrictionRelease

                        if (productType == BillingClient.ProductType.SUBS) {
                            PurchaseInfo.clearSubscription()

                            // For subscriptions this resets both the monthly and half-yearly keys,
                            // since the query result carries no plan information.
                            disableProductStateMap(ProductIdentifier.SUBSCRIPTION)
                        } else {
                            PurchaseInfo.clearNonConsumable()

                            disableProductStateMap(ProductIdentifier.NON_CONSUMABLE)
                        }

                        if (restrictionRelease != UserData().restrictionRelease) {
                            updateRecordFragment()
                            updateBillingFragment()
                        }
                    } else {
                        // A non-empty list goes through the same path as a completed purchase
                        // flow, but without a caller listener.
                        processPurchases(purchaseList)
                    }
                }
            }
        }
    }

    /**
     * Refreshes the record page shown in the main activity's pager, if the activity, pager and
     * fragment can be found; otherwise it does nothing.
     */
    private fun updateRecordFragment() {
        val mainActivity = ContextHelper.getMainActivity()

        if (mainActivity == null) {
            return
        }

        // Posted to the UI thread because it is called from billing callbacks and touches views.
        mainActivity.runOnUiThread {
            val viewPager =
                mainActivity.findViewById<ViewPager2>(R.id.main_viewPager)
            val pagerAdapter: MainFragmentPagerAdapter? = viewPager?.adapter as MainFragmentPagerAdapter?

            val recordFragment = pagerAdapter?.findFragment(0)

            if (recordFragment is RecordFragment) {
                recordFragment.updateView()
            }
        }
    }

    /**
     * Refreshes the settings pager's current page, but only when that page is a BillingFragment.
     */
    private fun updateBillingFragment() {
        val mainActivity = ContextHelper.getMainActivity()

        if (mainActivity == null) {
            return
        }

        mainActivity.runOnUiThread {
            val viewPager =
                mainActivity.findViewById<ViewPager>(R.id.fragment_pager_setting_viewPager)
            val pagerAdapter: SettingFragmentPagerAdapter? =
                viewPager?.adapter as SettingFragmentPagerAdapter?

            val currentFragment = pagerAdapter?.currentFragment

            if (currentFragment is BillingFragment) {
                currentFragment.updateView()
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Create Parameters
    //
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////

    private fun createQueryProductDetailsParams(productType: String) =
        QueryProductDetailsParams.newBuilder()
            .setProductList(createQueryProductDetailsParamsProductList(productType)).build()

    /**
     * Builds the request list from the configured products whose type matches; for example, with
     * two INAPP entries and one SUBS entry, an INAPP query lists two products and a SUBS query
     * one.
     */
    private fun createQueryProductDetailsParamsProductList(productType: String) =
        mutableListOf<QueryProductDetailsParams.Product>().apply {
            products.forEach {
                if (it.value == productType) {
                    val product = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it.key).setProductType(it.value)
                    add(product.build())
                }
            }
        }

    /**
     * Purchase queries are filtered only by type, so purchases of ids outside the configured
     * products can come back and are dropped later by getProductIdentifier.
     */
    private fun createQueryPurchasesParams(productType: String) =
        QueryPurchasesParams.newBuilder().setProductType(productType).build()


    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Process Purchases
    //
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////

    private fun processPurchases(
        purchases: List<Purchase>,
        billingReceiptListener: BillingReceiptListener? = null
    ) {
        // Each purchase is handled on its own; one that cannot be matched or whose checks fail
        // does not stop the rest.
        for (purchase in purchases) {
            val productIdentifier = getProductIdentifier(purchase)
            if (productIdentifier == null) {
                continue
            }

            // A subscription's state key needs its base plan, which only the receipt info gives,
            // so its state is recorded after that asynchronous request; one-time products are
            // recorded straight away.
            if (productIdentifier.type == BillingClient.ProductType.SUBS) {
                requestSubscriptionInfo(productIdentifier, purchase, billingReceiptListener)
            } else {
                setProductStateMap(productIdentifier, null, getProductState(purchase))

                verifyPurchase(productIdentifier, null, purchase, billingReceiptListener)
            }
        }
    }

    /**
     * Reads the product id from the purchase's original JSON and returns the ProductIdentifier
     * whose id matches, or null if none does.
     */
    private fun getProductIdentifier(purchase: Purchase): ProductIdentifier? {
        val originalJson =
            Gson().fromJson(purchase.originalJson, PurchaseOriginalJson::class.java)

        ProductIdentifier.values().forEach {
            if (originalJson.productId == it.id) {
                return it
            }
        }

        return null
    }

    private fun requestSubscriptionInfo(
        productIdentifier: ProductIdentifier,
        purchase: Purchase,
        billingReceiptListener: BillingReceiptListener?
    ) {
        // The state is stored and verification runs only when receipt info returns OK with a
        // response; otherwise nothing is recorded for this purchase and the caller's listener is
        // not called.
        BillingReceiptInfo.request(
            productIdentifier,
            purchase,
            object : BillingReceiptInfoListener {
                override fun onFinished(
                    receiptInfoResult: BillingReceiptInfo.ReceiptInfoResult, receiptInfoResponse: ReceiptInfoResponse?
                ) {
                    if (receiptInfoResult == BillingReceiptInfo.ReceiptInfoResult.OK && receiptInfoResponse != null) {
                        // The plan comes from the response's base plan id; a plan of null later
                        // gives a null key, so setProductStateMap stores nothing.
                        val subscriptionPlan = SubscriptionPlan.get(
                            receiptInfoResponse.subscriptionPurchaseV2?.basePlanId
                        )

                        setProductStateMap(
                            productIdentifier,
                            subscriptionPlan,
                            getProductState(purchase)
                        )

                        verifyPurchase(
                            productIdentifier,
                            subscriptionPlan,
                            purchase,
                            billingReceiptListener
                        )
                    }
                }
            })
    }

    private fun verifyPurchase(
        productIdentifier: ProductIdentifier,
        subscriptionPlan: SubscriptionPlan?,
        purchase: Purchase,
        billingReceiptListener: BillingReceiptListener?
    ) {
        // Only purchases in PURCHASED state are sent for verification; pending and other states
        // keep the state already recorded and call no listener.
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                Log.d(TAG, "OriginalJson: ${purchase.originalJson},\nSignature: ${purchase.signature}")

                // Captured before verification so the callback can tell whether verification
                // changed restrictionRelease.
                val restrictionRelease = UserData().restrictionRelease

                // The fourth argument is true when no caller listener was given, which is the case
                // for purchases found by queryPurchases rather than by a launched flow.
                BillingReceipt.verifyPurchase(
                    productIdentifier,
                    subscriptionPlan,
                    purchase,
                    billingReceiptListener == null,
                    object : BillingReceiptListener {
                        override fun onFinished(receiptResult: BillingReceipt.ReceiptResult) {
                            // On a failed result the state set before verification stays, for
                            // example PURCHASED when Play had not yet acknowledged the purchase.
                            if (receiptResult == BillingReceipt.ReceiptResult.OK) {
                                setProductStateMap(
                                    productIdentifier,
                                    subscriptionPlan,
                                    ProductState.PURCHASED_AND_ACKNOWLEDGED
                                )
                            }

                            if (restrictionRelease != UserData().restrictionRelease) {
                                updateRecordFragment()
                                updateBillingFragment()
                            }

                            // The caller's listener receives the result whether or not
                            // verification succeeded.
                            billingReceiptListener?.onFinished(receiptResult)
                        }
                    })
            }
            else -> {
            }
        }
    }

    /**
     * Converts Play's purchase state: PURCHASED becomes PURCHASED_AND_ACKNOWLEDGED or PURCHASED
     * depending on isAcknowledged, PENDING stays PENDING, and anything else is UNPURCHASED.
     */
    private fun getProductState(purchase: Purchase) =
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                if (purchase.isAcknowledged) {
                    ProductState.PURCHASED_AND_ACKNOWLEDGED
                } else {
                    ProductState.PURCHASED
                }
            }
            Purchase.PurchaseState.PENDING -> {
                ProductState.PENDING
            }
            else -> {
                ProductState.UNPURCHASED
            }
        }

    /**
     * Does nothing when no key can be built, which happens for a subscription without a plan.
     */
    private fun setProductStateMap(
        productIdentifier: ProductIdentifier,
        subscriptionPlan: SubscriptionPlan?,
        productState: ProductState
    ) {
        val key = makeProductStateMapKey(productIdentifier, subscriptionPlan)
        if (key != null) {
            productStateMap[key] = productState

            // Runs after the store so that buying one subscription plan resets the other plan's
            // state.
            clearProductStateMap(productIdentifier, subscriptionPlan, productState)
        }
    }

    /**
     * Returns the map key, or null for a subscription with no plan; for a product id "p" and a
     * plan with id "m" the key is "p#m", while a one-time product's key is just its id and ignores
     * any plan passed.
     */
    private fun makeProductStateMapKey(
        productIdentifier: ProductIdentifier,
        subscriptionPlan: SubscriptionPlan?
    ) =
        if (productIdentifier.type == BillingClient.ProductType.SUBS) {
            if (subscriptionPlan == null) {
                null
            } else {
                listOf(productIdentifier.id, subscriptionPlan.id).joinToString("#")
            }
        } else {
            productIdentifier.id
        }

    /**
     * Keeps at most one of the monthly and half-yearly plans of a subscription marked as not
     * UNPURCHASED: recording a state on one sets the other to UNPURCHASED.
     */
    private fun clearProductStateMap(
        productIdentifier: ProductIdentifier,
        subscriptionPlan: SubscriptionPlan?,
        productState: ProductState
    ) {
        if (productIdentifier.type == BillingClient.ProductType.SUBS) {
            if (subscriptionPlan != null && productState != ProductState.UNPURCHASED) {
                // Other plan values, if any, match no branch and leave the map unchanged.
                when (subscriptionPlan) {
                    SubscriptionPlan.MONTHLY -> {
                        val key = makeProductStateMapKey(productIdentifier, SubscriptionPlan.HALF_YEARLY)
                        if (key != null) {
                            productStateMap[key] = ProductState.UNPURCHASED
                        }
                    }
                    SubscriptionPlan.HALF_YEARLY -> {
                        val key = makeProductStateMapKey(productIdentifier, SubscriptionPlan.MONTHLY)
                        if (key != null) {
                            productStateMap[key] = ProductState.UNPURCHASED
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets all local states for one product, choosing the subscription or one-time path by its
     * type.
     */
    private fun disableProductStateMap(productIdentifier: ProductIdentifier) {
        if (productIdentifier.type == BillingClient.ProductType.SUBS) {
            disableSubscriptionProductStateMap(productIdentifier)
        } else {
            disableNonConsumableProductStateMap(productIdentifier)
        }
    }

    private fun disableNonConsumableProductStateMap(productIdentifier: ProductIdentifier) {
        val key = makeProductStateMapKey(productIdentifier, null)
        if (key != null) {
            productStateMap[key] = ProductState.UNPURCHASED
        }
    }

    private fun disableSubscriptionProductStateMap(productIdentifier: ProductIdentifier) {
        val halfYearlyKey = makeProductStateMapKey(productIdentifier, SubscriptionPlan.HALF_YEARLY)
        if (halfYearlyKey != null) {
            productStateMap[halfYearlyKey] = ProductState.UNPURCHASED
        }

        val monthlyKey = makeProductStateMapKey(productIdentifier, SubscriptionPlan.MONTHLY)
        if (monthlyKey != null) {
            productStateMap[monthlyKey] = ProductState.UNPURCHASED
        }
    }

    
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Public Functions
    //
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////

    fun onResume() {
        // Requires a ready client; while a launched flow is still waiting for onPurchasesUpdated,
        // the refresh is skipped.
        if (billingClient.isReady && isProcessingBillingFlow == false) {
            queryPurchases(BillingClient.ProductType.INAPP)
            queryPurchases(BillingClient.ProductType.SUBS)
        }
    }

    /**
     * Returns the formatted price text, or null when a subscription has no plan or the details are
     * not loaded.
     */
    fun getProductPrice(
        productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan?
    ) =
        if (productIdentifier.type == BillingClient.ProductType.SUBS) {
            if (subscriptionPlan == null) {
                null
            } else {
                getProductPriceSubscription(productIdentifier, subscriptionPlan)
            }
        } else {
            getProductPriceOneTimePurchase(productIdentifier)
        }

    /**
     * Uses the plan's base offer (the entry whose offerId is null) and returns its first pricing
     * phase's price, or null if that offer has no phases or no offer matches.
     */
    private fun getProductPriceSubscription(
        productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan
    ): String? {
        val productDetails = productDetailsMap[productIdentifier.id]
        productDetails?.subscriptionOfferDetails?.forEach {
            if (it.basePlanId == subscriptionPlan.id && it.offerId == null) {
                val pricingPhases = it.pricingPhases.pricingPhaseList
                if (pricingPhases.isNotEmpty()) {
                    return pricingPhases[0].formattedPrice
                }
                return null
            }
        }

        return null
    }

    private fun getProductPriceOneTimePurchase(
        productIdentifier: ProductIdentifier
    ) =
        productDetailsMap[productIdentifier.id]?.oneTimePurchaseOfferDetails?.formattedPrice

    // 未購入の場合
    fun canPurchase(
        productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan?
    ): Boolean {
        val key = makeProductStateMapKey(productIdentifier, subscriptionPlan)

        if (key == null) {
            return false
        }

        return (productDetailsMap[productIdentifier.id] != null
                && (productStateMap[key] == null || productStateMap[key] == ProductState.UNPURCHASED))
    }

    // 購入処理中の場合
    fun isPending(
        productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan?
    ): Boolean {
        val key = makeProductStateMapKey(productIdentifier, subscriptionPlan)

        if (key == null) {
            return false
        }

        return (productStateMap[key] == ProductState.PENDING)
    }

    // 購入済みの場合（未承認を含む）
    fun isPurchased(
        productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan?
    ): Boolean {
        val key = makeProductStateMapKey(productIdentifier, subscriptionPlan)

        if (key == null) {
            return false
        }

        return when (productStateMap[key]) {
            ProductState.PURCHASED, ProductState.PURCHASED_AND_ACKNOWLEDGED -> {
                true
            }
            else -> {
                false
            }
        }
    }

    // 購入済みかつ承認済みの場合
    fun isAcknowledged(
        productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan?
    ): Boolean {
        val key = makeProductStateMapKey(productIdentifier, subscriptionPlan)

        if (key == null) {
            return false
        }

        return (productStateMap[key] == ProductState.PURCHASED_AND_ACKNOWLEDGED)
    }

    /**
     * Does nothing, and calls neither listener, when details for the product are not loaded.
     */
    fun launchBillingFlow(
        activity: Activity,
        productIdentifier: ProductIdentifier,
        subscriptionPlan: SubscriptionPlan?,
        billingFlowListener: BillingFlowListener,
        billingReceiptListener: BillingReceiptListener
    ) {
        if (productDetailsMap[productIdentifier.id] != null) {
            val billingResult = billingClient.launchBillingFlow(
                activity,
                createBillingFlowParams(productIdentifier, subscriptionPlan)
            )
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage

            Log.d(TAG, "launchBillingFlow: [${responseCode}] $debugMessage")

            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // On OK the flow is only shown; the listeners are stored for
                    // onPurchasesUpdated, which delivers the outcome later.
                    isProcessingBillingFlow = true

                    this.billingFlowListener = billingFlowListener
                    this.billingReceiptListener = billingReceiptListener
                }
                else -> {
                    // A launch error is reported immediately and no listener is stored.
                    billingFlowListener.onFinished(billingResult)
                }
            }
        }
    }

    /**
     * Combines the product and offer with optional replacement parameters, which are added only
     * when a token for the other plan exists.
     */
    private fun createBillingFlowParams(
        productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan?
    ): BillingFlowParams {
        val billingFlowParams = BillingFlowParams.newBuilder()

        billingFlowParams.setProductDetailsParamsList(
            createProductDetailsParamList(
                productIdentifier,
                subscriptionPlan
            )
        )

        val subscriptionUpdateParams = createSubscriptionUpdateParams(productIdentifier, subscriptionPlan)
        if (subscriptionUpdateParams != null) {
            billingFlowParams.setSubscriptionUpdateParams(subscriptionUpdateParams)
        }

        return billingFlowParams.build()
    }

    /**
     * Returns an empty list when details are missing; launchBillingFlow checks for details before
     * calling this path.
     */
    private fun createProductDetailsParamList(
        productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan?
    ): MutableList<BillingFlowParams.ProductDetailsParams> {
        val productDetails =
            productDetailsMap[productIdentifier.id] ?: return mutableListOf()

        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
        productDetailsParams.setProductDetails(productDetails)

        // Only subscriptions need an offer token, which selects the base plan being bought.
        if (productIdentifier.type == BillingClient.ProductType.SUBS) {
            productDetailsParams.setOfferToken(
                getOfferToken(
                    productIdentifier,
                    subscriptionPlan
                )
            )
        }

        return listOf(productDetailsParams.build()).toMutableList()
    }

    /**
     * Returns the token of the plan's base offer (offerId null), or an empty string when the
     * product is not a subscription, the plan is null, details are missing or no offer matches.
     */
    private fun getOfferToken(
        productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan?
    ): String {
        if (productIdentifier.type == BillingClient.ProductType.SUBS) {
            subscriptionPlan?.let {
                val productDetails = productDetailsMap[productIdentifier.id] ?: return ""

                productDetails.subscriptionOfferDetails?.forEach { offerDetails ->
                    if (offerDetails.basePlanId == it.id && offerDetails.offerId == null) {
                        return offerDetails.offerToken
                    }
                }
            }
        }

        return ""
    }

    /**
     * When the user buys one plan while a token for the other plan is stored, the new purchase
     * replaces that subscription: buying MONTHLY uses the HALF_YEARLY token and any other plan
     * uses the MONTHLY token.
     */
    private fun createSubscriptionUpdateParams(
        productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan?
    ): BillingFlowParams.SubscriptionUpdateParams? {
        if (productIdentifier.type == BillingClient.ProductType.SUBS) {
            subscriptionPlan?.let {
                val token = if (subscriptionPlan == SubscriptionPlan.MONTHLY) {
                    PurchaseInfo.getPurchaseToken(productIdentifier, SubscriptionPlan.HALF_YEARLY)
                } else {
                    PurchaseInfo.getPurchaseToken(productIdentifier, SubscriptionPlan.MONTHLY)
                }

                // An empty token means no other-plan subscription is recorded, so the purchase is
                // made as a new subscription.
                if (token.isNotEmpty()) {
                    val subscriptionUpdateParam =
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    subscriptionUpdateParam.setOldPurchaseToken(token)
                    // With CHARGE_FULL_PRICE the new plan is charged in full at once.
                    subscriptionUpdateParam.setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE)

                    return subscriptionUpdateParam.build()
                }
            }
        }

        return null
    }


    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    //
    // PurchasesUpdatedListener
    //
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////

    // 購入イベント受信
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        Log.d(TAG, "onPurchasesUpdated: [${responseCode}] $debugMessage")

        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    // The receipt listener stored by launchBillingFlow is passed here, before it
                    // is cleared below, so the caller is told the verification result.
                    processPurchases(purchases, billingReceiptListener)
                }
            }
            else -> {
                // Errors, including a cancelled flow, go to the flow listener; on OK that listener
                // is not called and the outcome arrives through the receipt listener instead.
                billingFlowListener?.onFinished(billingResult)
            }
        }

        // Cleared after every update, so a later update not started by launchBillingFlow reaches
        // no caller listener.
        billingFlowListener = null
        billingReceiptListener = null
        // Reset here so onResume may query purchases again.
        isProcessingBillingFlow = false
    }
}
