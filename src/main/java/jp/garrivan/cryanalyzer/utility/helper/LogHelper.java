/*
 * Builds log tags from a caller's stack frame and splits long messages into numbered chunks.
 * createLog() captures the caller once and sends a short message through the callback in one call.
 * For a longer message it sends a length header, then each 1024-character slice under a tag from
 * the chunk-numbered createTag() overload.
 */
package jp.garrivan.cryanalyzer.utility.helper;

import java.util.regex.Pattern;

/**
 * Log を簡略化するクラス
 */
public final class LogHelper
{
    // Tag に付与する文字列
    private static final String dataLengthKeyword        = "Chunk Message Length: ";
    /**
     * Labels placed before each part of a tag, as in "Class:MainActivity".
     */
    private static final String classKeyword             = "Class:";
    private static final String functionKeyword          = "Function:";
    private static final String lineKeyword              = "Line:";
    private static final String chunkKeyword             = "Chunk:";

    /**
     * Keeps createLog independent of the log level: the callback receives the finished tag and
     * text and decides where they go.
     */
    private interface LogCallback
    {
        void log( String tag, String text );
    }

    /**
     * VERBOSEログ用（何も出力しない）
     * @param message 　ログの文字列
     */
    public static void v( String message )
    {
    }
    /**
     * DEBUGログ用（何も出力しない）
     * @param message 　ログの文字列
     */
    public static void d( String message )
    {
    }
    /**
     * INFOログ用（何も出力しない）
     * @param message 　ログの文字列
     */
    public static void i( String message )
    {
    }

    /**
     * Warningログ用（何も出力しない）
     * @param message 　ログの文字列
     */
    public static void w( String message )
    {
    }
    /**
     * Errorログ用（何も出力しない）
     * @param message 　ログの文字列
     */
    public static void e( String message )
    {
    }

    /**
     * ログ作成
     *
     * @param message     出力対象のログの文字列
     * @param logCallback Logのコールバック
     */
    private static void createLog( String message, LogCallback logCallback )
    {
        /* 呼び出し元の情報を取得 */
        StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
        // Messages up to this many characters go out in one call; longer ones are split into
        // slices of this size.
        final Integer logLengthMax = 1024;

        if ( message.length() <= logLengthMax )
        {
            logCallback.log( createTag( caller ), "" + message );
        }
        else
        {
            Integer length = message.length();
            // The header entry carries the total length and uses the tag without a chunk number.
            logCallback.log( createTag( caller ), dataLengthKeyword + length );
            // For a length of 2500, pos runs 0, 1 and 2 (0, 1024 and 2048 are each ≤ 2500) and
            // stops at 3 because 3072 > 2500, giving slices 0–1024, 1024–2048 and 2048–2500 tagged
            // 01, 02 and 03.
            for ( Integer pos = 0; logLengthMax * pos <= length; ++pos )
            {
                int iStart = logLengthMax * pos;
                int iEnd = logLengthMax * ( pos + 1 );
                // Clamps the last slice to the end of the message.
                if ( length < iEnd ) iEnd = length;
                logCallback.log( createTag( caller, pos + 1 ),
                                 message.substring( iStart, iEnd ) );
            }
        }
    }

    /**
     * ログのTag文字列を生成する
     *
     * @param caller 呼び出し元の情報
     * @return String Tag文字列
     */
    private static String createTag( StackTraceElement caller )
    {
        // クラス名
        String className = caller.getClassName();
        // 関数名
        String functionName = caller.getMethodName();
        // ライン
        Integer lineNumber = caller.getLineNumber();

        // パッケージを取る
        String[] arrayClass = Pattern.compile( "[.]+" ).split( className );

        return "## [" + classKeyword   + arrayClass[ arrayClass.length - 1 ]
                      + " " + functionKeyword + functionName
                      + " " + lineKeyword     + lineNumber
                      + "]";
    }

    /**
     * 分割ログのTag文字列を生成する
     *
     * @param caller 呼び出し元の情報
     * @param pos 引数の値(分割されたpos + 1)
     * @return String Tag文字列
     */
    private static String createTag( StackTraceElement caller, Integer pos )
    {
        // クラス名
        String className = caller.getClassName();
        // 関数名
        String functionName = caller.getMethodName();
        // ライン
        Integer lineNumber = caller.getLineNumber();

        // Posにk桁のインデント(0座埋め処理)
        String num =
                String.format( LocaleHelper.getCurrentLocale(), "%02d", pos );

        // パッケージを取る
        String[] arrayClass = Pattern.compile( "[.]+" ).split( className );

        // Same tag plus a zero-padded chunk number, so pos 3 gives "Chunk:03" and pos 12 gives
        // "Chunk:12", keeping chunks 1 to 99 in text order.
        return "## [" + classKeyword   + arrayClass[ arrayClass.length - 1 ]
                      + " " + functionKeyword + functionName
                      + " " + lineKeyword     + lineNumber
                      + " " + chunkKeyword    + num
                      + "]";
    }
}
