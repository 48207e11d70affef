/*
 * Shows the billing page of the settings pager, with one row each for the one-time product, the
 * monthly plan and the half-yearly plan, all read from the shared BillingClientWrapper.
 * onViewCreated wires each buy button to purchase with its own product and plan. onResume and
 * every purchase outcome call updateView, which reads each row's price, state and buyability
 * again. Purchase callbacks report through showAlertDialog, which posts to the UI thread before
 * touching any view. Leaving the page, by the toolbar icon or the back key, moves the settings
 * ViewPager back to page 0; nothing is popped from a back stack.
 */
package jp.garrivan.cryanalyzer.controller.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.dialog.SingleSelectionAlertDialog;
import jp.garrivan.cryanalyzer.utility.billing.BillingClientWrapper;
import jp.garrivan.cryanalyzer.utility.billing.BillingReceipt;
import jp.garrivan.cryanalyzer.utility.billing.ProductIdentifier;
import jp.garrivan.cryanalyzer.utility.billing.SubscriptionPlan;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

/**
 * Billing page of the settings pager: the one-time product and both subscription plans, each with
 * its price, its state and a buy button. The outcome of a purchase is shown in a dialog.
 */
public final class BillingFragment extends BaseFragment {

    /**
     * 生成
     */
    @NonNull
    public static BillingFragment newInstance() {
        // Takes no arguments, so SettingFragmentPagerAdapter can build a fresh page each time page
        // 1 is rebuilt.
        return new BillingFragment();
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // インフレーター
        return inflater.inflate(R.layout.fragment_billing, container, false);
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onViewCreated(View, Bundle)
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ツールバー
        setupToolbar(view);

        // 購入ボタン
        setupBuyButton(view, R.id.fragment_billing_nonConsumableBuyButton, ProductIdentifier.NON_CONSUMABLE, null);
        // Both subscription rows pass ProductIdentifier.SUBSCRIPTION, so the plan alone tells them
        // apart; the one-time product passes a null plan.
        setupBuyButton(view, R.id.fragment_billing_monthlyBuyButton, ProductIdentifier.SUBSCRIPTION, SubscriptionPlan.MONTHLY);
        setupBuyButton(view, R.id.fragment_billing_halfYearlyBuyButton, ProductIdentifier.SUBSCRIPTION, SubscriptionPlan.HALF_YEARLY);

        // 戻るキー
        setupBackKey(view);

        // 背景色
        view.setBackgroundColor(getResources().getColor(R.color.windowBackground, null));

        // The root view must hold focus, or the OnKeyListener set in setupBackKey receives no key
        // events and the back key would not return to the list.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Prices arrive asynchronously, so each resume shows what has been loaded by then.
        updateView();
    }

    /**
     * ツールバー
     * @param view ビュー
     */
    private void setupToolbar(@NonNull View view) {

        // ツールバー
        Toolbar toolbar = view.findViewById(R.id.fragment_billing_toolbar);
        if (toolbar != null) {

            // ツールバーアイコン
            toolbar.setNavigationOnClickListener(v -> backView());
        }
    }

    /**
     * 購入ボタン
     * @param view              ビュー
     * @param buttonId          ボタンID
     * @param productIdentifier 課金アイテム
     * @param subscriptionPlan  プラン（買い切りはnull）
     */
    private void setupBuyButton(@NonNull View view, @IdRes int buttonId, @NonNull ProductIdentifier productIdentifier, @Nullable SubscriptionPlan subscriptionPlan) {

        Button button = view.findViewById(buttonId);
        if (button != null) {
            // The lambda captures this row's product and plan, so each button buys only its own
            // item; updateItem decides whether the button can be pressed.
            button.setOnClickListener(v -> purchase(productIdentifier, subscriptionPlan));
        }
    }

    /**
     * 戻るキー
     * @param view ビュー
     */
    private void setupBackKey(@NonNull View view) {

        @SuppressLint("ClickableViewAccessibility")
        View.OnKeyListener onKeyListener = (v, keyCode, event) -> {

            // Acting only on ACTION_UP makes one press go back once; the ACTION_DOWN of the same
            // press returns false and is left to other handlers.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                // ビュー戻す
                backView();

                return true;
            }
            return false;
        };

