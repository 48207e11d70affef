/*
 * Checks the rules the billing jobs depend on, one layer below the screens. These are how
 * PurchaseInfo stores purchases and derives the lifted limit, which purchases handed to the
 * billing wrapper are sent to the receipt server, and how a lifted limit changes the record page.
 * Purchases are built and handed over with the helpers from BillingJobsTest, and each test starts
 * a registered app first so that PurchaseInfo, UserData and the wrapper are in place. Results are
 * read back through PurchaseInfo, the wrapper's query methods, fresh UserData instances and the
 * requests the test server received.
 */
package jp.garrivan.cryanalyzer.billing;

import android.view.View;

import com.android.billingclient.api.BillingResult;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import jp.garrivan.cryanalyzer.AppTest;
import jp.garrivan.cryanalyzer.MainActivity;
import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.controller.fragment.RecordFragment;
import jp.garrivan.cryanalyzer.utility.billing.BillingClientWrapper;
import jp.garrivan.cryanalyzer.utility.billing.ProductIdentifier;
import jp.garrivan.cryanalyzer.utility.billing.PurchaseInfo;
import jp.garrivan.cryanalyzer.utility.billing.SubscriptionPlan;
import jp.garrivan.cryanalyzer.utility.data.UserData;

import static jp.garrivan.cryanalyzer.billing.BillingJobsTest.noAnalysesLeft;
import static jp.garrivan.cryanalyzer.billing.BillingJobsTest.purchase;
import static jp.garrivan.cryanalyzer.billing.BillingJobsTest.rewardDialog;
import static jp.garrivan.cryanalyzer.billing.BillingJobsTest.wrapper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rules the billing jobs rest on: how stored purchases lift the limit, which handed-over purchases
 * are sent for verification, and what a lifted limit does to the record screen.
 */
public class BillingRulesTest extends AppTest {

    /**
     * Response code 0 is the Billing library's OK; every handed-over purchase list in this class
     * uses it.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(0).build();

    @Test
    public void storedPurchasesKeepOnePlanAndLiftTheLimitWhileAnyRemains() throws Exception {
        startRegistered("en");
        PurchaseInfo info = PurchaseInfo.INSTANCE;

        // A subscription without a plan stores nothing.
        info.put(ProductIdentifier.SUBSCRIPTION, null, purchase(ProductIdentifier.SUBSCRIPTION, 0));
        // Putting a subscription with a null plan must leave the limit in place.
        assertFalse(new UserData().getRestrictionRelease());

        // A new plan replaces the other one, token included.
        info.put(ProductIdentifier.SUBSCRIPTION, SubscriptionPlan.MONTHLY, purchase(ProductIdentifier.SUBSCRIPTION, 0));
        info.put(ProductIdentifier.SUBSCRIPTION, SubscriptionPlan.HALF_YEARLY, purchase(ProductIdentifier.SUBSCRIPTION, 0));
        // After the half-yearly put, the monthly token reads back as the empty string, not null,
        // so only one plan holds a token at a time.
        assertEquals("", info.getPurchaseToken(ProductIdentifier.SUBSCRIPTION, SubscriptionPlan.MONTHLY));
        assertEquals("token-jp.garrivan.cryanalyzer.subscription1",
                info.getPurchaseToken(ProductIdentifier.SUBSCRIPTION, SubscriptionPlan.HALF_YEARLY));

        // Clearing the one-time purchase keeps the limit lifted while the subscription remains.
        info.put(ProductIdentifier.NON_CONSUMABLE, null, purchase(ProductIdentifier.NON_CONSUMABLE, 0));
        // Each clear removes one kind of purchase, and the limit is lifted while either kind is
        // still stored.
        info.clearNonConsumable();
        assertTrue(new UserData().getRestrictionRelease());
        info.clearSubscription();
        assertFalse(new UserData().getRestrictionRelease());
    }

    @Test
    public void unknownPurchaseDoesNotKeepTheKnownOnesFromVerification() throws Exception {
        startRegistered("en");

        // The first product id is not a ProductIdentifier, and it sits first in the list so that
        // it is handled before the known ones.
        wrapper().onPurchasesUpdated(OK, Arrays.asList(
                purchase("jp.garrivan.cryanalyzer.retired", 0),
                purchase(ProductIdentifier.NON_CONSUMABLE, 0),
                purchase(ProductIdentifier.SUBSCRIPTION, 0)));
        // The wait ends only when exactly one receipt request and one info request have arrived,
        // so the unknown purchase must not cause an extra receipt call.
        idleUntil(() -> server.received("/api/receipt").size() == 1
                && server.received("/api/receipt/info").size() == 1);

        BillingClientWrapper wrapper = wrapper();
        // The one-time purchase is held as bought, but unconfirmed: the limit stays.
        assertTrue(wrapper.isPurchased(ProductIdentifier.NON_CONSUMABLE, null));
        assertFalse(wrapper.isAcknowledged(ProductIdentifier.NON_CONSUMABLE, null));
        assertFalse(new UserData().getRestrictionRelease());
        // Without the plan from the refused info request, the subscription stays buyable.
        assertTrue(wrapper.canPurchase(ProductIdentifier.SUBSCRIPTION, SubscriptionPlan.MONTHLY));
    }

    @Test
    public void pendingPurchaseIsNotVerifiedAndCannotBeBoughtAgain() throws Exception {
        startRegistered("en");

        // Purchase state 2 is pending, which the wrapper must hold without sending for
        // verification.
        wrapper().onPurchasesUpdated(OK, Collections.singletonList(purchase(ProductIdentifier.NON_CONSUMABLE, 2)));
        idle();

        assertTrue(wrapper().isPending(ProductIdentifier.NON_CONSUMABLE, null));
        // A pending purchase blocks buying the same product again, even though it was never
        // verified.
        assertFalse(wrapper().canPurchase(ProductIdentifier.NON_CONSUMABLE, null));
        assertTrue(server.received("/api/receipt").isEmpty());
    }

    @Test
    public void liftedLimitRecordsWithoutRewardDialogAndHidesRewardControls() throws Exception {
        MainActivity activity = startRegistered("en");
        RecordFragment record = noAnalysesLeft(activity);
        // Storing a bought one-time purchase lifts the limit while the reward count is still 0.
        PurchaseInfo.INSTANCE.put(ProductIdentifier.NON_CONSUMABLE, null, purchase(ProductIdentifier.NON_CONSUMABLE, 0));
        // updateView is called by hand so the record page reads the new state without a lifecycle
        // pass.
        record.updateView();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragment_record_rewardButton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragment_record_remainingCountTextView).getVisibility());
        activity.findViewById(R.id.fragment_record_recordImageButton).performClick();
        idle();

        // No dialog was added, so the lifted limit skipped the reward check and went straight to
        // recording.
        assertNull(rewardDialog(record));
        // Recording started: the button is disabled until it ends.
        assertFalse(activity.findViewById(R.id.fragment_record_recordImageButton).isEnabled());
    }
}
