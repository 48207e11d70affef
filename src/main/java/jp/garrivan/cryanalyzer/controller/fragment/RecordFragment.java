/*
 * Drives one screen through three groups of widgets (record, judging and result), and switchView()
 * shows one group and hides the other two according to the switchMode state. A tap on the record
 * button checks the notes flag, the microphone permission and the remaining analysis count. It
 * then records to VoiceData's file until MediaRecorder reaches its max duration and moves to
 * judging. Judging calls AnalyzeApiServer.request, stores the predictions through the DAOs,
 * consumes one count, schedules a feedback alarm and switches to the result group. Rewarded ads
 * are initialized once consent allows it; while an ad is on screen, view switches and alert
 * dialogs are held and replayed when it closes. Handler loops animate the circle and the loading
 * images, and a CountDownTimer moves the progress bar.
 */
package jp.garrivan.cryanalyzer.controller.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.controller.adapter.MainFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.controller.adapter.SettingFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.custom.CircleView;
import jp.garrivan.cryanalyzer.dialog.RewardSelectionDialog;
import jp.garrivan.cryanalyzer.dialog.RewardSelectionDialogCallback;
import jp.garrivan.cryanalyzer.dialog.SingleSelectionAlertDialog;
import jp.garrivan.cryanalyzer.dialog.StoreReviewDialog;
import jp.garrivan.cryanalyzer.model.attribute.Feeling;
import jp.garrivan.cryanalyzer.model.dao.AnalyzeDao;
import jp.garrivan.cryanalyzer.model.dao.ChildDao;
import jp.garrivan.cryanalyzer.model.dao.PredictionDao;
import jp.garrivan.cryanalyzer.model.entity.AnalyzeEntity;
import jp.garrivan.cryanalyzer.model.entity.ChildEntity;
import jp.garrivan.cryanalyzer.model.entity.PredictionEntity;
import jp.garrivan.cryanalyzer.model.json.AnalyzeResponseJson;
import jp.garrivan.cryanalyzer.model.json.PredictionJson;
import jp.garrivan.cryanalyzer.utility.ad.RewardedAdCallback;
import jp.garrivan.cryanalyzer.utility.ad.RewardedAdManager;
import jp.garrivan.cryanalyzer.utility.data.UserData;
import jp.garrivan.cryanalyzer.utility.data.VoiceData;
import jp.garrivan.cryanalyzer.utility.helper.AnalyticsHelper;
import jp.garrivan.cryanalyzer.utility.helper.AnalyzeHelper;
import jp.garrivan.cryanalyzer.utility.helper.FontHelper;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;
import jp.garrivan.cryanalyzer.utility.helper.LogHelper;
import jp.garrivan.cryanalyzer.utility.network.AnalyzeApiServer;
import jp.garrivan.cryanalyzer.utility.network.AnalyzeApiServerCallback;
import jp.garrivan.cryanalyzer.utility.notification.FeedbackNotificationReceiver;

/**
 * 記録（児童の泣き声解析）画面のフラグメントクラス。
 */
@SuppressLint("NonConstantResourceId")
public final class RecordFragment extends BaseFragment {

	//----------------------------------------
	// 定数
	//----------------------------------------

	/** {@link CircleView}のアニメーション間隔。 */
	private static final double CIRCLE_VIEW_INTERVAL = 0.05;

	/** プログレスバーの進行間隔。 */
	private static final int RECORDING_PROGRESS_INTERVAL = 50;

	/** 録音設定：サンプリングレート。 */
	private static final int RECORDING_SAMPLING_RATE = 16000;

	/** 録音設定：チャンネル数。 */
	private static final int RECORDING_CHANNELS = 1;

	/** 録音設定：ビット深度。 */
	private static final int RECORDING_BIT_DEPTH = 16;

	//----------------------------------------
	// 変数
	//----------------------------------------

	/** {@link CircleView}のアニメーション用ハンドラ。 */
	@Nullable
	private Handler circleViewHandler = null;

	/** {@link CircleView}のアニメーション用実行ブロック。 */
	@Nullable
	private Runnable circleViewRunnable = null;

	/** CircleViewの表示時間。 */
	private double circleViewTotalTime = 0.0;

	/** 録音状態管理。 */
	@Nullable
	private MediaRecorder mediaRecorder = null;

	/** プログレスバー制御用。 */
	@Nullable
	private CountDownTimer countDownTimer = null;

	/** アニメーション対象ImageView */
	private final List<ImageView> loadingViewList = new ArrayList<>();

	/** アニメーション対象の表示位置 */
	private int loadingViewCount = 0;

	/** アニメーション用ハンドラ。 */
	@Nullable
	private Handler loadingViewHandler = null;

	/** アニメーション用実行ブロック。 */
	@Nullable
	private Runnable loadingViewRunnable = null;

	/** 解析中フラグ */
	private boolean isAnalyze = false;

	/** 解析した結果泣き声かどうか */
	private boolean isCrying = true;

	/** 状態のenum */
	private enum SwitchMode {
		/**
		 * Default of holdSwitchMode, where it means nothing is held; switchView() treats it like
		 * the modes that show the record view.
		 */
		None,					// 何もしない
		/**
		 * Set by the retry button; shows the record view again.
		 */
		ResultToRecord,			// 結果から記録
		/**
		 * Set when the recorder reaches its max duration; showing the judging group starts the API
		 * call unless isAnalyze is already true.
		 */
		RecordToJudgment,		// 記録から判定
		/**
		 * Set after a successful analysis; shows the result group, and
		 * isShowRemainingCountTextView returns false for it, as it does for RecordToJudgment.
		 */
		JudgmentToResult,		// 判定から結果
		/**
		 * Set by the default branch of callbackSingleSelectionAlertDialog, so acknowledging any
		 * API error dialog returns to the record view.
		 */
		JudgmentToRecord,		// 判定から記録
	}

	/** 画面state */
	private SwitchMode switchMode = SwitchMode.ResultToRecord;

	/** リワード広告用 */
	private final RewardedAdManager rewardedAdManager = new RewardedAdManager();

	/**
	 * Set once initializeRewardedAd passes the consent check, so the later call from the consent
	 * form callback does not initialize the Mobile Ads SDK a second time.
	 */
	private boolean isInitializeRewardedAd = false;

	/** リワード広告表示中：true */
	private boolean isShowRewardedAd = false;

	/** リワード広告表示中に遷移状態になった場合に保持 */
	private SwitchMode holdSwitchMode = SwitchMode.None;

	/** リワード広告表示中にSingleSelectionAlertDialog表示命令があった場合に保持 */
	@Nullable
	private SingleSelectionAlertDialog holdSingleSelectionAlertDialog = null;

	/** 通知権限許可ランチャー */
	private final ActivityResultLauncher<String> requestPermissionPostNotificationsLauncher = registerForActivityResult(
		new ActivityResultContracts.RequestPermission(),
		isGranted -> {
			// 何もしない
		}
	);

	/** GDPR */
	private ConsentInformation consentInformation = null;

	//----------------------------------------
	// メソッド
	//----------------------------------------

    /**
     * コンストラクタ。
     */
    @SuppressWarnings("unused")
    public static RecordFragment newInstance() {
        // Holds no arguments; state starts from the field initializers, with switchMode at
        // ResultToRecord so the record group is shown first.
        return new RecordFragment();
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    @Nullable
	@Override
	public View onCreateView(
		@NonNull final LayoutInflater inflater,
		@Nullable final ViewGroup container,
		@Nullable final Bundle savedInstanceState){
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment_record, container, false);
	}

	/**
	 * The setup methods hide every widget of all three groups and updateView fills the texts;
	 * switchView() runs last so that only the group for the current switchMode becomes visible.
	 * switchMode lives on the fragment, so a view rebuilt after onDestroyView comes back in the
	 * mode it was left in.
	 */
	@Override
	public void onViewCreated(
		@NonNull final View view,
		@Nullable final Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		setupConsentInformation();
		setupRecordView(view);
		setupJudgmentView(view);
		setupResultView(view);
		updateView();
		switchView();
	}

	//----------------------------------------
	// GDPR
	//----------------------------------------

	private void setupConsentInformation() {
		// The request marks the user as not under the age of consent.
		final ConsentRequestParameters params = new ConsentRequestParameters
			.Builder()
			.setTagForUnderAgeOfConsent(false)
			.build();

		consentInformation = UserMessagingPlatform.getConsentInformation(requireContext());
		// The update is asynchronous: on success showConsentForm may show a form, and its
		// completion calls initializeRewardedAd again; a failure is only logged.
		consentInformation.requestConsentInfoUpdate(
			requireActivity(),
			params,
			() -> {
				// 同意が必要な場合は表示する
				LogHelper.d("GDPR: 同意情報の更新成功");
				showConsentForm();
			},
			formError -> LogHelper.d(String.format("GDPR: setupConsentInformation: formError: %s: %s", formError.getErrorCode(), formError.getMessage()))
		);
		// Also called right away, so ads can start from consent stored earlier without waiting for
		// the update; the isInitializeRewardedAd flag stops the second call from repeating the
		// work.
		initializeRewardedAd();
	}

