/*
 * Returns the device's system locale, read from Resources.getSystem() so that the app's own
 * configuration does not affect it.
 */
package jp.garrivan.cryanalyzer.utility.helper;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Locale を簡略化するクラス
 */
public class LocaleHelper
{
    /**
     * システムの Locale をゲットする
     * @return Locale
     */
    public static Locale getCurrentLocale()
    {
        Resources resources     = Resources.getSystem();

        if( Build.VERSION_CODES.N <= Build.VERSION.SDK_INT )
        {
            // From API 24 the configuration holds a locale list, and the first entry that matches
            // a locale supported by the system assets is returned.
            return resources.getConfiguration().getLocales().getFirstMatch( resources.getAssets().getLocales() );
        }
        else
        {
            return resources.getConfiguration().locale;
        }
    }
}
