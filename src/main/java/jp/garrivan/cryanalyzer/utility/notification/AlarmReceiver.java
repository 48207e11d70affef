/*
 * Receives a scheduled broadcast carrying a voice id and a feeling code, and posts a reminder only
 * while the stored analysis record for that voice still has no feeling set. onReceive reads the
 * extras, asks isFeedback whether the record still needs input, registers the notification channel
 * on Android O and later, then posts what buildNotification produces. Tapping the notification
 * brings the main activity to the front.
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

import androidx.core.app.NotificationCompat;

import jp.garrivan.cryanalyzer.MainActivity;
import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.model.attribute.Feeling;
import jp.garrivan.cryanalyzer.model.dao.AnalyzeDao;
import jp.garrivan.cryanalyzer.model.entity.AnalyzeEntity;
import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

public final class AlarmReceiver extends BroadcastReceiver {
    /**
     * Resolved once when the class is first loaded, so ContextHelper must already return a context
     * by then or class initialization fails.
     */
    private final static String CHANNEL_ID = ContextHelper.getContext().getString(R.string.notificationChannel_id);
    /**
     * The sender must store a long under VOICE_ID and an int under FEELING_ID; with another type,
     * getLongExtra and getIntExtra fall back to the defaults below.
     */
    public static final String VOICE_ID = "AlarmReceiver_VoiceId";
    public static final String FEELING_ID = "AlarmReceiver_FeelingId";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // A missing extra yields 0, which is then looked up like any other voice id.
        Long voice_id = intent.getLongExtra(AlarmReceiver.VOICE_ID, 0L);
        Integer feeling_id = intent.getIntExtra(AlarmReceiver.FEELING_ID, Feeling.None.getCode());

        // Returning here also skips channel registration, so nothing is posted for handled or
        // missing records.
        if (isFeedback(voice_id)) {
            return;
        }

        // Registration repeats on every receive; creating a channel whose id already exists keeps
        // the user's settings for it.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            NotificationChannel channel;
            String notificationChannel_name = context.getString(R.string.notificationChannel_name);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                channel = new NotificationChannel(CHANNEL_ID, notificationChannel_name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(true);
                channel.enableLights(true);
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The voice id is truncated to int for the notification id, so 4294967297 becomes 1,
            // and a later alarm for the same voice replaces its earlier notification.
            notificationManager.notify(voice_id.intValue(), this.buildNotification(context, feeling_id));
        }
    }

    private Boolean isFeedback(Long voice_id) {
        Boolean ret = true;

        // A missing record counts as already handled; only an unset feeling still needs feedback
        AnalyzeEntity entity = AnalyzeDao.selectByVoiceId(voice_id);
        if (entity != null && entity.getFeelingId().equals(Feeling.None.getCode())) {
            ret = false;
        }

        return ret;
    }

    private Notification buildNotification(Context context, Integer feeling_id) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(context.getPackageName(), MainActivity.class.getName());
        // The two flags are distinct bits, so adding them equals OR-ing them; NEW_TASK is needed
        // because the launch does not come from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT + Intent.FLAG_ACTIVITY_NEW_TASK);

        // An unknown code gives null, leaving the bare localized title; otherwise ": " and the
        // feeling's localized name are appended.
        Feeling feeling = Feeling.fromCode(feeling_id);
        String title = LocalizeHelper.localizedString(R.string.fragment_record_notificationTitle)
                + ((feeling != null)? ": " + feeling.getLocalizedName() : "");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setAutoCancel(true);
        // All notifications share request code 0 and an identical intent, so FLAG_UPDATE_CURRENT
        // keeps one PendingIntent that every shown notification's tap still opens;
        // FLAG_IMMUTABLE is required from API 31.
        builder.setContentIntent(PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setContentText(LocalizeHelper.localizedString(R.string.fragment_record_notificationText));
        builder.setContentTitle(title);
        // These defaults only take effect below Android O; from O on, the channel's settings
        // govern sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSmallIcon(R.mipmap.ic_small);
        builder.setTicker(LocalizeHelper.localizedString(R.string.fragment_record_notificationTicker));
        builder.setWhen(System.currentTimeMillis());

        // The getColor overload taking a theme exists only from API 23, so older devices use the
        // single-argument form.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            builder.setColor(context.getResources().getColor(R.color.notificationColorAccent, null));
        } else {
            builder.setColor(context.getResources().getColor(R.color.notificationColorAccent));
        }

        return builder.build();
    }
}
