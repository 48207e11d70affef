/*
 * Drives the reward and billing flows through MainActivity and checks what the screens, the stored
 * UserData and the receipt server end up holding. Each test starts a registered activity in
 * English. It then calls noAnalysesLeft, which grants the recording permission and sets the reward
 * count to zero. Next it taps the record or reward button and answers the RewardSelectionDialog
 * through click, calling idle or idleUntil before each assertion. Stored values are always read
 * back through a fresh UserData after a save. The static helpers are also imported by
 * BillingRulesTest, so changing their behaviour changes both classes.
 */
package jp.garrivan.cryanalyzer.billing;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import jp.garrivan.cryanalyzer.AppTest;
import jp.garrivan.cryanalyzer.MainActivity;
import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.controller.adapter.MainFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.controller.adapter.SettingFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.controller.fragment.BillingFragment;
import jp.garrivan.cryanalyzer.controller.fragment.RecordFragment;
import jp.garrivan.cryanalyzer.utility.ad.RewardedAdManager;
import jp.garrivan.cryanalyzer.utility.billing.BillingClientWrapper;
import jp.garrivan.cryanalyzer.utility.billing.ProductIdentifier;
import jp.garrivan.cryanalyzer.utility.billing.PurchaseInfo;
import jp.garrivan.cryanalyzer.utility.billing.SubscriptionPlan;
import jp.garrivan.cryanalyzer.utility.data.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of rewards and billing, run through the app's screens: the reward dialog that replaces
 * recording when no analyses are left, its ad and billing choices, a buy attempt and a purchase
 * handed over by the test, and the clearing of stored purchases on resume.
 */
public class BillingJobsTest extends AppTest {

    @Test
    public void tapRecordWithNoAnalysesLeftOpensRewardDialogInsteadOfRecording() {
        MainActivity activity = startRegistered("en");
        // The record page comes back with the reward count at 0, which is the state in which a
        // record tap must not start recording.
        RecordFragment record = noAnalysesLeft(activity);

        // With nothing left, this tap is expected to open the dialog rather than the recorder.
        activity.findViewById(R.id.fragment_record_recordImageButton).performClick();
        idle();

        // A non-null result means the fragment was added under the dialog's tag.
        assertNotNull(rewardDialog(record));
        // Recording disables the button; it stays enabled because nothing is recorded.
        assertTrue(activity.findViewById(R.id.fragment_record_recordImageButton).isEnabled());
    }

    @Test
    public void adChoiceAddsThreeAnalysesUpToHundredAlsoFromRewardButton() throws Exception {
        MainActivity activity = startRegistered("en");
        RecordFragment record = noAnalysesLeft(activity);
        // The negative button is the ad choice, so the test waits for an ad to be held before
        // offering it.
        idleUntil(() -> adLoaded(record));

        activity.findViewById(R.id.fragment_record_recordImageButton).performClick();
        idle();
        click(rewardDialog(record), AlertDialog.BUTTON_NEGATIVE);
        // Starting from 0, one watched ad gives 0 + 3 = 3, which the remaining-count label must
        // then show.
        idleUntil(() -> new UserData().getAnalyzeCountByReward() == 3);
        assertEquals("Analyses left: 3", text(activity, R.id.fragment_record_remainingCountTextView));

        // From 98, one more reward would give 98 + 3 = 101, so the count is expected to stop at
        // 100.
        setRewardCount(98);
        // The ad shown in the first round is gone, so the test waits for a new one to load before
        // the second round.
        idleUntil(() -> adLoaded(record));
        // This round opens the same dialog from the reward button instead of the record button.
        activity.findViewById(R.id.fragment_record_rewardButton).performClick();
        idle();
        click(rewardDialog(record), AlertDialog.BUTTON_NEGATIVE);
        idleUntil(() -> new UserData().getAnalyzeCountByReward() == 100);
        // Past 97 another reward would exceed 100, so the button hides.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragment_record_rewardButton).getVisibility());
    }

    @Test
    public void anAdThatFailsToShowMakesWayForANewOne() {
        MainActivity activity = startRegistered("en");
        RecordFragment record = noAnalysesLeft(activity);
        idleUntil(() -> adLoaded(record));
        // The stand-in's ads expire an hour after they load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));

        // In the first round the expired ad is offered and fails to show, and the test waits for a
        // replacement. The second round offers the new ad. Only one reward is expected, so the
        // total must be 3 and not 6.
        for (int tries = 0; tries < 2; tries++) {
            idleUntil(() -> adLoaded(record));
            activity.findViewById(R.id.fragment_record_recordImageButton).performClick();
            idle();
            click(rewardDialog(record), AlertDialog.BUTTON_NEGATIVE);
        }
        idleUntil(() -> new UserData().getAnalyzeCountByReward() == 3);
    }

