/*
 * Edits the profile of one child (country, language, gender and birthday) on a page of the
 * settings pager and sends it to the server. On each resume it reloads the first stored child row,
 * or the user's language when there is none, and writes the values onto the buttons; each picker
 * dialog replaces one field and redraws. The toolbar back arrow, the back key and the register
 * button all end in registerData. That method sets the isRegisterData lock, disables the buttons,
 * validates and asks for confirmation. Confirming saves locally, fetches the messaging token and
 * installation id, calls UserApiServer, and on success returns to page 0 after refreshing the home
 * pages.
 */
package jp.garrivan.cryanalyzer.controller.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.HttpURLConnection;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.controller.adapter.MainFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.controller.adapter.SettingFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.dialog.BirthdayPickerDialog;
import jp.garrivan.cryanalyzer.dialog.CountryPickerDialog;
import jp.garrivan.cryanalyzer.dialog.GenderPickerDialog;
import jp.garrivan.cryanalyzer.dialog.LanguagePickerDialog;
import jp.garrivan.cryanalyzer.dialog.SingleSelectionAlertDialog;
import jp.garrivan.cryanalyzer.dialog.TripleSelectionAlertDialog;
import jp.garrivan.cryanalyzer.dialog.TripleSelectionAlertDialogCallback;
import jp.garrivan.cryanalyzer.model.attribute.Country;
import jp.garrivan.cryanalyzer.model.attribute.Gender;
import jp.garrivan.cryanalyzer.model.attribute.Language;
import jp.garrivan.cryanalyzer.model.dao.ChildDao;
import jp.garrivan.cryanalyzer.model.entity.ChildEntity;
import jp.garrivan.cryanalyzer.model.json.UserResponseJson;
import jp.garrivan.cryanalyzer.utility.data.UserData;
import jp.garrivan.cryanalyzer.utility.helper.AnalyticsHelper;
import jp.garrivan.cryanalyzer.utility.helper.FontHelper;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;
import jp.garrivan.cryanalyzer.utility.helper.LogHelper;
import jp.garrivan.cryanalyzer.utility.helper.SystemHelper;
import jp.garrivan.cryanalyzer.utility.network.UserApiServer;
import jp.garrivan.cryanalyzer.utility.network.UserApiServerCallback;
import jp.garrivan.cryanalyzer.utility.time.Birthday;
import jp.garrivan.cryanalyzer.utility.time.Time;

public final class UserFragment extends BaseFragment {

    // 子供の情報の変数
    private ChildEntity childEntity = null;
    /**
     * Working copy of the edited values, where null means not chosen yet. Pickers overwrite these
     * fields and updateView renders them; they reach the database only through saveData.
     */
    private Country country = null;
    private Language language = null;
    private Gender gender = null;
    private Birthday birthday = null;

    // 登録ボタンの二度押し防止用
    private boolean isRegisterData = false;

    public static UserFragment newInstance() {
        return new UserFragment();
    }

    //region ライフサイクル

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class result is not used. The layout is inflated with attachToRoot false
        // because the fragment manager adds the returned view to the container itself.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_user, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup only wires fonts and listeners. Button texts are filled later by updateView, which
        // onResume calls after loading data.
        setupToolbar(view);
        setupCountryButton(view);
        setupLanguageButton(view);
        setupGenderButton(view);
        setupBirthdayButton(view);
        setupRegisterButton(view);
        setupBackKey(view);

        view.setBackgroundColor(getResources().getColor(R.color.windowBackground, null));

