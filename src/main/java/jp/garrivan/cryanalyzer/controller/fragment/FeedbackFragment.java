/*
 * Screen for reviewing one stored analysis by its id and correcting the feeling recorded for it.
 * onCreate loads the AnalyzeEntity and its PredictionEntity rows into a HistoryCell and derives
 * the selected feeling and the first two predicted feelings. updateView draws the image, the top
 * two predictions with name and score, and the button labels from that state. The result button
 * opens FeelingPickerDialog, whose callback replaces selectedFeeling. Leaving through the toolbar,
 * the back key or the register button logs an analytics event and calls registerData. registerData
 * either asks the user to choose a feeling, asks them to confirm a changed feeling, or returns the
 * history ViewPager to page 0. Confirming calls saveData, which sends the change to
 * CorrectApiServer and writes the row locally only on success.
 */
package jp.garrivan.cryanalyzer.controller.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.HttpURLConnection;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.controller.adapter.HistoryFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.dialog.DoubleSelectionAlertDialog;
import jp.garrivan.cryanalyzer.dialog.DoubleSelectionAlertDialogCallback;
import jp.garrivan.cryanalyzer.dialog.FeelingPickerDialog;
import jp.garrivan.cryanalyzer.dialog.SingleSelectionAlertDialog;
import jp.garrivan.cryanalyzer.dialog.TripleSelectionAlertDialog;
import jp.garrivan.cryanalyzer.dialog.TripleSelectionAlertDialogCallback;
import jp.garrivan.cryanalyzer.model.attribute.Feeling;
import jp.garrivan.cryanalyzer.model.cell.HistoryCell;
import jp.garrivan.cryanalyzer.model.dao.AnalyzeDao;
import jp.garrivan.cryanalyzer.model.dao.PredictionDao;
import jp.garrivan.cryanalyzer.model.entity.AnalyzeEntity;
import jp.garrivan.cryanalyzer.model.entity.PredictionEntity;
import jp.garrivan.cryanalyzer.model.json.CorrectResponseJson;
import jp.garrivan.cryanalyzer.utility.helper.AnalyticsHelper;
import jp.garrivan.cryanalyzer.utility.helper.AnalyzeHelper;
import jp.garrivan.cryanalyzer.utility.helper.FontHelper;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;
import jp.garrivan.cryanalyzer.utility.helper.SystemHelper;
import jp.garrivan.cryanalyzer.utility.network.CorrectApiServer;
import jp.garrivan.cryanalyzer.utility.network.CorrectApiServerCallback;

/**
 * FeedbackFragment
 */
public class FeedbackFragment extends BaseFragment {

    // private const
    private static final String ARG_ANALYZE_ID = "ARG_ANALYZE_ID"; // Analyze Id

    // private var
    private HistoryCell historyCell = null; // 履歴セル
    /**
     * Null when there is no history cell or Feeling.fromCode finds no match. Feeling.None is a
     * separate non-null value that registerData and the display code treat as "nothing chosen".
     */
    private Feeling selectedFeeling = null; // 選択された気持ち
    /**
     * Set only in onCreate from the first prediction row; showFeelingPickerDialog refuses to open
     * unless both prediction feelings are non-null.
     */
    private Feeling predictionFeeling0 = null; // 予測された気持ち0
    private Feeling predictionFeeling1 = null; // 予測された気持ち1

    /**
     * 生成
     * @param analyzeId Analyze Id
     */
    @NonNull
    public static FeedbackFragment newInstance(@NonNull Integer analyzeId) {

        // フラグメント
        FeedbackFragment fragment = new FeedbackFragment();

        // バンドル
        Bundle bundle = new Bundle();
        // putInt unboxes the Integer, so a null analyzeId would throw a NullPointerException here
        // despite the @NonNull annotation.
        bundle.putInt(ARG_ANALYZE_ID, analyzeId);

        // セット
        fragment.setArguments(bundle);

        return fragment;
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // onCreate runs before onCreateView, so the fields below are filled in before
        // onViewCreated first calls updateView. A missing argument reads as id 0.
        super.onCreate(savedInstanceState);

        // アナライズ Id
        int analyzeId = requireArguments().getInt(ARG_ANALYZE_ID, 0);

        // 履歴セル
        historyCell = createHistoryCell(analyzeId);

        // 履歴セルあるなら
        if (historyCell != null) {

            // 選択された気持ち
            selectedFeeling = Feeling.fromCode(historyCell.getAnalyzeEntity().getFeelingId());

            // 予測
            PredictionEntity[] predictionEntities = historyCell.getPredictionEntities();
            // A missing prediction row leaves its feeling null.
            if (predictionEntities != null) {

                // The length checks keep a history with zero or one prediction from indexing past
                // the end of the array.
                if (0 < predictionEntities.length) {
                    predictionFeeling0 = Feeling.fromCode(predictionEntities[0].getFeelingId());
                }
                if (1 < predictionEntities.length) {
                    predictionFeeling1 = Feeling.fromCode(predictionEntities[1].getFeelingId());
                }
            }
        }
    }

