/*
 * Handles Firebase Cloud Messaging traffic: each incoming message becomes a local notification
 * that opens the main activity, and each new device token is reported to the user API server.
 * onMessageReceived makes sure the shared channel exists before posting, and buildNotification
 * copies title and body from the message's notification payload. onNewToken first saves in
 * UserData that tokens are unsent. Then, if a language is stored, it fetches the Firebase
 * installation ID and passes both values to callUserApi, which marks the tokens as sent only on
 * success.
 */
package jp.garrivan.cryanalyzer.utility.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.garrivan.cryanalyzer.MainActivity;
import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.model.json.UserResponseJson;
import jp.garrivan.cryanalyzer.utility.data.UserData;
import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;
import jp.garrivan.cryanalyzer.utility.helper.LogHelper;
import jp.garrivan.cryanalyzer.utility.network.UserApiServer;
import jp.garrivan.cryanalyzer.utility.network.UserApiServerCallback;

public final class MessagingService extends FirebaseMessagingService {
    /**
     * Same channel id resource as FeedbackNotificationReceiver; it is resolved at class load, so
     * ContextHelper needs a context by then.
     */
    private static final String CHANNEL_ID = ContextHelper.getContext().getString(R.string.notificationChannel_id);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Context context = getApplicationContext();
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager == null)
            return;

        // Creates the channel on API 26 and above only when neither this service nor the feedback
        // receiver has made it yet.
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
        // Uptime truncated to int is used as the id, so successive messages normally get separate
        // notifications instead of replacing one another.
        long notificationId = SystemClock.uptimeMillis();
        manager.notify((int)notificationId, buildNotification(context, remoteMessage));
    }

    private Notification buildNotification(Context context, RemoteMessage remoteMessage) {
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.setClassName(context.getPackageName(), MainActivity.class.getName());
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages carry no notification payload, and the notification is then posted
        // without title or text.
        if(notification != null) {
            builder.setContentText(notification.getBody());
            builder.setContentTitle(notification.getTitle());
        }
        builder.setAutoCancel(true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all of these
        // notifications.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setSmallIcon(R.mipmap.ic_small);
        builder.setWhen(System.currentTimeMillis());
        builder.setColor(context.getResources().getColor(R.color.notificationColorAccent, null));

        return builder.build();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        UserData userData = new UserData();
        // The flag is cleared and saved before any network work, so a skipped or failed upload
        // leaves it false.
        userData.setIsSentTokens(false);
        userData.save();

        String language = userData.getLanguage();
        // With no stored language, nothing is sent now and the flag stays false.
        if(language.isEmpty())
            return;
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(task -> {
            // If the installation ID cannot be fetched, an empty string is sent in its place and
            // the token still goes out.
            callUserApi(token, task.isSuccessful() ? task.getResult() : "");
        });
    }

    private void callUserApi(final String token, final String fid) {
        LogHelper.i("FCM device token updated, FID = " + fid);
        UserApiServer.request(token, fid, new UserApiServerCallback() {
            @Override
            public void userApiServerSuccess(UserResponseJson result) {
                // Only this path sets the flag to true; the three failure callbacks leave it
                // false, as onNewToken saved it.
                UserData userData = new UserData();
                userData.setIsSentTokens(true);
                userData.save();
            }

            @Override
            public void userApiServerFailure(Integer error) {
            }

            @Override
            public void userApiServerFailure(UserResponseJson result) {
            }

            @Override
            public void userApiServerConnectionFailure() {
            }
        });
    }
}