    @Test
    public void billingChoiceOpensBillingPageWithPrices() {
        MainActivity activity = startRegistered("en");
        View billing = openBillingPage(activity, noAnalysesLeft(activity));

        // Index 2 of the main pager is the settings tab, where openBillingPage has already checked
        // that the detail page is showing.
        assertEquals(2, ((ViewPager2) activity.findViewById(R.id.main_viewPager)).getCurrentItem());
        assertEquals("¥980", text(billing, R.id.fragment_billing_nonConsumablePriceTextView));
        assertEquals("¥300", text(billing, R.id.fragment_billing_monthlyPriceTextView));
        assertEquals("¥1,800", text(billing, R.id.fragment_billing_halfYearlyPriceTextView));
        assertEquals("Not purchased", text(billing, R.id.fragment_billing_nonConsumableStateTextView));
        assertTrue(billing.findViewById(R.id.fragment_billing_monthlyBuyButton).isEnabled());
    }

    @Test
    public void buyEndsUnpaidAndHandedOverPurchaseIsRefusedSoLimitStays() throws Exception {
        MainActivity activity = startRegistered("en");
        View billing = openBillingPage(activity, noAnalysesLeft(activity));

        // The first attempt opens a purchase flow that ends without payment. The app must report
        // this in a dialog and leave the limit in place.
        billing.findViewById(R.id.fragment_billing_nonConsumableBuyButton).performClick();
        idle();
        assertEquals("The purchase was not completed.", latestDialogMessage());
        assertFalse(new UserData().getRestrictionRelease());

        // The store never grants a purchase here, so the test hands one over while a flow is open.
        billing.findViewById(R.id.fragment_billing_nonConsumableBuyButton).performClick();
        // Response code 0 is the Billing library's OK. The single purchase has state 0 (bought),
        // so the wrapper sends it to the server for verification.
        wrapper().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(purchase(ProductIdentifier.NON_CONSUMABLE, 0)));
        // latestDialogMessage returns null until a dialog is showing, so the loop keeps idling
        // until the refusal text appears.
        idleUntil(() -> "The purchase could not be confirmed. Please try again later.".equals(latestDialogMessage()));

