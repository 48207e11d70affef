package jp.garrivan.cryanalyzer.utility.network;

import jp.garrivan.cryanalyzer.model.json.ReceiptInfoResponse;

/**
 * Outcome callbacks for the receipt info request; only success carries the response, and failures
 * pass back the caller's request code.
 */
public interface ReceiptInfoApiServerCallback {
	/**
	 * 成功
	 *
	 * @param response ReceiptInfoResponse
	 */
	void receiptInfoApiServerSuccess(ReceiptInfoResponse response);

	/**
	 * 失敗
	 *
	 * @param requestCode 呼び出し元のリクエストコード
	 */
	void receiptInfoApiServerFailure(int requestCode);

	/**
	 * Jsonパースエラー
	 * @param requestCode 呼び出し元のリクエストコード
	 */
	void receiptInfoApiServerFailureWithJson(int requestCode);

	/**
	 * 接続失敗
	 */
	void receiptInfoApiServerConnectionFailure();
}
