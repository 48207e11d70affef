/*
 * Posts a reminder asking the user to give feedback on a recorded voice, unless that feedback is
 * already stored. onReceive reads the voice id and feeling id from the broadcast intent. It then
 * asks isFeedbackCompleted whether the saved analysis still has no feeling. If not, it makes sure
 * the notification channel exists and posts what buildNotification returns. The static helpers
 * supply a 30-minute delay and an uptime-based request code for code that schedules this
 * broadcast.
 */
package jp.garrivan.cryanalyzer.utility.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import jp.garrivan.cryanalyzer.MainActivity;
import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.model.attribute.Feeling;
import jp.garrivan.cryanalyzer.model.dao.AnalyzeDao;
import jp.garrivan.cryanalyzer.model.entity.AnalyzeEntity;
import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

public final class FeedbackNotificationReceiver extends BroadcastReceiver {
    /**
     * 30 min × 60 s × 1000 ms = 1,800,000 ms.
     */
    private static final long DELAY_MILLIS = 30L * 60L * 1000L;

    public static final String FEELING_ID = "FeedbackNotificationReceiver_FeelingId";
    public static final String VOICE_ID = "FeedbackNotificationReceiver_VoiceId";

    /**
     * Resolved when the class loads, so ContextHelper must already hold a context by then;
     * MessagingService uses the same resource id, so both post to one channel.
     */
    private static final String CHANNEL_ID = ContextHelper.getContext().getString(R.string.notificationChannel_id);

    @Override
    public void onReceive(Context context, Intent intent) {
        if((context == null) || (intent == null))
            return;
        long voiceId = intent.getLongExtra(VOICE_ID, 0);
        // Posts nothing when a feeling was recorded or when the analysis row is gone.
        if(isFeedbackCompleted(voiceId))
            return;

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager == null)
            return;

        // Channels exist only from API 26; the first call creates it and later calls find it and
        // skip creation.
        if(Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            NotificationChannel channel = manager.getNotificationChannel(CHANNEL_ID);
            if(channel == null) {
                CharSequence name = context.getString(R.string.notificationChannel_name);
                channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(true);
                channel.enableLights(true);
                manager.createNotificationChannel(channel);
            }
        }
        Integer feelingId = intent.getIntExtra(FEELING_ID, Feeling.None.getCode());
        // The voice id, truncated to int, is the notification id, so a second reminder for the
        // same voice replaces the first instead of stacking.
        manager.notify((int)voiceId, buildNotification(context, feelingId));
    }

    /**
     * A missing row counts as completed, so deleted records get no reminder; otherwise completion
     * means the feeling id differs from Feeling.None's code.
     */
    private boolean isFeedbackCompleted(final Long voiceId) {
        AnalyzeEntity entity = AnalyzeDao.selectByVoiceId(voiceId);
        if(entity == null)
            return true;
        return !entity.getFeelingId().equals(Feeling.None.getCode());
    }

    private Notification buildNotification(Context context, final Integer feelingId) {
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.setClassName(context.getPackageName(), MainActivity.class.getName());
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Feeling feeling = Feeling.fromCode(feelingId);
        String title = LocalizeHelper.localizedString(R.string.fragment_record_notificationTitle);
        // When fromCode returns null for the code, the title has no suffix.
        title += ((feeling != null) ? (": " + feeling.getLocalizedName()) : "");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setAutoCancel(true);
        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder shares one PendingIntent,
        // each time updated with this same launcher intent.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setContentText(LocalizeHelper.localizedString(R.string.fragment_record_notificationText));
        builder.setContentTitle(title);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSmallIcon(R.mipmap.ic_small);
        builder.setTicker(LocalizeHelper.localizedString(R.string.fragment_record_notificationTicker));
        builder.setWhen(System.currentTimeMillis());
        builder.setColor(context.getResources().getColor(R.color.notificationColorAccent, null));

        return builder.build();
    }

    /**
     * Uptime in ms cast to int; past Integer.MAX_VALUE, about 24.8 days of uptime, the value wraps
     * and may be negative.
     */
    public static int getPendingIntentRequestCode() {
        return (int)SystemClock.uptimeMillis();
    }

    public static long getDelayMillis() { return DELAY_MILLIS; }
}
