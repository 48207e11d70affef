package jp.garrivan.cryanalyzer.utility.network;

import jp.garrivan.cryanalyzer.model.json.StartResponseJson;

/**
 * 起動サーバーAPIコールバックインターフェース
 */
public interface StartApiServerCallback {
	/**
	 * 通信成功
	 *
	 * @param startResponseJson レスポンスJSON
	 */
	public void startApiServerSuccess(StartResponseJson startResponseJson);

	/**
	 * 通信失敗
	 *
	 * @param startResponseJson レスポンスJSON
	 */
	public void startApiServerFailure(StartResponseJson startResponseJson);

	/**
	 * 通信失敗
	 *
	 * @param statusCode HTTPステータスコード
	 */
	public void startApiServerFailure(Integer statusCode);

	/**
	 * 接続失敗
	 */
	public void startApiServerConnectionFailure();
}
