/*
 * Runs the main screen: a three-page tab pager whose pages are looked up by index as the record,
 * history and setting fragments, plus launch counting, registration routing, push-token upload,
 * in-app message analytics and a reminder alarm. onCreate builds the pager, then opens
 * RegistrationActivity when no language or child is stored, otherwise it sends tokens and asks for
 * the microphone permission; an OK registration result asks for it and refreshes the pages.
 * onResume adds in-app message listeners that onPause removes, and re-arms the alarm. tabPosition
 * and isDisplayingRegistration are in-memory state shared across callbacks.
 */
package jp.garrivan.cryanalyzer;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.inappmessaging.model.MessageType;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.garrivan.cryanalyzer.controller.activity.RegistrationActivity;
import jp.garrivan.cryanalyzer.controller.adapter.MainFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.controller.fragment.HistoryPagerFragment;
import jp.garrivan.cryanalyzer.controller.fragment.RecordFragment;
import jp.garrivan.cryanalyzer.controller.fragment.SettingPagerFragment;
import jp.garrivan.cryanalyzer.model.dao.ChildDao;
import jp.garrivan.cryanalyzer.model.entity.ChildEntity;
import jp.garrivan.cryanalyzer.model.json.StartResponseJson;
import jp.garrivan.cryanalyzer.model.json.UserResponseJson;
import jp.garrivan.cryanalyzer.utility.EdgeToEdgeUtil;
import jp.garrivan.cryanalyzer.utility.billing.BillingClientWrapper;
import jp.garrivan.cryanalyzer.utility.billing.ProductIdentifier;
import jp.garrivan.cryanalyzer.utility.data.UserData;
import jp.garrivan.cryanalyzer.utility.helper.AnalyticsHelper;
import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;
import jp.garrivan.cryanalyzer.utility.helper.LogHelper;
import jp.garrivan.cryanalyzer.utility.network.StartApiServer;
import jp.garrivan.cryanalyzer.utility.network.StartApiServerCallback;
import jp.garrivan.cryanalyzer.utility.network.UserApiServer;
import jp.garrivan.cryanalyzer.utility.network.UserApiServerCallback;
import jp.garrivan.cryanalyzer.utility.notification.DeviceBootReceiver;
import jp.garrivan.cryanalyzer.utility.notification.FreeAnalysisNotificationReceiver;

public final class MainActivity extends AppCompatActivity {

    /**
     * Custom tab views, indexed by tab position; the loops in setupTabLayout and
     * changeTabIconColor run over this array's length, so its three entries fix how many tabs get
     * a custom view and a colour.
     */
    private static final int[] tabDesignLayouts = {
            R.layout.design_tab_microphone,
            R.layout.design_tab_history,
            R.layout.design_tab_setting
    };

    /**
     * Analytics content types indexed by page position; onPageSelected checks the position against
     * this length, so a page beyond the third would log nothing and get no manual onStart.
     */
    private static final String[] tabAnalyticsEventType = {
            "tab_bar_record",
            "tab_bar_history",
            "tab_bar_setting"
    };