    /**
     * 履歴セル 生成
     * @param analyzeId Analyze Id
     * @return 履歴セル
     */
    private HistoryCell createHistoryCell(int analyzeId) {

        // アナライズ
        AnalyzeEntity analyzeEntity = AnalyzeDao.selectById(analyzeId);
        // An unknown id yields no cell, which leaves every feeling field null, so the toolbar
        // title, image and picker all stay inactive.
        if (analyzeEntity == null) {
            return null;
        }

        // 生成
        HistoryCell historyCell = new HistoryCell();

        // 設定
        historyCell.setAnalyzeEntity(analyzeEntity);
        // Predictions are fetched by the id of the loaded entity, and their array order decides
        // which one counts as the first and second prediction.
        historyCell.setPredictionEntities(PredictionDao.selectByAnalyze(analyzeEntity.getId()));

        return historyCell;
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // インフレーター
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    /* (non-Javadoc)
     * @see androidx.fragment.app.Fragment#onViewCreated(View, Bundle)
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // All listeners and fonts are set up before updateView fills in the text and image.
        super.onViewCreated(view, savedInstanceState);

        // ツールバー
        setupToolbar(view);

        // 気持ち
        setupFeelingTextView0(view);
        setupFeelingTextView1(view);

        // 結果ボタン
        setupResultButton(view);

        // 登録ボタン
        setupRegisterButton(view);

        // 戻るキー
        setupBackKey(view);

        // 背景色
        view.setBackgroundColor(getResources().getColor(R.color.windowBackground, null));

        // フォーカス
        view.setFocusableInTouchMode(true);
        // Focus on the root view is required for the OnKeyListener from setupBackKey to receive
        // the back key.
        view.requestFocus();

        // 表示更新
        updateView();
    }

    /**
     * ツールバー
     * @param view ビュー
     */
    private void setupToolbar(@NonNull View view) {

        // ツールバー
        Toolbar toolbar = view.findViewById(R.id.fragment_feedback_toolbar);
        if (toolbar != null) {

            // ツールバーアイコン
            toolbar.setNavigationOnClickListener(v -> {
                // The event is logged first; sendAnalytics skips logging when no feeling is set,
                // but registerData still runs.
                sendAnalytics(Analytics.ContentType.NAVIGATION_BACK_BUTTON);
                registerData();
            });
        }
    }

    /**
     * アナリティクス
     * @param contentType コンテントタイプ
     */
    private void sendAnalytics(@NonNull String contentType) {

        // 選択されていないなら何もしない
        if (selectedFeeling == null) {
            // Only null skips logging; Feeling.None is not null, so its code is logged like any
            // other feeling.
            return;
        }

        // バンドル
        Bundle bundle = new Bundle();

        // コンテントタイプ
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);

        // 気持ち Id
        bundle.putInt(Analytics.VALUE_FEELING_ID, selectedFeeling.getCode());

        // アナリティクス
        AnalyticsHelper.getInstance().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * 気持ち テキストビュー0 設定
     * @param view ビュー
     */
    private void setupFeelingTextView0(@NonNull View view) {

        // フォント
        Typeface fontArialBold = FontHelper.getFontArialBold();

        // 気持ち名
        TextView feelingNameTextView0 = view.findViewById(R.id.fragment_feedback_feelingNameTextView0);
        // The first prediction row gets bold Arial, while setupFeelingTextView1 gives the second
        // row regular Arial.
        if (feelingNameTextView0 != null) {

            // フォント設定
            feelingNameTextView0.setTypeface(fontArialBold);
        }

        // 気持ちのスコア
        TextView feelingScoreTextView0 = view.findViewById(R.id.fragment_feedback_feelingScoreTextView0);
        if (feelingScoreTextView0 != null) {

            // フォント設定
            feelingScoreTextView0.setTypeface(fontArialBold);
        }
    }

    /**
     * 気持ち テキストビュー1 設定
     * @param view ビュー
     */
    private void setupFeelingTextView1(@NonNull View view) {

        // フォント
        Typeface fontArial = FontHelper.getFontArial();

        // 気持ち名
        TextView feelingNameTextView1 = view.findViewById(R.id.fragment_feedback_feelingNameTextView1);
        if (feelingNameTextView1 != null) {

            // フォント設定
            feelingNameTextView1.setTypeface(fontArial);
        }

        // 気持ちのスコア
        TextView feelingScoreTextView1 = view.findViewById(R.id.fragment_feedback_feelingScoreTextView1);
        if (feelingScoreTextView1 != null) {

            // フォント設定
            feelingScoreTextView1.setTypeface(fontArial);
        }
    }

    /**
     * 結果ボタン
     * @param view ビュー
     */
    private void setupResultButton(@NonNull View view) {

        // 結果ボタン
        Button resultButton = view.findViewById(R.id.fragment_feedback_resultButton);
        // Each missing button is skipped on its own, so the layout may omit any of these views.
        if (resultButton != null) {

            // フォント設定
            resultButton.setTypeface(FontHelper.getFontArial());

            // ボタンアクション設定
            resultButton.setOnClickListener(v -> {

                // 連続クリック防止
                preventDoubleClick(v);

                // 結果ボタンタップ
                onClickResultButton();
            });
        }
    }

    /**
     * 登録ボタン
     * @param view ビュー
     */
    private void setupRegisterButton(@NonNull View view) {

        // 登録ボタン
        Button registerButton = view.findViewById(R.id.fragment_feedback_registerButton);
        if (registerButton != null) {

            // フォント設定
            registerButton.setTypeface(FontHelper.getFontHelvetica());

            // ボタンアクション設定
            registerButton.setOnClickListener(v -> {

                // 連続クリック防止
                preventDoubleClick(v);

                // 登録ボタンタップ
                onClickRegisterButton();
            });
        }
    }

    /**
     * ボタン連続タップ防止
     * @param view ボタン
     */
    private void preventDoubleClick(@NonNull View view) {

        // ボタン無効
        view.setEnabled(false);

        // 指定時間後にボタン有効
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The button stays disabled until SystemHelper.getButtonWaitTime has passed on the main
        // thread, so repeat taps in that window are ignored. The posted task holds the view until
        // it runs.
        mainHandler.postDelayed(() -> view.setEnabled(true), SystemHelper.getButtonWaitTime());
    }

    /**
     * 戻るキー
     * @param view ビュー
     */
    private void setupBackKey(@NonNull View view) {

        // Only the release of the back key triggers logging and registration; the press and other
        // keys fall through by returning false.
        @SuppressLint("ClickableViewAccessibility")
        View.OnKeyListener onKeyListener = (v, keyCode, event) -> {

            // ボタンイベント
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

                // アナリティクス
                sendAnalytics(Analytics.ContentType.BACK_KEY);

                // データ登録
                registerData();

                // The release is consumed so that no other handler leaves the screen while a
                // confirmation dialog may be opening.
                return true;
            }

            return false;
        };

        // リスナ
        view.setOnKeyListener(onKeyListener);
    }

