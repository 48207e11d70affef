/*
 * Exercises the record tab and the feedback page end to end. Each test starts MainActivity as a
 * registered English user with RECORD_AUDIO granted. analyse(...) taps record, writes the voice
 * bytes to the recorder's output path, and fires the recorder's max-duration event to end the
 * recording. Results are checked in the database through the DAOs, in UserData counters, in
 * visible texts and dialogs, and in the bodies ApiStandInServer received. correct(...) and
 * choose(...) reach the feedback page through the History tab; error cases stop `server` and bind
 * answering(...) in its place.
 */
package jp.garrivan.cryanalyzer.api;

import android.Manifest;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.garrivan.cryanalyzer.AppTest;
import jp.garrivan.cryanalyzer.MainActivity;
import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.controller.adapter.MainFragmentPagerAdapter;
import jp.garrivan.cryanalyzer.controller.fragment.RecordFragment;
import jp.garrivan.cryanalyzer.dialog.StoreReviewDialog;
import jp.garrivan.cryanalyzer.model.attribute.Feeling;
import jp.garrivan.cryanalyzer.model.dao.AnalyzeDao;
import jp.garrivan.cryanalyzer.model.dao.ChildDao;
import jp.garrivan.cryanalyzer.model.dao.PredictionDao;
import jp.garrivan.cryanalyzer.model.entity.AnalyzeEntity;
import jp.garrivan.cryanalyzer.model.entity.PredictionEntity;
import jp.garrivan.cryanalyzer.stub.ApiStandInServer;
import jp.garrivan.cryanalyzer.utility.data.UserData;
import jp.garrivan.cryanalyzer.utility.data.VoiceData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording and analysing on the record tab, and correcting a feeling on the feedback page,
 * through the app's screens against the API stand-in. Robolectric's MediaRecorder records
 * nothing, so each test writes the voice file itself and then ends the recording.
 */
public class AnalyzeFeedbackTest extends AppTest {

    /** A voice whose bytes fall 60% in the Hungry fifth, 30% in Sleepy and 10% in Uncomfortable. */
    private static final byte[] CRY = voice(24000, 12000, 4000);

    @Test
    public void analysingStoresAndShowsTheResultAndUsesOneAnalysis() {
        MainActivity activity = start();
        analyse(activity, CRY);
        idleUntil(() -> shown(activity, R.id.fragment_record_retry_button));

        AnalyzeEntity[] analyses = AnalyzeDao.selectAllOrderById();
        assertEquals(1, analyses.length);
        PredictionEntity[] predictions = PredictionDao.selectByAnalyze(analyses[0].getId());
        // Five stored predictions are expected, the first being Hungry at 0.6, which is 24000 of
        // CRY's 40000 bytes.
        assertEquals(5, predictions.length);
        assertEquals(Arrays.asList(Feeling.Hungry.getCode(), 0.6), Arrays.asList(predictions[0].getFeelingId(), predictions[0].getScore()));

        // Rows 0 and 1 of the result show the two highest scores, 0.6 and 0.3, as percentages with
        // one decimal.
        assertEquals(Arrays.asList("Hungry", "60.0%", "Sleepy", "30.0%"), Arrays.asList(
                text(activity, R.id.fragment_record_feeling_name_text_view_0), text(activity, R.id.fragment_record_feelingScoreTextView0),
                text(activity, R.id.fragment_record_feeling_name_text_view_1), text(activity, R.id.fragment_record_feeling_score_text_view_1)));
        String comment = text(activity, R.id.fragment_record_result_comment_text_view);
        assertTrue(comment.contains(activity.getString(R.string.fragment_record_result_comment_hungry)));
        assertTrue(comment.contains(activity.getString(R.string.fragment_record_baby_comment_hungry_sleepy)));

        // One successful analysis is expected to leave 2 in the reward count and 1 in the total;
        // compare the 3 expected after only failures in eachAnalysisErrorShowsItsOwnDialog.
        assertEquals(2, (int) new UserData().getAnalyzeCountByReward());
        assertEquals(1, (int) new UserData().getAnalyzeCount());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // No review dialog after one analysis; the next test expects the first one at the 20th.
        assertNull(reviewDialog(activity));
    }