    /**
     * Stays null until onCreate fetches it; onResume checks for null before forwarding onResume to
     * it.
     */
    private BillingClientWrapper billingManager = null;
    /**
     * Set by transitionRegistration so the next onRestart, which fires on returning from
     * registration, skips callApiStart once; onRestart puts it back to false every time.
     */
    private Boolean isDisplayingRegistration = false;
    /**
     * Last page reported by onPageScrolled; changeTabIconColor compares each tab index with it to
     * choose the selected colour, and it starts at 0, the first tab.
     */
    private Integer tabPosition = 0;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started.
     */
    private final ActivityResultLauncher<Intent> activityResultLauncher =
            this.registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Only an OK result triggers the follow-up; cancelling or backing out of
                        // registration leaves the permission unrequested and the pages
                        // unrefreshed.
                        if (result.getResultCode() == RESULT_OK) {
                            // The registration path in onCreate skipped the permission request, so
                            // it is made here once registration succeeds.
                            requestPermission();
                            updatePageItems();
                        }
                    }
            );

    // <editor-fold desc="049_others">
    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ここで登録
        ContextHelper.setMainActivity(this);

        // ここで待つ
        waitForSplashDisplay();

        // The theme is applied before setContentView so the views inflated from the layout take
        // it.
        setTheme(R.style.Theme_AppCompat_Light_NoTitleBar);
        setContentView(R.layout.activity_main);

        // Edge-to-Edge対応
        EdgeToEdgeUtil.setupEdgeToEdge(
                getWindow(),
                ContextCompat.getColor(this, R.color.colorPrimaryDark));

        // Initialized before callApiStart and the tab callbacks, since both log events through
        // this helper.
        AnalyticsHelper.getInstance().init(getApplicationContext());

        // 課金アイテム（プロダクトID → プロダクトタイプ）
        Map<String, String> products = new HashMap<>();
        // Each product id maps to its type; if two constants shared an id, the later one would
        // overwrite the earlier entry.
        for (ProductIdentifier productIdentifier : ProductIdentifier.values()) {
            products.put(productIdentifier.getId(), productIdentifier.getType());
        }
        billingManager = BillingClientWrapper.getInstance(getApplication(), products);

        // Built before the registration launch below, so the pager and its adapter exist when the
        // registration result asks updatePageItems to refresh the pages.
        setupViewPager();
        // Counts this launch; onRestart calls it again on later returns to the activity, except on
        // the first return after registration.
        callApiStart();

        UserData userData = new UserData();
        ChildEntity[] childEntities = ChildDao.selectAllOrderById();

        // 選択言語や子供のデータがあるかで判定。
        if (userData.getLanguage().isEmpty() || childEntities.length == 0) {
            // First-run path: token upload and the permission request are skipped here; the
            // permission is asked when registration returns OK, while tokens wait for a later
            // onCreate that finds both a language and a child.
            transitionRegistration();
        } else {
            // Firebase Cloud Messagingトークンをサーバーに送る
            sendTokens();
            // 録音の許可を求める。
            requestPermission();
        }
    }

    /**
     * onRestart
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        LogHelper.i("onRestart");

        // 初期設定画面が表示されている時は、起動時APIの呼び出しを行わない。
        if (!isDisplayingRegistration) {
            callApiStart();
        }
        // Reset unconditionally, so only the first restart after transitionRegistration is
        // skipped.
        isDisplayingRegistration = false;
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume; onPause removes the listeners again.
        setupInAppMessaging();

        if (billingManager != null) {
            billingManager.onResume();
        }

        // アプリ起動日時を保存する。
        saveLaunchTime();

        // 無料解析実行リマインド通知を解除する。
        cancelFreeAnalysisNotification();

        // The alarm is always cancelled first and then registered again with the trigger time
        // getAlarmTriggerAtMillis gives at this moment; when getRestrictionRelease returns true, a
        // previously registered alarm and the boot receiver stay off.
        if (!new UserData().getRestrictionRelease()) {
            // 無料解析実行リマインド通知を申請する。
            requestFreeAnalysisNotification();
        }
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        // Removed before super.onPause to pair with setupInAppMessaging in onResume, so each
        // resume starts with one set of listeners and each in-app event is logged once instead of
        // once per earlier resume.
        FirebaseInAppMessaging.getInstance().removeAllListeners();

        super.onPause();
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {

        // ここで解除
        ContextHelper.setMainActivity(null);

        super.onDestroy();
    }

    /**
     * スプラッシュ表示を待つ。
     */
    private void waitForSplashDisplay() {
        try {
            // Blocks the calling thread, here the main thread inside onCreate, for 1000 ms before
            // the layout is set; an interrupt ends the wait early and is ignored.
            Thread.sleep(1000);
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Builds the pager with its adapter and page callbacks, then links the tab bar; all of it is
     * skipped if the layout has no pager view.
     */
    private void setupViewPager() {

        ViewPager2 viewPager = findViewById(R.id.main_viewPager);
        if (viewPager != null) {

            MainFragmentPagerAdapter adapter = new MainFragmentPagerAdapter(this);
            viewPager.setAdapter(adapter);

            // With three pages, a limit of two keeps all pages created whichever one is shown.
            viewPager.setOffscreenPageLimit(2);
            // Swiping is off, so pages change only through the tabs or code.
            viewPager.setUserInputEnabled(false);
            viewPager.registerOnPageChangeCallback(
                    new ViewPager2.OnPageChangeCallback() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            LogHelper.i("PageScrolled = " + position);
                            // onPageScrolled reports the first visible page, so mid-scroll this
                            // can hold a neighbour, but once scrolling settles it equals the
                            // selected page, which is when changeTabIconColor reads it.
                            tabPosition = position;
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Guards the array index: with three event types, a position such as 3
                            // or -1 skips both the analytics event and the onStart call.
                            if (position >= 0 && position < tabAnalyticsEventType.length) {
                                // タブが選択された時
                                Bundle contentParams = new Bundle();
                                contentParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, tabAnalyticsEventType[position]);
                                AnalyticsHelper.getInstance().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, contentParams);

                                // タブが選択された時にFragmentのonStart()を呼ぶ。
                                Fragment fragment = adapter.findFragment(position);
                                if (fragment != null) {
                                    // Calls onStart directly so each tab selection reruns the
                                    // fragment's start work, which the lifecycle would not repeat
                                    // for a page that is already created and kept offscreen.
                                    fragment.onStart();
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            LogHelper.i("PageScrollState = " + state);
                            // タブの色を設定し直す。
                            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                                // Colours are recomputed only when scrolling becomes idle, when
                                // tabPosition holds the final page.
                                changeTabIconColor();
                            }
                        }
                    });

            // TabLayoutと紐づける。
            setupTabLayout(viewPager);
        }
    }

    private void setupTabLayout(ViewPager2 viewPager) {
        TabLayout tabLayout = findViewById(R.id.activity_main_tabLayout);
        if (tabLayout != null) {

            // The configure callback is empty because each tab's look comes from the custom views
            // set below; attach must run first, since it creates the tabs that getTabAt returns.
            new TabLayoutMediator(
                    tabLayout,
                    viewPager,
                    (tab, position) -> {
                    })
                    .attach();

            // タブのデザインを設定する。
            for (int i = 0; i < tabDesignLayouts.length; i++) {
                // getTabAt returns null past the last tab, so a layout without a matching tab is
                // skipped.
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(tabDesignLayouts[i]);
                }
            }

            // タブの色を設定し直す。
            changeTabIconColor();
        }
    }

    /**
     * Recolours every tab icon from tabPosition; called once after tab setup and again whenever
     * scrolling settles.
     */
    private void changeTabIconColor() {
        TabLayout tabLayout = findViewById(R.id.activity_main_tabLayout);
        if (tabLayout != null) {

            Resources res = getResources();
            for (int i = 0; i < tabDesignLayouts.length; i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    // The cast expects each tab layout's root view to be an ImageView; the null
                    // check covers a tab without a custom view.
                    ImageView imageView = (ImageView) tab.getCustomView();
                    if (imageView != null) {
                        // Example: with tabPosition 1, tab 1 gets tabIconSelected while tabs 0 and
                        // 2 get tabIcon.
                        imageView.setColorFilter(res.getColor(tabPosition != i ? R.color.tabIcon : R.color.tabIconSelected, null));
                    }
                }
            }
        }
    }

    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(ContextHelper.getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, which typically follows an earlier
            // refusal, no request is made and no rationale is displayed here either.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                // Request code 0; this activity does not override onRequestPermissionsResult, so
                // the user's answer is only seen on the next check.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
            }
        }
    }

    private void callApiStart() {
        UserData userData = new UserData();

        // アプリの起動回数を加算する。
        userData.setStartCount(userData.getStartCount() + 1);
        // Saved before the server call so the count persists whatever the call's outcome; example:
        // a stored 4 becomes 5, and the app_open event below carries start_count 5.
        userData.save();

        LogHelper.i("userData.startCount = " + userData.getStartCount());

        // All four callbacks are empty, so the response and every failure are ignored and the
        // analytics event below is logged regardless of the outcome.
        StartApiServer.request(
                new StartApiServerCallback() {
                    @Override
                    public void startApiServerConnectionFailure() {
                        // ダイアログを表示していないので何もしない。
                    }

                    @Override
                    public void startApiServerFailure(Integer code) {
                        // ダイアログを表示していないので何もしない。
                    }

                    @Override
                    public void startApiServerFailure(StartResponseJson responseJson) {
                        // ダイアログを表示していないので何もしない。
                    }

                    @Override
                    public void startApiServerSuccess(StartResponseJson responseJson) {
                        // 何もしない。
                    }
                }
        );

        // Firebase Analyticsのログイベントを送信する。
        Bundle eventParams = new Bundle();
        eventParams.putInt("start_count", userData.getStartCount());
        AnalyticsHelper.getInstance().logEvent("app_open", eventParams);    // FirebaseAnalytics.Event.APP_OPEN = app_open
    }

    private void transitionRegistration() {
        // Set before the top-activity check, so onRestart skips the start call even when
        // registration is already on top and no launch happens here.
        isDisplayingRegistration = true;

        // getTopActivityClassName yields "" when it cannot tell, which never equals a class name,
        // so registration is launched in that case.
        String topActivityClassName = getTopActivityClassName();
        String registrationClassName = RegistrationActivity.class.getName();
        LogHelper.d("Top Activity = " + topActivityClassName + ", " + registrationClassName);

        // 登録画面が既に最前面にある時は起動しない。
        if (!topActivityClassName.equals(registrationClassName)) {
            // Launched through activityResultLauncher so an OK result triggers the permission
            // request and the page refresh.
            Intent intent = new Intent(ContextHelper.getContext(), RegistrationActivity.class);
            activityResultLauncher.launch(intent);
        }
    }

    /**
     * Reads the most recent task and returns its top activity's class name, or "" when the
     * service, the task list or the top activity is missing.
     */
    private String getTopActivityClassName() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return "";
        }

        // The argument 1 limits the list to at most one entry, the most recent task.
        List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(1);
        if (appTasks.isEmpty()) {
            return "";
        }

        ActivityManager.RunningTaskInfo taskInfo;
        // getFirst, used from API 35, and get(0) below return the same element.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            taskInfo = appTasks.getFirst();
        } else {
            taskInfo = appTasks.get(0);
        }

        if (taskInfo.topActivity == null) {
            return "";
        }

        return taskInfo.topActivity.getClassName();
    }

    private void updatePageItems() {
        ViewPager2 viewPager = findViewById(R.id.main_viewPager);
        if (viewPager != null) {

            MainFragmentPagerAdapter adapter = (MainFragmentPagerAdapter) viewPager.getAdapter();
            if (adapter != null) {

                // Positions 0, 1 and 2 are cast to the record, history and setting fragments, so
                // the adapter must keep that page order; a null from findFragment skips that page.
                RecordFragment recordFragment = (RecordFragment) adapter.findFragment(0);
                if (recordFragment != null) {
                    recordFragment.updateView();
                }

                HistoryPagerFragment historyPagerFragment = (HistoryPagerFragment) adapter.findFragment(1);
                if (historyPagerFragment != null) {
                    historyPagerFragment.updateView();
                }

                SettingPagerFragment settingPagerFragment = (SettingPagerFragment) adapter.findFragment(2);
                if (settingPagerFragment != null) {
                    settingPagerFragment.updateView();
                }
            }
        }
    }
    // </editor-fold>

    // <editor-fold desc="065_inAppMessaging">
    private final String IN_APP_MESSAGING_EVENT_CLICK = "in_app_messaging_click";
    /**
     * Analytics event names, one per listener registered in setupInAppMessaging.
     */
    private final String IN_APP_MESSAGING_EVENT_DISMISS = "in_app_messaging_dismiss";
    private final String IN_APP_MESSAGING_EVENT_IMPRESSION = "in_app_messaging_impression";
    private final String IN_APP_MESSAGING_EVENT_DISPLAY_ERROR = "in_app_messaging_display_error";

    /**
     * Bundle keys shared by all four listeners; only the click event also carries action_url.
     */
    private final String IN_APP_MESSAGING_PARAMETER_CAMPAIGN_ID = "campaign_id";
    private final String IN_APP_MESSAGING_PARAMETER_ACTION_URL = "action_url";

    /**
     * Firebase In-App Messagingを設定する。
     */
    private void setupInAppMessaging() {

        // Firebase In-App Messagingを取得する。
        @SuppressWarnings("deprecation") FirebaseInAppMessaging firebaseInAppMessaging = FirebaseInAppMessaging.getInstance();

        // コールバックを設定する。
        firebaseInAppMessaging.addClickListener((inAppMessage, action) -> {

            // Firebase Analyticsのログイベントを送信する。
            Bundle eventParams = new Bundle();
            // getCampaignId and getActionUrl return "" when the metadata or the URL is absent, so
            // the bundle always gets a string for both keys.
            eventParams.putString(IN_APP_MESSAGING_PARAMETER_CAMPAIGN_ID, getCampaignId(inAppMessage));
            eventParams.putString(IN_APP_MESSAGING_PARAMETER_ACTION_URL, getActionUrl(action));
            AnalyticsHelper.getInstance().logEvent(IN_APP_MESSAGING_EVENT_CLICK, eventParams);

            // Read again directly so the debug line is written only when a URL exists, while the
            // analytics parameter above gets "" in that case.
            String actionUrl = action.getActionUrl();
            if (actionUrl != null) {
                LogHelper.d("InAppMessaging: Click: " + "ActionUrl" + " = " + actionUrl);
            }

            logInAppMessage(inAppMessage, "Click");
        });

        // Dismiss, impression and display-error events send only campaign_id; the display-error
        // reason is not logged.
        firebaseInAppMessaging.addDismissListener(inAppMessage -> {

            // Firebase Analyticsのログイベントを送信する。
            Bundle eventParams = new Bundle();
            eventParams.putString(IN_APP_MESSAGING_PARAMETER_CAMPAIGN_ID, getCampaignId(inAppMessage));
            AnalyticsHelper.getInstance().logEvent(IN_APP_MESSAGING_EVENT_DISMISS, eventParams);

            logInAppMessage(inAppMessage, "Dismiss");
        });

        firebaseInAppMessaging.addImpressionListener(inAppMessage -> {

            // Firebase Analyticsのログイベントを送信する。
            Bundle eventParams = new Bundle();
            eventParams.putString(IN_APP_MESSAGING_PARAMETER_CAMPAIGN_ID, getCampaignId(inAppMessage));
            AnalyticsHelper.getInstance().logEvent(IN_APP_MESSAGING_EVENT_IMPRESSION, eventParams);

            logInAppMessage(inAppMessage, "Impression");
        });

        firebaseInAppMessaging.addDisplayErrorListener((inAppMessage, reason) -> {

            // Firebase Analyticsのログイベントを送信する。
            Bundle eventParams = new Bundle();
            eventParams.putString(IN_APP_MESSAGING_PARAMETER_CAMPAIGN_ID, getCampaignId(inAppMessage));
            AnalyticsHelper.getInstance().logEvent(IN_APP_MESSAGING_EVENT_DISPLAY_ERROR, eventParams);

            logInAppMessage(inAppMessage, "DisplayError");
        });
    }

    /**
     * キャンペーンIDを取得する。
     *
     * @param inAppMessage InAppMessageインスタンス
     * @return キャンペーンID
     */
    private String getCampaignId(InAppMessage inAppMessage) {
        // Starts as "" so a message without campaign metadata still yields a value for the
        // analytics parameter.
        String campaignId = "";

        CampaignMetadata campaignMetadata = inAppMessage.getCampaignMetadata();
        if (campaignMetadata != null) {
            campaignId = campaignMetadata.getCampaignId();
        }
        return campaignId;
    }

    /**
     * アクションURLを取得する。
     *
     * @param action Actionインスタンス
     * @return アクションURL
     */
    private String getActionUrl(Action action) {
        String actionUrl = action.getActionUrl();
        if (actionUrl == null) {
            actionUrl = "";
        }
        return actionUrl;
    }

    /**
     * InAppMessageをログ出力する。
     *
     * @param inAppMessage InAppMessageインスタンス
     * @param type         種類
     */
    private void logInAppMessage(InAppMessage inAppMessage, String type) {

        // CampaignMetadata
        CampaignMetadata campaignMetadata = inAppMessage.getCampaignMetadata();
        // Each of the three sections is logged only when present; the data map produces one debug
        // line per entry, in the map's iteration order.
        if (campaignMetadata != null) {
            // キャンペーンのIDを取得する。
            String campaignId = campaignMetadata.getCampaignId();

            // キャンペーンの名前を取得する。
            String campaignName = campaignMetadata.getCampaignName();

            LogHelper.d("InAppMessaging: " + type + ": " + "CampaignMetadata" +
                    ": " + "CampaignId" + " = " + campaignId +
                    ", " + "CampaignName" + " = " + campaignName);
        }

        // MessageType
        MessageType messageType = inAppMessage.getMessageType();
        if (messageType != null) {
            // InAppMessageのメッセージ種類を文字列化する。
            String messageTypeName = toStringMessageType(messageType);

            LogHelper.d("InAppMessaging: " + type + ": " + "MessageType" + " = " + messageTypeName);
        }

        // Data
        Map<String, String> data = inAppMessage.getData();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                LogHelper.d("InAppMessaging: " + type + ": " + "Data" +
                        ": " + "Key" + " = " + key +
                        ", " + "Value" + " = " + value);
            }
        }
    }

    /**
     * Maps the four handled message types to their names; any other value falls through to
     * "UNSUPPORTED".
     */
    private String toStringMessageType(MessageType type) {
        String stringMessageType;

        switch (type) {
            case MODAL: {
                stringMessageType = "MODAL";
                break;
            }
            case IMAGE_ONLY: {
                stringMessageType = "IMAGE_ONLY";
                break;
            }
            case BANNER: {
                stringMessageType = "BANNER";
                break;
            }
            case CARD: {
                stringMessageType = "CARD";
                break;
            }
            default: {
                stringMessageType = "UNSUPPORTED";
            }
        }
        return stringMessageType;
    }
    // </editor-fold>

    // <editor-fold desc="090_user">
    private void sendTokens() {
        // DBからトークンが送信済みかどうかを取得する。
        UserData userData = new UserData();
        // Once a successful user API call sets this to true, later launches skip both Firebase
        // lookups and the request.
        Boolean isSentTokens = userData.getIsSentTokens();

        // トークンが送信済みならそのまま抜ける。
        if (isSentTokens) {
            return;
        }

        // Firebase Cloud Messagingトークンを取得する。
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // A failed token lookup becomes ""; the FID lookup is nested inside this
                    // listener so both values are ready before callUserApi runs.
                    String token = task.isSuccessful() ? task.getResult() : "";

                    // Firebase InstallationsのFIDを取得する。
                    FirebaseInstallations.getInstance().getId()
                            .addOnCompleteListener(fidTask -> {
                                // FID likewise defaults to "" on failure, and callUserApi runs
                                // either way, so the server can receive one or both values empty.
                                String fid = "";
                                if (fidTask.isSuccessful()) {
                                    // FIDを取得する。
                                    fid = fidTask.getResult();
                                }

                                // ユーザー登録APIを呼び出す。
                                callUserApi(token, fid);
                            });
                });
    }

    /**
     * ユーザーAPIを呼び出す。
     *
     * @param token トークン
     * @param fid   FID
     */
    private void callUserApi(String token, String fid) {
        LogHelper.i("FCM device token" + " = " + token + ", " + "FID" + " = " + fid);

        // Firebase Cloud Messagingトークンと共にWebAPIを呼び出す。
        UserApiServer.request(
                token,
                fid,
                new UserApiServerCallback() {
                    @Override
                    public void userApiServerConnectionFailure() {
                        // ダイアログを表示していないので何もしない。
                    }

                    @Override
                    public void userApiServerFailure(Integer code) {
                        // ダイアログを表示していないので何もしない。
                    }

                    @Override
                    public void userApiServerSuccess(UserResponseJson userResponseJson) {
                        // DBにトークンを送信した旨を保存する。
                        UserData userData = new UserData();
                        // Only this success path stores the flag; connection errors and both
                        // failure callbacks leave it unset, so the upload is retried on a later
                        // onCreate that reaches sendTokens.
                        userData.setIsSentTokens(true);
                        userData.save();
                    }

                    @Override
                    public void userApiServerFailure(UserResponseJson userResponseJson) {
                        // ダイアログを表示していないので何もしない。
                    }
                }
        );
    }
    // </editor-fold>

    // <editor-fold desc="095_notification">

    /**
     * アプリ起動日時を保存する。
     */
    private void saveLaunchTime() {
        // Written on every resume with the current wall-clock time in milliseconds.
        UserData userData = new UserData();
        userData.setLaunchTimeInMillis(System.currentTimeMillis());
        userData.save();
    }

    /**
     * 無料解析実行リマインド通知を申請する。
     */
    private void requestFreeAnalysisNotification() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        Intent intent = new Intent(this, FreeAnalysisNotificationReceiver.class);
        // The receiver class and request code identify this PendingIntent; FLAG_UPDATE_CURRENT
        // reuses an existing matching one, and FLAG_IMMUTABLE prevents its intent from being
        // altered by whoever fires it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this,
                FreeAnalysisNotificationReceiver.getPendingIntentRequestCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // RTC_WAKEUP uses wall-clock time and wakes the device; registering the same PendingIntent
        // again replaces the earlier alarm, with trigger time and interval supplied by the
        // receiver class.
        if (pendingIntent != null) {
            // AlarmManagerを登録する。
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    FreeAnalysisNotificationReceiver.getAlarmTriggerAtMillis(),
                    FreeAnalysisNotificationReceiver.getAlarmIntervalMillis(),
                    pendingIntent);

            // デバイスの再起動時に通知を再登録するBroadcastReceiverを有効化する。
            enableDeviceBootReceiver();

            LogHelper.d("FreeAnalysisNotification: AlarmManager#setRepeating");
        }
    }

    /**
     * 無料解析実行リマインド通知を解除する。
     */
    private void cancelFreeAnalysisNotification() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }

        // AlarmManagerの登録と同じIntentを指定すること。
        Intent intent = new Intent(this, FreeAnalysisNotificationReceiver.class);
        // Must use the same receiver class and request code as the registration; FLAG_NO_CREATE
        // returns null instead of creating one when none matches, so with no alarm registered
        // nothing is cancelled and the boot receiver keeps its state.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this,
                FreeAnalysisNotificationReceiver.getPendingIntentRequestCode(),
                intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
        );
        if (pendingIntent != null) {
            // AlarmManagerを解除する。
            alarmManager.cancel(pendingIntent);

            // デバイスの再起動時に通知を再登録するBroadcastReceiverを無効化する。
            disableDeviceBootReceiver();

            LogHelper.d("FreeAnalysisNotification: AlarmManager#cancel");
        }
    }

    /**
     * デバイスの再起動時に通知を再登録するBroadcastReceiverを有効化する。
     */
    private void enableDeviceBootReceiver() {
        ComponentName componentName = new ComponentName(this, DeviceBootReceiver.class);

        // DONT_KILL_APP keeps the running process alive while the component state changes, and the
        // setting persists across app and device restarts until changed again.
        getPackageManager().setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * デバイスの再起動時に通知を再登録するBroadcastReceiverを無効化する。
     */
    private void disableDeviceBootReceiver() {
        ComponentName componentName = new ComponentName(this, DeviceBootReceiver.class);

        getPackageManager().setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
    // </editor-fold>
}