    /* (non-Javadoc)
     * @see jp.garrivan.cryanalyzer.controller.fragment.BaseFragment#updateView()
     */
    @Override
    public void updateView() {
        // 画面が存在しとらへんなら更新する必要なし
        if (!isAdded()) {
            // The picker callback calls this, and after detachment there are no resources or views
            // to update.
            return;
        }

        // ビュー
        View view = getView();
        if (view == null) {
            return;
        }

        // ツールバー
        updateToolbar(view);

        // 気持ち 画像ビュー
        updateFeelingImageView(view);

        // 気持ち テキストビュー
        updateFeelingTextView0(view);
        updateFeelingTextView1(view);

        // 結果ボタン
        updateResultButton(view);

        // 登録ボタン
        updateRegisterButton(view);
    }

    /**
     * ツールバー
     * @param view ビュー
     */
    private void updateToolbar(@NonNull View view) {
        // 履歴セルないなら何もしない
        if (historyCell == null) {
            // Without a history cell the toolbar keeps its layout title.
            return;
        }

        // ツールバー
        Toolbar toolbar = view.findViewById(R.id.fragment_feedback_toolbar);
        if (toolbar != null) {

            // タイトル
            String title = AnalyzeHelper.getLocalString(historyCell.getAnalyzeEntity().getCreatedAt());
            // The title is the analysis's creation time, formatted by
            // AnalyzeHelper.getLocalString.
            toolbar.setTitle(title);
        }
    }

