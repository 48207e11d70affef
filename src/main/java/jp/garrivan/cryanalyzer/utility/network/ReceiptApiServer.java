package jp.garrivan.cryanalyzer.utility.network;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import jp.garrivan.cryanalyzer.model.json.ReceiptJson;
import jp.garrivan.cryanalyzer.model.json.ReceiptResponseJson;
import jp.garrivan.cryanalyzer.utility.helper.LogHelper;
import jp.garrivan.cryanalyzer.utility.helper.SystemHelper;
import jp.garrivan.cryanalyzer.utility.time.Time;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 購入サーバーAPIクラス
 */
public final class ReceiptApiServer {
	/**
	 * リクエスト
	 *
	 * @param purchaseData             購入データ（Base64）
	 * @param dataSignature            署名
	 * @param isRestore                復元（再検証）の場合 true
	 * @param requestCode              呼び出し元のリクエストコード
	 * @param receiptApiServerCallback 購入サーバーAPIコールバック
	 */
	public static void request(String purchaseData, String dataSignature, Boolean isRestore, int requestCode, ReceiptApiServerCallback receiptApiServerCallback) {
		ApiServerService service = ApiServer.getService();

		Call<ReceiptResponseJson> call = service.callReceipt(ReceiptApiServer.createReceiptJson(purchaseData, dataSignature, isRestore));
		call.enqueue(new Callback<ReceiptResponseJson>() {
			@Override
			public void onResponse(Call<ReceiptResponseJson> call, Response<ReceiptResponseJson> response) {
				LogHelper.i("statusCode = " + response.code());
				// Only a 2xx answer with success true counts as a verified purchase.
				if (response.isSuccessful()) {
					ReceiptResponseJson receiptResponseJson = response.body();
					if (null != receiptResponseJson) {
						Boolean success = receiptResponseJson.getSuccess();
						LogHelper.i("success = " + success);

						if (Boolean.TRUE.equals(success)) {
							receiptApiServerCallback.receiptApiServerSuccess();
						} else {
							receiptApiServerCallback.receiptApiServerFailure(requestCode);
						}
					} else {
						// A 2xx answer without a JSON body
						receiptApiServerCallback.receiptApiServerFailureWithJson(requestCode);
					}
				} else {
					receiptApiServerCallback.receiptApiServerFailure(requestCode);
				}
			}

			@Override
			public void onFailure(Call<ReceiptResponseJson> call, Throwable t) {
				// A body that could not be read as JSON also ends here.
				if (t instanceof JsonParseException || t instanceof MalformedJsonException) {
					receiptApiServerCallback.receiptApiServerFailureWithJson(requestCode);
				} else {
					receiptApiServerCallback.receiptApiServerConnectionFailure();
				}
			}
		});
	}

	/**
	 * 購入JSONクラス作成
	 *
	 * @param purchaseData  購入データ（Base64）
	 * @param dataSignature 署名
	 * @param isRestore     復元（再検証）の場合 true
	 * @return 購入JSONクラス
	 */
	private static ReceiptJson createReceiptJson(String purchaseData, String dataSignature, Boolean isRestore) {
		ReceiptJson receiptJson = new ReceiptJson();

		// システム情報をセット
		receiptJson.setPhoneId(SystemHelper.getUniqueId());
		receiptJson.setAppId(SystemHelper.getApplicationId());

		// 購入情報をセット
		receiptJson.setPurchaseData(purchaseData);
		receiptJson.setDataSignature(dataSignature);
		receiptJson.setIsRestore(isRestore);

		// 実行日時をセット
		Time time = new Time();
		receiptJson.setExecutedAt(time.toString("yyyy-MM-dd HH:mm:ss", Time.TimezoneType.utc));

		return receiptJson;
	}
}
