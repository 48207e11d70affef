package jp.garrivan.cryanalyzer.utility.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.garrivan.cryanalyzer.utility.helper.LogHelper;

/**
 * Alarms do not survive a reboot, so this sets the free-analysis reminder again after one.
 * MainActivity enables it while the reminder is set and disables it when the reminder is cancelled.
 */
public final class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if((context == null) || (intent == null) || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            return;
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager == null)
            return;

        // The same request code, intent and flags as MainActivity.requestFreeAnalysisNotification,
        // so MainActivity's cancel still finds this alarm.
        Intent alarmIntent = new Intent(context, FreeAnalysisNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                FreeAnalysisNotificationReceiver.getPendingIntentRequestCode(),
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                FreeAnalysisNotificationReceiver.getAlarmTriggerAtMillis(),
                FreeAnalysisNotificationReceiver.getAlarmIntervalMillis(),
                pendingIntent);

        LogHelper.d("FreeAnalysisNotification: AlarmManager#setRepeating on boot");
    }
}
