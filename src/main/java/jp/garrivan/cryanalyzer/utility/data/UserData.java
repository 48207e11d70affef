/*
 * Holds the app's per-user settings, counters and purchase records from the private "UserData"
 * SharedPreferences file in memory. The constructor reads every key once and supplies a default
 * for any key that is missing. Getters and setters only touch the cached fields, and nothing
 * reaches storage until save() writes all of them back through one editor. Each instance is an
 * independent snapshot, so callers create one, change values, then call save(). Because save()
 * writes every field, an instance saved later overwrites values that another instance stored after
 * this one was read.
 */
package jp.garrivan.cryanalyzer.utility.data;

import android.content.Context;
import android.content.SharedPreferences;

import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;

/**
 * SharedPreferences を管理するクラス
 */
public final class UserData
{
    // 初期化
    private final SharedPreferences     sharedPreferences;

    // Keys
    private final String                startCountKey                           = "startCount";                         // アプリの起動回数
    /**
     * Each key string names one entry in the preferences file; renaming a key makes existing
     * installs read that entry's default instead of the stored value.
     */
    private final String                analyzeCountKey                         = "analyzeCount";                       // 泣き声分析の回数
    /**
     * This counter is read with a default of 3, not 0, when the entry is absent.
     */
    private final String                analyzeCountByRewardKey                 = "analyzeCountByReward";               // 広告視聴で分析した回数
    private final String                languageKey                             = "language";                           // 言語設定
    private final String                uniqueIdKey                             = "uniqueId";                           // 一意識別文字列
    private final String                recordNotesKey                          = "recordNotes";                        // 録音設定
    private final String                storeReviewCountKey                     = "storeReviewCount";                   // レビューを促した回数の総計
    private final String                isSentTokensKey                         = "isSentTokens";                       // トークンを送ったかどうか
    /**
     * Written with putLong and read with getLong; reading the same key as another type would make
     * SharedPreferences throw ClassCastException.
     */
    private final String                launchTimeInMillisKey                   = "launchTimeInMillis";                 // アプリを使用開始したUnixTime
    /**
     * Purchase data and its signature are stored side by side under separate keys and always
     * written together by save().
     */
    private final String                purchaseDataKey                         = "purchaseData";                       // 購入データ
    private final String                dataSignatureKey                        = "dataSignature";                      // データ署名
    /**
     * The monthly and half-year subscriptions each keep three parallel entries: data, signature
     * and token.
     */
    private final String                purchaseDataMonthlySubscriptionKey      = "purchaseDataMonthlySubscription";    // 購入データ（月額サブスクリプション）
    private final String                dataSignatureMonthlySubscriptionKey     = "dataSignatureMonthlySubscription";   // データ署名（月額サブスクリプション）
    private final String                purchaseTokenMonthlySubscriptionKey     = "purchaseTokenMonthlySubscription";   // 購入トークン（月額サブスクリプション）
    private final String                purchaseDataHalfYearSubscriptionKey     = "purchaseDataHalfYearSubscription";   // 購入データ（6ヶ月サブスクリプション）
    private final String                dataSignatureHalfYearSubscriptionKey    = "dataSignatureHalfYearSubscription";  // データ署名（6ヶ月サブスクリプション）
    private final String                purchaseTokenHalfYearSubscriptionKey    = "purchaseTokenHalfYearSubscription";  // 購入トークン（6ヶ月サブスクリプション）
    /**
     * Stored as a boolean that reads as false until some caller sets it and saves.
     */
    private final String                restrictionReleaseKey                   = "restrictionRelease";                 // 課金による各種制限解除

    // 再読み込みなしで頻繁に使うデータ
    private Integer                     startCount;                                                                     // アプリの起動回数
    /**
     * Cached values use boxed types so that setters can take them directly, but save() unboxes
     * every Integer, Boolean and Long field, so none of those may be null when save() runs.
     */
    private Integer                     analyzeCount;                                                                   // 泣き声分析の回数
    private Integer                     analyzeCountByReward;                                                           // 広告視聴で分析した回数
    private String                      language;                                                                       // 言語設定
    private String                      uniqueId;                                                                       // 一意識別文字列
    private Boolean                     recordNotes;                                                                    // 録音設定
    private Integer                     storeReviewCount;                                                               // レビューを促した回数の総計
    private Boolean                     isSentTokens;                                                                   // トークンを送ったかどうか
    /**
     * Holds epoch milliseconds; 0 means no start time has been stored yet.
     */
    private Long                        launchTimeInMillis;                                                             // アプリを使用開始したUnixTime
    /**
     * String fields read as "" rather than null when their key was never stored.
     */
    private String                      purchaseData;                                                                   // 購入データ
    private String                      dataSignature;                                                                  // データ署名
    private String                      purchaseDataMonthlySubscription;                                                // 購入データ（月額サブスクリプション）
    private String                      dataSignatureMonthlySubscription;                                               // データ署名（月額サブスクリプション）
    private String                      purchaseTokenMonthlySubscription;                                               // 購入トークン（月額サブスクリプション）
    private String                      purchaseDataHalfYearSubscription;                                               // 購入データ（6ヶ月サブスクリプション）
    private String                      dataSignatureHalfYearSubscription;                                              // データ署名（6ヶ月サブスクリプション）
    private String                      purchaseTokenHalfYearSubscription;                                              // 購入トークン（6ヶ月サブスクリプション）
    private Boolean                     restrictionRelease;                                                             // 課金による各種制限解除

