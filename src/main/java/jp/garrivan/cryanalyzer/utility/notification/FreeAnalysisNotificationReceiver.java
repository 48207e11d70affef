package jp.garrivan.cryanalyzer.utility.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jp.garrivan.cryanalyzer.ApiModelFactory;
import jp.garrivan.cryanalyzer.MainActivity;
import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.utility.data.UserData;
import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;
import jp.garrivan.cryanalyzer.utility.helper.LocalizeHelper;

/**
 * Reminds the user that a cry can be analysed for free, unless a purchase has lifted the limit.
 * MainActivity sets the alarm again on every resume, so the reminder comes only after a day
 * without the app.
 */
public final class FreeAnalysisNotificationReceiver extends BroadcastReceiver {
    /**
     * One fixed code, so MainActivity's request and cancel resolve to the same PendingIntent.
     */
    private static final int PENDING_INTENT_REQUEST_CODE = 0;

    /**
     * One fixed id, so each repeat replaces the earlier reminder.
     */
    private static final int NOTIFICATION_ID = 0;

    /**
     * This is resolved when the class loads, so ContextHelper must already hold a context before
     * this class is first used. The same id as FeedbackNotificationReceiver, so both post to one
     * channel.
     */
    private static final String CHANNEL_ID = ContextHelper.getContext().getString(R.string.notificationChannel_id);

    @Override
    public void onReceive(Context context, Intent intent) {
        if((context == null) || (intent == null))
            return;
        // A purchase lifts the analysis limit, so there is nothing to remind of.
        if(new UserData().getRestrictionRelease())
            return;

        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager == null)
            return;

        // Channels exist only from API 26. The channel is created once, and later calls reuse it.
        if(Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            NotificationChannel channel = manager.getNotificationChannel(CHANNEL_ID);
            if(channel == null) {
                CharSequence name = context.getString(R.string.notificationChannel_name);
                channel = ApiModelFactory.createNotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(true);
                channel.enableLights(true);
                manager.createNotificationChannel(channel);
            }
        }
        manager.notify(NOTIFICATION_ID, buildNotification(context));
    }

    private Notification buildNotification(Context context) {
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.setClassName(context.getPackageName(), MainActivity.class.getName());
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        String title = LocalizeHelper.localizedString(R.string.freeAnalysisNotification_title);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setAutoCancel(true);
        // Request code 0 with FLAG_UPDATE_CURRENT shares one PendingIntent with every other
        // notification using code 0.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setContentText(LocalizeHelper.localizedString(R.string.freeAnalysisNotification_text));
        builder.setContentTitle(title);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSmallIcon(R.mipmap.ic_small);
        builder.setTicker(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setColor(context.getResources().getColor(R.color.notificationColorAccent, null));

        return builder.build();
    }

    public static int getPendingIntentRequestCode() {
        return PENDING_INTENT_REQUEST_CODE;
    }

    /**
     * One day after the last launch, which MainActivity saves just before it sets the alarm, so
     * the reminder comes at the time of day the app was last used. After a boot this may lie in
     * the past; the alarm then fires at once.
     */
    public static long getAlarmTriggerAtMillis() {
        return new UserData().getLaunchTimeInMillis() + getAlarmIntervalMillis();
    }

    /**
     * Free analyses never expire, so the reminder repeats once a day while the app stays unused.
     */
    public static long getAlarmIntervalMillis() {
        return AlarmManager.INTERVAL_DAY;
    }
}
