/*
 * Drives RegistrationActivity, MainActivity's start request and the settings profile page through
 * their screens. It then checks the JSON bodies ApiStandInServer received at /api/user and
 * /api/start, the result code, UserData and the child rows. pick(...) and register(...) share the
 * same steps: each opens a dialog, sets a value and taps its positive button, with idle() after
 * each tap. Failure cases stop `server` first so answering(...) can bind its port.
 */
package jp.garrivan.cryanalyzer.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import jp.garrivan.cryanalyzer.AppTest;
import jp.garrivan.cryanalyzer.MainActivity;
import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.controller.activity.RegistrationActivity;
import jp.garrivan.cryanalyzer.model.dao.ChildDao;
import jp.garrivan.cryanalyzer.model.entity.ChildEntity;
import jp.garrivan.cryanalyzer.utility.data.UserData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calls of the first-run registration, of every start and of the settings' profile page,
 * made through the app's screens against the API stand-in.
 */
public class RegistrationStartProfileTest extends AppTest {

    @Test
    public void registeringSendsTheProfileAndReturnsToTheMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With no saved user data, one start request and a registration launched for a result are
        // expected.
        idleUntil(() -> server.received("/api/start").size() == 1);
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The main screen is paused and stopped, as it would be behind RegistrationActivity.
        main.pause().stop();
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();

        pick(registration, R.id.activity_registration_countryButton, "Japan");
        pick(registration, R.id.activity_registration_genderButton, "Girl");
        pick(registration, R.id.activity_registration_languageButton, "日本語");
        // A birthday 30 days back; DatePicker months count from 0, hence the −1.
        LocalDate birthday = LocalDate.now().minusDays(30);
        registration.findViewById(R.id.activity_registration_birthdayButton).performClick();
        idle();
        ((DatePicker) latestDialog().findViewById(R.id.fragment_dialog_picker_birthday_datePicker))
                .updateDate(birthday.getYear(), birthday.getMonthValue() - 1, birthday.getDayOfMonth());
        click(DialogInterface.BUTTON_POSITIVE);
        register(registration);
        // The activity finishing marks a completed registration.
        idleUntil(registration::isFinishing);

        JsonObject sent = lastBody("/api/user");
        // Japan, 日本語 and Girl are expected to arrive as JP, ja and gender 1.
        assertEquals(Arrays.asList("JP", "ja", 1, birthday.toString()), Arrays.asList(sent.get("country_code").getAsString(),
                sent.get("lang").getAsString(), sent.get("gender").getAsInt(), sent.get("birthday").getAsString()));
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
        assertTrue(new UserData().getIsSentTokens());

