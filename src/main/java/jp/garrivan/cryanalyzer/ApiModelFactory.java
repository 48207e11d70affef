package jp.garrivan.cryanalyzer;

import android.app.NotificationChannel;
import android.content.Context;
import android.media.MediaRecorder;

/**
 * API レベル依存のインスタンスを生成する。
 */
public final class ApiModelFactory {

    // <editor-fold desc="Instantiation">

    // <editor-fold desc="Notification">
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance)
    {
        // NotificationChannel exists only on API 26 and later.
        return new NotificationChannel(channelId, name, importance);
    }
    // </editor-fold>

    // <editor-fold desc="Audio">
    public static MediaRecorder createMediaRecorder(Context context)
    {
        // The MediaRecorder constructor taking a Context exists only on API 31 and later.
        return new MediaRecorder(context);
    }
    // </editor-fold>

    // </editor-fold>

    // <editor-fold desc="Operation">
    public static void noop() {
        // Code for no operation
    }
    // </editor-fold>
}
