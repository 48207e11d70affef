/*
 * Holds one subscription purchase record in the shape Gson reads and writes, mapping each
 * snake_case JSON key onto a camelCase field through @SerializedName. Every field carries @Expose,
 * so all of them take part even when the Gson instance skips fields without that annotation.
 * Times, states and identifiers stay raw strings with no parsing or checking. The only non-string
 * fields are the boxed autoRenewEnabled and nanos, which stay null when their key is absent. The
 * getters and setters just read and replace single fields, so an instance is freely mutable.
 */
package jp.garrivan.cryanalyzer.model.json;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscriptionPurchaseV2 {

    @Expose
    @SerializedName("region_code")
    private String regionCode;

    /**
     * Kept as text like every other time field here, so ordering or comparing times needs parsing
     * by the caller; plain string comparison only works if all values share one fixed-width
     * format.
     */
    @Expose
    @SerializedName("start_time")
    private String startTime;

    /**
     * A plain string rather than an enum, so an unfamiliar state value is stored as is instead of
     * making the parse fail.
     */
    @Expose
    @SerializedName("subscription_state")
    private String subscriptionState;

    @Expose
    @SerializedName("latest_order_id")
    private String latestOrderId;

    /**
     * Stored like any other string; nothing in this class follows or resolves the link to another
     * purchase.
     */
    @Expose
    @SerializedName("linked_purchase_token")
    private String linkedPurchaseToken;

    @Expose
    @SerializedName("acknowledgement_state")
    private String acknowledgementState;

    @Expose
    @SerializedName("expiry_time")
    private String expiryTime;

    /**
     * Boxed, so a missing or null auto_renew_enabled key leaves null here; unboxing that to
     * boolean throws NullPointerException, so callers must check it first.
     */
    @Expose
    @SerializedName("auto_renew_enabled")
    private Boolean autoRenewEnabled;

    @Expose
    @SerializedName("price_change_mode")
    private String priceChangeMode;

    @Expose
    @SerializedName("price_change_state")
    private String priceChangeState;

    @Expose
    @SerializedName("expected_new_price_charge_time")
    private String expectedNewPriceChargeTime;

    @Expose
    @SerializedName("currency_code")
    private String currencyCode;

    /**
     * The price amount is split across units and nanos; units is text, so a whole-unit count
     * larger than an int still fits, and nothing in this class combines the two.
     */
    @Expose
    @SerializedName("units")
    private String units;

    /**
     * Boxed like autoRenewEnabled, so an absent nanos key gives null rather than zero, and a
     * caller combining it with units must choose how to treat that.
     */
    @Expose
    @SerializedName("nanos")
    private Integer nanos;

    @Expose
    @SerializedName("allow_extend_after_time")
    private String allowExtendAfterTime;

    /**
     * Mapped to a single String, so Gson fills it only from a JSON string, number or boolean; an
     * array or object under offer_tags makes parsing throw.
     */
    @Expose
    @SerializedName("offer_tags")
    private String offerTags;

    @Expose
    @SerializedName("base_plan_id")
    private String basePlanId;

    @Expose
    @SerializedName("offer_id")
    private String offerId;

    @Expose
    @SerializedName("replacement_product_id")
    private String replacementProductId;

    @Expose
    @SerializedName("auto_resume_time")
    private String autoResumeTime;

    /**
     * The cancellation time and the reason fields are copied verbatim from the JSON with no length
     * or content check.
     */
    @Expose
    @SerializedName("cancel_time")
    private String cancelTime;

    @Expose
    @SerializedName("reason")
    private String reason;

    @Expose
    @SerializedName("reason_user_input")
    private String reasonUserInput;

    /**
     * The account, profile, name and email fields are exposed like the rest, so they are written
     * back out whenever this object is serialized.
     */
    @Expose
    @SerializedName("external_account_id")
    private String externalAccountId;

    @Expose
    @SerializedName("obfuscated_external_account_id")
    private String obfuscatedExternalAccountId;

    @Expose
    @SerializedName("obfuscated_external_profile_id")
    private String obfuscatedExternalProfileId;

    @Expose
    @SerializedName("profile_id")
    private String profileId;

    @Expose
    @SerializedName("profile_name")
    private String profileName;

    @Expose
    @SerializedName("email_address")
    private String emailAddress;

    @Expose
    @SerializedName("given_name")
    private String givenName;

    @Expose
    @SerializedName("family_name")
    private String familyName;

    // Getters and setters
    public String getRegionCode() {
        // Each getter returns the stored reference directly and each setter replaces it without
        // any check, so null can be set; Gson then omits that key on output unless it was built
        // with serializeNulls.
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getSubscriptionState() {
        return subscriptionState;
    }

    public void setSubscriptionState(String subscriptionState) {
        this.subscriptionState = subscriptionState;
    }

    public String getLatestOrderId() {
        return latestOrderId;
    }

    public void setLatestOrderId(String latestOrderId) {
        this.latestOrderId = latestOrderId;
    }

    public String getLinkedPurchaseToken() {
        return linkedPurchaseToken;
    }

    public void setLinkedPurchaseToken(String linkedPurchaseToken) {
        this.linkedPurchaseToken = linkedPurchaseToken;
    }

    public String getAcknowledgementState() {
        return acknowledgementState;
    }

    public void setAcknowledgementState(String acknowledgementState) {
        this.acknowledgementState = acknowledgementState;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    /**
     * Returns null when auto_renew_enabled was absent or null in the parsed JSON.
     */
    public Boolean getAutoRenewEnabled() {
        return autoRenewEnabled;
    }

    public void setAutoRenewEnabled(Boolean autoRenewEnabled) {
        this.autoRenewEnabled = autoRenewEnabled;
    }

    public String getPriceChangeMode() {
        return priceChangeMode;
    }

    public void setPriceChangeMode(String priceChangeMode) {
        this.priceChangeMode = priceChangeMode;
    }

    public String getPriceChangeState() {
        return priceChangeState;
    }

    public void setPriceChangeState(String priceChangeState) {
        this.priceChangeState = priceChangeState;
    }

    public String getExpectedNewPriceChargeTime() {
        return expectedNewPriceChargeTime;
    }

    public void setExpectedNewPriceChargeTime(String expectedNewPriceChargeTime) {
        this.expectedNewPriceChargeTime = expectedNewPriceChargeTime;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * Returns null rather than 0 when nanos was absent or null.
     */
    public Integer getNanos() {
        return nanos;
    }

    public void setNanos(Integer nanos) {
        this.nanos = nanos;
    }

    public String getAllowExtendAfterTime() {
        return allowExtendAfterTime;
    }

    public void setAllowExtendAfterTime(String allowExtendAfterTime) {
        this.allowExtendAfterTime = allowExtendAfterTime;
    }

    /**
     * Returns the tags as the single string they were read as, without splitting.
     */
    public String getOfferTags() {
        return offerTags;
    }

    public void setOfferTags(String offerTags) {
        this.offerTags = offerTags;
    }

    public String getBasePlanId() {
        return basePlanId;
    }

    public void setBasePlanId(String basePlanId) {
        this.basePlanId = basePlanId;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getReplacementProductId() {
        return replacementProductId;
    }

    public void setReplacementProductId(String replacementProductId) {
        this.replacementProductId = replacementProductId;
    }

    public String getAutoResumeTime() {
        return autoResumeTime;
    }

    public void setAutoResumeTime(String autoResumeTime) {
        this.autoResumeTime = autoResumeTime;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReasonUserInput() {
        return reasonUserInput;
    }

    public void setReasonUserInput(String reasonUserInput) {
        this.reasonUserInput = reasonUserInput;
    }

    public String getExternalAccountId() {
        return externalAccountId;
    }

    public void setExternalAccountId(String externalAccountId) {
        this.externalAccountId = externalAccountId;
    }

    public String getObfuscatedExternalAccountId() {
        return obfuscatedExternalAccountId;
    }

    public void setObfuscatedExternalAccountId(String obfuscatedExternalAccountId) {
        this.obfuscatedExternalAccountId = obfuscatedExternalAccountId;
    }

    public String getObfuscatedExternalProfileId() {
        return obfuscatedExternalProfileId;
    }

    public void setObfuscatedExternalProfileId(String obfuscatedExternalProfileId) {
        this.obfuscatedExternalProfileId = obfuscatedExternalProfileId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    /**
     * Like every setter here, assigns the value without validation.
     */
    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }
}
