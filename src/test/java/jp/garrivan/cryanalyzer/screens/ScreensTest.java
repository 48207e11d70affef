/*
 * Runs the screens from MainActivity or from the registration screen it opens on a first run, and
 * checks what they show and where navigation leads. The tests work only through views. They click
 * tabs and toolbar navigation buttons, perform item clicks on lists, set number pickers in the
 * latest dialog, and read back the visible texts of a subtree through texts. Analyses and
 * predictions are written through the DAOs before the activity starts, and are dated so that their
 * list order is known. The last group checks rules those jobs depend on: which language wins,
 * where the feeling picker starts, whether leaving an unanswered feedback page asks first, and how
 * whole days are counted between times.
 */
package jp.garrivan.cryanalyzer.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.garrivan.cryanalyzer.AppTest;
import jp.garrivan.cryanalyzer.MainActivity;
import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.controller.activity.RegistrationActivity;
import jp.garrivan.cryanalyzer.controller.activity.TermsActivity;
import jp.garrivan.cryanalyzer.controller.adapter.MainFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.controller.adapter.SettingFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.controller.fragment.BillingFragment;
import jp.garrivan.cryanalyzer.controller.fragment.ContactFragment;
import jp.garrivan.cryanalyzer.controller.fragment.FeedbackFragment;
import jp.garrivan.cryanalyzer.controller.fragment.UserFragment;
import jp.garrivan.cryanalyzer.model.attribute.Feeling;
import jp.garrivan.cryanalyzer.model.dao.AnalyzeDao;
import jp.garrivan.cryanalyzer.model.dao.ChildDao;
import jp.garrivan.cryanalyzer.model.dao.PredictionDao;
import jp.garrivan.cryanalyzer.model.entity.AnalyzeEntity;
import jp.garrivan.cryanalyzer.utility.time.Time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the screens, each run from MainActivity or the registration screen it opens, then
 * the rules they rest on: the app's language and the feeling picker's start.
 */
public class ScreensTest extends AppTest {

    @Test
    public void tabsSwitchAndEachPageShows() {
        MainActivity activity = startRegistered("en");
        ViewPager2 pager = activity.findViewById(R.id.main_viewPager);
        // Titles are indexed by tab: 0 is record, 1 is history, 2 is profile and settings.
        String[] titles = {"Tap to record your baby's cry", "History", "Baby's Profile"};
        // The order 1, 2, 0 makes every click move away from the page that was showing, and ends
        // back on the page the activity opened on.
        for (int tab : new int[]{1, 2, 0}) {
            clickTab(activity, tab);
            assertEquals(tab, pager.getCurrentItem());
            Fragment page = ((MainFragmentPagerAdapter) pager.getAdapter()).findFragment(tab);
            assertTrue(page.isResumed());
            assertShows(page.getView(), titles[tab]);
            // All three tab icons are checked on each pass. Only the selected tab carries the
            // selected colour, and the others carry the normal icon colour.
            for (int i = 0; i < 3; i++) {
                ImageView icon = (ImageView) ((TabLayout) activity.findViewById(R.id.activity_main_tabLayout)).getTabAt(i).getCustomView();
                int color = activity.getColor(i == tab ? R.color.tabIconSelected : R.color.tabIcon);
                assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
            }
        }
    }

    @Test
    public void historyListsFirstChildNewestFirstAndRowOpensFeedback() {
        // The first child inserted is the one whose analyses the history lists; the second child's
        // analysis must not appear.
        int firstChild = ChildDao.insertByParameter("JP", "en", 1, "2025-06-01").getId();
        // The arguments are the child, days ago, the given feedback, and then (feeling, score)
        // pairs. Feeling.None means no answer was given.
        insertAnalysis(firstChild, 2, Feeling.None, Feeling.Hungry, 0.7, Feeling.Sleepy, 0.2);
        insertAnalysis(firstChild, 1, Feeling.Sleepy, Feeling.Angry, 0.6, Feeling.Boring, 0.3);
        int secondChild = ChildDao.insertByParameter("JP", "en", 0, "2025-07-01").getId();
        insertAnalysis(secondChild, 0, Feeling.None, Feeling.Boring, 0.9, Feeling.Hungry, 0.1);
        MainActivity activity = startRegistered("en");

        ListView list = openHistory(activity);
        assertEquals(2, list.getCount());
        // Row 0 is the newest analysis, made one day ago. It shows its top prediction Angry at 0.6
        // as "60.0%" and the answer Sleepy. subList(1, 4) skips the row's first text.
        assertEquals(Arrays.asList("Angry", "60.0%", "Your answer: Sleepy"), texts(list.getChildAt(0)).subList(1, 4));
        // An analysis with no answer shows an empty answer text.
        assertEquals(Arrays.asList("Hungry", "70.0%", ""), texts(list.getChildAt(1)).subList(1, 4));

        View page = tapRow(activity, list, 0).getView();
        // The feedback page shows both predictions with percentages; Feeling.Boring reads as
        // "Bored".
        assertEquals(Arrays.asList("Angry", "60.0%", "Bored", "30.0%"), texts(page).subList(1, 5));
        clickNavigation(page.findViewById(R.id.fragment_feedback_toolbar));
        // The list is looked up again after navigating back, because the old reference is not
        // reused.
        page = tapRow(activity, activity.findViewById(R.id.fragment_history_listView), 1).getView();
        assertEquals(Arrays.asList("Hungry", "70.0%", "Sleepy", "20.0%"), texts(page).subList(1, 5));
    }