    /**
     * コンストラクタ
     */
    public UserData()
    {
        // Requires ContextHelper to already hold a context; MODE_PRIVATE limits the file to this
        // app.
        sharedPreferences           = ContextHelper.getContext().getSharedPreferences( "UserData", Context.MODE_PRIVATE );
        // Each read falls back to its second argument for a missing key: counters to 0, strings to
        // "", flags to false and the start time to 0L.
        startCount                  = sharedPreferences.getInt( startCountKey, 0 );
        analyzeCount                = sharedPreferences.getInt( analyzeCountKey, 0 );
        // A fresh install reads 3 here while the other counters start at 0.
        analyzeCountByReward        = sharedPreferences.getInt( analyzeCountByRewardKey, 3 );
        language                    = sharedPreferences.getString( languageKey, "" );
        // SystemHelper.getUniqueId generates a random UUID when it finds this value empty, stores
        // it through setUniqueId and saves at once, so later instances read that UUID.
        uniqueId                    = sharedPreferences.getString( uniqueIdKey, "" );
        recordNotes                 = sharedPreferences.getBoolean( recordNotesKey, false );
        storeReviewCount            = sharedPreferences.getInt( storeReviewCountKey, 0 );
        isSentTokens                = sharedPreferences.getBoolean( isSentTokensKey, false );
        // Stays 0L until a caller stores a start time and saves.
        launchTimeInMillis          = sharedPreferences.getLong( launchTimeInMillisKey, 0L );
        purchaseData                = sharedPreferences.getString( purchaseDataKey, "" );
        dataSignature               = sharedPreferences.getString( dataSignatureKey, "" );
        purchaseDataMonthlySubscription     = sharedPreferences.getString( purchaseDataMonthlySubscriptionKey,  "" );
        dataSignatureMonthlySubscription    = sharedPreferences.getString( dataSignatureMonthlySubscriptionKey, "" );
        purchaseTokenMonthlySubscription    = sharedPreferences.getString( purchaseTokenMonthlySubscriptionKey, "" );
        purchaseDataHalfYearSubscription    = sharedPreferences.getString( purchaseDataHalfYearSubscriptionKey,  "" );
        dataSignatureHalfYearSubscription   = sharedPreferences.getString( dataSignatureHalfYearSubscriptionKey, "" );
        purchaseTokenHalfYearSubscription   = sharedPreferences.getString( purchaseTokenHalfYearSubscriptionKey, "" );
        // Defaults to false, so restrictions stay in force until a saved true value exists.
        restrictionRelease          = sharedPreferences.getBoolean( restrictionReleaseKey, false );
    }

    /**
     * アプリの起動回数をゲットする
     * @return アプリの起動回数
     */
    public Integer getStartCount()
    {
        // Returns the value read at construction or the last value set; the file is not re-read,
        // so a value saved by another instance afterwards is not seen here.
        return startCount;
    }

    /**
     * アプリの起動回数をセットする
     * @param value アプリの起動回数
     */
    public void setStartCount( Integer value )
    {
        // Changes only the cache; the new count persists only after save(). A null here makes
        // save() throw when it unboxes the value for putInt.
        startCount = value;
    }

    /**
     * 泣き声分析の回数をゲットする
     * @return 泣き声分析の回数
     */
    public Integer getAnalyzeCount()
    {
        // Same caching rule as the start count: returns the value read once at construction or
        // last set.
        return analyzeCount;
    }

    /**
     * 泣き声分析の回数をセットする
     * @param value 泣き声分析の回数
     */
    public void setAnalyzeCount( Integer value )
    {
        // Nothing is written until save(); a null value fails there on unboxing.
        analyzeCount = value;
    }

    /**
     * 広告視聴で分析した回数をゲットする
     * @return 広告視聴で分析した回数
     */
    public Integer getAnalyzeCountByReward()
    {
        // Returns 3 on an install where the entry was never stored.
        return analyzeCountByReward;
    }

