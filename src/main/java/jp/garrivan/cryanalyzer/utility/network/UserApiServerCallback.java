package jp.garrivan.cryanalyzer.utility.network;

import jp.garrivan.cryanalyzer.model.json.UserResponseJson;

/**
 * Exactly one of these methods is called per request; the Integer overload is used when no
 * response JSON was usable.
 */
public interface UserApiServerCallback {
	/**
	 * 通信成功
	 *
	 * @param userResponseJson レスポンスJSON
	 */
	public void userApiServerSuccess(UserResponseJson userResponseJson);

	/**
	 * 通信失敗
	 *
	 * @param userResponseJson レスポンスJSON
	 */
	public void userApiServerFailure(UserResponseJson userResponseJson);

	/**
	 * 通信失敗
	 *
	 * @param statusCode HTTPステータスコード
	 */
	public void userApiServerFailure(Integer statusCode);

	/**
	 * 接続失敗
	 */
	public void userApiServerConnectionFailure();
}