    /**
     * 気持ち 画像ビュー
     * @param view ビュー
     */
    private void updateFeelingImageView(@NonNull View view) {

        // 気持ち 選択されている場合
        if (selectedFeeling != null && selectedFeeling != Feeling.None) {

            // 選択された気持ち 画像ビュー
            updateFeelingImageView(view, selectedFeeling);
        } else {

            // 予測結果から取得
            Feeling feeling = getFirstFeelingFromPredictionEntity();
            // When the selection is null or None, the first prediction's image is used instead; if
            // there is no prediction either, the image view is left unchanged rather than cleared.
            if (feeling != null) {

                // 選択された気持ち 画像ビュー
                updateFeelingImageView(view, feeling);
            }
        }
    }

    /**
     * 選択された気持ち 画像ビュー
     * @param view ビュー
     * @param feeling 気持ち
     */
    private void updateFeelingImageView(@NonNull View view, @NonNull Feeling feeling) {

        // 大きいサイズの画像 Id
        Integer imageId = feeling.getImageResource(Feeling.ImageType.large);

        // A feeling without a large image resource leaves the current image in place.
        if (imageId != null) {

            // Feeling ImageView
            ImageView imageView = view.findViewById(R.id.fragment_feedback_feelingImageView);
            if (imageView != null) {

                // 画像設定
                imageView.setImageResource(imageId);
            }
        }
    }

    /**
     * 予測結果から取得
     * @return 気持ち
     */
    private Feeling getFirstFeelingFromPredictionEntity() {

        // １つ目の予測セル
        PredictionEntity predictionEntity = getPredictionEntityFromHistoryCell(0);
        // Relies on the same bounds check as the text views, so an empty prediction array gives
        // null here.
        if (predictionEntity != null) {

            // 気持ち
            return Feeling.fromCode(predictionEntity.getFeelingId());
        }

        return null;
    }

    /**
     * 履歴セルから 予測セル取得
     * @param index インデックス
     * @return 予測セル
     */
    private PredictionEntity getPredictionEntityFromHistoryCell(int index) {

        // 履歴セルないなら何もしない
        if (historyCell == null) {
            return null;
        }

        // 予測セル
        PredictionEntity[] predictionEntities = historyCell.getPredictionEntities();
        // Indexes outside the array return null; for example, with only one prediction, index 1
        // returns null and the second row is shown blank.
        if (index < 0 || index >= predictionEntities.length) {
            return null;
        }

        // 予測セル
        return predictionEntities[index];
    }

    /**
     * 気持ち テキストビュー0
     * @param view ビュー
     */
    private void updateFeelingTextView0(@NonNull View view) {

        // 予測セル取得
        PredictionEntity predictionEntity = getPredictionEntityFromHistoryCell(0);

        // 気持ち名
        TextView feelingNameTextView0 = view.findViewById(R.id.fragment_feedback_feelingNameTextView0);
        // Each row is filled from one prediction entity, and a null entity gives blank text.
        if (feelingNameTextView0 != null) {

            // 気持ち名 テキストビュー
            updateFeelingNameTextView(feelingNameTextView0, predictionEntity);
        }

        // 気持ちのスコア
        TextView feelingScoreTextView0 = view.findViewById(R.id.fragment_feedback_feelingScoreTextView0);
        if (feelingScoreTextView0 != null) {

            // 気持ちスコア テキストビュー
            updateFeelingScoreTextView(feelingScoreTextView0, predictionEntity);
        }
    }

    /**
     * 気持ち テキストビュー1
     * @param view ビュー
     */
    private void updateFeelingTextView1(@NonNull View view) {

        // 予測セル取得
        PredictionEntity predictionEntity = getPredictionEntityFromHistoryCell(1);

        // 気持ち名
        TextView feelingNameTextView1 = view.findViewById(R.id.fragment_feedback_feelingNameTextView1);
        if (feelingNameTextView1 != null) {

            // 気持ち名 テキストビュー
            updateFeelingNameTextView(feelingNameTextView1, predictionEntity);
        }

        // 気持ちのスコア
        TextView feelingScoreTextView1 = view.findViewById(R.id.fragment_feedback_feelingScoreTextView1);
        if (feelingScoreTextView1 != null) {

            // 気持ちスコア テキストビュー
            updateFeelingScoreTextView(feelingScoreTextView1, predictionEntity);
        }
    }

