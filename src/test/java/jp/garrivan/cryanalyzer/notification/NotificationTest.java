/*
 * Checks three notification paths: the feedback alarm that follows a finished analysis, the daily
 * free-analysis reminder together with the boot receiver that restores it, and push messages
 * received by MessagingService. Alarms are found in Robolectric's ShadowAlarmManager by the
 * receiver class their PendingIntent targets. A test fires an alarm, then runs the main looper
 * once and reads the posted notifications. onlyTitle both asserts that exactly one notification
 * was posted and returns its title. The reminder test depends on UserData's launch time, and the
 * push test depends on the flag that records whether tokens were sent.
 */
package jp.garrivan.cryanalyzer.notification;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import jp.garrivan.cryanalyzer.AppTest;
import jp.garrivan.cryanalyzer.MainActivity;
import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.model.attribute.Feeling;
import jp.garrivan.cryanalyzer.model.dao.AnalyzeDao;
import jp.garrivan.cryanalyzer.model.entity.AnalyzeEntity;
import jp.garrivan.cryanalyzer.utility.data.UserData;
import jp.garrivan.cryanalyzer.utility.data.VoiceData;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;
import jp.garrivan.cryanalyzer.utility.notification.DeviceBootReceiver;
import jp.garrivan.cryanalyzer.utility.notification.FeedbackNotificationReceiver;
import jp.garrivan.cryanalyzer.utility.notification.FreeAnalysisNotificationReceiver;
import jp.garrivan.cryanalyzer.utility.notification.MessagingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The feedback alarm after an analysis, the free-analysis reminder with its boot receiver, and push messages. */
public class NotificationTest extends AppTest {

    /**
     * The application is read once per test instance and is used for system services, broadcasts
     * and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void finishedAnalysisSetsFeedbackAlarmThatPostsUntilFeedbackIsGiven() throws Exception {
        // These notes and the permission are set before the activity starts, so a record tap goes
        // straight to recording.
        UserData userData = new UserData();
        userData.setRecordNotes(true);
        userData.save();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = startRegistered("en");

        // Every byte in the lowest fifth of the values, so the stand-in rates Hungry (label 1) highest.
        byte[] voice = new byte[40000];
        // The byte values cycle through 0 to 49 across all 40000 bytes.
        for (int i = 0; i < voice.length; i++) {
            voice[i] = (byte) (i % 50);
        }
        // The bytes are written to the voice file's path before recording starts, and that file is
        // the one the finished recording is analysed from.
        try (FileOutputStream out = new FileOutputStream(VoiceData.getFilePath())) {
            out.write(voice);
        }
        // The time is taken before the tap so that the alarm's trigger time can be compared
        // against it.
        long recordedAt = SystemClock.elapsedRealtime();
        activity.findViewById(R.id.fragment_record_recordImageButton).performClick();
        // "f0" is the tag ViewPager2's FragmentStateAdapter gives the fragment for item 0, which
        // is the record page.
        Fragment recordFragment = activity.getSupportFragmentManager().findFragmentByTag("f0");
        Field field = recordFragment.getClass().getDeclaredField("mediaRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(recordFragment);
        // Reporting that the maximum duration was reached is how this test ends the recording,
        // which starts the analysis.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);

        idleUntil(() -> alarmFor(FeedbackNotificationReceiver.class) != null);
        ScheduledAlarm alarm = alarmFor(FeedbackNotificationReceiver.class);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // 30 × 60 × 1000 = 1,800,000 ms after the recording time, with 1000 ms allowed for the
        // time spent between the two readings.
        assertEquals(30 * 60 * 1000, alarm.triggerAtTime - recordedAt, 1000);

        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The title is the localized notification title, a colon and a space, then the localized
        // name of the top-rated feeling.
        assertEquals(LocalizeHelper.localizedString(R.string.fragment_record_notificationTitle)
                + ": " + Feeling.Hungry.getLocalizedName(), onlyTitle());

        // Feedback given for the voice, as the feedback screen stores it: the alarm posts nothing.
        AnalyzeEntity analyze = AnalyzeDao.selectAllOrderById()[0];
        analyze.setFeelingId(Feeling.Sleepy.getCode());
        AnalyzeDao.update(analyze);
        // Clearing the earlier notification means the count checked below reflects only the second
        // send.
        notifications().cancelAll();
        // The same PendingIntent is sent again directly, because the alarm was already fired once.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void resumeSetsReminderAndBootReceiverAndBootSetsItAgain() {
        startRegistered("en");

        // Starting the activity alone must have scheduled the reminder.
        ScheduledAlarm alarm = alarmFor(FreeAnalysisNotificationReceiver.class);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The first trigger is one day (86,400,000 ms) after the stored launch time, and it
        // repeats daily.
        assertEquals(new UserData().getLaunchTimeInMillis() + AlarmManager.INTERVAL_DAY, alarm.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());

        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocalizeHelper.localizedString(R.string.freeAnalysisNotification_title), onlyTitle());

        // A reboot drops the alarm; the boot broadcast sets it again.
        app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        assertNull(alarmFor(FreeAnalysisNotificationReceiver.class));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot receiver must schedule it again at the same trigger time, which is derived from
        // the stored launch time rather than from the current time.
        assertEquals(alarm.triggerAtTime, alarmFor(FreeAnalysisNotificationReceiver.class).triggerAtTime);
    }

    @Test
    public void pushMessagePostsNotificationAndNewTokenSendsTokensAgain() {
        startRegistered("en");
        // The test waits for the tokens to be sent first, so that the later drop back to false can
        // be observed.
        idleUntil(() -> new UserData().getIsSentTokens());

        // Firebase Cloud Messaging delivers pushes to the service under this action, with the
        // notification's title and body in the gcm.notification extras.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Night tips")
                .putExtra("gcm.notification.body", "Read them in the app");
        // startCommand hands the push intent to the service, which must post it as a notification.
        MessagingService service = Robolectric.buildService(MessagingService.class, push).create().startCommand(0, 1).get();
        assertEquals("Night tips", onlyTitle());

        // A new token resets the sent flag at once, and it then becomes true again once the tokens
        // have been sent again.
        service.onNewToken("new-token");
        assertFalse(new UserData().getIsSentTokens());
        idleUntil(() -> new UserData().getIsSentTokens());
    }

    @Test
    public void purchaseSilencesReminderAndNextResumeCancelsIt() {
        MainActivity activity = startRegistered("en");
        UserData userData = new UserData();
        userData.setRestrictionRelease(true);
        userData.save();

        // A reminder already on its way when the purchase came posts nothing.
        app.sendBroadcast(new Intent(app, FreeAnalysisNotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications()).size());

        // Checked before the looper runs: the billing stand-in answers unpaid and would clear the purchase.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // The activity's resume path must have cancelled the reminder and disabled the boot
        // receiver.
        assertNull(alarmFor(FreeAnalysisNotificationReceiver.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** The scheduled alarm whose PendingIntent goes to the receiver, or null. */
    private ScheduledAlarm alarmFor(Class<?> receiver) {
        // Returns the first matching alarm.
        List<ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        for (ScheduledAlarm alarm : scheduled) {
            // The saved intent may have no component, and such alarms are skipped.
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && target.getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The title of the one notification posted. */
    private String onlyTitle() {
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // Fails unless exactly one notification is posted, so tests must clear earlier ones first.
        assertEquals(1, posted.size());
        // Reads the title from the notification's extras bundle.
        return posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private int bootReceiverState() {
        // Reports the package manager's enabled setting for the boot receiver, which the reminder
        // tests compare against enabled and disabled.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, DeviceBootReceiver.class));
    }
}
