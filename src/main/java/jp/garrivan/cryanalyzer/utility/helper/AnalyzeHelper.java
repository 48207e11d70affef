/*
 * Formats values for the analysis screen: a date as the device's medium date followed by its time,
 * and a prediction score as a percentage with one decimal place.
 */
package jp.garrivan.cryanalyzer.utility.helper;

import java.text.DateFormat;
import java.util.Date;

import jp.garrivan.cryanalyzer.model.entity.PredictionEntity;

/**
 * 分析画面用Helperクラス
 */
public final class AnalyzeHelper
{
    /**
     * date の文字列表記をゲットする
     * @param date 日付
     * @return date の文字列表記
     */
    public static String getLocalString( Date date )
    {
        DateFormat dateFormat   = android.text.format.DateFormat.getMediumDateFormat( ContextHelper.getContext() );
        DateFormat timeFormat   = android.text.format.DateFormat.getTimeFormat( ContextHelper.getContext() );
        // Two spaces separate the date part from the time part, and both follow the device's
        // settings, including the 12- or 24-hour clock.
        return dateFormat.format( date ) + "  " + timeFormat.format( date );
    }

    /**
     * データの文字列表記をゲットする
     * @param entity データ
     * @return データの文字列表記
     */
    public static String getScoreString( PredictionEntity entity )
    {
        // Treats the score as a fraction: 0.8567 × 1000 = 856.7, which rounds to 857, and 857 / 10
        // = 85.7 prints as "85.7%". The system locale picks the decimal mark, so some locales give
        // "85,7%".
        return String.format( LocaleHelper.getCurrentLocale(), "%.1f", (double)Math.round( entity.getScore() * 1000 ) / 10 ) + "%";
    }
}