    @Test
    public void eachAnalysisErrorShowsItsOwnDialog() throws Exception {
        MainActivity activity = start();
        // Each row holds voice bytes, a status and the expected message. Status 0 lets
        // ApiStandInServer answer, a positive status swaps in answering(status), and -1 leaves the
        // port empty so the connection fails. Null bytes mean no voice file at all.
        Object[][] cases = {
                {voice(1000), 0, R.string.alertDialog_message_statusCode_400_analyze_1},
                {new byte[ApiStandInServer.MIN_CRY_VOICE_BYTES], 0, R.string.alertDialog_message_statusCode_400_analyze_2},
                {null, 0, R.string.alertDialog_message_statusCode_400_analyze_3},
                {CRY, 500, R.string.alertDialog_message_statusCode_500},
                {CRY, 422, R.string.alertDialog_message_statusCode_422},
                {CRY, 503, R.string.alertDialog_message_statusCode},
                {CRY, -1, R.string.alertDialog_message_connectionFailure},
        };
        for (Object[] c : cases) {
            // The status-0 rows come first because `server` stays stopped from the first non-zero
            // row onward.
            if ((int) c[1] != 0) {
                server.stop();
            }
            HttpServer answering = ((int) c[1] > 0) ? answering((int) c[1]) : null;
            try {
                Object before = analyse(activity, (byte[]) c[0]);
                // analyse returns the dialog shown before sending, so waiting for any newer dialog
                // waits for this row's error.
                idleUntil(() -> ShadowDialog.getLatestDialog() != before);
                assertEquals(activity.getString((int) c[2]), message());
                click(DialogInterface.BUTTON_POSITIVE);
                // OK must bring back the record button, which leaves the screen ready for the next
                // row.
                assertTrue(shown(activity, R.id.fragment_record_recordImageButton));
            } finally {
                if (answering != null) {
                    // stop(0) frees the port at once, so the next row can bind its own server.
                    answering.stop(0);
                }
            }
        }
        // No failed analysis is stored, and the reward count is still expected to be 3.
        assertEquals(0, AnalyzeDao.selectAllOrderById().length);
        assertEquals(3, (int) new UserData().getAnalyzeCountByReward());
    }

    @Test
    public void resultAsksForAReviewAfterThe20th50thAnd100thAnalysis() {
        MainActivity activity = start();
        int child = ChildDao.selectAllOrderById()[0].getId();
        for (int count : new int[]{20, 50, 100}) {
            // Rows are inserted directly up to count − 1, so the real analysis makes exactly
            // count. The first round inserts 19 and analyses the 20th; the second inserts 29 more
            // up to 49 and analyses the 50th.
            while (AnalyzeDao.selectByChild(child).length < count - 1) {
                AnalyzeDao.insertByParameter(child, 0L);
            }
            analyse(activity, CRY);
            idleUntil(() -> reviewDialog(activity) != null);
            assertEquals(count, AnalyzeDao.selectByChild(child).length);
            // Declines the review, then the retry button brings back the record button for the
            // next round.
            click(DialogInterface.BUTTON_NEGATIVE);
            activity.findViewById(R.id.fragment_record_retry_button).performClick();
            idle();
        }
        // Across all three rounds, no permission request is expected.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void choosingAnotherFeelingSendsAndStoresTheCorrection() {
        MainActivity activity = start();
        analyse(activity, CRY);
        idleUntil(() -> shown(activity, R.id.fragment_record_retry_button));

        correct(activity, "Sleepy");
        ViewPager history = activity.findViewById(R.id.fragment_pager_history_viewPager);
        // The history pager moving back to page 0 marks the correction as done.
        idleUntil(() -> history.getCurrentItem() == 0);

        List<String> sent = server.received("/api/analyze/correct");
        JsonObject correction = JsonParser.parseString(sent.get(0)).getAsJsonObject();
        // The body is expected to carry voice_id 1 and label_id 2, and the row to hold
        // Feeling.Sleepy's code.
        assertEquals(Arrays.asList(1L, 2), Arrays.asList(correction.get("voice_id").getAsLong(), correction.get("label_id").getAsInt()));
        assertEquals(Feeling.Sleepy.getCode(), (int) AnalyzeDao.selectAllOrderById()[0].getFeelingId());
    }