        // Back on the main screen: coming back from registration is not counted as a start.
        shadowOf(main.get()).receiveResult(intent, Activity.RESULT_OK, new Intent());
        main.restart().start().resume();
        idle();
        // Still one start, and only the registered child in the database.
        assertEquals(1, server.received("/api/start").size());
        assertEquals(1, ChildDao.selectAllOrderById().length);
    }

    @Test
    public void registrationFailuresShowTheirDialogsAndLetTheUserTryAgain() throws Exception {
        // Stopped once before the loop; each status then gets its own answering server, and 0
        // leaves the port empty.
        server.stop();
        RegistrationActivity registration = null;
        // 200 answers "{}", a body without its success field.
        for (int status : new int[]{422, 500, 200, 0}) {
            HttpServer answering = (status == 0) ? null : answering(status);
            try {
                // A new RegistrationActivity each round, with only the language picked.
                registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
                pick(registration, R.id.activity_registration_languageButton, "English");
                AlertDialog confirm = register(registration);
                idleUntil(() -> ShadowDialog.getLatestDialog() != confirm);
                // 422 maps to statusCode_422, 500 to statusCode_500, 200 with "{}" to apiError,
                // and no server to connectionFailure.
                int expected = (status == 422) ? R.string.alertDialog_message_statusCode_422
                        : (status == 500) ? R.string.alertDialog_message_statusCode_500
                        : (status == 200) ? R.string.alertDialog_message_apiError
                        : R.string.alertDialog_message_connectionFailure;
                assertEquals(registration.getString(expected), message());
                assertFalse(registration.isFinishing());
                // After a failure both buttons are expected to be enabled again, so the user can
                // retry.
                for (int button : new int[]{R.id.activity_registration_languageButton, R.id.activity_registration_registerButton}) {
                    assertTrue(registration.findViewById(button).isEnabled());
                }
            } finally {
                if (answering != null) {
                    answering.stop(0);
                }
            }
        }

        // The server is back, and the retry registers.
        startServer();
        // Closes the connection-failure dialog left by the last round, then registers again on
        // that same activity.
        click(DialogInterface.BUTTON_POSITIVE);
        register(registration);
        idleUntil(registration::isFinishing);
        assertTrue(new UserData().getIsSentTokens());
    }

    @Test
    public void everyStartAndRestartSendsTheStartCount() throws Exception {
        UserData userData = new UserData();
        userData.setLanguage("en");
        userData.save();
        ChildDao.insertByParameter("JP", "en", 0, "2025-06-01");
        // Three starts follow: this setup, a restart of the same activity, and a new activity
        // after destroy.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> server.received("/api/start").size() == 1);
        main.pause().stop().restart().start().resume();
        idleUntil(() -> server.received("/api/start").size() == 2);
        main.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> server.received("/api/start").size() == 3);

        List<String> starts = server.received("/api/start");
        for (int i = 0; i < 3; i++) {
            // Each body carries the running count, 1, 2 and 3 in order.
            assertEquals(i + 1, JsonParser.parseString(starts.get(i)).getAsJsonObject().get("start_count").getAsInt());
        }
        assertEquals(3, (int) new UserData().getStartCount());
        // Only the resumed screen listens to in-app messages.
        Field clickListeners = FirebaseInAppMessaging.class.getDeclaredField("clickListeners");
        clickListeners.setAccessible(true);
        assertEquals(1, ((List<?>) clickListeners.get(FirebaseInAppMessaging.getInstance())).size());
    }

    @Test
    public void editingTheProfileInSettingsSendsItAndReturnsToTheList() {
        MainActivity activity = startRegistered("en");
        ((TabLayout) activity.findViewById(R.id.activity_main_tabLayout)).getTabAt(2).select();
        idle();
        ListView list = activity.findViewById(R.id.fragment_setting_list_listView);
        // Row 0 of the settings list opens the profile, page 1 of the settings pager.
        shadowOf(list).performItemClick(0);
        idle();
        ViewPager pager = activity.findViewById(R.id.fragment_pager_setting_viewPager);
        assertEquals(1, pager.getCurrentItem());

        pick(activity, R.id.fragment_user_genderButton, "Girl");
        activity.findViewById(R.id.fragment_user_registerButton).performClick();
        idle();
        click(DialogInterface.BUTTON_POSITIVE);
        // The settings pager returning to page 0 marks the save as finished.
        idleUntil(() -> pager.getCurrentItem() == 0);

        assertEquals(1, lastBody("/api/user").get("gender").getAsInt());
        ChildEntity child = ChildDao.selectAllOrderById()[0];
        // Only the gender changes: country, language and birthday keep the values startRegistered
        // stored.
        assertEquals(Arrays.asList("JP", "en", 1, "2025-06-01"),
                Arrays.asList(child.getCountry(), child.getLanguage(), child.getGender(), child.getBirthday()));
    }

    /** Taps the register button and confirms; returns the confirmation dialog. */
    private static AlertDialog register(RegistrationActivity registration) {
        // The confirmation dialog is captured before OK, so callers can wait for any newer dialog
        // as the API's answer.
        registration.findViewById(R.id.activity_registration_registerButton).performClick();
        idle();
        AlertDialog confirm = latestDialog();
        click(DialogInterface.BUTTON_POSITIVE);
        return confirm;
    }

    /** Taps the button, turns the picker's wheel to the name and taps Done. */
    private static void pick(Activity activity, int buttonId, String name) {
        activity.findViewById(buttonId).performClick();
        idle();
        // The picker is found anywhere in the dialog's view tree, since no id is used.
        NumberPicker wheel = findPicker(latestDialog().getWindow().getDecorView());
        int index = Arrays.asList(wheel.getDisplayedValues()).indexOf(name);
        // Fails with the name as its message when the wheel does not list that name.
        assertTrue(name, index >= 0);
        // The index is used as the value, which holds while the picker's minimum is 0.
        wheel.setValue(index);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    private static NumberPicker findPicker(android.view.View view) {
        // Searches depth-first and returns the first NumberPicker met, or null when the tree has
        // none.
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                NumberPicker found = findPicker(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JsonObject lastBody(String path) {
        List<String> bodies = server.received(path);
        // The newest body; if none arrived, get(-1) throws and the test fails.
        return JsonParser.parseString(bodies.get(bodies.size() - 1)).getAsJsonObject();
    }

}