        // The receipt request must carry the signature string that purchase() passes to the
        // Purchase constructor.
        assertTrue(server.received("/api/receipt").get(0).contains("\"data_signature\":\"signature\""));
        UserData userData = new UserData();
        // Because the server refused the purchase, nothing is stored: the limit stays, the
        // purchase data is empty and the reward count stays 0.
        assertFalse(userData.getRestrictionRelease());
        assertEquals("", userData.getPurchaseData());
        assertEquals(0, (int) userData.getAnalyzeCountByReward());
    }

    @Test
    public void resumeWithNoPurchasesClearsStoredPurchaseData() throws Exception {
        MainActivity activity = startRegistered("en");
        // Storing a bought purchase through PurchaseInfo persists it, which the next line confirms
        // by reading the lifted limit.
        PurchaseInfo.INSTANCE.put(ProductIdentifier.NON_CONSUMABLE, null, purchase(ProductIdentifier.NON_CONSUMABLE, 0));
        PurchaseInfo.INSTANCE.put(ProductIdentifier.SUBSCRIPTION, SubscriptionPlan.MONTHLY, purchase(ProductIdentifier.SUBSCRIPTION, 0));
        assertTrue(new UserData().getRestrictionRelease());

        // Pausing first lets the resume go through the activity's normal onResume path. The
        // purchase query made there is expected to find nothing and clear all four stored values.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();

        UserData userData = new UserData();
        assertFalse(userData.getRestrictionRelease());
        assertEquals("", userData.getPurchaseData());
        assertEquals("", userData.getPurchaseDataMonthlySubscription());
        assertEquals("", userData.getPurchaseTokenMonthlySubscription());
    }

    //----------------------------------------
    // helpers
    //----------------------------------------

    /** Allows recording, skips the first-use notes and leaves no analyses; returns the record page. */
    static RecordFragment noAnalysesLeft(MainActivity activity) {
        // Without this grant a record tap could stop at a permission request before the reward
        // check is reached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        UserData userData = new UserData();
        userData.setRecordNotes(true);
        userData.save();
        // Zero rewarded analyses left is the state every test here starts from.
        setRewardCount(0);
        ViewPager2 viewPager = activity.findViewById(R.id.main_viewPager);
        // Page 0 of the main pager is the record page; findFragment looks it up through the
        // adapter.
        return (RecordFragment) ((MainFragmentPagerAdapter) viewPager.getAdapter()).findFragment(0);
    }

    static void setRewardCount(int count) {
        // Each call saves at once, so later reads through new UserData instances see the count.
        UserData userData = new UserData();
        userData.setAnalyzeCountByReward(count);
        userData.save();
    }

    static DialogFragment rewardDialog(RecordFragment record) {
        // Returns null when no dialog has been added, so callers can assert on its absence. The
        // tag string must match the one RecordFragment uses when it shows the dialog.
        return (DialogFragment) record.getChildFragmentManager().findFragmentByTag("RewardSelectionDialog");
    }

    static void click(DialogFragment dialog, int which) {
        ((AlertDialog) dialog.requireDialog()).getButton(which).performClick();
        idle();
    }

    /** Taps record, then the reward dialog's billing choice; returns the billing page's view. */
    static View openBillingPage(MainActivity activity, RecordFragment record) {
        activity.findViewById(R.id.fragment_record_recordImageButton).performClick();
        idle();
        // The positive button is the billing choice, which is expected to move the app to the
        // settings tab's detail page.
        click(rewardDialog(record), AlertDialog.BUTTON_POSITIVE);
        ViewPager settingPager = activity.findViewById(R.id.fragment_pager_setting_viewPager);
        // On the settings pager, page 0 is the list and page 1 is the detail page that the chosen
        // row opens.
        assertEquals(1, settingPager.getCurrentItem());
        BillingFragment billing = (BillingFragment) ((SettingFragmentPagerAdapter) settingPager.getAdapter()).getCurrentFragment();
        return billing.requireView();
    }

    static String text(Object root, int id) {
        // The root must be either a View or a MainActivity; any other object fails with a
        // ClassCastException.
        View view = root instanceof View ? ((View) root).findViewById(id) : ((MainActivity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static String latestDialogMessage() {
        // Returns null when no dialog has been shown or the latest one is hidden, so waits on a
        // message keep idling until the text appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // android.R.id.message is the platform's AlertDialog message view; dialogs without it also
        // yield null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static BillingClientWrapper wrapper() {
        // Tests call onPurchasesUpdated on this instance directly to hand over purchases without a
        // store flow.
        return BillingClientWrapper.getInstance(RuntimeEnvironment.getApplication(), null);
    }

    /** A purchase of the product as the store would hand it over; purchaseState 0 bought, 2 pending. */
    static Purchase purchase(ProductIdentifier product, int purchaseState) throws Exception {
        return purchase(product.getId(), purchaseState);
    }

    static Purchase purchase(String productId, int purchaseState) throws Exception {
        // The token is "token-" followed by the product id, so tokens differ per product. For
        // example, "jp.garrivan.cryanalyzer.subscription1" gives
        // "token-jp.garrivan.cryanalyzer.subscription1". Every purchase is built unacknowledged.
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"jp.garrivan.cryanalyzer\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1,\"purchaseState\":" + purchaseState
                + ",\"purchaseToken\":\"token-" + productId + "\",\"acknowledged\":false}";
        // The Purchase constructor parses the JSON and can throw JSONException, which is why the
        // helpers declare throws Exception.
        return new Purchase(json, "signature");
    }

    /** The rewarded ad has loaded (RewardedAdManager keeps it until it is shown). */
    static boolean adLoaded(RecordFragment record) {
        try {
            // Both private field names are read by reflection; renaming either field in
            // RecordFragment or RewardedAdManager breaks this helper at run time.
            Field manager = RecordFragment.class.getDeclaredField("rewardedAdManager");
            manager.setAccessible(true);
            Field ad = RewardedAdManager.class.getDeclaredField("rewardedAd");
            ad.setAccessible(true);
            return ad.get(manager.get(record)) != null;
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so they fail the test instead of reading
            // as "not loaded".
            throw new AssertionError(e);
        }
    }
}