        // The root view must hold focus for the OnKeyListener set in setupBackKey to receive the
        // back key; without requestFocus the listener gets no key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume overwrites the four fields from the stored row when one
        // exists. Unsaved picker choices are therefore replaced if the fragment pauses and
        // resumes. When no row exists, only language is reset and the other fields keep their
        // values.
        loadChildData();
        updateView();
    }

    //endregion

    //region ビューセットアップ

    // ツールバーをセットアップする
    private void setupToolbar(@NonNull View view) {

        // 戻るボタンをタップ
        Toolbar toolbar = view.findViewById(R.id.fragment_user_toolbar);
        if (toolbar != null) {
            // The arrow does not close the page directly. It goes through registerData, so leaving
            // the page still checks the language, detects changes and offers to save.
            toolbar.setNavigationOnClickListener(unused -> registerData());
        }
    }

    // 国ボタンをセットアップする
    private void setupCountryButton(@NonNull View view) {

        // 国ボタンをタップ
        Button button = view.findViewById(R.id.fragment_user_countryButton);
        if (button != null) {

            Typeface arialFont = FontHelper.getFontArial();
            button.setTypeface(arialFont);

            button.setOnClickListener(v -> {
                // The button is disabled before the dialog opens, so a fast second tap cannot open
                // a second picker.
                preventDoubleClick(v);
                showCountryPickerDialog();
            });
        }
    }

    // 言語ボタンをセットアップする
    private void setupLanguageButton(@NonNull View view) {

        // 言語ボタンをタップ
        Button button = view.findViewById(R.id.fragment_user_languageButton);
        if (button != null) {

            Typeface arialFont = FontHelper.getFontArial();
            button.setTypeface(arialFont);

            button.setOnClickListener(v -> {
                preventDoubleClick(v);
                showLanguagePickerDialog();
            });
        }
    }

    // 性別ボタンをセットアップする
    private void setupGenderButton(@NonNull View view) {

        // 性別ボタンをタップ
        Button button = view.findViewById(R.id.fragment_user_genderButton);
        if (button != null) {

            Typeface arialFont = FontHelper.getFontArial();
            button.setTypeface(arialFont);

            button.setOnClickListener(v -> {
                preventDoubleClick(v);
                showGenderPickerDialog();
            });
        }
    }

    // 誕生日ボタンをセットアップする
    private void setupBirthdayButton(@NonNull View view) {

        // 誕生日ボタンをタップ
        Button button = view.findViewById(R.id.fragment_user_birthdayButton);
        if (button != null) {

            Typeface arialFont = FontHelper.getFontArial();
            button.setTypeface(arialFont);

            button.setOnClickListener(v -> {
                preventDoubleClick(v);
                showBirthdayPickerDialog();
            });
        }
    }

    // 登録ボタンをセットアップする
    private void setupRegisterButton(@NonNull View view) {

        // 登録ボタンをタップ
        Button button = view.findViewById(R.id.fragment_user_registerButton);
        if (button != null) {

            Typeface helveticaFont = FontHelper.getFontHelvetica();
            button.setTypeface(helveticaFont);

            button.setOnClickListener(v -> {
                // registerData sets isRegisterData synchronously here. When the delay in
                // preventDoubleClick ends, this button therefore stays disabled until
                // stopRegisterData runs.
                preventDoubleClick(v);
                registerData();
            });
        }
    }

    // ボタンの多重タップを防ぐ（指定秒間は二度押し不可）
    private void preventDoubleClick(@NonNull View view) {

        // The tapped view is disabled at once and re-enabled on the main thread after
        // SystemHelper.getButtonWaitTime(). The exception is while a registration is in progress:
        // then the view stays off and stopRegisterData is the only path that turns it back on.
        view.setEnabled(false);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (!isRegisterData) {
                view.setEnabled(true);
            }
        }, SystemHelper.getButtonWaitTime());
    }

    // バックキーをセットアップする
    private void setupBackKey(@NonNull View view) {

        // Only the ACTION_UP of the back key is consumed and sent to registerData. The ACTION_DOWN
        // event returns false and passes on, so registerData runs once per press.
        view.setOnKeyListener((v, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                registerData();
                return true;
            }
            return false;
        });
    }

    //endregion

    //region データ（読み込み）

    // データを読み込む
    private void loadChildData() {

        // Only the first row in id order is used. An empty array means no child is stored yet, and
        // saveData will insert a row instead of updating one.
        ChildEntity[] childEntities = ChildDao.selectAllOrderById();

        if (childEntities.length > 0) {

            childEntity = childEntities[0]; // １行目だけ使用する

            // Language is read without an empty check, while the other columns use sentinels for
            // unset values: an empty country, a negative gender and an empty birthday. saveData
            // writes these same sentinels.
            language = Language.fromCode(childEntity.getLanguage());

            country = childEntity.getCountry().isEmpty() ? null :
                    Country.fromCode(childEntity.getCountry());

            gender = childEntity.getGender() < 0 ? null :
                    Gender.fromCode(childEntity.getGender());

            // The birthday is parsed with the same yyyy-MM-dd pattern that saveData and isSameData
            // use when formatting it.
            birthday = childEntity.getBirthday().isEmpty() ? null :
                    new Birthday(childEntity.getBirthday(), "yyyy-MM-dd");
        } else {

            // 子供がいない場合はユーザーデータの言語を使用する
            language = Language.fromCode(new UserData().getLanguage());
        }
    }

    //endregion

    //region ビュー更新

    // ビューを更新する
    @Override
    public void updateView() {

        // getView() is null before the view exists or after it is destroyed, and picker callbacks
        // may still call updateView then. In that case nothing is drawn.
        View view = getView();
        if (view == null) { return; }

        updateToolbar(view);
        updateCountryButton(view);
        updateLanguageButton(view);
        updateGenderButton(view);
        updateBirthdayButton(view);
        updateRegisterButton(view);
    }

    // ツールバーを更新する
    private void updateToolbar(@NonNull View view) {

        Toolbar toolbar = view.findViewById(R.id.fragment_user_toolbar);
        if (toolbar != null) {
            // Every label is re-read through LocalizeHelper on each update, so a language change
            // redraws the texts when updateView runs.
            toolbar.setTitle(LocalizeHelper.localizedString(R.string.fragment_user_title));
        }
    }

    // 国ボタンを更新する
    private void updateCountryButton(@NonNull View view) {

        Button button = view.findViewById(R.id.fragment_user_countryButton);
        if (button != null) {

            // 前後に空白文字を付けてマージンとする

            String text = (country != null) ? country.getLocalizedName() :
                    LocalizeHelper.localizedString(R.string.fragment_user_countryButton);

            // Unset fields show the button's prompt string instead of a value. In both cases the
            // text is padded by addMarginSpace.
            button.setText(addMarginSpace(text));
        }
    }

    // 言語ボタンを更新する
    private void updateLanguageButton(@NonNull View view) {

        Button button = view.findViewById(R.id.fragment_user_languageButton);
        if (button != null) {

            // 前後に空白文字を付けてマージンとする

            String text = (language != null) ? language.getNativeName() :
                    LocalizeHelper.localizedString(R.string.fragment_user_languageButton);

            // The language is shown by its native name, whereas country and gender use localized
            // names.
            button.setText(addMarginSpace(text));
        }
    }

    // 性別ボタンを更新する
    private void updateGenderButton(@NonNull View view) {

        Button button = view.findViewById(R.id.fragment_user_genderButton);
        if (button != null) {
            
            // 前後に空白文字を付けてマージンとする

            String text = (gender != null) ? gender.getLocalizedName() :
                    LocalizeHelper.localizedString(R.string.fragment_user_genderButton);
            
            button.setText(addMarginSpace(text));
        }
    }

    // 誕生日ボタンを更新する
    private void updateBirthdayButton(@NonNull View view) {

        Button button = view.findViewById(R.id.fragment_user_birthdayButton);
        if (button != null) {

            // 前後に空白文字を付けてマージンとする

            String text = (birthday != null) ? birthday.toString() :
                    LocalizeHelper.localizedString(R.string.fragment_user_birthdayButton);

            // Birthday uses the Birthday class's default toString, not the yyyy-MM-dd form used
            // for storage.
            button.setText(addMarginSpace(text));
        }
    }

    // 文字列の前後にスペースを挿入する（文字をマージンする）
    private String addMarginSpace(@NonNull String text) {

        final String marginSpace = "　"; // 全角スペース

        return marginSpace + text + marginSpace;
    }

    // 登録ボタンを更新する
    private void updateRegisterButton(@NonNull View view) {

        Button button = view.findViewById(R.id.fragment_user_registerButton);
        if (button != null) {
            button.setText(LocalizeHelper.localizedString(R.string.fragment_user_registerButton));
        }
    }

    //endregion

    //region ボタン状態

    // 登録処理を開始する
    private void startRegisterData() {

        // The lock flag is set before the buttons are disabled. The toolbar arrow and back key are
        // not disabled, so the early return at the top of registerData is what blocks them during
        // a registration.
        isRegisterData = true;

        setCountryButtonEnabled(false);
        setLanguageButtonEnabled(false);
        setGenderButtonEnabled(false);
        setBirthdayButtonEnabled(false);
        setRegisterButtonEnabled(false);
    }

    // 登録処理を終了する
    private void stopRegisterData() {

        // This is the single place that clears the lock. Every path that ends a registration must
        // reach it: an alert callback, the negative choice, backView or saveData's guard.
        // Otherwise the buttons stay disabled.
        isRegisterData = false;

        setCountryButtonEnabled(true);
        setLanguageButtonEnabled(true);
        setGenderButtonEnabled(true);
        setBirthdayButtonEnabled(true);
        setRegisterButtonEnabled(true);
    }

    // 国ボタンの状態を設定する
    private void setCountryButtonEnabled(
            @SuppressWarnings("SameParameterValue") boolean enabled
    ) {
        setButtonEnabled(R.id.fragment_user_countryButton, enabled);
    }

    // 言語ボタンの状態を設定する
    private void setLanguageButtonEnabled(
            @SuppressWarnings("SameParameterValue") boolean enabled
    ) {
        setButtonEnabled(R.id.fragment_user_languageButton, enabled);
    }

    // 性別ボタンの状態を設定する
    private void setGenderButtonEnabled(
            @SuppressWarnings("SameParameterValue") boolean enabled
    ) {
        setButtonEnabled(R.id.fragment_user_genderButton, enabled);
    }

    // 誕生日ボタンの状態を設定する
    private void setBirthdayButtonEnabled(
            @SuppressWarnings("SameParameterValue") boolean enabled
    ) {
        setButtonEnabled(R.id.fragment_user_birthdayButton, enabled);
    }

    // 登録ボタンの状態を設定する
    private void setRegisterButtonEnabled(
            @SuppressWarnings("SameParameterValue") boolean enabled
    ) {
        setButtonEnabled(R.id.fragment_user_registerButton, enabled);
    }

    // ボタンの状態を設定する
    private void setButtonEnabled(
            @SuppressWarnings("SameParameterValue") @IdRes int viewId,
            boolean enabled
    ) {
        // Missing views or buttons are skipped silently, so these setters are harmless after the
        // view is destroyed.
        View view = getView();
        if (view != null) {
            Button button = view.findViewById(viewId);
            if (button != null) {
                button.setEnabled(enabled);
            }
        }
    }

    //endregion

    //region ダイアログ

    // 国選択ダイアログを表示する
    private void showCountryPickerDialog() {

        // 注意：国情報が登録されていない場合は端末の国の情報をデフォルト値にする
        Country defaultCountry = (country != null) ? country : Country.getDeviceCountry();

        // The dialog receives a code, not the object. With no stored country, it opens on the
        // device's country without changing the field until the user picks.
        CountryPickerDialog dialog = CountryPickerDialog.newInstance(defaultCountry.getCode());

        // The lambda parameter shadows the field, so this.country is needed to store the choice.
        dialog.setCallback(country -> {

            this.country = country;
            updateView();
        });

        dialog.show(getChildFragmentManager(), null);
    }

    // 言語選択ダイアログを表示する
    private void showLanguagePickerDialog() {

        // 注意：言語情報が登録されていない場合は端末の言語の情報をデフォルト値にする
        Language defaultLanguage = (language != null) ? language : Language.getDeviceLanguage();

        // With no language chosen, the picker opens on the device language.
        LanguagePickerDialog dialog = LanguagePickerDialog.newInstance(defaultLanguage.getCode());

        dialog.setCallback(language -> {

            this.language = language;
            updateView();
        });

        dialog.show(getChildFragmentManager(), null);
    }

    // 性別選択ダイアログを表示する
    private void showGenderPickerDialog() {

        // 注意：性別情報が登録されていない場合は男性をデフォルト値にする
        Gender defaultGender = (gender != null) ? gender : Gender.Male;

        // With no gender stored, the picker opens on Gender.Male as its initial selection only.
        GenderPickerDialog dialog = GenderPickerDialog.newInstance(defaultGender.getCode());

        dialog.setCallback(gender -> {

            this.gender = gender;
            updateView();
        });

        dialog.show(getChildFragmentManager(), null);
    }

    // 生年月日選択ダイアログを表示する
    private void showBirthdayPickerDialog() {

        BirthdayPickerDialog dialog = new BirthdayPickerDialog();
        Bundle bundle = new Bundle();

        // With no birthday, the bundle stays empty and BirthdayPickerDialog chooses its own
        // initial date.
        if (birthday != null) {
            bundle.putInt(BirthdayPickerDialog.BIRTHDAY_YEAR, birthday.getYear());
            bundle.putInt(BirthdayPickerDialog.BIRTHDAY_MONTH, birthday.getMonth());
            bundle.putInt(BirthdayPickerDialog.BIRTHDAY_DAY, birthday.getDay());
        }

        dialog.setArguments(bundle);

        dialog.setCallback(birthday -> {

            this.birthday = birthday;
            updateView();
        });

        dialog.show(getChildFragmentManager(), null);
    }

    //endregion

    //region データ（書き込み）

    // データを登録する
    private void registerData() {

        // The lock makes repeated calls from the arrow, back key or button a no-op while a
        // registration is in progress.
        if (isRegisterData) { return; }

        // データ登録中は戻ると登録ボタンを無効にして二度押しを防止する
        startRegisterData();

        // 言語が選択されていない場合
        if (language == null) {
            // startRegisterData already ran, so this alert's callback calls stopRegisterData and
            // stays on the page for a language to be chosen.
            showSingleSelectionAlertDialog(R.string.alertDialog_message_selectLanguage);
            return;
        }

        // 同じデータの場合は何もしないで戻る
        if (isSameData()) {
            // Nothing changed, so the page returns to the settings page without saving, refreshing
            // or calling the server.
            backView(false);
            return;
        }

        // 生年月日から182日以上経過している場合
        if ((birthday != null) && 182 <= new Time().getDateInterval(birthday)) {
            // The birthday is 182 or more days ago per Time.getDateInterval. For example, a
            // birthday 200 days back gives this age message. It uses the same three-button dialog,
            // so its positive button still saves.
            showTripleSelectionAlertDialog(R.string.alertDialog_message_childrenAge);
            return;
        }

        // All checks passed, so the user is asked to confirm. Saving happens only from that
        // dialog's positive button.
        showTripleSelectionAlertDialog(R.string.alertDialog_message_registerData);
    }

    // Javaではnullと空文字列が区別されるため等しいかどうかの判定を補完する
    private static boolean equalsEmptyAsNull (@Nullable String left, @Nullable String right) {

        // Null and empty are treated as the same unset value. For example, ("", null) is true,
        // ("ab", "") is false, and ("ab", "ab") compares contents.
        boolean isLeftEmpty = (left == null) || left.isEmpty();
        boolean isRightEmpty = (right == null) || right.isEmpty();

        if (isLeftEmpty && isRightEmpty) {
            return true;
        }
        if (isLeftEmpty != isRightEmpty) {
            return false;
        }

        // 互いに一文字以上の文字列が含まれている場合は文字列の内容を比較する

        assert left != null;

        // Both sides are non-empty here, so left is not null and equals handles any difference in
        // content.
        return left.equals(right);
    }

    // データの変更の有無を参照する
    private boolean isSameData() {

        // With no stored row, everything counts as changed, so a first registration always goes on
        // to the age check and confirmation.
        if ((childEntity == null) || (language == null)) {
            return false;
        }

        String newCountryCode = (country != null) ? country.getCode() : null;
        String newLanguageCode = language.getCode();
        int newGenderCode = (gender == null) ? -1 : gender.getCode();
        String newBirthdayString = (birthday != null) ? birthday.toString("yyyy-MM-dd") : null;

        String oldCountryCode = childEntity.getCountry();
        String oldLanguageCode = childEntity.getLanguage();
        // A null stored gender is mapped to -1, the same sentinel the form uses when no gender is
        // chosen.
        int oldGenderCode = (childEntity.getGender() != null) ? childEntity.getGender() : -1;
        String oldBirthdayString = childEntity.getBirthday();

        boolean isSameCountry = equalsEmptyAsNull(oldCountryCode, newCountryCode);
        boolean isSameLanguage = newLanguageCode.equals(oldLanguageCode);
        // Any two negative codes count as equal. For example, a stored -1 and an unset form gender
        // are the same.
        boolean isSameGender = ((oldGenderCode < 0) && (newGenderCode < 0)) ||
                               (oldGenderCode == newGenderCode);
        boolean isSameBirthday = equalsEmptyAsNull(oldBirthdayString, newBirthdayString);

        return isSameCountry && isSameLanguage && isSameGender && isSameBirthday;
    }

    // 画面を閉じる
    private void backView(@SuppressWarnings("SameParameterValue") Boolean isSent) {

        // The lock is released first, so the buttons are usable again if this page is shown later.
        stopRegisterData();

        // 子供の情報に変更があった場合はホーム画面の内容を最新化する
        if (isSent) {
            // The home pages are refreshed only after a successful server call (isSent true). A
            // local save followed by an API error does not refresh them here.
            updatePageItems();
        }

        // 設定画面に戻る
        @IdRes int viewPagerId = R.id.fragment_pager_setting_viewPager;
        // The pager is looked up in the activity, not in this fragment's view. Page 0 of the
        // settings pager is the page returned to.
        ViewPager viewPager = requireActivity().findViewById(viewPagerId);

        if (viewPager != null) {

            // ステータスを最新化するためにAdapterに更新通知を登録する

            if (isSent) {
                // The cast assumes this pager's adapter is a SettingFragmentPagerAdapter, and
                // notifyDataSetChanged lets it redraw status after a send.
                SettingFragmentPagerAdapter adapter = (SettingFragmentPagerAdapter) viewPager.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            // 設定画面に戻る
            viewPager.setCurrentItem(0);
        }
    }

    // ホーム画面の表示内容を更新する
    private void updatePageItems() {

        @IdRes int viewPagerId = R.id.main_viewPager;
        // The main ViewPager2 is found through the activity. Pages that are not created yet make
        // findFragment return null, and they are skipped.
        ViewPager2 viewPager2 = requireActivity().findViewById(viewPagerId);

        if (viewPager2 != null) {

            // ホーム画面の表示項目を更新する

            MainFragmentPagerAdapter adapter =
                    (MainFragmentPagerAdapter) viewPager2.getAdapter();

            if (adapter != null) {

                // The casts fix the page order: index 0 must be a RecordFragment and index 1 a
                // HistoryPagerFragment, or a ClassCastException is thrown.
                RecordFragment recordFragment =
                        (RecordFragment) adapter.findFragment(0);

                if (recordFragment != null) {
                    recordFragment.updateView();
                }

                HistoryPagerFragment historyPagerFragment =
                        (HistoryPagerFragment) adapter.findFragment(1);

                if (historyPagerFragment != null) {
                    historyPagerFragment.updateView();
                }
            }
        }
    }

    // データを登録する
    private void saveData() {

        // This guard also clears the lock, because registerData has already locked by the time a
        // dialog calls saveData.
        if (language == null) {
            stopRegisterData();
            return;
        }

        // Unset values are written as an empty string and -1, the sentinels that loadChildData
        // decodes back to null.
        String countryCode = (country != null) ? country.getCode() : "";
        String languageCode = language.getCode();
        int genderCode = (gender != null) ? gender.getCode() : -1;
        String birthdayString = (birthday != null) ? birthday.toString("yyyy-MM-dd") : "";

        // 言語をDBに保存する
        UserData userData = new UserData();
        // The language goes to UserData as well as the child row, so the no-child fallback in
        // loadChildData sees it.
        userData.setLanguage(languageCode);
        userData.save();

        // 言語以外のデータをDBに保存する
        saveChildData(countryCode, languageCode, genderCode, birthdayString);

        // Both storage writes have already finished before the network steps. The token request
        // and the installation id request are chained, so callUserApi runs only after both
        // complete.
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();

        firebaseMessaging.getToken().addOnCompleteListener(tokenTask -> {

            // A failed token request still continues, with an empty token. A failed id request
            // does the same with an empty id, so the server call is attempted in every case.
            String deviceToken = tokenTask.isSuccessful() ? tokenTask.getResult() : "";

            FirebaseInstallations firebaseInstallations = FirebaseInstallations.getInstance();

            firebaseInstallations.getId().addOnCompleteListener(installationIdTask -> {

                String installationId = installationIdTask.isSuccessful() ? installationIdTask.getResult() : "";

                callUserApi(deviceToken, installationId);
            });
        });

        // The analytics event is logged right after the tasks are started, without waiting for the
        // server result, and carries the same sentinel-encoded values that were stored.
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "update_user_information");
        analyticsBundle.putString("country", countryCode);
        analyticsBundle.putString("language", languageCode);
        analyticsBundle.putInt("gender", genderCode);
        analyticsBundle.putString("birthday", birthdayString);
        AnalyticsHelper.getInstance().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle);
    }

    // 言語以外のデータを保存する
    private void saveChildData(
            String country, String language, Integer gender, String birthday
    ) {
        // 端末にデータが存在する場合は既存の値を更新する
        if (childEntity != null) {
            // The existing row is updated by its id. Otherwise a new row is inserted, which
            // loadChildData then picks up as the first row.
            ChildDao.updateByParameter(childEntity.getId(), country, language, gender, birthday);
        }
        // 端末にデータが存在しない場合は新規に登録する
        else {
            ChildDao.insertByParameter(country, language, gender, birthday);
        }
    }

    // APIで変更内容をサーバーに保存する
    private void callUserApi(@NonNull String deviceToken, @NonNull String installationId) {

        LogHelper.i("Requesting user API with FCM device token and FID");

        UserApiServerCallback callback = new UserApiServerCallback() {

            @Override
            public void userApiServerSuccess(@NonNull UserResponseJson json) {

                // The flag saved here records that the token and installation id reached the
                // server. Then backView(true) unlocks and refreshes the home and settings pages.
                UserData userData = new UserData();
                userData.setIsSentTokens(true);
                userData.save();

                // ホーム画面のページを更新する
                backView(true);
            }

            @Override
            public void userApiServerFailure(@NonNull UserResponseJson json) {
                // A server error response shows an alert whose callback calls backView(false). The
                // local data stays saved even though the server did not accept it.
                showSingleSelectionAlertDialog(R.string.alertDialog_message_apiError);
            }

            @Override
            public void userApiServerFailure(@NonNull Integer code) {
                // HTTP 422 and 500 get their own messages; any other status uses a generic one.
                // Each of them leaves the page through the alert callback.
                switch (code) {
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

            @Override
            public void userApiServerConnectionFailure() {
                showSingleSelectionAlertDialog(R.string.alertDialog_message_connectionFailure);
            }
        };

        UserApiServer.request(deviceToken, installationId, callback);
    }

    //endregion

    //region アラートダイアログ

    // 単一選択のアラートダイアログを表示する
    private void showSingleSelectionAlertDialog(@SuppressWarnings("SameParameterValue") @StringRes int messageId) {

        SingleSelectionAlertDialog dialog = SingleSelectionAlertDialog
                .newInstance(R.string.fragment_user_title, messageId);

        // The callback branches on the message id it is given. Only the select-language message
        // keeps the page open; every other message goes back to the settings page.
        dialog.setCallback((titleId, dialogMessageId) -> {

            // 言語を選択してもらうため画面を戻さない
            if (dialogMessageId == R.string.alertDialog_message_selectLanguage) {
                stopRegisterData();
                return;
            }

            // 上記以外は画面を戻す
            backView(false);
        });

        dialog.show(getChildFragmentManager(), null);
    }

    // 登録確認用のアラートダイアログを表示する
    private void showTripleSelectionAlertDialog(@SuppressWarnings("SameParameterValue") @StringRes int messageId) {

        TripleSelectionAlertDialog dialog = TripleSelectionAlertDialog
                .newInstance(R.string.fragment_user_title, messageId);

        dialog.setCallback(new TripleSelectionAlertDialogCallback() {

            @Override
            public void onClickPositiveButton(int titleId, @StringRes int messageId) {
                // The positive button saves and sends, and the lock stays set until the server
                // callbacks finish.
                saveData();
            }

            @Override
            public void onClickNegativeButton(int titleId, @StringRes int messageId) {
                // The negative button cancels: it unlocks and stays on the page with the edited
                // values kept.
                stopRegisterData();
            }

            @Override
            public void onClickNeutralButton(int titleId, @StringRes int messageId) {
                // The neutral button leaves without saving. The edited values remain only in the
                // fields until loadChildData overwrites them on the next resume.
                backView(false);
            }
        });

        dialog.show(getChildFragmentManager(), null);
    }

    //endregion
}