    /**
     * 広告視聴で分析した回数をセットする
     * @param value 広告視聴で分析した回数
     */
    public void setAnalyzeCountByReward( Integer value )
    {
        // Cache only; a caller that changes this without calling save() loses the change when the
        // instance is dropped.
        analyzeCountByReward = value;
    }

    /**
     * 言語設定をゲットする
     * @return 言語設定
     */
    public String getLanguage()
    {
        // An empty string means no language has been stored.
        return language;
    }

    /**
     * 言語設定をセットする
     * @param value 言語設定
     */
    public void setLanguage( String value )
    {
        // Only the cache changes; other UserData instances keep their own copy until they are
        // rebuilt.
        language = value;
    }

    /**
     * 一意識別文字列をゲットする
     * @return 一意識別文字列
     */
    public String getUniqueId()
    {
        // Returns "" until an identifier has been stored.
        return uniqueId;
    }

    /**
     * 一意識別文字列をセットする
     * @param value 一意識別文字列
     */
    public void setUniqueId( String value )
    {
        // save() must follow for the identifier to survive; SystemHelper.getUniqueId does both in
        // one step.
        uniqueId = value;
    }

    /**
     * 録音設定をゲットする
     * @return 録音設定
     */
    public Boolean getRecordNotes()
    {
        return recordNotes;
    }

    /**
     * 録音設定をセットする
     * @param value 録音設定
     */
    public void setRecordNotes( Boolean value )
    {
        // A null flag makes save() throw when it unboxes the value for putBoolean.
        recordNotes = value;
    }

    /**
     * レビューを促した回数の総計をゲットする
     * @return 回数の総計
     */
    public Integer getStoreReviewCount()
    {
        // Running total read at construction; callers increment it by reading, adding and setting.
        return storeReviewCount;
    }

    /**
     * レビューを促した回数をセットする
     * @param value セットする回数
     */
    public void setStoreReviewCount( Integer value )
    {
        // Replaces the total rather than adding to it, so callers pass the new sum.
        storeReviewCount = value;
    }

    /**
     * トークンを送ったかどうか
     * @return 送ったかどうか
     */
    public Boolean getIsSentTokens()
    {
        // False until a saved true value exists.
        return isSentTokens;
    }

    /**
     * トークンを送ったかどうかをセットする
     * @param value 送ったかどうか
     */
    public void setIsSentTokens( Boolean value )
    {
        // Cache only; save() is needed for the flag to be seen by later instances.
        isSentTokens = value;
    }

    /**
     * アプリを使用開始したUnixTimeをゲットする
     * @return 使用開始したUnixTime
     */
    public Long getLaunchTimeInMillis()
    {
        // Returns 0 when no start time has been stored.
        return launchTimeInMillis;
    }

    /**
     * アプリを使用開始したUnixTimeをセットする
     * @param value 使用開始したUnixTime
     */
    public void setLaunchTimeInMillis( Long value )
    {
        // A null value makes save() throw when it unboxes the value for putLong.
        launchTimeInMillis = value;
    }

    /**
     * 購入データをゲットする
     * @return 購入データ
     */
    public String getPurchaseData()
    {
        // Returns "" when nothing has been stored.
        return purchaseData;
    }

    /**
     * 購入データをセットする
     * @param value 購入データ
     */
    public void setPurchaseData( String value )
    {
        // The matching signature is set separately through setDataSignature; save() writes both
        // together.
        purchaseData = value;
    }

    /**
     * データ署名をゲットする
     * @return データ署名
     */
    public String getDataSignature()
    {
        return dataSignature;
    }

    /**
     * データ署名をセットする
     * @param value データ署名
     */
    public void setDataSignature( String value )
    {
        // Cache only until save().
        dataSignature = value;
    }

    /**
     * 購入データ（月額サブスクリプション）をゲットする
     * @return 購入データ（月額サブスクリプション）
     */
    public String getPurchaseDataMonthlySubscription()
    {
        // One of three parallel monthly values, each read once at construction.
        return purchaseDataMonthlySubscription;
    }

    /**
     * 購入データ（月額サブスクリプション）をセットする
     * @param value 購入データ（月額サブスクリプション）
     */
    public void setPurchaseDataMonthlySubscription( String value )
    {
        purchaseDataMonthlySubscription = value;
    }

    /**
     * データ署名（月額サブスクリプション）をゲットする
     * @return データ署名（月額サブスクリプション）
     */
    public String getDataSignatureMonthlySubscription()
    {
        return dataSignatureMonthlySubscription;
    }

    /**
     * データ署名（月額サブスクリプション）をセットする
     * @param value データ署名（月額サブスクリプション）
     */
    public void setDataSignatureMonthlySubscription( String value )
    {
        // Set independently of the monthly data and token; save() writes all three together.
        dataSignatureMonthlySubscription = value;
    }