	private void showConsentForm() {
		// The consent form needs an activity, so nothing is shown, and no second initialization
		// attempt is made, if the fragment is already detached when the update finishes.
		final FragmentActivity activity = getActivity();
		if( activity != null ){
			// The completion runs whether the form was shown, not needed or failed, so ads get
			// another chance to initialize after every consent attempt.
			UserMessagingPlatform.loadAndShowConsentFormIfRequired(
				activity,
				formError -> {
					if( formError != null ){
						LogHelper.d(String.format("GDPR: showConsentForm: formError: %s: %s", formError.getErrorCode(), formError.getMessage()));
					}
					initializeRewardedAd();
				}
			);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the remaining-count text on each resume, so a count changed while the fragment
		// was paused appears without a view switch.
		final View view = getView();
		if( view != null ){
			updateRemainingCountTextView(view);
		}
	}

	/**
	 * Refreshes texts and the count-dependent visibility without changing which group is shown; it
	 * also runs after a reward is earned.
	 */
	@Override
	public void updateView(){
		final View view = getView();
		if( view == null ){
			return;
		}

		// The remaining-count label and the reward button share this flag, which is false while
		// judging or showing a result.
		final Boolean isShowRemainingCountTextView = isShowRemainingCountTextView();
		showRemainingCountTextView(view, isShowRemainingCountTextView);
		showRewardButton(view, isShowRemainingCountTextView);

		updateTapTextView(view);
		updateRewardButton(view);
		updateJudgingTextView(view);
		updateFeelingTextView(view);
		updateNotEnoughTextView(view);
		updateRetryButton(view);

	}

	/**
	 * Only the two modes that leave the record view return false; None, ResultToRecord and
	 * JudgmentToRecord all show the record group, so they return true.
	 */
	private Boolean isShowRemainingCountTextView() {
		switch (switchMode) {
			case RecordToJudgment:
			case JudgmentToResult:
				return false;
			default:
				return true;
		}
	}

	@Override
	public void onDestroyView() {
		// The recorder and both Handler loops are stopped when the view goes, because their
		// callbacks look up widgets through getView().
		super.onDestroyView();
		stopRecording();
		stopCircleAnimation();
		stopLoadingAnimation();
	}

	//----------------------------------------
	// リワード広告
	//----------------------------------------

	private void initializeRewardedAd() {

		// Without consent to request ads this returns at once; a later call from the consent form
		// callback gets another chance.
		if (!consentInformation.canRequestAds()) {
			//同意なしなら初期化しない
			return;
		}
		if (isInitializeRewardedAd) {
			//初期化済みなら何もしない
			return;
		}
		// The flag is set before the thread starts, so a call that arrives while initialization is
		// still running also returns early.
		isInitializeRewardedAd = true;

		// Bound to the main looper so that setupRewardedAd, which touches the fragment and its
		// activity, runs on the main thread whichever thread delivers the completion.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Initialization runs off the main thread; the completion logs each adapter's description
		// and latency and then posts setupRewardedAd.
		new Thread(() ->
			// Mobile Ads SDKを初期化し、完了後にメインスレッドでリワード広告を準備
			MobileAds.initialize(requireContext(), status -> {
				Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
				for (String adapterClass : statusMap.keySet()) {
					AdapterStatus adapterStatus = statusMap.get(adapterClass);
					if (adapterStatus != null) {
						Log.d("RecordFragment", String.format(
							"Adapter name: %s, Description: %s, Latency: %d",
							adapterClass, adapterStatus.getDescription(), adapterStatus.getLatency()
						));
					}
				}
				handler.post(this::setupRewardedAd);
			})
		).start();
	}

	/**
	 * Runs after the SDK is ready; the MBridge consent status is set before startAd so it is
	 * already in place when ads load.
	 */
	private void setupRewardedAd() {

		setupMintegral();

		final FragmentActivity activity = getActivity();
		if( activity != null ){
			// The callback works directly on this fragment's fields, so earned rewards, dismissals
			// and held work all come back through here.
			rewardedAdManager.startAd(activity, new RewardedAdCallback() {
				@Override
				public void onUserEarnedReward(@NonNull RewardItem item) {
					super.onUserEarnedReward(item);
					// リワードを追加
					final UserData userData = new UserData();
					// Adds three analyses and clamps the result to the range 3 to 100: 98 gives
					// 101, which is capped to 100, and a count of -2 gives 1, which is raised to
					// 3, since callApiAnalyzer can push the count below zero.
					int analyzeCountByReward = userData.getAnalyzeCountByReward() + 3;
					analyzeCountByReward = Math.max(analyzeCountByReward, 3);
					analyzeCountByReward = Math.min(analyzeCountByReward, 100);
					userData.setAnalyzeCountByReward(analyzeCountByReward);
					// Saved before updateView so that the redrawn label and reward button read the
					// new count.
					userData.save();
					RecordFragment.this.updateView();
				}

				@Override
				public void onAdFailedToShow(@NonNull AdError adError) {
					super.onAdFailedToShow(adError);
					// A failed show never dismisses, so what it held is let go here.
					onAdDismissed();
				}

				@Override
				public void onAdDismissed() {
					super.onAdDismissed();
					// Cleared first, so the dialog or switch replayed below is not held again by
					// the isShowRewardedAd checks.
					isShowRewardedAd = false;

					//保持していたダイアログがあるなら表示、なければ遷移する
					if (holdSingleSelectionAlertDialog != null) {
						// A held dialog takes priority: when both a dialog and a switch were held,
						// only the dialog is shown and the reset below discards the switch.
						holdSingleSelectionAlertDialog.show(getChildFragmentManager(), null);
						holdSingleSelectionAlertDialog = null;
					} else if (holdSwitchMode != SwitchMode.None) {
						// switchView now applies the mode, because isShowRewardedAd was cleared
						// above.
						switchView(holdSwitchMode);
					}
					holdSwitchMode = SwitchMode.None;
				}
			});
		}
	}

	private void setupMintegral() {
		//GDPRを反映
		MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(getContext(), 1);
	}

  private void openAdInspector() {
    MobileAds.openAdInspector(requireContext(), adInspectorError -> {
      showRewardedAd();
    } );
  }


	/**
	 * Users with the restriction released never see an ad; otherwise the flag takes showAd's
	 * return value, and while it is true switchView and showSingleSelectionAlertDialog hand their
	 * work to onAdDismissed.
	 */
	private void showRewardedAd() {
		Boolean isRestrictionRelease = new UserData().getRestrictionRelease();
		if (!isRestrictionRelease) {
			isShowRewardedAd = rewardedAdManager.showAd();
		}
	}

	//----------------------------------------
	// イベント:「記録画面」
	//----------------------------------------

	private void setupRecordView(@NonNull final View view){
		// 各Viewの設定
		setupCircleView(view);
		// Click handlers and fonts are set once here; every widget is then hidden so that
		// switchView alone decides what appears.
		setupRecordImageButton(view);
		setupRemainingCountTextView(view);
		setupRewardButton(view);
		setupTapTextView(view);
		setupProgressBar(view);

		// 初期状態非表示
		showLogoImageView(view, false);
		showBabyImageView(view, false);
		showDotImageView(view, false);
		showCircleView(view, false);
		showRecordImageButton(view, false);
		showTapTextView(view, false);
		showRemainingCountTextView(view, false);
		showRewardButton(view, false);
		showProgressBar(view, false);
	}

	private void setupCircleView(@NonNull final View view) {
		final CircleView circleView = view.findViewById(R.id.fragment_record_circleView);
		if( circleView != null ){
			// Passes the color resource ID itself, not a resolved color value.
			circleView.setColor(R.color.circleView);
		}
	}

	private void setupRecordImageButton(@NonNull final View view) {
		final ImageButton recordImageButton = view.findViewById(R.id.fragment_record_recordImageButton);
		if( recordImageButton != null ){
			recordImageButton.setOnClickListener(v -> onClickRecordImageButton());
		}
	}

	private void setupRemainingCountTextView(@NonNull final View view) {
		final TextView remainingCountTextView = view.findViewById(R.id.fragment_record_remainingCountTextView);
		if( remainingCountTextView != null ){
			remainingCountTextView.setTypeface(FontHelper.getFontArial());
		}
	}

	private void setupRewardButton(@NonNull final View view) {
		final Button rewardButton = view.findViewById(R.id.fragment_record_rewardButton);
		if( rewardButton != null ){
			rewardButton.setOnClickListener(v -> showRewardSelectionDialog());
		}
	}

	private void setupTapTextView(@NonNull final View view){
		final TextView tapTextView = view.findViewById(R.id.fragment_record_tapTextView);
		if( tapTextView != null ){
			tapTextView.setTypeface(FontHelper.getFontArial());
		}
	}

	private void setupProgressBar(@NonNull final View view){
		final ProgressBar progressBar = view.findViewById(R.id.fragment_record_progressBar);
		if( progressBar != null ){
			// Progress counts ticks of RECORDING_PROGRESS_INTERVAL rather than milliseconds: with
			// a 5000 ms recording duration, for example, the max is 5000 / 50 = 100 ticks.
			progressBar.setMax(VoiceData.RECORDING_DURATION / RECORDING_PROGRESS_INTERVAL);
		}
	}

	/**
	 * Builds a new UserData on each call instead of keeping one in a field.
	 */
	private Integer getRemainingCount() {
		final UserData userData = new UserData();
		return userData.getAnalyzeCountByReward();
	}

	private void updateTapTextView(@NonNull final View view){
		final TextView tapTextView = view.findViewById(R.id.fragment_record_tapTextView);
		if( tapTextView != null ){
			tapTextView.setText(LocalizeHelper.localizedString(R.string.fragment_record_tapLabel));
		}
	}

	private void updateRemainingCountTextView(@NonNull final View view) {
		final TextView remainingCountTextView = view.findViewById(R.id.fragment_record_remainingCountTextView);
		if( remainingCountTextView != null ){
			final Integer remainingCount = getRemainingCount();
			// A positive count fills the first format string; zero or a negative count, which
			// analyses made with the restriction released can leave, uses the second string.
			remainingCountTextView.setText(
				remainingCount > 0 ?
					String.format(LocalizeHelper.localizedString(R.string.fragment_record_remainingCountText_0),
						remainingCount) :
					LocalizeHelper.localizedString(R.string.fragment_record_remainingCountText_1)
			);
		}
	}

	private void updateRewardButton(@NonNull final View view) {
		final TextView rewardButton = view.findViewById(R.id.fragment_record_rewardButton);
		if( rewardButton != null ){
			rewardButton.setText(LocalizeHelper.localizedString(R.string.fragment_record_rewardButton));
		}
	}

	private void updateNotEnoughTextView(@NonNull final View view) {
		final TextView notEnoughTextView = view.findViewById(R.id.fragment_record_not_enough_text_view);
		if( notEnoughTextView != null ){
			notEnoughTextView.setText(LocalizeHelper.localizedString(R.string.fragment_record_not_enough));
		}
	}

	/**
	 * These show helpers use INVISIBLE rather than GONE, so hidden widgets keep their layout space
	 * and nothing around them moves.
	 */
	private void showLogoImageView(@NonNull final View view, final Boolean isShow){
		final ImageView logoImageView = view.findViewById(R.id.fragment_record_logoImageView);
		if( logoImageView != null ){
			logoImageView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showBabyImageView(@NonNull final View view, final Boolean isShow){
		final ImageView babyImageView = view.findViewById(R.id.fragment_record_babyImageView);
		if( babyImageView != null ){
			babyImageView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showDotImageView(@NonNull final View view, final Boolean isShow){
		final ImageView dotImageView = view.findViewById(R.id.fragment_record_dotImageView);
		if( dotImageView != null ){
			dotImageView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showCircleView(@NonNull final View view, final Boolean isShow){
		final CircleView circleView = view.findViewById(R.id.fragment_record_circleView);
		if( circleView != null ){
			circleView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showRecordImageButton(@NonNull final View view, final Boolean isShow){
		final ImageButton recordImageButton = view.findViewById(R.id.fragment_record_recordImageButton);
		if( recordImageButton != null ){
			recordImageButton.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showRemainingCountTextView(@NonNull final View view, final Boolean isShow) {
		// The text is updated before visibility is decided, so the label is current whenever it
		// appears.
		updateRemainingCountTextView(view);
		final TextView remainingCountTextView = view.findViewById(R.id.fragment_record_remainingCountTextView);
		if( remainingCountTextView != null ){
			final UserData userData = new UserData();
			final Boolean isRestrictionRelease = userData.getRestrictionRelease();
			// Stays hidden for a user with the restriction released, whatever isShow says.
			remainingCountTextView.setVisibility((isShow && !isRestrictionRelease) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showRewardButton(@NonNull final View view, final Boolean isShow) {
		final Button rewardButton = view.findViewById(R.id.fragment_record_rewardButton);
		if( rewardButton != null ){
			final UserData userData = new UserData();
			final Boolean isRestrictionRelease = userData.getRestrictionRelease();
			// The button shows only at 97 or below, because one reward adds 3 and the count is
			// capped at 100: 97 + 3 = 100 exactly, while 98 + 3 would already be clamped.
			final Boolean isRewardButton = userData.getAnalyzeCountByReward() <= 97;
			rewardButton.setVisibility((isShow && !isRestrictionRelease && isRewardButton) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showTapTextView(@NonNull final View view, final Boolean isShow){
		final TextView tapTextView = view.findViewById(R.id.fragment_record_tapTextView);
		if( tapTextView != null ){
			tapTextView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showProgressBar(@NonNull final View view, final Boolean isShow){
		final ProgressBar progressBar = view.findViewById(R.id.fragment_record_progressBar);
		if( progressBar != null ){
			progressBar.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	//----------------------------------------
	// イベント:「判定画面」
	//----------------------------------------

	private void setupJudgmentView(@NonNull final View view){
		// 各Viewの設定
		setupLoadingViewList(view);
		setupJudgingTextView(view);

		// 初期状態非表示
		hideLoadingImageView0(view);
		hideLoadingImageView1(view);
		hideLoadingImageView2(view);
		hideLoadingImageView3(view);
		hideLoadingImageView4(view);
		hideLoadingImageView5(view);
		hideLoadingImageView6(view);
		hideLoadingImageView7(view);
		showJudgingTextView(view, false);
	}

	/**
	 * The list is rebuilt on every view creation, so it never holds widgets of a destroyed layout;
	 * IDs not found in the layout are skipped, and the loading animation cycles only through the
	 * ones found.
	 */
	private void setupLoadingViewList(@NonNull final View view) {
		int[] resourceIds = {
				R.id.fragment_record_loadingImageView0,
				R.id.fragment_record_loadingImageView1,
				R.id.fragment_record_loadingImageView2,
				R.id.fragment_record_loadingImageView3,
				R.id.fragment_record_loadingImageView4,
				R.id.fragment_record_loadingImageView5,
				R.id.fragment_record_loadingImageView6,
				R.id.fragment_record_loadingImageView7,
		};
		loadingViewList.clear();
		for (int resourceId : resourceIds) {
			final ImageView loadingImageView = view.findViewById(resourceId);
			if( loadingImageView != null ){
				loadingViewList.add(loadingImageView);
			}
		}
	}

	private void setupJudgingTextView(@NonNull final View view){
		final TextView judgingTextView = view.findViewById(R.id.fragment_record_judgingTextView);
		if( judgingTextView != null ){
			judgingTextView.setTypeface(FontHelper.getFontArial());
		}
	}

	private void updateJudgingTextView(@NonNull final View view){
		final TextView judgingTextView = view.findViewById(R.id.fragment_record_judgingTextView);
		if( judgingTextView != null ){
			judgingTextView.setText(LocalizeHelper.localizedString(R.string.fragment_record_judgingLabel));
		}
	}

	private void hideLoadingImageView0(@NonNull final View view){
		final ImageView loadingImageView0 = view.findViewById(R.id.fragment_record_loadingImageView0);
		if( loadingImageView0 != null ){
			loadingImageView0.setVisibility(View.INVISIBLE);
		}
	}

	private void hideLoadingImageView1(@NonNull final View view){
		final ImageView loadingImageView1 = view.findViewById(R.id.fragment_record_loadingImageView1);
		if( loadingImageView1 != null ){
			loadingImageView1.setVisibility(View.INVISIBLE);
		}
	}

	private void hideLoadingImageView2(@NonNull final View view){
		final ImageView loadingImageView2 = view.findViewById(R.id.fragment_record_loadingImageView2);
		if( loadingImageView2 != null ){
			loadingImageView2.setVisibility(View.INVISIBLE);
		}
	}

	private void hideLoadingImageView3(@NonNull final View view){
		final ImageView loadingImageView3 = view.findViewById(R.id.fragment_record_loadingImageView3);
		if( loadingImageView3 != null ){
			loadingImageView3.setVisibility(View.INVISIBLE);
		}
	}

	private void hideLoadingImageView4(@NonNull final View view){
		final ImageView loadingImageView4 = view.findViewById(R.id.fragment_record_loadingImageView4);
		if( loadingImageView4 != null ){
			loadingImageView4.setVisibility(View.INVISIBLE);
		}
	}

	private void hideLoadingImageView5(@NonNull final View view){
		final ImageView loadingImageView5 = view.findViewById(R.id.fragment_record_loadingImageView5);
		if( loadingImageView5 != null ){
			loadingImageView5.setVisibility(View.INVISIBLE);
		}
	}

	private void hideLoadingImageView6(@NonNull final View view){
		final ImageView loadingImageView6 = view.findViewById(R.id.fragment_record_loadingImageView6);
		if( loadingImageView6 != null ){
			loadingImageView6.setVisibility(View.INVISIBLE);
		}
	}

	private void hideLoadingImageView7(@NonNull final View view){
		final ImageView loadingImageView7 = view.findViewById(R.id.fragment_record_loadingImageView7);
		if( loadingImageView7 != null ){
			loadingImageView7.setVisibility(View.INVISIBLE);
		}
	}

	private void showJudgingTextView(@NonNull final View view, final Boolean isShow){
		final TextView judgingTextView = view.findViewById(R.id.fragment_record_judgingTextView);
		if( judgingTextView != null ){
			judgingTextView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	//----------------------------------------
	// イベント:「結果画面」
	//----------------------------------------

	private void setupResultView(@NonNull final View view) {

		// Name and score texts get the bold font and the retry button its listener; all result
		// widgets then start hidden.
		setupFeelingNameTextView0(view);
		setupFeelingNameTextView1(view);
		setupFeelingScoreTextView0(view);
		setupFeelingScoreTextView1(view);
		setupRetryButton(view);

		showResultImageView(view, false);
		showNotEnoughTextView(view, false);
		showFeelingNameTextView0(view, false);
		showFeelingNameTextView1(view, false);
		showFeelingScoreTextView0(view, false);
		showFeelingScoreTextView1(view, false);
		showFeelingImageView(view, false);
		showResultCommentTextView(view, false);
		showRetryButton(view, false);
	}

	private void setupFeelingNameTextView0(@NonNull final View view){
		final TextView feelingNameTextView0 = view.findViewById(R.id.fragment_record_feeling_name_text_view_0);
		if( feelingNameTextView0 != null ){
			feelingNameTextView0.setTypeface(FontHelper.getFontArialBold());
		}
	}

	private void setupFeelingNameTextView1(@NonNull final View view){
		final TextView feelingNameTextView1 = view.findViewById(R.id.fragment_record_feeling_name_text_view_1);
		if( feelingNameTextView1 != null ){
			feelingNameTextView1.setTypeface(FontHelper.getFontArialBold());
		}
	}

	private void setupFeelingScoreTextView0(@NonNull final View view){
		final TextView feelingScoreTextView0 = view.findViewById(R.id.fragment_record_feelingScoreTextView0);
		if( feelingScoreTextView0 != null ){
			feelingScoreTextView0.setTypeface(FontHelper.getFontArialBold());
		}
	}

	private void setupFeelingScoreTextView1(@NonNull final View view){
		final TextView feelingScoreTextView1 = view.findViewById(R.id.fragment_record_feeling_score_text_view_1);
		if( feelingScoreTextView1 != null ){
			feelingScoreTextView1.setTypeface(FontHelper.getFontArialBold());
		}
	}

	private void setupRetryButton(@NonNull final View view) {
		final Button retryButton = view.findViewById(R.id.fragment_record_retry_button);
		if( retryButton != null ){
			retryButton.setOnClickListener(v -> onClickRetryButton());
		}
	}

	private void updateFeelingTextView(@NonNull final View view){
		// The four texts are cleared first, so with no child, analysis or prediction the result
		// shows empty names and scores; the feeling image and the comment are not cleared and keep
		// what they last showed.
		updateFeelingNameTextView0(view, "");
		updateFeelingNameTextView1(view, "");
		updateFeelingScoreTextView0(view, "");
		updateFeelingScoreTextView1(view, "");

		// Only the first child returned is used, and of its analyses only index 0.
		final ChildEntity[] childEntities = ChildDao.selectAllOrderById();
		if (childEntities.length > 0) {
			final AnalyzeEntity[] analyzeEntities = AnalyzeDao.selectByChild(childEntities[0].getId());
			if (analyzeEntities.length > 0) {
				// 最新の分析結果の予測を取得（上位2件を表示）
				final PredictionEntity[] predictionEntities = PredictionDao.selectByAnalyze(analyzeEntities[0].getId());
				// With a single prediction only the top name, image and score are filled; the
				// comment needs two.
				if (1 <= predictionEntities.length) {
					final PredictionEntity predictionEntity0 = predictionEntities[0];
					// 感情と信頼度を表示
					final Feeling feeling0 = Feeling.fromCode(predictionEntity0.getFeelingId());
					// A code that Feeling.fromCode does not map leaves the name empty and the
					// image unchanged, while the score is still shown.
					if (feeling0 != null) {
						updateFeelingNameTextView0(view, feeling0.getLocalizedName());
						updateFeelingImageView(view, feeling0.getImageResource(Feeling.ImageType.result));
					}
					updateFeelingScoreTextView0(view, AnalyzeHelper.getScoreString(predictionEntity0));
				}
				if (2 <= predictionEntities.length) {
					final PredictionEntity predictionEntity0 = predictionEntities[0];
					final PredictionEntity predictionEntity1 = predictionEntities[1];
					// 感情と信頼度を表示
					final Feeling feeling1 = Feeling.fromCode(predictionEntity1.getFeelingId());
					if (feeling1 != null) {
						updateFeelingNameTextView1(view, feeling1.getLocalizedName());
					}
					updateFeelingScoreTextView1(view, AnalyzeHelper.getScoreString(predictionEntity1));
					// The comment pairs the top feeling with the second one, which is why it is
					// built only when two predictions exist.
					updateResultCommentTextView(view, predictionEntity0.getFeelingId(), predictionEntity1.getFeelingId());
				}
			}
		}
	}

	private void updateFeelingNameTextView0(@NonNull final View view, String name){
		final TextView feelingNameTextView0 = view.findViewById(R.id.fragment_record_feeling_name_text_view_0);
		if( feelingNameTextView0 != null ){
			feelingNameTextView0.setText(name);
		}
	}

	private void updateFeelingNameTextView1(@NonNull final View view, String name){
		final TextView feelingNameTextView1 = view.findViewById(R.id.fragment_record_feeling_name_text_view_1);
		if( feelingNameTextView1 != null ){
			feelingNameTextView1.setText(name);
		}
	}

	private void updateFeelingScoreTextView0(@NonNull final View view, String score) {
		final TextView feelingScoreTextView0 = view.findViewById(R.id.fragment_record_feelingScoreTextView0);
		if( feelingScoreTextView0 != null ){
			feelingScoreTextView0.setText(score);
		}
	}

	private void updateFeelingScoreTextView1(@NonNull final View view, String score) {
		final TextView feelingScoreTextView1 = view.findViewById(R.id.fragment_record_feeling_score_text_view_1);
		if( feelingScoreTextView1 != null ){
			feelingScoreTextView1.setText(score);
		}
	}

	private void updateFeelingImageView(@NonNull final View view, Integer imageResource) {
		final ImageView feelingImageView = view.findViewById(R.id.fragment_record_feeling_image_view);
		// A null resource leaves the previous image in place.
		if( feelingImageView != null && imageResource != null ){
			feelingImageView.setImageResource(imageResource);
		}
	}

	private void updateResultCommentTextView(@NonNull final View view, Integer feelingId0, Integer feelingId1) {
		final TextView resultCommentView = view.findViewById(R.id.fragment_record_result_comment_text_view);
		if (resultCommentView != null) {
			final Feeling feeling0 = getFeelingById(feelingId0);
			final Feeling feeling1 = getFeelingById(feelingId1);
			// Both feelings must map and both strings must resolve; otherwise the text view keeps
			// its earlier content.
			if (feeling0 != null && feeling1 != null) {
				final String resultComment = getResultComment(feeling0);
				final String babyComment = getBabyComment(feeling0, feeling1);

				if (resultComment != null && babyComment != null) {
					resultCommentView.setText(
							createSpannableString(
									LocalizeHelper.localizedString(R.string.fragment_record_result_comment_title),
									resultComment,
									LocalizeHelper.localizedString(R.string.fragment_record_baby_comment_title),
									babyComment));
				}
			}
		}
	}

	private Feeling getFeelingById(Integer feelingId) {
		return Feeling.fromCode(feelingId);
	}

	private SpannableString createSpannableString(String resultTitle,
												  String resultComment,
												  String babyTitle,
												  String babyComment) {
		// Lays out title, comment, an empty line, title, comment: titles A and B with comments x
		// and y give the five lines A, x, empty, B, y.
		final String text = String.format("%s\n%s\n\n%s\n%s", resultTitle, resultComment, babyTitle, babyComment);
		final SpannableString spannable = new SpannableString(text);
		setSpanForTitle(spannable, text, resultTitle);
		setSpanForTitle(spannable, text, babyTitle);
		return spannable;
	}

	private void setSpanForTitle(SpannableString spannable, String text, String title) {
		// indexOf finds the first occurrence, so if the title text also appears earlier in the
		// combined string, the bold span lands there.
		final int start = text.indexOf(title);
		final int end = start + title.length();
		spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private String getResultComment(Feeling feeling0) {
		final Integer resultCommentId = getResultCommentResId(feeling0);
		if (resultCommentId == null) {
			return null;
		}
		return LocalizeHelper.localizedString(resultCommentId);
	}

	private Integer getResultCommentResId(Feeling feeling0) {

		// Only five feelings have a comment; any other value, such as Feeling.None, returns null,
		// and updateResultCommentTextView then leaves the comment untouched.
		switch (feeling0) {
			case Hungry:
				return R.string.fragment_record_result_comment_hungry;
			case Sleepy:
				return R.string.fragment_record_result_comment_sleepy;
			case Uncomfortable:
				return R.string.fragment_record_result_comment_uncomfortable;
			case Angry:
				return R.string.fragment_record_result_comment_angry;
			case Boring:
				return R.string.fragment_record_result_comment_bored;
			default:
				return null;
		}
	}

	private String getBabyComment(Feeling feeling0, Feeling feeling1) {
		final Integer resId = getBabyCommentResId(feeling0, feeling1);
		if (resId == null) {
			return null;
		}
		return LocalizeHelper.localizedString(resId);

	}

	/**
	 * Dispatches on the top feeling to a table keyed by the second one; each table lists only the
	 * four feelings that differ from the top one, so a pair of equal feelings returns null.
	 * Example: Hungry then Sleepy gives the hungry_sleepy string.
	 */
	private Integer getBabyCommentResId(Feeling feeling0, Feeling feeling1) {
		switch (feeling0) {
			case Hungry: {
				return getBabyCommentHungryResId(feeling1);
			}
			case Sleepy: {
				return getBabyCommentSleepyResId(feeling1);
			}
			case Uncomfortable: {
				return getBabyCommentUncomfortableResId(feeling1);
			}
			case Angry: {
				return getBabyCommentAngryResId(feeling1);
			}
			case Boring: {
				return getBabyCommentBoringResId(feeling1);
			}
			default:
				return null;
		}
	}

	/**
	 * Table for a top feeling of Boring; Boring itself and any other value return null.
	 */
	private Integer getBabyCommentBoringResId(Feeling feeling1) {
		switch (feeling1) {
			case Hungry: {
				return R.string.fragment_record_baby_comment_bored_hungry;
			}
			case Sleepy: {
				return R.string.fragment_record_baby_comment_bored_sleepy;
			}
			case Uncomfortable: {
				return R.string.fragment_record_baby_comment_bored_uncomfortable;
			}
			case Angry: {
				return R.string.fragment_record_baby_comment_bored_angry;
			}
			default:
				return null;
		}
	}

	/**
	 * Table for a top feeling of Angry; Angry itself and any other value return null.
	 */
	private Integer getBabyCommentAngryResId(Feeling feeling1) {
		switch (feeling1) {
			case Hungry: {
				return R.string.fragment_record_baby_comment_angry_hungry;
			}
			case Sleepy: {
				return R.string.fragment_record_baby_comment_angry_sleepy;
			}
			case Uncomfortable: {
				return R.string.fragment_record_baby_comment_angry_uncomfortable;
			}
			case Boring: {
				return R.string.fragment_record_baby_comment_angry_bored;
			}
			default:
				return null;
		}
	}

	/**
	 * Table for a top feeling of Uncomfortable; Uncomfortable itself and any other value return
	 * null.
	 */
	private Integer getBabyCommentUncomfortableResId(Feeling feeling1) {
		switch (feeling1) {
			case Hungry: {
				return R.string.fragment_record_baby_comment_uncomfortable_hungry;
			}
			case Sleepy: {
				return R.string.fragment_record_baby_comment_uncomfortable_sleepy;
			}
			case Angry: {
				return R.string.fragment_record_baby_comment_uncomfortable_angry;
			}
			case Boring: {
				return R.string.fragment_record_baby_comment_uncomfortable_bored;
			}
			default:
				return null;
		}
	}

	/**
	 * Table for a top feeling of Sleepy; Sleepy itself and any other value return null.
	 */
	private Integer getBabyCommentSleepyResId(Feeling feeling1) {
		switch (feeling1) {
			case Hungry: {
				return R.string.fragment_record_baby_comment_sleepy_hungry;
			}
			case Uncomfortable: {
				return R.string.fragment_record_baby_comment_sleepy_uncomfortable;
			}
			case Angry: {
				return R.string.fragment_record_baby_comment_sleepy_angry;
			}
			case Boring: {
				return R.string.fragment_record_baby_comment_sleepy_bored;
			}
			default:
				return null;
		}
	}

	/**
	 * Table for a top feeling of Hungry; Hungry itself and any other value return null, hence the
	 * annotation.
	 */
	@Nullable
	private Integer getBabyCommentHungryResId(Feeling feeling1) {
		switch (feeling1) {
			case Sleepy: {
				return R.string.fragment_record_baby_comment_hungry_sleepy;
			}
			case Uncomfortable: {
				return R.string.fragment_record_baby_comment_hungry_uncomfortable;
			}
			case Angry: {
				return R.string.fragment_record_baby_comment_hungry_angry;
			}
			case Boring: {
				return R.string.fragment_record_baby_comment_hungry_bored;
			}
			default:
				return null;
		}
	}

	private void updateRetryButton(@NonNull final View view){

		final Button retryButton = view.findViewById(R.id.fragment_record_retry_button);
		if( retryButton != null ){
			// The circular-arrow glyph is added in code, in front of the localized label.
			retryButton.setText("⟳ " + LocalizeHelper.localizedString(R.string.fragment_record_retryButton));
		}
	}

	private void showResultImageView(@NonNull final View view, final Boolean isShow){
		final ImageView resultImageView = view.findViewById(R.id.fragment_record_result_image_view);
		if( resultImageView != null ){
			resultImageView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showNotEnoughTextView(@NonNull final View view, final Boolean isShow){
		final TextView notEnoughTextView = view.findViewById(R.id.fragment_record_not_enough_text_view);
		if( notEnoughTextView != null ){
			// Needs both isShow and a last analysis that reported no crying; isCrying starts true
			// and only a successful analysis with a stored child changes it.
			notEnoughTextView.setVisibility(isShow && !isCrying ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showFeelingNameTextView0(@NonNull final View view, final Boolean isShow){
		final TextView feelingNameTextView0 = view.findViewById(R.id.fragment_record_feeling_name_text_view_0);
		if( feelingNameTextView0 != null ){
			feelingNameTextView0.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showFeelingNameTextView1(@NonNull final View view, final Boolean isShow){
		final TextView feelingNameTextView1 = view.findViewById(R.id.fragment_record_feeling_name_text_view_1);
		if( feelingNameTextView1 != null ){
			feelingNameTextView1.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showFeelingScoreTextView0(@NonNull final View view, final Boolean isShow){
		final TextView feelingScoreTextView0 = view.findViewById(R.id.fragment_record_feelingScoreTextView0);
		if( feelingScoreTextView0 != null ){
			feelingScoreTextView0.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showFeelingScoreTextView1(@NonNull final View view, final Boolean isShow){
		final TextView feelingScoreTextView1 = view.findViewById(R.id.fragment_record_feeling_score_text_view_1);
		if( feelingScoreTextView1 != null ){
			feelingScoreTextView1.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showFeelingImageView(@NonNull final View view, final Boolean isShow){
		final ImageView feelingImageView = view.findViewById(R.id.fragment_record_feeling_image_view);
		if( feelingImageView != null ){
			feelingImageView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showResultCommentTextView(@NonNull final View view, final Boolean isShow){
		final TextView resultCommentTextView = view.findViewById(R.id.fragment_record_result_comment_text_view);
		if( resultCommentTextView != null ){
			resultCommentTextView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void showRetryButton(@NonNull final View view, final Boolean isShow){
		final Button retryButton = view.findViewById(R.id.fragment_record_retry_button);
		if( retryButton != null ){
			retryButton.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		}
	}

	//----------------------------------------
	// 画面遷移制御
	//----------------------------------------

	private void switchView(SwitchMode switchMode) {

		// While an ad is on screen the requested mode is parked and switchMode stays as it was; a
		// second request before dismissal overwrites the first.
		if (isShowRewardedAd) {
			// 広告表示中なら画面遷移状態を保持
			holdSwitchMode = switchMode;
			return;
		}

		this.switchMode = switchMode;
		switchView();
	}

	private void switchView() {

		// Only two modes change which group is shown; every other value, None included, falls back
		// to the record group.
		switch (switchMode) {
			case RecordToJudgment:
				hideRecordView();
				showJudgmentView();
				hideResultView();
				break;
			case JudgmentToResult:
				hideRecordView();
				hideJudgmentView();
				showResultView();
				break;
			case None:
			case ResultToRecord:
			case JudgmentToRecord:
			default:
				showRecordView();
				hideJudgmentView();
				hideResultView();
				break;
		}
	}

	private void showRecordView() {
		// Clearing isAnalyze here lets the next judging view send a new request.
		isAnalyze = false;
		startCircleAnimation();
		resetProgressBar();

		final View view = getView();
		if( view == null ){
			return;
		}
		showLogoImageView(view, true);
		showBabyImageView(view, true);
		showDotImageView(view, true);
		showCircleView(view, true);
		showRecordImageButton(view, true);
		showTapTextView(view, true);
		showRemainingCountTextView(view, true);
		showRewardButton(view, true);
		showProgressBar(view, false);
	}

	/** 録音中の記録画面設定 */
	private void showRecordViewOnRecording() {

		// Runs only once recording has actually started; hiding the count label and reward button
		// also stops them taking taps, as invisible views get no clicks.
		final View view = getView();
		if( view == null ){
			return;
		}
		showRemainingCountTextView(view, false);
		showRewardButton(view, false);
		showProgressBar(view, true);
	}

	private void hideRecordView() {
		// Stops the circle loop and cancels the progress timer as well as hiding widgets, so
		// nothing keeps updating the hidden group.
		stopCircleAnimation();
		resetProgressBar();
		final View view = getView();
		if( view == null ){
			return;
		}
		showLogoImageView(view, false);
		showBabyImageView(view, false);
		showDotImageView(view, false);
		showCircleView(view, false);
		showRecordImageButton(view, false);
		showTapTextView(view, false);
		showRemainingCountTextView(view, false);
		showRewardButton(view, false);
		showProgressBar(view, false);
	}

	private void showJudgmentView() {
		startLoadingAnimation();
		// isAnalyze stops a second request when the judging group is shown again, for example
		// after the view is rebuilt in RecordToJudgment mode, until showRecordView clears it.
		if( !isAnalyze ){
			callApiAnalyzer();
		}

		final View view = getView();
		if( view == null ){
			return;
		}
		showJudgingTextView(view, true);
	}

	private void hideJudgmentView() {
		// The loop is stopped before the images are hidden, so no pending step can make one
		// visible again afterwards.
		stopLoadingAnimation();

		final View view = getView();
		if( view == null ){
			return;
		}
		hideLoadingImageView0(view);
		hideLoadingImageView1(view);
		hideLoadingImageView2(view);
		hideLoadingImageView3(view);
		hideLoadingImageView4(view);
		hideLoadingImageView5(view);
		hideLoadingImageView6(view);
		hideLoadingImageView7(view);
		showJudgingTextView(view, false);
	}

	private void showResultView() {
		// Without a view this also skips the review or permission prompt below.
		final View view = getView();
		if( view == null ){
			return;
		}

		// update
		updateFeelingTextView(view);

		// show
		showResultImageView(view, true);
		// The texts were filled just above, so the widgets appear with the new predictions; the
		// not-enough text still appears only when isCrying is false.
		showNotEnoughTextView(view, true);
		showFeelingNameTextView0(view, true);
		showFeelingNameTextView1(view, true);
		showFeelingScoreTextView0(view, true);
		showFeelingScoreTextView1(view, true);
		showFeelingImageView(view, true);
		showResultCommentTextView(view, true);
		showRetryButton(view, true);

		// レビュー依頼または通知許可ダイアログ表示
		if (StoreReviewDialog.isShow()) {
			//　レビュー依頼表示
			new StoreReviewDialog().show(requireActivity().getSupportFragmentManager(), null);
		} else {
			// レビュー依頼済みなら通知許可ダイアログ表示
			grantPermissionPostNotifications();
		}
	}

	private void hideResultView() {
		final View view = getView();
		if( view == null ){
			return;
		}
		showResultImageView(view, false);
		showNotEnoughTextView(view, false);
		showFeelingNameTextView0(view, false);
		showFeelingNameTextView1(view, false);
		showFeelingScoreTextView0(view, false);
		showFeelingScoreTextView1(view, false);
		showFeelingImageView(view, false);
		showResultCommentTextView(view, false);
		showRetryButton(view, false);
	}

	private void grantPermissionPostNotifications() {

		// Android 13 未満の場合は何もしない
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return;
		}

		if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
			== PackageManager.PERMISSION_GRANTED) {
			// 許可済みの場合は何もしない
			return;
		}

		// A user who declined before gets the explanatory dialog, whose callback launches the
		// request afterwards; everyone else gets the system prompt directly.
		if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.POST_NOTIFICATIONS)) {
			// 以前拒否された場合は許可して欲しい事を伝える
			showSingleSelectionAlertDialog(R.string.alertDialog_message_requestPermissionPostNotifications);
		} else {
			// 許可してもらう
			requestPermissionPostNotifications();
		}
	}

	/** Android 13以上であれば通知許可ダイアログ表示 */
	private void requestPermissionPostNotifications() {

		// The version check is repeated because this method is also reached from the dialog
		// callback.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			requestPermissionPostNotificationsLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
		}
	}

	//----------------------------------------
	// 画面イベント制御
	//----------------------------------------

	private void onClickRecordImageButton(){

		final UserData userData = new UserData();
		// On first use the notes dialog is shown instead; acknowledging it saves the flag and
		// starts recording from callbackSingleSelectionAlertDialog.
		if( userData.getRecordNotes() ){
			startRecording();
		} else {
			showSingleSelectionAlertDialog(R.string.fragment_record_notes);
		}

		// Firebase Analyticsにイベントを送信
		final Bundle bundle = new Bundle();
		// The event is logged on every tap, including taps that only open the notes dialog, using
		// values read before any recording.
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "record_button");
		bundle.putBoolean("is_enabled", userData.getRestrictionRelease());
		bundle.putInt("analyze_count", userData.getAnalyzeCount());
		AnalyticsHelper.getInstance().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	private void startRecording(){

		// Checks run in order, microphone permission then remaining count, and failing either
		// returns before any recorder exists. Without the permission the app details settings open
		// together with a toast; no runtime request is made.
		final Context context = requireContext();

		// 許可していない場合
		if( ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ){
			// 設定へ遷移
			openApplicationDetailsSettings(context);
			// トーストを表示
			Toast.makeText(
				context,
				LocalizeHelper.localizedString(R.string.fragment_record_permissionToast),
				Toast.LENGTH_LONG
			).show();
			return;
		}

		if( !canMakeAnalyze() ){
			// 課金残がない場合
			return;
		}

		// ボタン無効化
		setRecordImageButtonEnabled(false);

		// 録音設定
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ){
			// API 31以上
			mediaRecorder = new MediaRecorder(context);
		} else {
			// API 30以下
			mediaRecorder = new MediaRecorder();
		}
		// Mono, 256000 bps, 16000 Hz AAC in an MPEG-4 container; MediaRecorder needs the audio
		// source set before the output format, and the format before the encoder and the output
		// file.
		mediaRecorder.setAudioChannels(RECORDING_CHANNELS);
        mediaRecorder.setAudioEncodingBitRate(256000);
        mediaRecorder.setAudioSamplingRate(RECORDING_SAMPLING_RATE);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		// 録音時間の設定
		mediaRecorder.setMaxDuration(VoiceData.RECORDING_DURATION);

		// 出力先の設定
		mediaRecorder.setOutputFile(VoiceData.getFilePath());

		// 設定を流し込み
		try {
			// prepare() applies the settings; on failure the recorder is released and nulled right
			// here and the button is re-enabled directly, without going through stopRecording.
			mediaRecorder.prepare();
		} catch (Exception exception) {
			mediaRecorder.release();
			mediaRecorder = null;
			showSingleSelectionAlertDialog(R.string.alertDialog_message_recordingFailed);
			setRecordImageButtonEnabled(true);
			return;
		}

		// 録音時間終了時のイベント設定
		mediaRecorder.setOnInfoListener((mr, what, extra) -> {
			// Any info event ends the recording and re-enables the button; only the max-duration
			// event moves on to judging, and other events stay on the record group.
			stopRecording();
			switch( what ){
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
					switchView(SwitchMode.RecordToJudgment);
					break;
				case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
				default:
					break;
			}
			// Runs after switchView; for RecordToJudgment, hideRecordView has already reset the
			// bar.
			resetProgressBar();
		});

		// 録音開始
		try {
			// A failed start goes through stopRecording, which releases the prepared recorder and
			// re-enables the button; the dialog's callback then does nothing more.
			mediaRecorder.start();
		} catch (Exception exception) {
			showSingleSelectionAlertDialog(R.string.alertDialog_message_recordingFailed);
			stopRecording();
            resetProgressBar();
			return;
		}

		// 録音中の見た目
		showRecordViewOnRecording();

		// プログレスバー
		startProgressBar();
	}

	/**
	 * Public and static so that it needs only a Context; the package URI opens this app's own
	 * details page in the system settings.
	 */
	public static void openApplicationDetailsSettings(Context context) {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		intent.setData(uri);
		context.startActivity(intent);
	}

	/** 課金残があるか */
	private Boolean canMakeAnalyze() {
		final UserData userData = new UserData();
		final Boolean isRestrictionRelease = userData.getRestrictionRelease();
		// The count is checked only for users without the restriction released; at zero or below
		// the reward dialog opens and recording does not start.
		if (!isRestrictionRelease && userData.getAnalyzeCountByReward() <= 0) {
			showRewardSelectionDialog();
			return false;
		}
		return true;
	}

	/** リワード選択ダイアログ表示 */
	private void showRewardSelectionDialog() {

		// The billing button jumps to the billing page and the reward button tries to show a
		// rewarded ad; the tag lets the child fragment manager find the dialog.
		final RewardSelectionDialog dialog = RewardSelectionDialog.Companion.newInstance();
		dialog.setCallback(new RewardSelectionDialogCallback() {

			@Override
			public void onClickBillingButton() {
				transitionBilling();
			}

			@Override
			public void onClickRewardButton() {
				showRewardedAd();
			}
		});
		dialog.show(getChildFragmentManager(), "RewardSelectionDialog");
	}

	private void stopRecording(){
		// With no recorder this only re-enables the button, which onDestroyView and the info
		// listener rely on.
		if( mediaRecorder != null ){
			try {
				// stop() can throw, for example when no audio was captured. The exception is only
				// logged, and the recorder is released and the field nulled in every case.
				mediaRecorder.stop();
			} catch (Exception exception) {
				Log.e("RecordFragment", "Failed to stop/release MediaRecorder", exception);
			} finally {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}

		// ボタン有効化
		setRecordImageButtonEnabled(true);
	}

	private void setRecordImageButtonEnabled(final Boolean enabled){
		final View view = getView();
		if( view != null ){
			final ImageButton recordImageButton = view.findViewById(R.id.fragment_record_recordImageButton);
			if( recordImageButton != null ){
				recordImageButton.setEnabled(enabled);
			}
		}
	}

	private void startCircleAnimation(){
		// Removing the old loop first keeps a single self-posting Runnable alive;
		// circleViewTotalTime is not reset, so the animation resumes from the time already
		// reached.
		stopCircleAnimation();
		circleViewHandler = new Handler(Looper.getMainLooper());
		circleViewRunnable = new Runnable() {
			@Override
			public void run() {
				// Each pass adds 0.05 s and reposts itself after (long)(0.05 * 1000) = 50 ms, so
				// the value given to setTime tracks elapsed time until removeCallbacks ends the
				// chain.
				circleViewTotalTime += CIRCLE_VIEW_INTERVAL;
				setCircleViewTime(circleViewTotalTime);
				circleViewHandler.postDelayed(this,(long)(CIRCLE_VIEW_INTERVAL * 1000));
			}
		};
		circleViewHandler.post(circleViewRunnable);
	}

	private void setCircleViewTime(final Double time){
		final View view = getView();
		if( view != null ){
			final CircleView circleView = view.findViewById(R.id.fragment_record_circleView);
			if( circleView != null ){
				circleView.setTime(time);
			}
		}
	}

	private void stopCircleAnimation(){
		// Removing pending callbacks ends the loop, because each pass continues only by posting
		// itself again.
		if (circleViewHandler != null && circleViewRunnable != null) {
			circleViewHandler.removeCallbacks(circleViewRunnable);
			circleViewRunnable = null;
		}
		circleViewHandler = null;
	}

	/**
	 * プログレスバーの進行スタート。
	 * <p>
	 *   {@link #RECORDING_PROGRESS_INTERVAL}の間隔で進行。
	 * </p>
	 */
	private void startProgressBar(){
		// Resetting first cancels any earlier timer, so two timers never move the bar at once.
		resetProgressBar();
		countDownTimer =
			new CountDownTimer(VoiceData.RECORDING_DURATION, RECORDING_PROGRESS_INTERVAL) {
				@Override
				public void onTick(long millisUntilFinished) {
					// The cast applies to the elapsed milliseconds before the integer division:
					// with a 5000 ms duration and 3970 ms left, (5000 - 3970) / 50 = 20 ticks.
					setProgressBarProgress((int)(VoiceData.RECORDING_DURATION - millisUntilFinished) / RECORDING_PROGRESS_INTERVAL);
				}
				@Override
				public void onFinish() {
					// onFinish sets the full value, since the last onTick can arrive before the
					// end of the duration.
					setProgressBarProgress(VoiceData.RECORDING_DURATION / RECORDING_PROGRESS_INTERVAL);
				}
			}.start();
	}

	/**
	 * プログレスバーの進行リセット。
	 * <p>
	 *   プログレスバーを停止して進行をゼロにもどす。
	 * </p>
	 */
	private void resetProgressBar(){
		// Cancelling stops further ticks; the bar then drops back to zero.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		setProgressBarProgress(0);
	}

	private void setProgressBarProgress(final int progress){
		final View view = getView();
		if( view != null ){
			final ProgressBar progressBar = view.findViewById(R.id.fragment_record_progressBar);
			if( progressBar != null ){
				progressBar.setProgress(progress);
			}
		}
	}

	private void startLoadingAnimation(){
		stopLoadingAnimation();
		// The index starts at 0, but the first pass hides that image and shows index 1, and after
		// the last image the index wraps to 0.
		loadingViewCount = 0;
		loadingViewHandler = new Handler(Looper.getMainLooper());
		loadingViewRunnable = new Runnable() {
			@Override
			public void run() {

				loadingViewList.get(loadingViewCount).setVisibility(View.INVISIBLE);
				loadingViewCount +=1;
				if (loadingViewList.size() <= loadingViewCount){
					loadingViewCount = 0;
				}
				loadingViewList.get(loadingViewCount).setVisibility(View.VISIBLE);
				// The delay is 1000 / size ms, so one full cycle takes about a second: with eight
				// images each step takes 125 ms.
				loadingViewHandler.postDelayed(this,1000/(long)loadingViewList.size());
			}
		};
		loadingViewHandler.post(loadingViewRunnable);
	}

	private void stopLoadingAnimation(){
		if (loadingViewHandler != null && loadingViewRunnable != null) {
			loadingViewHandler.removeCallbacks(loadingViewRunnable);
			loadingViewRunnable = null;
		}
		loadingViewHandler = null;
	}

	private void callApiAnalyzer() {
		// Set before the request goes out, so a repeated showJudgmentView does not send a second
		// one.
		isAnalyze = true;
		AnalyzeApiServer.request(new AnalyzeApiServerCallback() {
			@Override
			public void analyzeApiServerSuccess(final AnalyzeResponseJson responseJson) {

				// With no child stored, nothing is saved and isCrying is left as it was.
				// voiceId stays 0 and feelingId stays Feeling.None, yet the count is still
				// consumed and the notification is still scheduled with those values.
				Long voiceId = 0L;
				Integer feelingId = Feeling.None.getCode();						//最も確率の高かった感情IDを保持(FeedbackNotificationReceiver向け)

				final ChildEntity[] childEntities = ChildDao.selectAllOrderById();
				if( childEntities.length > 0 ){
					// 解析結果保存
					final ChildEntity child = childEntities[0];
					voiceId = responseJson.getVoiceId();
					AnalyzeEntity analyze = AnalyzeDao.insertByParameter(child.getId(), voiceId);
					for(PredictionJson prediction : responseJson.getPredictions()){
						if (feelingId.equals(Feeling.None.getCode())){
							// 最初の感情IDを保持（最も確率の高い感情）
							feelingId = prediction.getLabelId();
						}
						PredictionDao.insertByParameter(analyze.getId(), prediction.getLabelId(), prediction.getScore());
					}
					isCrying = responseJson.getIsCrying();
				}

				// 課金残を−１
				final UserData userData = new UserData();
				// The total always rises by one and the reward count falls by one, including for
				// users with the restriction released, whose reward count can therefore drop below
				// zero.
				userData.setAnalyzeCount(userData.getAnalyzeCount() + 1);
				userData.setAnalyzeCountByReward(userData.getAnalyzeCountByReward() - 1);
				userData.save();
				LogHelper.i("analyzeCount = " + userData.getAnalyzeCount());

				// 通知登録
				requestFeedbackNotification(voiceId, feelingId);

				// 履歴タブの再描写
				updateHistoryPagerFragment();

				// 切り替え
				switchView(SwitchMode.JudgmentToResult);
			}

			@Override
			public void analyzeApiServerFailure(final AnalyzeResponseJson responseJson) {
				// Response errors pick a message by error code; every message here falls to the
				// default branch of callbackSingleSelectionAlertDialog, which returns to the
				// record view, and no count is consumed.
				final Integer errorCode = responseJson.getErrorCode();
				LogHelper.i("errorCode = " + errorCode);
				if( errorCode.equals(AnalyzeResponseJson.ErrorCode.NotCryVoice.getValue()) ){
					// 泣き声ではない場合
					showSingleSelectionAlertDialog(R.string.alertDialog_message_statusCode_400_analyze_1);
				} else if( errorCode.equals(AnalyzeResponseJson.ErrorCode.CanNotAnalyze.getValue()) ){
					// 解析できない音声の場合
					showSingleSelectionAlertDialog(R.string.alertDialog_message_statusCode_400_analyze_2);
				} else if( errorCode.equals(AnalyzeResponseJson.ErrorCode.ParameterError.getValue()) ){
					// 送信音源がパラメータエラーの場合
					showSingleSelectionAlertDialog(R.string.alertDialog_message_statusCode_400_analyze_3);
				} else {
					showSingleSelectionAlertDialog(R.string.alertDialog_message_apiError);
				}
			}

			@Override
			public void analyzeApiServerFailure(final Integer statusCode) {
				// Status 500 and 422 have their own messages; 400 and any other code share the
				// generic one.
				switch( statusCode ){
					case HttpURLConnection.HTTP_INTERNAL_ERROR:
						showSingleSelectionAlertDialog(R.string.alertDialog_message_statusCode_500);
						break;
					case 422:
						showSingleSelectionAlertDialog(R.string.alertDialog_message_statusCode_422);
						break;
					case HttpURLConnection.HTTP_BAD_REQUEST:
					default:
						showSingleSelectionAlertDialog(R.string.alertDialog_message_statusCode);
						break;
				}
			}

			@Override
			public void analyzeApiServerConnectionFailure() {
				// Like the other failures, acknowledging this dialog returns to the record view.
				showSingleSelectionAlertDialog(R.string.alertDialog_message_connectionFailure);
			}
		});
	}

	/**
	 * 通知登録
	 *
	 * @param voiceId 分析したボイスＩＤ
	 * @param feelingId　最も確率の高かった感情ＩＤ
	 */
	@SuppressLint("ScheduleExactAlarm")
	private void requestFeedbackNotification(final Long voiceId, final Integer feelingId){

		// Nothing is scheduled if the fragment is already detached when the response arrives.
		final Context context = getContext();
		if( context != null ) {
			final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if( alarmMgr != null ) {
				// 通知用インテントをセットアップ
				final Intent intent = new Intent(context, FeedbackNotificationReceiver.class);
				intent.putExtra(FeedbackNotificationReceiver.VOICE_ID, voiceId);
				intent.putExtra(FeedbackNotificationReceiver.FEELING_ID, feelingId);
				// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and
				// overwrites its extras, and AlarmManager replaces an alarm set with an equal
				// PendingIntent, so each new analysis moves the single pending notification to the
				// latest voice. The delay runs on the elapsed-realtime clock, so changing the wall
				// clock does not shift it.
				final PendingIntent alarmIntent = PendingIntent.getBroadcast(
					context,
					FeedbackNotificationReceiver.getPendingIntentRequestCode(),
					intent,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
				);
				// アラーム設定
				alarmMgr.set(
					AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + FeedbackNotificationReceiver.getDelayMillis(),
					alarmIntent
				);
			}
		}
	}

	/** 履歴ページを更新 */
	private void updateHistoryPagerFragment() {

		// 画面非表示の場合
		if (!isAdded()) return;

		// Page 1 of the main adapter is cast to HistoryPagerFragment; a null adapter or fragment
		// is skipped.
		final ViewPager2 mainViewPager = requireActivity().findViewById(R.id.main_viewPager);
		if( mainViewPager != null ){
			MainFragmentPagerAdapter pagerAdapter = (MainFragmentPagerAdapter) mainViewPager.getAdapter();
			if( pagerAdapter != null ) {
				final HistoryPagerFragment fragment = (HistoryPagerFragment) pagerAdapter.findFragment(1);
				if( fragment != null ) {
					fragment.updateView();
				}
			}
		}

	}

	/** リトライボタン押下 */
	private void onClickRetryButton() {
		switchView(SwitchMode.ResultToRecord);
	}

	/**
	 * 選択肢が一つのアラートダイアログ表示。
	 *
	 * @param messageId メッセージID
	 */
	private void showSingleSelectionAlertDialog(final int messageId) {

		// A detached fragment shows nothing and runs no callback, so the screen stays where it is.
		if (!isAdded()) {
			return;
		}

		// 状態保存済みはダイアログを表示させない
		if (isStateSaved()) {
			// After the state is saved a dialog cannot be committed, so the callback runs at once
			// as if OK had been tapped; for the notes message this saves the flag and starts
			// recording without showing it.
			callbackSingleSelectionAlertDialog(messageId);
			return;
		}

		final SingleSelectionAlertDialog dialog = SingleSelectionAlertDialog.newInstance(
			R.string.fragment_record_title,
			messageId
		);
		dialog.setCallback((titleId, dialogMessageId) -> callbackSingleSelectionAlertDialog(dialogMessageId));

		// Only one dialog is held; another request during the same ad replaces it.
		if (isShowRewardedAd) {
			//広告表示中の場合は保持
			holdSingleSelectionAlertDialog = dialog;
		} else {
			//広告非表示中はダイアログを表示
			dialog.show(getChildFragmentManager(), null);
		}
	}

	/**
	 * {@link #showSingleSelectionAlertDialog(int)}でのアラートダイアログ選択コールバック。
	 *
	 * @param messageId メッセージID
	 */
	private void callbackSingleSelectionAlertDialog(final int messageId) {
		// Acts on the acknowledged message: billing, nothing, the notification request, or saving
		// the notes flag and recording; every other message, which covers all API errors, switches
		// back to the record view.
		switch( messageId ) {
			case R.string.alertDialog_message_freeTimes:
				transitionBilling();
				break;
			case R.string.alertDialog_message_recordingFailed:
				// Leaves the record view as it is; the recording code has already re-enabled the
				// button.
				break;
			case R.string.alertDialog_message_requestPermissionPostNotifications:
				requestPermissionPostNotifications();
				break;
			case R.string.fragment_record_notes:
				final UserData userData = new UserData();
				userData.setRecordNotes(true);
				userData.save();
				startRecording();
				break;
			default:
				switchView(SwitchMode.JudgmentToRecord);
				break;
		}
	}


    private void transitionBilling() {

        // Needs both pagers and the settings adapter; if any is missing, nothing moves.
        final ViewPager2 mainViewPager = requireActivity().findViewById(R.id.main_viewPager);
        if( mainViewPager != null ){
			final ViewPager settingViewPager = requireActivity().findViewById(R.id.fragment_pager_setting_viewPager);
			if( settingViewPager != null ){
				final SettingFragmentPagerAdapter pagerAdapter = (SettingFragmentPagerAdapter)settingViewPager.getAdapter();
				if( pagerAdapter != null ){
					// 設定画面へスイッチ
					mainViewPager.setCurrentItem(2, true);
					// The settings pager goes to page 0 before page 1 is swapped.
					settingViewPager.setCurrentItem(0, true);
					// The page-1 fragment is destroyed while the old type is still set; the type
					// then becomes Billing and notifyDataSetChanged makes the adapter rebuild that
					// page. The swap is skipped when the type is already Billing.
					if( pagerAdapter.getFragmentType() != SettingFragmentPagerAdapter.FragmentType.Billing ){
						// フラグメントタイプをBillingに
						pagerAdapter.destroyItem(
							settingViewPager,
							1,
							pagerAdapter.instantiateItem(settingViewPager, 1)
						);
						pagerAdapter.setFragmentType(SettingFragmentPagerAdapter.FragmentType.Billing);
						pagerAdapter.notifyDataSetChanged();
					}
					// 課金画面へスイッチ
					settingViewPager.setCurrentItem(1, true);
				}
			}
        }
    }
}
