package jp.garrivan.cryanalyzer.utility.helper;

import android.app.Application;
import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import jp.garrivan.cryanalyzer.MainActivity;

/**
 * Application Context と Main Activity を一元化するクラス（シングルトン）
 */
public final class ContextHelper extends Application
{
    // Contexts
    private static Object           context;
    private static MainActivity     mainActivity;

    @Override
    protected void attachBaseContext( Context base )
    {
        super.attachBaseContext( base );
        // Set as soon as the application has a context: a host may load the receivers' classes,
        // which read strings in their static fields, before onCreate.
        context                     = this;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        context                     = getApplicationContext();
        initRealm();
    }

    /**
     * Realm を初期化する
     */
    private void initRealm()
    {
        // Realm.init must come before the configuration is built and set as the default.
        Realm.init( this );
        // Schema version 0. Changing the stored Realm model needs a higher version and a
        // migration, or opening the existing file fails.
        RealmConfiguration config   = new RealmConfiguration.Builder()
                .name( "default.realm" )
                .schemaVersion( 0 )
                .allowWritesOnUiThread( true )
                .build();
        Realm.setDefaultConfiguration( config );
    }

    /**
     * ApplicationContext をゲットする
     * @return ApplicationContext
     */
    public static Context getContext()
    {
        // The field is typed Object, but only Context values are assigned to it, so this cast
        // holds.
        return (Context)context;
    }

    /**
     * ApplicationContext をセットする
     * @param object ApplicationContext
     */
    public static void setContext( Context object )
    {
        context                     = object;
    }

    /**
     * MainActivity をゲットする
     * @return MainActivity
     */
    public static MainActivity getMainActivity()
    {
        return mainActivity;
    }

    /**
     * MainActivity をセットする
     * @param object MainActivity
     */
    public static void setMainActivity( MainActivity object )
    {
        mainActivity                = object;
    }
}