    @Test
    public void aRefusedCorrectionShowsItsDialogAndIsNotStored() throws Exception {
        // Inserted before MainActivity starts, so the History tab already lists it.
        int analysis = storedAnalysis();
        MainActivity activity = start();

        Object confirm = correct(activity, "Bored");
        idleUntil(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals(activity.getString(R.string.alertDialog_message_statusCode_400_correct), message());
        // A refused correction leaves the stored feeling at Feeling.None.
        assertEquals(Feeling.None.getCode(), (int) AnalyzeDao.selectById(analysis).getFeelingId());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.fragment_pager_history_viewPager)).getCurrentItem());

        // A 2xx answer without its success field ("{}") is a failure too.
        server.stop();
        HttpServer answering = answering(200);
        try {
            Object again = correct(activity, "Bored");
            idleUntil(() -> ShadowDialog.getLatestDialog() != again);
            // This case shows the generic API error, not the 400 message.
            assertEquals(activity.getString(R.string.alertDialog_message_apiError), message());
            assertEquals(Feeling.None.getCode(), (int) AnalyzeDao.selectById(analysis).getFeelingId());
        } finally {
            answering.stop(0);
        }
    }

    @Test
    public void aCorrectionRefusedWhileTheAppIsAwayIsStillToSave() throws Exception {
        storedAnalysis();
        // Granted by hand because this test needs the controller from registered(...) rather than
        // start().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> main = registered("en");
        server.stop();
        CountDownLatch away = new CountDownLatch(1);
        // The latch holds back the 400 answer until the activity has been stopped.
        HttpServer answering = answering(400, away);
        Object confirm = choose(main.get(), "Bored");
        try {
            click(DialogInterface.BUTTON_POSITIVE);
            main.pause().saveInstanceState(new Bundle()).stop();
            // The refusal comes back while the app is away, so no dialog takes the user off the page.
            away.countDown();
            long end = System.currentTimeMillis() + 10000;
            // Waits up to 10 s until the reply has posted work to the main looper; idle() then
            // runs that work while the activity is stopped.
            while (shadowOf(Looper.getMainLooper()).isIdle()) {
                assertTrue("no answer", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
            idle();
        } finally {
            // A second count-down does nothing at zero, and it frees the handler if an assertion
            // failed before the first one.
            away.countDown();
            answering.stop(0);
        }
        // Brings the same activity back through restart, start and resume.
        main.restart().start().resume();
        idle();

        main.get().findViewById(R.id.fragment_feedback_registerButton).performClick();
        idle();
        // A new dialog with the registerData message is expected: the choice made before the
        // refusal is still waiting to be saved.
        assertTrue(ShadowDialog.getLatestDialog() != confirm);
        assertEquals(main.get().getString(R.string.alertDialog_message_registerData), message());
    }

    /** An analysis stored earlier under a voice id the stand-in never issued, so it answers 400. */
    private static int storedAnalysis() {
        // Inserts a child of its own; both callers run this before MainActivity's setup, which
        // adds a second child.
        int child = ChildDao.insertByParameter("JP", "en", 0, "2025-06-01").getId();
        int analysis = AnalyzeDao.insertByParameter(child, 999L).getId();
        // Two predictions, Angry at 0.7 and Boring at 0.3; the analysis itself is expected to
        // start at Feeling.None.
        PredictionDao.insertByParameter(analysis, Feeling.Angry.getCode(), 0.7);
        PredictionDao.insertByParameter(analysis, Feeling.Boring.getCode(), 0.3);
        return analysis;
    }

    private static MainActivity start() {
        // Granted before setup, so the app finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return startRegistered("en");
    }

    /**
     * Taps record (and the notes dialog the first time), writes the voice where the recorder
     * writes (none: no file), and ends the recording at its maximum duration. Returns the dialog
     * shown last before the analysis was sent.
     */
    private static Object analyse(MainActivity activity, byte[] voice) {
        // Read before the tap: the notes dialog is expected only while getRecordNotes() is false.
        boolean notes = !new UserData().getRecordNotes();
        activity.findViewById(R.id.fragment_record_recordImageButton).performClick();
        idle();
        if (notes) {
            click(DialogInterface.BUTTON_POSITIVE);
        }
        MediaRecorder recorder = recorder(activity);
        ShadowMediaRecorder shadow = shadowOf(recorder);
        // Confirms that the app's recorder writes to VoiceData.getFilePath(), the file this helper
        // fills.
        assertEquals(VoiceData.getFilePath(), shadow.getOutputPath());
        File file = new File(VoiceData.getFilePath());
        // Deleted first, so null bytes really mean no file and no bytes from an earlier case
        // remain.
        file.delete();
        if (voice != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(voice);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        Object shownBefore = ShadowDialog.getLatestDialog();
        // Calling the app's own info listener with MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ends
        // the recording the way a full-length recording would.
        shadow.getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        idle();
        return shownBefore;
    }

    private static MediaRecorder recorder(MainActivity activity) {
        ViewPager2 pager = activity.findViewById(R.id.main_viewPager);
        // The record fragment is page 0 of the main ViewPager2. Its private mediaRecorder field is
        // read by reflection, so renaming the field breaks this helper.
        Fragment record = ((MainFragmentPagerAdapter) pager.getAdapter()).findFragment(0);
        try {
            Field field = RecordFragment.class.getDeclaredField("mediaRecorder");
            field.setAccessible(true);
            return (MediaRecorder) field.get(record);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Opens the newest analysis from the History tab, picks the feeling and confirms the change.
     * Returns the confirmation dialog.
     */
    private static Object correct(MainActivity activity, String feeling) {
        Object confirm = choose(activity, feeling);
        click(DialogInterface.BUTTON_POSITIVE);
        return confirm;
    }

    /** As correct, up to the confirmation dialog, which it leaves open and returns. */
    private static Object choose(MainActivity activity, String feeling) {
        ((TabLayout) activity.findViewById(R.id.activity_main_tabLayout)).getTabAt(1).select();
        idle();
        // Row 0 of the History list opens the feedback page, page 1 of the history pager.
        shadowOf((ListView) activity.findViewById(R.id.fragment_history_listView)).performItemClick(0);
        idle();
        ViewPager history = activity.findViewById(R.id.fragment_pager_history_viewPager);
        assertEquals(1, history.getCurrentItem());
        activity.findViewById(R.id.fragment_feedback_resultButton).performClick();
        idle();
        NumberPicker wheel = latestDialog().findViewById(R.id.fragment_dialog_picker_feeling_numberPicker);
        // The index in getDisplayedValues() equals the value only while the picker's minimum is 0.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(feeling));
        click(DialogInterface.BUTTON_POSITIVE);
        // The register button raises the confirmation, which is returned still open.
        activity.findViewById(R.id.fragment_feedback_registerButton).performClick();
        idle();
        return latestDialog();
    }

    /** Bytes with the given counts in the first, second, ... fifth of the byte values. */
    private static byte[] voice(int... counts) {
        // Byte k of fifth f is f·52 + 10 + k mod 40. So fifth 0 spans 10–49, fifth 1 spans 62–101
        // and fifth 2 spans 114–153, and the cast turns 128–153 into −128 to −103.
        byte[] voice = new byte[Arrays.stream(counts).sum()];
        int at = 0;
        for (int fifth = 0; fifth < counts.length; fifth++) {
            for (int i = 0; i < counts[fifth]; i++) {
                voice[at++] = (byte) (fifth * 52 + 10 + i % 40);
            }
        }
        return voice;
    }

    private static StoreReviewDialog reviewDialog(MainActivity activity) {
        // Looks only at the activity's top-level fragments; returns null when no StoreReviewDialog
        // is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StoreReviewDialog) {
                return (StoreReviewDialog) fragment;
            }
        }
        return null;
    }

    private static boolean shown(MainActivity activity, int id) {
        // Checks only the view's own flag, so a VISIBLE view under a hidden parent counts as
        // shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
