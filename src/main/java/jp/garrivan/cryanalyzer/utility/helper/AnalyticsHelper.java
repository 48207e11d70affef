/*
 * Wraps one process-wide FirebaseAnalytics instance behind an eagerly created singleton. init()
 * must receive a context before logEvent() records anything, and events logged earlier are dropped
 * without error.
 */
package jp.garrivan.cryanalyzer.utility.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * FirebaseAnalytics を一元化するクラス（シングルトン）
 */
public final class AnalyticsHelper
{
    // シングルトン
    private static final AnalyticsHelper    analyticsHelper = new AnalyticsHelper();
    /**
     * The instance is created at class load, so this never returns null.
     */
    public static AnalyticsHelper getInstance() { return analyticsHelper; }

    // 初期化
    private FirebaseAnalytics   firebaseAnalytics       = null;

    /**
     * 初期化する
     * @param context ApplicationContext
     */
    public void init( Context context )
    {
        firebaseAnalytics = FirebaseAnalytics.getInstance( context );
    }

    /**
     * イベントを記録する
     * @param event event
     * @param param param
     */
    public void logEvent( String event, Bundle param )
    {
        // Guards calls made before init(); such events are lost, not queued.
        if( firebaseAnalytics != null )
        {
            firebaseAnalytics.logEvent( event, param );
        }
    }
}
