/*
 * Saves and reads Google Play purchase records for a one-time product and two subscription plans
 * in UserData, keeping the restrictionRelease flag in line with them. Each write builds a new
 * UserData, sets fields, recomputes restrictionRelease and then calls save(). Each read builds a
 * new UserData and returns one field. The purchase JSON is stored Base64-encoded, while the
 * signature and token are stored as they are. A null Purchase stores empty strings, which is how a
 * slot is cleared.
 */
package jp.garrivan.cryanalyzer.utility.billing

import com.android.billingclient.api.Purchase

import jp.garrivan.cryanalyzer.utility.data.UserData
import jp.garrivan.cryanalyzer.utility.helper.Base64Helper

/**
 * 購入情報
 */
object PurchaseInfo {
    /**
     * For NON_CONSUMABLE the plan is ignored. For SUBSCRIPTION a null plan writes nothing.
     * Omitting purchase blanks the chosen slot.
     */
    fun put(productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan?, purchase: Purchase? = null){
        when(productIdentifier){
            ProductIdentifier.NON_CONSUMABLE -> {
                UserData().apply {
                    purchaseData = makePurchaseData(purchase)
                    dataSignature = makeDataSignature(purchase)
                    // Computed after the two fields above so it sees their new values, and before
                    // save() so the saved flag matches them.
                    restrictionRelease = makeRestrictionRelease(this)
                    save()
                }
            }
            ProductIdentifier.SUBSCRIPTION -> subscriptionPlan?.let {
                putSubscription(it, purchase)
            }
        }
    }

    private fun putSubscription(subscriptionPlan: SubscriptionPlan, purchase: Purchase?){
        when(subscriptionPlan){
            SubscriptionPlan.MONTHLY -> {
                UserData().run {
                    purchaseDataMonthlySubscription = makePurchaseData(purchase)
                    dataSignatureMonthlySubscription = makeDataSignature(purchase)
                    purchaseTokenMonthlySubscription = makePurchaseToken(purchase)
                    // Only a non-empty new record blanks the other plan. Putting a null purchase
                    // for MONTHLY leaves existing half-year data untouched, so both plans can
                    // never hold data after a successful put.
                    if(purchaseDataMonthlySubscription.isNotEmpty()){
                        purchaseDataHalfYearSubscription = ""
                        dataSignatureHalfYearSubscription = ""
                        purchaseTokenHalfYearSubscription = ""
                    }
                    // Example: the monthly record is cleared with null while half-year data
                    // remains, so the flag stays true.
                    restrictionRelease = makeRestrictionRelease(this)
                    save()
                }
            }
            SubscriptionPlan.HALF_YEARLY -> {
                UserData().run {
                    purchaseDataHalfYearSubscription = makePurchaseData(purchase)
                    dataSignatureHalfYearSubscription = makeDataSignature(purchase)
                    purchaseTokenHalfYearSubscription = makePurchaseToken(purchase)
                    // Same rule as the monthly branch, with the plans swapped.
                    if(purchaseDataHalfYearSubscription.isNotEmpty()){
                        purchaseDataMonthlySubscription = ""
                        dataSignatureMonthlySubscription = ""
                        purchaseTokenMonthlySubscription = ""
                    }
                    restrictionRelease = makeRestrictionRelease(this)
                    save()
                }
            }
        }
    }

    /**
     * A null purchase gives an empty string rather than an encoded value, so emptiness is the "not
     * purchased" marker checked elsewhere.
     */
    fun makePurchaseData(purchase: Purchase?) = purchase?.let {
        Base64Helper.encode(it.originalJson)
    }.orEmpty()

    fun makeDataSignature(purchase: Purchase?) = purchase?.signature.orEmpty()

    private fun makePurchaseToken(purchase: Purchase?) = purchase?.purchaseToken.orEmpty()

    /**
     * True when any of the three purchase-data fields is non-empty. Signatures and tokens do not
     * affect the flag.
     */
    private fun makeRestrictionRelease(userData: UserData): Boolean{
        return if(userData.purchaseData.isNotEmpty() ||
            userData.purchaseDataMonthlySubscription.isNotEmpty() ||
            userData.purchaseDataHalfYearSubscription.isNotEmpty()){
            true
        }else{
            false
        }
    }

    /**
     * For SUBSCRIPTION with a null plan the result is an empty string, the same as a missing
     * record.
     */
    fun getPurchaseData(productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan?) : String {
        return when(productIdentifier){
            ProductIdentifier.NON_CONSUMABLE -> UserData().purchaseData
            ProductIdentifier.SUBSCRIPTION -> subscriptionPlan?.let{ getPurchaseDataSubscription(it) }
                ?: ""
        }
    }

    private fun getPurchaseDataSubscription(subscriptionPlan: SubscriptionPlan) =
        when(subscriptionPlan){
            SubscriptionPlan.MONTHLY -> UserData().purchaseDataMonthlySubscription
            SubscriptionPlan.HALF_YEARLY -> UserData().purchaseDataHalfYearSubscription
        }

    fun getDataSignature(productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan?): String{
        return when(productIdentifier){
            ProductIdentifier.NON_CONSUMABLE -> UserData().dataSignature
            ProductIdentifier.SUBSCRIPTION -> subscriptionPlan?.let { getDataSignatureSubscription(it) }
                ?: ""
        }
    }

    private fun getDataSignatureSubscription(subscriptionPlan: SubscriptionPlan) =
        when(subscriptionPlan){
            SubscriptionPlan.MONTHLY -> UserData().dataSignatureMonthlySubscription
            SubscriptionPlan.HALF_YEARLY -> UserData().dataSignatureHalfYearSubscription
        }

    fun getPurchaseToken(productIdentifier: ProductIdentifier, subscriptionPlan: SubscriptionPlan?): String{
        return when(productIdentifier){
            // put never stores a token for the one-time product, so this slot is always an empty
            // string.
            ProductIdentifier.NON_CONSUMABLE -> ""
            ProductIdentifier.SUBSCRIPTION -> subscriptionPlan?.let { getPurchaseTokenSubscription(it) }
                ?: ""
        }
    }

    private fun getPurchaseTokenSubscription(subscriptionPlan: SubscriptionPlan) =
        when(subscriptionPlan){
            SubscriptionPlan.MONTHLY -> UserData().purchaseTokenMonthlySubscription
            SubscriptionPlan.HALF_YEARLY -> UserData().purchaseTokenHalfYearSubscription
        }

    /**
     * Only the one-time product fields are blanked, so the flag stays true if either subscription
     * still holds data.
     */
    fun clearNonConsumable(){
        UserData().apply {
            purchaseData = ""
            dataSignature = ""
            restrictionRelease = makeRestrictionRelease(this)
            save()
        }
    }

    /**
     * Both plans are blanked together, so afterwards the flag depends only on purchaseData.
     */
    fun clearSubscription(){
        UserData().apply {
            purchaseDataMonthlySubscription = ""
            dataSignatureMonthlySubscription = ""
            purchaseTokenMonthlySubscription = ""
            purchaseDataHalfYearSubscription = ""
            dataSignatureHalfYearSubscription = ""
            purchaseTokenHalfYearSubscription = ""
            restrictionRelease = makeRestrictionRelease(this)
            save()
        }
    }
}