        // リスナ
        view.setOnKeyListener(onKeyListener);
    }

    /**
     * ビュー戻す
     */
    private void backView() {

        // ビューページャ
        ViewPager viewPager = requireActivity().findViewById(R.id.fragment_pager_setting_viewPager);
        // The pager is looked up in the activity by id; when the layout has none, the key or icon
        // does nothing.
        if (viewPager != null) {

            // List に戻す
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * 購入
     * @param productIdentifier 課金アイテム
     * @param subscriptionPlan  プラン（買い切りはnull）
     */
    private void purchase(@NonNull ProductIdentifier productIdentifier, @Nullable SubscriptionPlan subscriptionPlan) {

        // Takes two callbacks: the first for a flow that ends without a purchase, the second with
        // the result of checking the receipt after a purchase. Both end in showAlertDialog, which
        // also refreshes the rows.
        getBillingClientWrapper().launchBillingFlow(
                requireActivity(),
                productIdentifier,
                subscriptionPlan,
                // The flow ended without a purchase (cancelled, failed or not launched).
                billingResult -> showAlertDialog(R.string.fragment_billing_message_notPurchased),
                receiptResult -> {
                    // The receipt result picks the message: OK gives purchased, CONNECTION_FAILURE
                    // gives the connection message, and any other result gives verify failed.
                    if (receiptResult == BillingReceipt.ReceiptResult.OK) {
                        showAlertDialog(R.string.fragment_billing_message_purchased);
                    } else if (receiptResult == BillingReceipt.ReceiptResult.CONNECTION_FAILURE) {
                        showAlertDialog(R.string.alertDialog_message_connectionFailure);
                    } else {
                        showAlertDialog(R.string.fragment_billing_message_verifyFailed);
                    }
                });
    }

    /**
     * Shows the outcome and refreshes the states. Billing callbacks are not tied to the UI thread,
     * so this is posted to it, and nothing is shown once the fragment has left its activity.
     * @param messageId メッセージ
     */
    private void showAlertDialog(@StringRes int messageId) {

        Activity activity = getActivity();
        // getActivity is used rather than requireActivity, because a billing callback can arrive
        // after the fragment has left its activity, and requireActivity would throw there.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            // Checked again inside the posted runnable, because the fragment can be removed
            // between posting and running, and showing the dialog needs it attached.
            if (!isAdded()) {
                return;
            }

            SingleSelectionAlertDialog dialog = SingleSelectionAlertDialog.newInstance(R.string.fragment_billing_title, messageId);
            // The child fragment manager ties the dialog to this page rather than to the activity.
            dialog.show(getChildFragmentManager(), null);

            // Refreshing here makes the state text and buy button follow the purchase just made.
            updateView();
        });
    }

    /**
     * The first call, from MainActivity, fixed the products, so none are passed here.
     */
    @NonNull
    private BillingClientWrapper getBillingClientWrapper() {
        return BillingClientWrapper.getInstance(requireActivity().getApplication(), null);
    }

    /* (non-Javadoc)
     * @see jp.garrivan.cryanalyzer.controller.fragment.BaseFragment#updateView()
     */
    @Override
    public void updateView() {

        // ビュー
        View view = getView();
        // There is no view before onCreateView or after onDestroyView, and billing callbacks can
        // reach this method in either case.
        if (view == null) {
            return;
        }

        // ツールバー
        Toolbar toolbar = view.findViewById(R.id.fragment_billing_toolbar);
        if (toolbar != null) {
            // Texts are set through LocalizeHelper on each update instead of being fixed in the
            // layout, so they follow the app's language after the next update.
            toolbar.setTitle(LocalizeHelper.localizedString(R.string.fragment_billing_title));
        }

        // 課金アイテム
        updateItem(view, ProductIdentifier.NON_CONSUMABLE, null,
                R.id.fragment_billing_nonConsumableTextView, R.string.fragment_billing_nonConsumable,
                R.id.fragment_billing_nonConsumablePriceTextView, R.id.fragment_billing_nonConsumableStateTextView,
                R.id.fragment_billing_nonConsumableBuyButton);
        updateItem(view, ProductIdentifier.SUBSCRIPTION, SubscriptionPlan.MONTHLY,
                R.id.fragment_billing_monthlyTextView, R.string.fragment_billing_monthly,
                R.id.fragment_billing_monthlyPriceTextView, R.id.fragment_billing_monthlyStateTextView,
                R.id.fragment_billing_monthlyBuyButton);
        updateItem(view, ProductIdentifier.SUBSCRIPTION, SubscriptionPlan.HALF_YEARLY,
                R.id.fragment_billing_halfYearlyTextView, R.string.fragment_billing_halfYearly,
                R.id.fragment_billing_halfYearlyPriceTextView, R.id.fragment_billing_halfYearlyStateTextView,
                R.id.fragment_billing_halfYearlyBuyButton);
    }

    /**
     * One row: name, price ("-" until the details are loaded), state, and a buy button that is
     * enabled only while the item can be bought.
     */
    private void updateItem(@NonNull View view,
                            @NonNull ProductIdentifier productIdentifier,
                            @Nullable SubscriptionPlan subscriptionPlan,
                            @IdRes int nameTextViewId,
                            @StringRes int nameId,
                            @IdRes int priceTextViewId,
                            @IdRes int stateTextViewId,
                            @IdRes int buyButtonId) {

        // Fetched once per row, then passed to getStateId, so all the checks for one row use the
        // same wrapper.
        BillingClientWrapper billingClientWrapper = getBillingClientWrapper();

        TextView nameTextView = view.findViewById(nameTextViewId);
        if (nameTextView != null) {
            nameTextView.setText(LocalizeHelper.localizedString(nameId));
        }

        TextView priceTextView = view.findViewById(priceTextViewId);
        if (priceTextView != null) {
            String price = billingClientWrapper.getProductPrice(productIdentifier, subscriptionPlan);
            // For example, before the product details load, getProductPrice gives null and the row
            // shows "-".
            priceTextView.setText(price != null ? price : "-");
        }

        TextView stateTextView = view.findViewById(stateTextViewId);
        if (stateTextView != null) {
            stateTextView.setText(LocalizeHelper.localizedString(getStateId(billingClientWrapper, productIdentifier, subscriptionPlan)));
        }

        Button buyButton = view.findViewById(buyButtonId);
        if (buyButton != null) {
            buyButton.setText(LocalizeHelper.localizedString(R.string.fragment_billing_buyButton));
            // Uses the same canPurchase check as getStateId, so a row shown as unavailable also
            // has a disabled button.
            buyButton.setEnabled(billingClientWrapper.canPurchase(productIdentifier, subscriptionPlan));
        }
    }

    /**
     * 状態の文言
     */
    @StringRes
    private int getStateId(@NonNull BillingClientWrapper billingClientWrapper,
                           @NonNull ProductIdentifier productIdentifier,
                           @Nullable SubscriptionPlan subscriptionPlan) {

        // The first check that holds decides the text, so the order sets the priority:
        // acknowledged, then purchased, pending and buyable, and unavailable when none of them
        // holds.
        if (billingClientWrapper.isAcknowledged(productIdentifier, subscriptionPlan)) {
            return R.string.fragment_billing_state_purchased;
        }
        // Bought but not yet acknowledged.
        if (billingClientWrapper.isPurchased(productIdentifier, subscriptionPlan)) {
            return R.string.fragment_billing_state_unacknowledged;
        }
        if (billingClientWrapper.isPending(productIdentifier, subscriptionPlan)) {
            return R.string.fragment_billing_state_pending;
        }
        if (billingClientWrapper.canPurchase(productIdentifier, subscriptionPlan)) {
            return R.string.fragment_billing_state_unpurchased;
        }
        // Details not loaded yet.
        return R.string.fragment_billing_state_unavailable;
    }
}