    /**
     * 気持ち名 テキストビュー
     * @param feelingNameTextView 気持ち名 テキストビュー
     * @param predictionEntity 予測セル
     */
    private void updateFeelingNameTextView(@NonNull TextView feelingNameTextView, @Nullable PredictionEntity predictionEntity) {

        // 空文字
        feelingNameTextView.setText("");

        // 予測セルないなら何もしない
        if (predictionEntity == null) {
            // The text is cleared first, so a row never keeps text from an earlier prediction when
            // its entity is now missing.
            return;
        }

        // 気持ち
        Feeling feeling = Feeling.fromCode(predictionEntity.getFeelingId());
        // A feeling id that fromCode cannot map leaves the name blank.
        if (feeling != null) {

            // 気持ち名
            feelingNameTextView.setText(feeling.getLocalizedName());
        }
    }

    /**
     * 気持ちスコア テキストビュー
     * @param feelingScoreTextView 気持ちスコア テキストビュー
     * @param predictionEntity 予測セル
     */
    private void updateFeelingScoreTextView(@NonNull TextView feelingScoreTextView, @Nullable PredictionEntity predictionEntity) {

        // 空文字
        feelingScoreTextView.setText("");

        // 予測セルないなら何もしない
        if (predictionEntity == null) {
            // The score's formatting comes entirely from AnalyzeHelper.getScoreString.
            return;
        }

        // 文字列
        feelingScoreTextView.setText(AnalyzeHelper.getScoreString(predictionEntity));
    }

    /**
     * 結果ボタン
     * @param view ビュー
     */
    private void updateResultButton(@NonNull View view) {

        // 結果ボタン
        Button resultButton = view.findViewById(R.id.fragment_feedback_resultButton);
        if (resultButton != null) {

            // 文字列
            String localizedString = LocalizeHelper.localizedString(R.string.fragment_feedback_resultButton);

            // 気持ち選択されている場合
            String feelingName = null;
            // The button shows the chosen feeling's name, or the localized placeholder when the
            // selection is null or None.
            if (selectedFeeling != null && selectedFeeling != Feeling.None) {

                // 気持ち 名
                feelingName = selectedFeeling.getLocalizedName();
            } else {

                // 何も置かず表示
                feelingName = localizedString;
            }

            // 文字の前後に 全角スペース挿入
            String text = "\u3000" + feelingName + "\u3000";

            // 文字列設定
            resultButton.setText(text);
        }
    }

    /**
     * 登録ボタン
     * @param view ビュー
     */
    private void updateRegisterButton(@NonNull View view) {

        // 登録ボタン
        Button registerButton = view.findViewById(R.id.fragment_feedback_registerButton);
        if (registerButton != null) {

            // 文字列設定
            String text = LocalizeHelper.localizedString(R.string.fragment_user_registerButton);
            // The label comes from the fragment_user_registerButton resource, a string shared with
            // another screen's naming.
            registerButton.setText(text);
        }
    }

    /**
     * 結果ボタンタップ
     */
    private void onClickResultButton() {

        // FeelingPickerDialog
        showFeelingPickerDialog();
    }

    /**
     * FeelingPickerDialog
     */
    private void showFeelingPickerDialog() {

        // 選択されていないなら表示しない
        if (selectedFeeling == null) {
            // Feeling.None passes this check, so the picker can still open when nothing has been
            // chosen yet.
            return;
        }
        // Both predictions are required because their codes are passed to the picker; a history
        // with fewer than two predictions never shows it.
        if (predictionFeeling0 == null || predictionFeeling1 == null) {
            return;
        }

        // ID
        int feelingCode = selectedFeeling.getCode();
        // The picker's callback only replaces selectedFeeling and redraws. Nothing is stored until
        // registerData confirms the change and saveData succeeds.
        int predictionFeelingCode0 = predictionFeeling0.getCode();
        int predictionFeelingCode1 = predictionFeeling1.getCode();

        // ダイアログ
        FeelingPickerDialog feelingPickerDialog = FeelingPickerDialog.newInstance(feelingCode, predictionFeelingCode0, predictionFeelingCode1);

        // リスナ
        feelingPickerDialog.setCallback(feeling -> {
            // 選択された気持ち設定
            selectedFeeling = feeling;

            // 表示更新
            updateView();
        });

        // Dialog
        feelingPickerDialog.show(getChildFragmentManager(), null);
    }

