package jp.garrivan.cryanalyzer.utility.network;

import jp.garrivan.cryanalyzer.model.json.CorrectResponseJson;

/**
 * Exactly one of these methods is called per request; the Integer overload is used when no
 * response JSON was usable.
 */
public interface CorrectApiServerCallback {
	/**
	 * 通信成功
	 *
	 * @param correctResponseJson レスポンスJSON
	 */
	public void correctApiServerSuccess(CorrectResponseJson correctResponseJson);

	/**
	 * 通信失敗
	 *
	 * @param correctResponseJson レスポンスJSON
	 */
	public void correctApiServerFailure(CorrectResponseJson correctResponseJson);

	/**
	 * 通信失敗
	 *
	 * @param statusCode HTTPステータスコード
	 */
	public void correctApiServerFailure(Integer statusCode);

	/**
	 * 接続失敗
	 */
	public void correctApiServerConnectionFailure();
}
