/*
 * Locates the recorded voice clip in app-private storage and turns its bytes into a Base64 string.
 * toBase64() reads the file at getFilePath(), so the clip must already have been written there.
 */
package jp.garrivan.cryanalyzer.utility.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.garrivan.cryanalyzer.utility.helper.Base64Helper;
import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;
import jp.garrivan.cryanalyzer.utility.helper.LogHelper;

/**
 * 録音した音声を管理するクラス
 */
public final class VoiceData
{
    // 定数
    /** 録音時間（ms） */
    public static Integer       RECORDING_DURATION = 5 * 1000;

    /**
     * ファイルパスをゲットする
     * @return ファイルパス
     */
    public static String getFilePath()
    {
        // Every call yields the same single file under the app's files directory.
        return new File( ContextHelper.getContext().getFilesDir() + "/voice.m4a" ).getAbsolutePath();
    }

    /**
     * base64 文字列に変換する
     * @return base64 文字列
     */
    public static String toBase64()
    {
        File file               = new File( getFilePath() );
        // Sized from file.length(), which is 0 when the file does not exist, giving an empty
        // buffer.
        byte[] byteData         = new byte[ (int)file.length() ];
        FileInputStream stream  = null;
        try
        {
            // A missing file leaves stream null, and the method falls through to return null.
            stream              = new FileInputStream( file );
        }
        catch( FileNotFoundException e )
        {
        }

        try
        {
            // Only a read that returns more than 0 bytes produces a result; an empty file, where
            // read returns -1, skips to return null.
            if( stream != null && stream.read( byteData ) > 0 )
            {
                String base64   = Base64Helper.encode( byteData );
                // LogHelper.i has an empty body, so this prints nothing.
                LogHelper.i( "voiceData = " + base64 );
                return base64;
            }
        }
        catch( IOException e )
        {
        }
        finally
        {
            // The close runs whether or not a string was returned, and close errors are ignored.
            try
            {
                if( stream != null )
                {
                    stream.close();
                }
            }
            catch( IOException e )
            {
            }
        }

        // Reached when the file is missing or empty, or when the read throws.
        return null;
    }
}