    /**
     * 購入トークン（月額サブスクリプション）をゲットする
     * @return 購入トークン（月額サブスクリプション）
     */
    public String getPurchaseTokenMonthlySubscription()
    {
        return purchaseTokenMonthlySubscription;
    }

    /**
     * 購入トークン（月額サブスクリプション）をセットする
     * @param value 購入トークン（月額サブスクリプション）
     */
    public void setPurchaseTokenMonthlySubscription( String value )
    {
        // Cache only until save().
        purchaseTokenMonthlySubscription = value;
    }

    /**
     * 購入データ（6ヶ月サブスクリプション）をゲットする
     * @return 購入データ（6ヶ月サブスクリプション）
     */
    public String getPurchaseDataHalfYearSubscription()
    {
        // One of three parallel half-year values, each read once at construction.
        return purchaseDataHalfYearSubscription;
    }

    /**
     * 購入データ（6ヶ月サブスクリプション）をセットする
     * @param value 購入データ（6ヶ月サブスクリプション）
     */
    public void setPurchaseDataHalfYearSubscription( String value )
    {
        purchaseDataHalfYearSubscription = value;
    }

    /**
     * データ署名（6ヶ月サブスクリプション）をゲットする
     * @return データ署名（6ヶ月サブスクリプション）
     */
    public String getDataSignatureHalfYearSubscription()
    {
        return dataSignatureHalfYearSubscription;
    }

    /**
     * データ署名（6ヶ月サブスクリプション）をセットする
     * @param value データ署名（6ヶ月サブスクリプション）
     */
    public void setDataSignatureHalfYearSubscription( String value )
    {
        // Set independently of the half-year data and token; save() writes all three together.
        dataSignatureHalfYearSubscription = value;
    }

    /**
     * 購入トークン（6ヶ月サブスクリプション）をゲットする
     * @return 購入トークン（6ヶ月サブスクリプション）
     */
    public String getPurchaseTokenHalfYearSubscription()
    {
        return purchaseTokenHalfYearSubscription;
    }

    /**
     * 購入トークン（6ヶ月サブスクリプション）をセットする
     * @param value 購入トークン（6ヶ月サブスクリプション）
     */
    public void setPurchaseTokenHalfYearSubscription( String value )
    {
        // Cache only until save().
        purchaseTokenHalfYearSubscription = value;
    }

    /**
     * 課金による各種制限解除をゲットする
     * @return 制限解除するかどうか
     */
    public Boolean getRestrictionRelease()
    {
        // Returns false until a saved true value exists.
        return restrictionRelease;
    }

    /**
     * 課金による各種制限解除をセットする
     * @param value 制限解除するかどうか
     */
    public void setRestrictionRelease( Boolean value )
    {
        // A null value makes save() throw when it unboxes the value for putBoolean.
        restrictionRelease = value;
    }

    /**
     * SharedPreferences に保存する
     */
    public void save()
    {
        // One editor collects every field so that all of them are applied together; unchanged
        // fields are rewritten with the values read at construction.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // putInt, putBoolean and putLong take primitives, so each boxed field is unboxed here; a
        // null one throws NullPointerException before apply() is reached, and nothing is written.
        editor.putInt( startCountKey, startCount );
        editor.putInt( analyzeCountKey, analyzeCount );
        editor.putInt( analyzeCountByRewardKey, analyzeCountByReward );
        editor.putString( languageKey, language );
        editor.putString( uniqueIdKey, uniqueId );
        editor.putBoolean( recordNotesKey, recordNotes );
        editor.putInt( storeReviewCountKey, storeReviewCount );
        editor.putBoolean( isSentTokensKey, isSentTokens );
        editor.putLong( launchTimeInMillisKey, launchTimeInMillis );
        editor.putString( purchaseDataKey, purchaseData );
        editor.putString( dataSignatureKey, dataSignature );
        editor.putString( purchaseDataMonthlySubscriptionKey, purchaseDataMonthlySubscription );
        editor.putString( dataSignatureMonthlySubscriptionKey, dataSignatureMonthlySubscription );
        editor.putString( purchaseTokenMonthlySubscriptionKey, purchaseTokenMonthlySubscription );
        editor.putString( purchaseDataHalfYearSubscriptionKey, purchaseDataHalfYearSubscription );
        editor.putString( dataSignatureHalfYearSubscriptionKey, dataSignatureHalfYearSubscription );
        editor.putString( purchaseTokenHalfYearSubscriptionKey, purchaseTokenHalfYearSubscription );
        editor.putBoolean( restrictionReleaseKey, restrictionRelease );
        // apply() updates the in-memory preferences immediately and writes to disk asynchronously
        // without reporting failure, so a new UserData created afterwards in this process already
        // sees these values.
        editor.apply();
    }
}
