/*
 * Runs a registration screen that collects a child's country, language, gender and birthday,
 * stores them locally and then registers the device with a user API. The four fields hold the
 * current choices, with null meaning not chosen. They start from the first stored child row, or
 * only the language from UserData when no row exists. Each picker dialog's callback writes one
 * field and calls updateView to refresh every label. Register checks the language, asks for
 * confirmation, then runs saveData: it writes locally, fetches the FCM token and then the
 * installation ID, and calls the API. isRegisterData keeps the buttons disabled until the API call
 * fails, and success finishes the screen with RESULT_OK.
 */
package jp.garrivan.cryanalyzer.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.dialog.BirthdayPickerDialog;
import jp.garrivan.cryanalyzer.dialog.CountryPickerDialog;
import jp.garrivan.cryanalyzer.dialog.DoubleSelectionAlertDialog;
import jp.garrivan.cryanalyzer.dialog.DoubleSelectionAlertDialogCallback;
import jp.garrivan.cryanalyzer.dialog.GenderPickerDialog;
import jp.garrivan.cryanalyzer.dialog.LanguagePickerDialog;
import jp.garrivan.cryanalyzer.dialog.SingleSelectionAlertDialog;
import jp.garrivan.cryanalyzer.model.attribute.Country;
import jp.garrivan.cryanalyzer.model.attribute.Gender;
import jp.garrivan.cryanalyzer.model.attribute.Language;
import jp.garrivan.cryanalyzer.model.dao.ChildDao;
import jp.garrivan.cryanalyzer.model.entity.ChildEntity;
import jp.garrivan.cryanalyzer.model.json.UserResponseJson;
import jp.garrivan.cryanalyzer.utility.EdgeToEdgeUtil;
import jp.garrivan.cryanalyzer.utility.data.UserData;
import jp.garrivan.cryanalyzer.utility.helper.AnalyticsHelper;
import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;
import jp.garrivan.cryanalyzer.utility.helper.FontHelper;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;
import jp.garrivan.cryanalyzer.utility.helper.LogHelper;
import jp.garrivan.cryanalyzer.utility.helper.SystemHelper;
import jp.garrivan.cryanalyzer.utility.network.UserApiServer;
import jp.garrivan.cryanalyzer.utility.network.UserApiServerCallback;
import jp.garrivan.cryanalyzer.utility.time.Birthday;
import jp.garrivan.cryanalyzer.utility.time.Time;

public class RegistrationActivity extends AppCompatActivity {