    /**
     * 登録ボタンタップ
     */
    private void onClickRegisterButton() {

        // アナリティクス
        sendAnalytics(Analytics.ContentType.REGISTER_BUTTON);

        // データ登録
        registerData();
    }

    /**
     * データ登録
     */
    private void registerData() {

        // 選択されてないなら再選択する旨の表示
        if (selectedFeeling == Feeling.None) {

            // ダイアログ
            showDoubleSelectionAlertDialog(R.string.alertDialog_message_selectSomething);
            // With None selected, the two-choice dialog appears: its positive button does nothing,
            // so the user stays to pick a feeling, and its negative button leaves without saving.
            return;
        }

        // 登録済みの気持ちから変更されている場合は変更する旨の表示
        if (historyCell != null && selectedFeeling != null) {
            // When the selection differs from the stored feeling id, a three-choice dialog
            // appears: positive saves, neutral leaves without saving, and negative keeps the user
            // here.
            if (selectedFeeling.getCode() != historyCell.getAnalyzeEntity().getFeelingId()) {

                // ダイアログ
                showTripleSelectionAlertDialog(R.string.alertDialog_message_registerData);
                return;
            }
        }

        // ビュー戻すだけ
        boolean needReload = false;
        // An unchanged or null selection simply returns to the list; nothing was written, so no
        // reload is needed.
        backView(needReload);
    }

