package jp.garrivan.cryanalyzer.utility.network;

/**
 * Outcome callbacks for the receipt request; both failure kinds pass back the caller's request
 * code.
 */
public interface ReceiptApiServerCallback {
	/**
	 * 成功
	 */
	void receiptApiServerSuccess();

	/**
	 * 失敗
	 *
	 * @param requestCode 呼び出し元のリクエストコード
	 */
	void receiptApiServerFailure(int requestCode);

	/**
	 * Jsonパースエラー
	 * @param requestCode 呼び出し元のリクエストコード
	 */
	void receiptApiServerFailureWithJson(int requestCode);

	/**
	 * 接続失敗
	 */
	void receiptApiServerConnectionFailure();
}
