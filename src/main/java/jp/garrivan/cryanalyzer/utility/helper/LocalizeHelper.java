package jp.garrivan.cryanalyzer.utility.helper;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import jp.garrivan.cryanalyzer.model.attribute.Language;
import jp.garrivan.cryanalyzer.utility.data.UserData;

/**
 * Gives strings in the language the user chose for the app rather than the device's language.
 */
public final class LocalizeHelper
{
    /**
     * resId の文字列を、ユーザーが選んだ言語でゲットする
     * @param resId 文字列リソースID
     * @return 文字列
     */
    public static String localizedString( int resId )
    {
        Context context             = ContextHelper.getContext();
        Configuration configuration = new Configuration( context.getResources().getConfiguration() );
        configuration.setLocale( getLocale() );
        return context.createConfigurationContext( configuration ).getString( resId );
    }

    /**
     * アプリの言語の Locale をゲットする
     * @return the language stored in UserData, or while none is chosen the device's language
     * (English when the app does not offer it)
     */
    public static Locale getLocale()
    {
        Language language           = Language.fromCode( new UserData().getLanguage() );
        if( language == null )
        {
            language                = Language.getDeviceLanguage();
        }
        return new Locale( language.getCode() );
    }
}
