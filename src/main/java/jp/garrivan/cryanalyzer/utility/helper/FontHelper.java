package jp.garrivan.cryanalyzer.utility.helper;

import android.graphics.Typeface;

/**
 * フォントを変換するクラス
 */
public final class FontHelper
{
    /**
     * Arial をゲットする
     * @return Arial
     */
    public static Typeface getFontArial()
    {
        // Each call loads a new Typeface from assets. The file names must match the asset files
        // exactly, including case and spaces.
        return Typeface.createFromAsset( ContextHelper.getContext().getAssets(), "arial.ttf" );
    }

    /**
     * Arial Bold をゲットする
     * @return Arial Bold
     */
    public static Typeface getFontArialBold()
    {
        return Typeface.createFromAsset( ContextHelper.getContext().getAssets(), "Arial Bold.ttf" );
    }

    /**
     * Helvetica をゲットする
     * @return Helvetica
     */
    public static Typeface getFontHelvetica()
    {
        return Typeface.createFromAsset( ContextHelper.getContext().getAssets(), "Helvetica-Regular.ttf" );
    }
}
