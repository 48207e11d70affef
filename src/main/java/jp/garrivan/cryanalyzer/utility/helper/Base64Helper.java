package jp.garrivan.cryanalyzer.utility.helper;

import android.util.Base64;

/**
 * Base64に変換するクラス
 */
public final class Base64Helper
{
    /**
     * bytes の base64 文字列ゲットする
     * @param bytes バイト列
     * @return base64 文字列
     */
    public static String encode( byte[] bytes )
    {
        // Empty input returns null, not an empty string. NO_WRAP keeps the output on one line.
        if( bytes.length > 0 )
        {
            return Base64.encodeToString( bytes, Base64.NO_WRAP );
        }

        return null;
    }

    /**
     * string の base64 文字列をゲットする
     * @param string 文字列
     * @return base64 文字列
     */
    public static String encode( String string )
    {
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        return encode( string.getBytes() );
    }
}