    @Test
    public void feedbackShowsTopTwoAndPickerAndLeavesUnchangedToList() {
        int child = ChildDao.insertByParameter("JP", "en", 1, "2025-06-01").getId();
        insertAnalysis(child, 0, Feeling.Hungry, Feeling.Angry, 0.5, Feeling.Hungry, 0.3, Feeling.Sleepy, 0.2);
        MainActivity activity = startRegistered("en");
        ListView list = openHistory(activity);
        View page = tapRow(activity, list, 0).getView();
        // Only the top two of the three predictions are shown. The answer button wraps its text in
        // U+3000 ideographic spaces.
        assertEquals(Arrays.asList("Angry", "50.0%", "Hungry", "30.0%", "\u3000Hungry\u3000"), texts(page).subList(1, 6));

        page.findViewById(R.id.fragment_feedback_resultButton).performClick();
        idle();
        AlertDialog picker = shownDialog();
        NumberPicker wheel = picker.findViewById(R.id.fragment_dialog_picker_feeling_numberPicker);
        assertEquals(Arrays.asList("Angry", "Hungry", "Sleepy", "Uncomfortable", "Bored"), Arrays.asList(wheel.getDisplayedValues()));
        // Value 1 is Hungry's index in the displayed values, so the picker opens on the answer
        // already given.
        assertEquals(1, wheel.getValue());
        // The negative button closes the picker without changing the answer.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // Back on the feedback page returns to the history list at page 0 and leaves the activity
        // running, and the stored answer stays Hungry.
        pressBack(activity);
        assertFalse(activity.isFinishing());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.fragment_pager_history_viewPager)).getCurrentItem());
        assertEquals(Feeling.Hungry.getCode(), (int) AnalyzeDao.selectAllOrderById()[0].getFeelingId());
    }

    @Test
    public void settingsListOpensEachPageAndEachReturns() {
        MainActivity activity = startRegistered("en");
        clickTab(activity, 2);
        ViewPager pager = activity.findViewById(R.id.fragment_pager_setting_viewPager);
        SettingFragmentPagerAdapter adapter = (SettingFragmentPagerAdapter) pager.getAdapter();
        // Each row of this table holds the row title in the list, the fragment class expected to
        // open and that fragment's toolbar id.
        Object[][] pages = {
                {"Baby's Profile", UserFragment.class, R.id.fragment_user_toolbar},
                {"Contact Us", ContactFragment.class, R.id.fragment_contact_toolbar},
                {activity.getString(R.string.fragment_billing_title), BillingFragment.class, R.id.fragment_billing_toolbar}};
        for (Object[] expected : pages) {
            ListView list = activity.findViewById(R.id.fragment_setting_list_listView);
            // The row is found by its title text; a missing title gives -1.
            int row = texts(list).indexOf((String) expected[0]);
            shadowOf(list).performItemClick(row);
            idle();
            assertEquals(1, pager.getCurrentItem());
            Fragment shown = adapter.getCurrentFragment();
            assertEquals(expected[1], shown.getClass());
            assertTrue(shown.isResumed());

            // Each page's toolbar navigation must bring the settings pager back to the list at
            // page 0.
            clickNavigation(shown.requireView().findViewById((Integer) expected[2]));
            assertEquals(0, pager.getCurrentItem());
        }
    }

    @Test
    public void registrationPickersFillButtonsAndTermsOpen() {
        RegistrationActivity registration = startRegistration();
        pick(registration, R.id.activity_registration_countryButton, R.id.fragment_dialog_picker_country_numberPicker, "Japan");
        pick(registration, R.id.activity_registration_languageButton, R.id.fragment_dialog_picker_language_numberPicker, "日本語");
        pick(registration, R.id.activity_registration_genderButton, R.id.fragment_dialog_picker_gender_numberPicker, "Girl");
        registration.findViewById(R.id.activity_registration_birthdayButton).performClick();
        idle();
        AlertDialog dialog = shownDialog();
        // The birthday is set 40 days before today, so the date is valid whenever the test runs.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.DAY_OF_MONTH, -40);
        ((DatePicker) dialog.findViewById(R.id.fragment_dialog_picker_birthday_datePicker))
                .updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("\u3000Japan\u3000", buttonText(registration, R.id.activity_registration_countryButton));
        assertEquals("\u3000日本語\u3000", buttonText(registration, R.id.activity_registration_languageButton));
        assertEquals("\u3000Girl\u3000", buttonText(registration, R.id.activity_registration_genderButton));
        // The birthday button shows the date in the device's short date format, padded with U+3000
        // like the other buttons.
        assertEquals("\u3000" + DateFormat.getDateFormat(registration).format(born.getTime()) + "\u3000",
                buttonText(registration, R.id.activity_registration_birthdayButton));

        registration.findViewById(R.id.activity_registration_termsButton).performClick();
        // getNextStartedActivity returns the intent the terms button started, which is then used
        // to build TermsActivity by hand.
        Intent terms = shadowOf(registration).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        TermsActivity termsActivity = Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        assertTrue(((TextView) termsActivity.findViewById(R.id.activity_terms_textView)).getText().toString().startsWith("1. This app"));
        clickNavigation(termsActivity.findViewById(R.id.activity_terms_toolbar));
        assertTrue(termsActivity.isFinishing());
    }

    @Test
    public void registeringInJapaneseShowsJapaneseScreens() {
        // A fresh MainActivity without registered data opens the registration screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        RegistrationActivity registration = startRegistration(main);
        pick(registration, R.id.activity_registration_languageButton, R.id.fragment_dialog_picker_language_numberPicker, "日本語");
        registration.findViewById(R.id.activity_registration_registerButton).performClick();
        idle();
        // The positive button of the registration dialog confirms the registration.
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(registration::isFinishing);
        // Robolectric does not pass a finished activity's result back on its own, so the result is
        // delivered to MainActivity by hand.
        shadowOf(main).receiveResult(registration.getIntent(), shadowOf(registration).getResultCode(), shadowOf(registration).getResultIntent());
        idle();

        MainFragmentPagerAdapter adapter = (MainFragmentPagerAdapter) ((ViewPager2) main.findViewById(R.id.main_viewPager)).getAdapter();
        // All three main pages must now show Japanese titles.
        assertShows(adapter.findFragment(0).getView(), "タップして泣き声を録音");
        assertShows(adapter.findFragment(1).getView(), "履歴");
        assertShows(adapter.findFragment(2).getView(), "赤ちゃんの情報");
    }

    // --- rules the jobs rest on ---

    @Test
    @Config(qualifiers = "ja")
    public void withNoLanguageChosenTheDeviceLanguageShowsAndIsOffered() {
        RegistrationActivity registration = startRegistration();
        // With the device locale set to Japanese and no language chosen, the placeholder text is
        // Japanese.
        assertEquals("\u3000国を選択\u3000", buttonText(registration, R.id.activity_registration_countryButton));
        registration.findViewById(R.id.activity_registration_languageButton).performClick();
        idle();
        // Confirming the language picker without moving it must choose the device's language.
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("\u3000日本語\u3000", buttonText(registration, R.id.activity_registration_languageButton));
    }

    @Test
    @Config(qualifiers = "ja")
    public void theChosenLanguageWinsOverTheDevices() {
        MainActivity activity = startRegistered("en");
        // getRootView widens the search from the list to the whole window.
        assertShows(openHistory(activity).getRootView(), "History");
    }

    @Test
    public void feedbackWithoutAnswerStartsOnTopPredictionAndAsksBeforeLeaving() {
        int child = ChildDao.insertByParameter("JP", "en", 1, "2025-06-01").getId();
        insertAnalysis(child, 0, Feeling.None, Feeling.Boring, 0.8, Feeling.Sleepy, 0.2);
        MainActivity activity = startRegistered("en");
        View page = tapRow(activity, openHistory(activity), 0).getView();
        page.findViewById(R.id.fragment_feedback_resultButton).performClick();
        idle();
        AlertDialog picker = shownDialog();
        // With no answer given, the picker starts at 0, which is the top prediction, Bored.
        assertEquals(0, ((NumberPicker) picker.findViewById(R.id.fragment_dialog_picker_feeling_numberPicker)).getValue());
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        ViewPager pager = activity.findViewById(R.id.fragment_pager_history_viewPager);
        clickNavigation(page.findViewById(R.id.fragment_feedback_toolbar));
        // Leaving an unanswered page asks first. The positive button is expected to keep the
        // feedback page (pager stays at 1), and the negative button is expected to leave it (pager
        // at 0).
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        clickNavigation(page.findViewById(R.id.fragment_feedback_toolbar));
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void feedbackOfAnAnalysisWithOnePredictionShowsIt() {
        int child = ChildDao.insertByParameter("JP", "en", 1, "2025-06-01").getId();
        insertAnalysis(child, 0, Feeling.None, Feeling.Hungry, 1.0);
        MainActivity activity = startRegistered("en");
        // A single prediction is still shown on the feedback page.
        assertShows(tapRow(activity, openHistory(activity), 0).requireView(), "Hungry");
    }

    @Test
    public void theAgeCheckCountsWholeDaysBothWays() {
        Time first = new Time(2026, 6, 1, 0, 0, 0);
        Time second = new Time(2026, 6, 2, 0, 0, 0);
        // The two times are one whole day apart, and the interval is signed: a later time measured
        // against an earlier one gives 1, and the reverse gives -1.
        assertEquals(Arrays.asList(1, -1), Arrays.asList(second.getDateInterval(first), first.getDateInterval(second)));
    }

    // --- helpers ---

    private static void clickTab(Activity activity, int index) {
        TabLayout tabs = activity.findViewById(R.id.activity_main_tabLayout);
        // The click goes to the tab's own view, as a user's tap would.
        tabs.getTabAt(index).view.performClick();
        idle();
    }

    private static ListView openHistory(MainActivity activity) {
        clickTab(activity, 1);
        return activity.findViewById(R.id.fragment_history_listView);
    }

    private static FeedbackFragment tapRow(MainActivity activity, ListView list, int position) {
        // performItemClick runs the list's item listener for that position.
        shadowOf(list).performItemClick(position);
        idle();
        ViewPager pager = activity.findViewById(R.id.fragment_pager_history_viewPager);
        assertEquals(1, pager.getCurrentItem());
        Fragment parent = ((MainFragmentPagerAdapter) ((ViewPager2) activity.findViewById(R.id.main_viewPager)).getAdapter()).findFragment(1);
        // The feedback page is a child fragment of the history tab, so it is looked up there and
        // the first match is returned.
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (child instanceof FeedbackFragment) {
                return (FeedbackFragment) child;
            }
        }
        throw new AssertionError("no feedback page");
    }

    /** An analysis of the child made daysAgo days ago, with the feedback and (feeling, score) predictions given. */
    private static AnalyzeEntity insertAnalysis(int childId, int daysAgo, Feeling feedback, Object... predictions) {
        AnalyzeEntity analysis = AnalyzeDao.insertByParameter(childId, 100L + childId, feedback.getCode());
        // Multiplying by 86400000L in long arithmetic keeps larger day counts from overflowing
        // int; for example, 2 days ago is 172,800,000 ms earlier.
        analysis.setCreatedAt(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        // The created time is changed after insertion, so the entity must be written back through
        // update.
        AnalyzeDao.update(analysis);
        // Predictions are read in pairs. An odd count throws ArrayIndexOutOfBoundsException, and a
        // score that is not a Double throws ClassCastException.
        for (int i = 0; i < predictions.length; i += 2) {
            PredictionDao.insertByParameter(analysis.getId(), ((Feeling) predictions[i]).getCode(), (Double) predictions[i + 1]);
        }
        return analysis;
    }

    /** Starts MainActivity as on a first run and the registration screen it opens. */
    private static RegistrationActivity startRegistration() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return startRegistration(main);
    }

    private static RegistrationActivity startRegistration(MainActivity main) {
        // The intent MainActivity started on a first run is used to build RegistrationActivity,
        // because Robolectric does not start it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    private static void pick(Activity activity, int buttonId, int pickerId, String choice) {
        activity.findViewById(buttonId).performClick();
        idle();
        AlertDialog dialog = shownDialog();
        NumberPicker picker = dialog.findViewById(pickerId);
        // The choice is found by its displayed text, so labels must match exactly; a missing
        // choice gives index -1.
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(choice));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static AlertDialog shownDialog() {
        // Only the most recent dialog is checked, and it must be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static void assertShows(View view, String text) {
        // The failure message lists every visible text found, to show what the view held instead.
        assertTrue(texts(view) + " lacks " + text, texts(view).contains(text));
    }

    private static String buttonText(Activity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    private static void pressBack(Activity activity) {
        // A down event followed by an up event makes up a full back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void clickNavigation(Toolbar toolbar) {
        // The first ImageButton child of the toolbar is treated as its navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no navigation button");
    }

    /** The texts of the visible text views under the view, in layout order. */
    private static List<String> texts(View view) {
        // Walks the tree depth first in child order. A view that is not visible contributes
        // nothing, and neither do its children. Buttons are TextViews, so their labels are
        // included.
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
