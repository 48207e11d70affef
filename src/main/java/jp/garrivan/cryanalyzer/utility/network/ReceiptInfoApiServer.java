/*
 * Posts a receipt-info request through the shared analysis-server service and sorts the outcome
 * into four callbacks: success with the body, failure, JSON failure, or connection failure. The
 * request body joins the device and app ids with the given product id and token. enqueue returns
 * at once, and the callbacks arrive later through ApiServer's executor on the main looper.
 */
package jp.garrivan.cryanalyzer.utility.network;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import jp.garrivan.cryanalyzer.model.json.ReceiptInfoRequest;
import jp.garrivan.cryanalyzer.model.json.ReceiptInfoResponse;
import jp.garrivan.cryanalyzer.utility.helper.LogHelper;
import jp.garrivan.cryanalyzer.utility.helper.SystemHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 購入情報サーバーAPIクラス
 */
public final class ReceiptInfoApiServer {
	/**
	 * リクエスト
	 *
	 * @param productId                    プロダクトID
	 * @param purchaseToken                購入トークン
	 * @param requestCode                  呼び出し元のリクエストコード
	 * @param receiptInfoApiServerCallback 購入情報サーバーAPIコールバック
	 */
	public static void request(String productId, String purchaseToken, int requestCode, ReceiptInfoApiServerCallback receiptInfoApiServerCallback) {
		// The shared service is built lazily; the first call of any server class creates it.
		ApiServerService service = ApiServer.getService();

		Call<ReceiptInfoResponse> call = service.callReceiptInfo(ReceiptInfoApiServer.createReceiptInfoRequest(productId, purchaseToken));
		call.enqueue(new Callback<ReceiptInfoResponse>() {
			@Override
			public void onResponse(Call<ReceiptInfoResponse> call, Response<ReceiptInfoResponse> response) {
				LogHelper.i("statusCode = " + response.code());
				// isSuccessful means a 2xx status. Any other status goes to the failure callback
				// without its body being parsed.
				if (response.isSuccessful()) {
					ReceiptInfoResponse receiptInfoResponse = response.body();
					if (null != receiptInfoResponse) {
						// The body is passed on without checking its fields, unlike
						// ReceiptApiServer, which also requires success to be true.
						receiptInfoApiServerCallback.receiptInfoApiServerSuccess(receiptInfoResponse);
					} else {
						// A 2xx answer without a JSON body
						receiptInfoApiServerCallback.receiptInfoApiServerFailureWithJson(requestCode);
					}
				} else {
					receiptInfoApiServerCallback.receiptInfoApiServerFailure(requestCode);
				}
			}

			@Override
			public void onFailure(Call<ReceiptInfoResponse> call, Throwable t) {
				// A body that could not be read as JSON also ends here.
				if (t instanceof JsonParseException || t instanceof MalformedJsonException) {
					receiptInfoApiServerCallback.receiptInfoApiServerFailureWithJson(requestCode);
				} else {
					// This callback takes no request code, so the caller cannot tell this request
					// apart from others.
					receiptInfoApiServerCallback.receiptInfoApiServerConnectionFailure();
				}
			}
		});
	}

	/**
	 * 購入情報リクエストJSONクラス作成
	 *
	 * @param productId     プロダクトID
	 * @param purchaseToken 購入トークン
	 * @return 購入情報リクエストJSONクラス
	 */
	private static ReceiptInfoRequest createReceiptInfoRequest(String productId, String purchaseToken) {
		ReceiptInfoRequest receiptInfoRequest = new ReceiptInfoRequest();

		// システム情報をセット
		receiptInfoRequest.setPhoneId(SystemHelper.getUniqueId());
		receiptInfoRequest.setAppId(SystemHelper.getApplicationId());

		// 購入情報をセット
		receiptInfoRequest.setProductId(productId);
		receiptInfoRequest.setPurchaseToken(purchaseToken);

		return receiptInfoRequest;
	}
}
