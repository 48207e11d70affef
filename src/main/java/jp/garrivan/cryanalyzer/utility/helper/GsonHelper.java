package jp.garrivan.cryanalyzer.utility.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * gson を簡略化するクラス
 */
public final class GsonHelper
{
    /**
     * Gson オブジェクトをゲットする
     * @return gson オブジェクト
     */
    public static Gson createGson()
    {
        return new GsonBuilder().disableHtmlEscaping().create();
    }
}