    /**
     * A null field means "not chosen". saveData stores a null country or birthday as "" and a null
     * gender as -1, and only language is required before saving.
     */
    private Country            country     = null;
    private Language           language    = null;
    private Gender             gender      = null;
    private Birthday           birthday    = null;
    /**
     * True from startRegisterData until a failure callback runs stopRegisterData.
     * preventDoubleClick reads it so that its delayed re-enable does not undo the disabling during
     * a request.
     */
    private boolean            isRegisterData = false;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading the fields before inflating the layout is enough here because nothing is drawn
        // yet; onStart's updateView puts the loaded values on the buttons.
        this.loadChildData();
        this.setContentView(R.layout.activity_registration);
        EdgeToEdgeUtil.setupEdgeToEdge(getWindow(), ContextCompat.getColor(this, R.color.colorPrimaryDark));
        this.setupCountryButton();
        this.setupLanguageButton();
        this.setupGenderButton();
        this.setupBirthdayButton();
        this.setupTermsButton();
        this.setupRegisterButton();
    }

    private void loadChildData () {
        // Only children[0] is read. saveChildData also updates children[0], so this screen always
        // edits the first child row and never a second one.
        ChildEntity[] children = ChildDao.selectAllOrderById();
        if (children.length > 0) {
            this.language = Language.fromCode(children[0].getLanguage());
            // "" and a negative gender are the unset encodings written by saveData, so they map
            // back to null here. The birthday is parsed with the same "yyyy-MM-dd" pattern that
            // saveData writes.
            this.country  = children[0].getCountry().isEmpty() ? null : Country.fromCode(children[0].getCountry());
            this.gender   = children[0].getGender() < 0 ? null : Gender.fromCode(children[0].getGender());
            this.birthday = children[0].getBirthday().isEmpty() ? null : new Birthday(children[0].getBirthday(), "yyyy-MM-dd");
        } else {
            // With no child row, only the language is prefilled, from UserData, and the other
            // three fields stay null.
            this.language = Language.fromCode(new UserData().getLanguage());
        }
    }

    private void setupCountryButton () {
        Button countryButton = this.findViewById(R.id.activity_registration_countryButton);
        // Each setup method skips a button whose id is not found in the layout, so a missing view
        // gets no typeface or listener instead of throwing.
        if (countryButton != null) {
            countryButton.setTypeface(FontHelper.getFontArial());
            countryButton.setOnClickListener(v -> {
                preventDoubleClick(v);
                this.showCountryPickerDialog();
            });
        }
    }

    private void setupLanguageButton () {
        Button languageButton = this.findViewById(R.id.activity_registration_languageButton);
        if (languageButton != null) {
            languageButton.setTypeface(FontHelper.getFontArial());
            languageButton.setOnClickListener(v -> {
                preventDoubleClick(v);
                this.showLanguagePickerDialog();
            });
        }
    }

    private void setupGenderButton () {
        Button genderButton = this.findViewById(R.id.activity_registration_genderButton);
        if (genderButton != null) {
            genderButton.setTypeface(FontHelper.getFontArial());
            genderButton.setOnClickListener(v -> {
                preventDoubleClick(v);
                this.showGenderPickerDialog();
            });
        }
    }

    private void setupBirthdayButton () {
        Button birthdayButton = this.findViewById(R.id.activity_registration_birthdayButton);
        if (birthdayButton != null) {
            birthdayButton.setTypeface(FontHelper.getFontArial());
            birthdayButton.setOnClickListener(v -> {
                preventDoubleClick(v);
                this.showBirthdayPickerDialog();
            });
        }
    }

    private void setupTermsButton () {
        Button termsButton = this.findViewById(R.id.activity_registration_termsButton);
        if (termsButton != null) {
            // ORing in UNDERLINE_TEXT_FLAG keeps the paint flags the button already has and only
            // adds the underline.
            termsButton.setPaintFlags(termsButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            termsButton.setTypeface(FontHelper.getFontArial());
            termsButton.setOnClickListener(v -> {
                preventDoubleClick(v);
                this.startTermsActivity();
            });
        }
    }

    private void setupRegisterButton () {
        Button registerButton = this.findViewById(R.id.activity_registration_registerButton);
        if (registerButton != null) {
            registerButton.setTypeface(FontHelper.getFontHelvetica());
            registerButton.setOnClickListener(v -> {
                preventDoubleClick(v);
                this.onClickRegisterButton();
            });
        }
    }

    /**
     * Disables the tapped view and re-enables it after SystemHelper.getButtonWaitTime(). While
     * registration is running, the re-enable is skipped, so every button stays disabled until it
     * fails.
     */
    private void preventDoubleClick(View view) {
        view.setEnabled(false);

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!this.isRegisterData) {
                view.setEnabled(true);
            }
        }, SystemHelper.getButtonWaitTime());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshing in onStart updates the labels each time the screen becomes visible again, for
        // example after returning from TermsActivity, and not only after a picker callback.
        this.updateView();
    }

    private void updateView () {
        this.updateCountryButton();
        this.updateLanguageButton();
        this.updateGenderButton();
        this.updateBirthdayButton();
        this.updateTermsButton();
        this.updateRegisterButton();
    }

    private void updateCountryButton () {
        Button countryButton = this.findViewById(R.id.activity_registration_countryButton);
        if (countryButton != null) {
            // An unset field shows the localized placeholder text; once set, it shows the chosen
            // country's localized name.
            String title = (this.country != null) ? this.country.getLocalizedName() : LocalizeHelper.localizedString(R.string.activity_registration_countryButton);
            countryButton.setText(this.addMarginSpace(title));
        }
    }

    private void updateLanguageButton () {
        Button languageButton = this.findViewById(R.id.activity_registration_languageButton);
        if (languageButton != null) {
            // Unlike the other buttons, the language label uses the language's native name, not a
            // name localized to the current UI language.
            String title = (this.language != null) ? this.language.getNativeName() : LocalizeHelper.localizedString(R.string.activity_registration_languageButton);
            languageButton.setText(this.addMarginSpace(title));
        }
    }

    private void updateGenderButton () {
        Button genderButton = this.findViewById(R.id.activity_registration_genderButton);
        if (genderButton != null) {
            String title = (this.gender != null) ? this.gender.getLocalizedName() : LocalizeHelper.localizedString(R.string.activity_registration_genderButton);
            genderButton.setText(this.addMarginSpace(title));
        }
    }

    private void updateBirthdayButton () {
        Button birthdayButton = this.findViewById(R.id.activity_registration_birthdayButton);
        if (birthdayButton != null) {
            String title = (this.birthday != null) ? this.birthday.toString() : LocalizeHelper.localizedString(R.string.activity_registration_birthdayButton);
            birthdayButton.setText(this.addMarginSpace(title));
        }
    }

    private String addMarginSpace (String text) {
        return "　" + text + "　";
    }

    private void updateTermsButton () {
        Button button = this.findViewById(R.id.activity_registration_termsButton);
        if (button != null) {
            button.setText(LocalizeHelper.localizedString(R.string.activity_registration_termsButton));
        }
    }

    private void updateRegisterButton () {
        Button registerButton = this.findViewById(R.id.activity_registration_registerButton);
        if (registerButton != null) {
            registerButton.setText(LocalizeHelper.localizedString(R.string.activity_registration_registerButton));
        }
    }


    @Override
    public boolean dispatchKeyEvent (KeyEvent keyEvent) {
        // && binds tighter than ||, so a back-key ACTION_DOWN returns true without reaching super
        // and is consumed here. Every other event, including the back key's ACTION_UP, goes
        // through super.dispatchKeyEvent.
        return keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK
                || super.dispatchKeyEvent(keyEvent);
    }


    private void showCountryPickerDialog () {
        // The picker opens on the current choice, or on the device's country when none is chosen
        // yet.
        String countryCode = (this.country != null) ? this.country.getCode() : Country.getDeviceCountry().getCode();
        CountryPickerDialog dialog = CountryPickerDialog.newInstance(countryCode);
        dialog.setCallback(country -> {
            RegistrationActivity.this.country = country;
            RegistrationActivity.this.updateView();
        });
        // The dialog is shown with a null tag, so it is not looked up again later. Only its
        // callback feeds data back.
        dialog.show(this.getSupportFragmentManager(), null);
    }

    private void showLanguagePickerDialog () {
        String languageCode = (this.language != null) ? this.language.getCode() : Language.getDeviceLanguage().getCode();
        LanguagePickerDialog dialog = LanguagePickerDialog.newInstance(languageCode);
        dialog.setCallback(language -> {
            RegistrationActivity.this.language = language;
            RegistrationActivity.this.updateView();
        });
        dialog.show(this.getSupportFragmentManager(), null);
    }

    private void showGenderPickerDialog () {
        // With no gender chosen, the picker opens preselected on Male. The field stays null until
        // the user confirms a choice.
        int genderCode = (this.gender != null) ? this.gender.getCode() : Gender.Male.getCode();
        GenderPickerDialog dialog = GenderPickerDialog.newInstance(genderCode);
        dialog.setCallback(gender -> {
            RegistrationActivity.this.gender = gender;
            RegistrationActivity.this.updateView();
        });
        dialog.show(this.getSupportFragmentManager(), null);
    }

    private void showBirthdayPickerDialog () {
        BirthdayPickerDialog dialog = new BirthdayPickerDialog();

        // When no birthday is set, the bundle stays empty and the dialog receives none of the
        // three keys.
        Bundle bundle = new Bundle();
        if (this.birthday != null) {
            bundle.putInt(BirthdayPickerDialog.BIRTHDAY_YEAR , this.birthday.getYear());
            bundle.putInt(BirthdayPickerDialog.BIRTHDAY_MONTH, this.birthday.getMonth());
            bundle.putInt(BirthdayPickerDialog.BIRTHDAY_DAY  , this.birthday.getDay());
        }
        dialog.setArguments(bundle);
        // Like the other pickers, the callback replaces the field and refreshes all labels, not
        // just this button's label.
        dialog.setCallback(birthDay -> {
            RegistrationActivity.this.birthday = birthDay;
            RegistrationActivity.this.updateView();
        });
        dialog.show(this.getSupportFragmentManager(), null);
    }

    private void startTermsActivity () {
        // The Intent is built with ContextHelper's context rather than this activity, but it is
        // started from this activity.
        Intent intent = new Intent(ContextHelper.getContext(), TermsActivity.class);
        this.startActivity(intent);
    }

    private void onClickRegisterButton () {
        // Language is the only field checked. Country, gender and birthday may all be unset when
        // registering.
        if (this.language == null) {
            this.showSingleSelectionAlertDialog(R.string.alertDialog_message_selectLanguage);
        } else if (this.birthday != null && 182 <= new Time().getDateInterval(this.birthday)) {
            this.showDoubleSelectionAlertDialog(R.string.alertDialog_message_childrenAge);
        } else {
            this.showDoubleSelectionAlertDialog(R.string.alertDialog_message_registerData);
        }
    }

    private void showSingleSelectionAlertDialog (int messageId) {
        // Showing a DialogFragment after the fragment manager has saved its state would throw
        // IllegalStateException on commit, so the alert is dropped instead.
        if (this.getSupportFragmentManager().isStateSaved()) { return; }
        SingleSelectionAlertDialog dialog = SingleSelectionAlertDialog.newInstance(R.string.activity_registration_title, messageId);
        dialog.show(this.getSupportFragmentManager(), null);
    }

    private void showDoubleSelectionAlertDialog (int messageId) {
        if (this.getSupportFragmentManager().isStateSaved()) { return; }
        DoubleSelectionAlertDialog dialog = DoubleSelectionAlertDialog.newInstance(R.string.activity_registration_title, messageId);
        // Only the positive button does anything. The negative button just closes the dialog and
        // leaves every field and button as it was.
        dialog.setCallback(new DoubleSelectionAlertDialogCallback() {
            @Override
            public void onClickPositiveButton (int titleId, int messageId) {
                RegistrationActivity.this.saveData();
            }

            @Override
            public void onClickNegativeButton (int titleId, int messageId) {
            }
        });
        dialog.show(this.getSupportFragmentManager(), null);
    }

    private void saveData () {
        // Checked again because saveData runs from a dialog callback, not straight after the check
        // in onClickRegisterButton.
        if (this.language == null) { return; }

        // The flag is set and the buttons disabled before any work starts, so the user can't open
        // pickers or tap Register again while the request is running.
        this.startRegisterData();

        // Converts the fields to their stored forms, e.g. a null gender becomes -1 and a birthday
        // becomes a "yyyy-MM-dd" string.
        String  country  = (this.country != null) ? this.country.getCode() : "";
        String  language = this.language.getCode();
        int     gender   = (this.gender != null) ? this.gender.getCode() : -1;
        String  birthday = (this.birthday != null) ? this.birthday.toString("yyyy-MM-dd") : "";

        // Saving the language in UserData is what lets loadChildData prefill it when no child row
        // exists.
        UserData userData = new UserData();
        userData.setLanguage(language);
        userData.save();

        // Local data is written before the network call and stays saved if the API fails. A retry
        // runs saveData again and updates the same first row instead of inserting a second one.
        RegistrationActivity.this.saveChildData(country, language, gender, birthday);

        // The two tasks are chained, so the API is called only after the token and then the ID are
        // resolved. A failed task yields "" and the API call still goes ahead.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            String deviceToken = task.isSuccessful() ? task.getResult() : "";
            FirebaseInstallations.getInstance().getId().addOnCompleteListener(getFidTask -> {
                String fid = getFidTask.isSuccessful() ? getFidTask.getResult() : "";
                RegistrationActivity.this.callUserApi(deviceToken, fid);
            });
        });

        // The analytics event is logged as soon as the async tasks are started, whether or not the
        // API call later succeeds.
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "insert_user_information");
        analyticsBundle.putString("country"      , country);
        analyticsBundle.putString("language"     , language);
        analyticsBundle.putInt   ("gender"       , gender);
        analyticsBundle.putString("birthday"     , birthday);
        AnalyticsHelper.getInstance().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, analyticsBundle);
    }

    private void startRegisterData () {
        // Setting the flag first means any re-enable that preventDoubleClick has already posted
        // will see true and leave its button disabled.
        this.isRegisterData = true;

        this.disableCountryButton();
        this.disableLanguageButton();
        this.disableGenderButton();
        this.disableBirthdayButton();
        this.disableTermsButton();
        this.disableRegisterButton();
    }

    private void stopRegisterData () {
        this.isRegisterData = false;

        // All six buttons are re-enabled here directly, since the delayed re-enables from
        // preventDoubleClick skipped them while the flag was true.
        for (int componentId : new int[] { R.id.activity_registration_countryButton, R.id.activity_registration_languageButton,
                R.id.activity_registration_genderButton, R.id.activity_registration_birthdayButton,
                R.id.activity_registration_termsButton, R.id.activity_registration_registerButton }) {
            Button button = this.findViewById(componentId);
            if (button != null) {
                button.setEnabled(true);
            }
        }
    }

    private void disableCountryButton () {
        this.disableButton(R.id.activity_registration_countryButton);
    }
    private void disableLanguageButton () {
        this.disableButton(R.id.activity_registration_languageButton);
    }
    private void disableGenderButton () {
        this.disableButton(R.id.activity_registration_genderButton);
    }
    private void disableBirthdayButton () {
        this.disableButton(R.id.activity_registration_birthdayButton);
    }
    private void disableTermsButton () {
        this.disableButton(R.id.activity_registration_termsButton);
    }
    private void disableRegisterButton () {
        this.disableButton(R.id.activity_registration_registerButton);
    }

    /**
     * A missing view is skipped, the same as in the setup and update methods.
     */
    private void disableButton (int componentId) {
        Button button = this.findViewById(componentId);
        if (button != null) {
            button.setEnabled(false);
        }
    }

    /**
     * gender arrives autoboxed from saveData's int, with -1 meaning no gender. The same encoded
     * values are used for update and insert.
     */
    private void saveChildData (String country, String language, Integer gender, String birthday) {
        ChildEntity[] children = ChildDao.selectAllOrderById();
        if (0 < children.length) {
            ChildDao.updateByParameter(children[0].getId(), country, language, gender, birthday);
        } else {
            ChildDao.insertByParameter(country, language, gender, birthday);
        }
    }

    private void callUserApi (String deviceToken, String fid) {
        // Only whether the token is non-empty is logged, not the token itself. The FID is logged
        // as received.
        LogHelper.i("FCM device token received = " + !deviceToken.isEmpty() + ", FID = " + fid);
        UserApiServer.request(deviceToken, fid, new UserApiServerCallback() {
            @Override
            public void userApiServerSuccess (UserResponseJson userResponse) {
                // Only a successful response marks the tokens as sent and closes the screen. Every
                // failure shows an alert and enables the buttons again, so the user can retry.
                UserData userData = new UserData();
                userData.setIsSentTokens(true);
                userData.save();

                RegistrationActivity.this.finishActivity();
            }

            @Override
            public void userApiServerFailure (UserResponseJson userResponse) {
                RegistrationActivity.this.stopRegisterData();
                RegistrationActivity.this.showSingleSelectionAlertDialog(R.string.alertDialog_message_apiError);
            }

            @Override
            public void userApiServerFailure (Integer statusCode) {
                RegistrationActivity.this.stopRegisterData();
                // 422 and 500 each get their own message; any other status code shows the generic
                // status-code alert.
                switch (statusCode) {
                    case 422:
                        RegistrationActivity.this.showSingleSelectionAlertDialog(R.string.alertDialog_message_statusCode_422);
                        break;
                    case 500:
                        RegistrationActivity.this.showSingleSelectionAlertDialog(R.string.alertDialog_message_statusCode_500);
                        break;
                    default:
                        RegistrationActivity.this.showSingleSelectionAlertDialog(R.string.alertDialog_message_statusCode);
                        break;
                }
            }

            @Override
            public void userApiServerConnectionFailure () {
                RegistrationActivity.this.stopRegisterData();
                RegistrationActivity.this.showSingleSelectionAlertDialog(R.string.alertDialog_message_connectionFailure);
            }
        });
    }

    private void finishActivity () {
        // The result carries an empty Intent, so the caller gets RESULT_OK with no extras.
        this.setResult(Activity.RESULT_OK, new Intent());
        this.finish();
    }
}
