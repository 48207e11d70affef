package jp.garrivan.cryanalyzer.utility.network;

import jp.garrivan.cryanalyzer.model.json.AnalyzeResponseJson;

/**
 * 解析サーバーAPIコールバックインターフェース
 */
public interface AnalyzeApiServerCallback {
	/**
	 * 通信成功
	 *
	 * @param analyzeResponseJson レスポンスJSON
	 */
	public void analyzeApiServerSuccess(AnalyzeResponseJson analyzeResponseJson);

	/**
	 * 通信失敗
	 *
	 * @param analyzeResponseJson レスポンスJSON
	 */
	public void analyzeApiServerFailure(AnalyzeResponseJson analyzeResponseJson);

	/**
	 * 通信失敗
	 *
	 * @param statusCode HTTPステータスコード
	 */
	public void analyzeApiServerFailure(Integer statusCode);

	/**
	 * 接続失敗
	 */
	public void analyzeApiServerConnectionFailure();
}