    /**
     * ビュー戻す
     * @param needReload リロードするか
     */
    private void backView(boolean needReload) {

        // 画面が存在しとらへんなら戻す必要なし
        if (!isAdded() || isStateSaved()) {
            // Returns without moving the pager when the fragment is not added or its state has
            // already been saved.
            return;
        }

        // Activityとってくる
        FragmentActivity activity = requireActivity();

        // ビューページャ
        ViewPager viewPager = activity.findViewById(R.id.fragment_pager_history_viewPager);
        // The pager is looked up in the activity by the history pager id; if it is absent, the
        // call does nothing.
        if (viewPager != null) {

            // リロード
            if (needReload) {

                // Adapter
                HistoryFragmentPagerAdapter adapter = (HistoryFragmentPagerAdapter) viewPager.getAdapter();
                // The adapter is cast to HistoryFragmentPagerAdapter, so a different adapter type
                // on this pager would throw ClassCastException. notifyDataSetChanged makes the
                // pager rebuild its pages so the list reflects the saved feeling.
                if (adapter != null) {

                    // View再生成
                    adapter.notifyDataSetChanged();
                }
            }

            // List に戻す
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * データ保存
     */
    private void saveData() {

        // 対象データないなら何もしない
        if (historyCell == null || selectedFeeling == null) {
            // Nothing is sent without a loaded analysis and a selection.
            return;
        }

        // アナライズ
        AnalyzeEntity analyzeEntity = historyCell.getAnalyzeEntity();

        // 気持ち Id
        Integer feelingId = selectedFeeling.getCode();

        // APIで送信する
        CorrectApiServer.request(analyzeEntity.getVoiceId(), feelingId, new CorrectApiServerCallback() {
            // Only on success are the in-memory entity and the database row updated and the pager
            // reloaded; every failure path keeps the old feeling.
            @Override
            public void correctApiServerSuccess(@NonNull CorrectResponseJson correctResponseJson) {

                // モデル更新
                analyzeEntity.setFeelingId(feelingId);

                // アナライズ更新
                AnalyzeDao.update(analyzeEntity);

                // データ再取得するのでビュー戻す
                boolean needReload = true;
                backView(needReload);
            }

            @Override
            public void correctApiServerFailure(@NonNull CorrectResponseJson correctResponseJson) {

                // APIエラー
                showSingleSelectionAlertDialog(R.string.alertDialog_message_apiError);
            }

            @Override
            public void correctApiServerFailure(@NonNull Integer statusCode) {

                // Maps the HTTP status to a message: 400 gets a correction-specific text, 422 and
                // 500 get their own texts, and any other code gets a generic one.
                switch (statusCode) {
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        showSingleSelectionAlertDialog(R.string.alertDialog_message_statusCode_400_correct);
                        break;
                    // HttpURLConnection defines no constant for 422, so the number is written out.
                    case 422:
                        showSingleSelectionAlertDialog(R.string.alertDialog_message_statusCode_422);
                        break;
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        showSingleSelectionAlertDialog(R.string.alertDialog_message_statusCode_500);
                        break;
                    default:
                        showSingleSelectionAlertDialog(R.string.alertDialog_message_statusCode);
                        break;
                }
            }

            // Like the other failures, this shows a one-button alert whose button then leaves the
            // screen without reload.
            @Override
            public void correctApiServerConnectionFailure() {

                // 接続失敗
                showSingleSelectionAlertDialog(R.string.alertDialog_message_connectionFailure);
            }
        });
    }

    /**
     * ダイアログ 表示（選択 x 1）
     * @param resId メッセージ Id
     */
    private void showSingleSelectionAlertDialog(@StringRes int resId) {

        // 画面が存在しとらへんなら表示の必要なし
        if (!isAdded() || isStateSaved()) {
            // DialogFragment.show commits a fragment transaction, which throws once the state is
            // saved, so the dialog is skipped in that case.
            return;
        }

        // ダイアログ 生成
        SingleSelectionAlertDialog alertDialog = SingleSelectionAlertDialog.newInstance(R.string.fragment_feedback_title, resId);

        // リスナ
        alertDialog.setCallback((titleId, messageId) -> {

            // ビュー戻す
            boolean needReload = false;
            // The only button returns to the list without reload, so every API error ends this
            // screen with nothing changed.
            backView(needReload);
        });

        // ダイアログ 表示
        alertDialog.show(getChildFragmentManager(), null);
    }

    /**
     * ダイアログ 表示（選択 x 2）
     * @param resId メッセージ Id
     */
    private void showDoubleSelectionAlertDialog(@StringRes int resId) {

        // 画面が存在しとらへんなら表示の必要なし
        if (!isAdded() || isStateSaved()) {
            return;
        }

        // ダイアログ 生成
        DoubleSelectionAlertDialog alertDialog = DoubleSelectionAlertDialog.newInstance(R.string.fragment_feedback_title, resId);

        // リスナ
        alertDialog.setCallback(new DoubleSelectionAlertDialogCallback() {
            // Left empty so the dialog just closes and the user can choose a feeling.
            @Override
            public void onClickPositiveButton(int titleId, int messageId) {}

            @Override
            public void onClickNegativeButton(int titleId, int messageId) {

                // ビュー戻す
                boolean needReload = false;
                backView(needReload);
            }
        });

        // ダイアログ 表示
        alertDialog.show(getChildFragmentManager(), null);
    }

    /**
     * ダイアログ 表示（選択 x 3）
     * @param resId メッセージ Id
     */
    private void showTripleSelectionAlertDialog(@StringRes int resId) {

        // 画面が存在しとらへんなら表示の必要なし
        if (!isAdded() || isStateSaved()) {
            return;
        }

        // ダイアログ 生成
        TripleSelectionAlertDialog alertDialog = TripleSelectionAlertDialog.newInstance(R.string.fragment_feedback_title, resId);

        // リスナ
        alertDialog.setCallback(new TripleSelectionAlertDialogCallback() {
            // The positive choice triggers the network save; the screen only leaves from
            // saveData's callbacks.
            @Override
            public void onClickPositiveButton(int titleId, int messageId) {

                // データ保存
                saveData();
            }

            @Override
            public void onClickNeutralButton(int titleId, int messageId) {

                // ビュー戻す
                boolean needReload = false;
                backView(needReload);
            }

            // Empty, so the dialog closes and the unsaved selection stays on screen.
            @Override
            public void onClickNegativeButton(int titleId, int messageId) {}
        });

        // ダイアログ 表示
        alertDialog.show(getChildFragmentManager(), null);
    }

    /**
     * Analytics Key
     */
    private static class Analytics {

        // Key：値
        public static final String VALUE_FEELING_ID = "feeling_identifier";

        // コンテンツ
        public static class ContentType {
            /**
             * Each value is logged as the CONTENT_TYPE of a SELECT_CONTENT event, together with
             * the feeling code under VALUE_FEELING_ID.
             */
            public static final String NAVIGATION_BACK_BUTTON = "feedback_navigation_back_button";
            public static final String BACK_KEY = "feedback_back_key";
            public static final String REGISTER_BUTTON = "feedback_register_button";
        }
    }
}
