/*
 * Switches ads on or off for the store build. The flag is a final true, so isAdAvailable returns
 * true and isPurchaseAvailable, its negation, returns false.
 */
package jp.garrivan.cryanalyzer.utility.ad;

/**
 * 広告をストアバージョンに包含するかコンフィグレーションします。
 */
public final class GoogleAdConfig {

    /**
     * 広告をストアバージョンに包含するか指定します。
     */
    private static final Boolean isAdAvailable = true;

    /**
     * 広告をストアバージョンに包含するか取得します。
     * @return 包含する場合はtrue、しない場合はfalse。
     */
    public static Boolean isAdAvailable() {
        return isAdAvailable;
    }

    /**
     * 広告除去バージョンの購入オプションを提供するかを取得します。
     * @return 提示する場合はtrue、しない場合はfalse。
     */
    public static Boolean isPurchaseAvailable() {
        return !isAdAvailable();
    }
}
