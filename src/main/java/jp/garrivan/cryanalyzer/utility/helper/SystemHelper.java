package jp.garrivan.cryanalyzer.utility.helper;

import android.os.Build;

import java.util.UUID;

import jp.garrivan.cryanalyzer.BuildConfig;
import jp.garrivan.cryanalyzer.utility.data.UserData;

/**
 * SystemHelper のクラス
 */
public final class SystemHelper
{
    /**
     * Unique ID をゲットする
     * @return 作成した Unique ID
     */
    public static String getUniqueId()
    {
        // The first call creates a random UUID and saves it. Later calls return the stored one,
        // which stays the same until the app's data is cleared.
        UserData userData       = new UserData();
        String uniqueId         = userData.getUniqueId();
        // An empty string is the "not yet created" value, because UserData defaults strings to "".
        if( uniqueId.isEmpty() )
        {
            uniqueId = UUID.randomUUID().toString();
            userData.setUniqueId( uniqueId );
            userData.save();
        }

        return uniqueId;
    }

    /**
     * モデル名をゲットする
     * @return モデル名
     */
    public static String getModelName()
    {
        return Build.MODEL;
    }

    /**
     * システム名をゲットする
     * @return システム名
     */
    public static String getSystemName()
    {
        return "Android";
    }

    /**
     * システムバージョンをゲットする
     * @return システムバージョン
     */
    public static String getSystemVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * application id
     * @return application id
     */
    public static String getApplicationId() { return "jp.garrivan.cryanalyzer"; }

    /**
     * アプリバージョンをゲットする
     * @return アプリバージョン
     */
    public static String getApplicationVersion()
    {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * ボタンをタップ可能にするまでの待ち時間（ミリ秒）をゲットする
     * @return 待ち時間
     */
    public static Long getButtonWaitTime()
    {
        // Wait time of 1000 ms, returned as a Long.
        return 1000L;
    }
}
