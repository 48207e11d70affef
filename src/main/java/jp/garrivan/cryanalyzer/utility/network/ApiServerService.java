package jp.garrivan.cryanalyzer.utility.network;

import jp.garrivan.cryanalyzer.model.json.AnalyzeJson;
import jp.garrivan.cryanalyzer.model.json.AnalyzeResponseJson;
import jp.garrivan.cryanalyzer.model.json.CorrectJson;
import jp.garrivan.cryanalyzer.model.json.CorrectResponseJson;
import jp.garrivan.cryanalyzer.model.json.ReceiptInfoRequest;
import jp.garrivan.cryanalyzer.model.json.ReceiptInfoResponse;
import jp.garrivan.cryanalyzer.model.json.ReceiptJson;
import jp.garrivan.cryanalyzer.model.json.ReceiptResponseJson;
import jp.garrivan.cryanalyzer.model.json.StartJson;
import jp.garrivan.cryanalyzer.model.json.StartResponseJson;
import jp.garrivan.cryanalyzer.model.json.UserJson;
import jp.garrivan.cryanalyzer.model.json.UserResponseJson;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 解析サーバーAPIサービスインターフェース
 */
public interface ApiServerService {
	/**
	 * 解析APIコール
	 *
	 * @param analyzeJson リクエストJSON
	 * @return レスポンス
	 */
	@POST("/api/analyze")
	Call<AnalyzeResponseJson> callAnalyze(@Body AnalyzeJson analyzeJson);

	/**
	 * 修正APIコール
	 *
	 * @param correctJson リクエストJSON
	 * @return レスポンス
	 */
	@POST("/api/analyze/correct")
	Call<CorrectResponseJson> callCorrect(@Body CorrectJson correctJson);

	/**
	 * ユーザーAPIコール
	 *
	 * @param userJson リクエストJSON
	 * @return レスポンス
	 */
	@POST("/api/user")
	Call<UserResponseJson> callUser(@Body UserJson userJson);

	/**
	 * 起動APIコール
	 *
	 * @param startJson リクエストJSON
	 * @return レスポンス
	 */
	@POST("/api/start")
	Call<StartResponseJson> callStart(@Body StartJson startJson);

	/**
	 * 購入APIコール（購入実行成功時）
	 *
	 * @param receiptJson リクエストJSON
	 * @return レスポンス
	 */
	@POST("/api/receipt")
	Call<ReceiptResponseJson> callReceipt(@Body ReceiptJson receiptJson);

	/**
	 * 購入APIコール（内部管理用購入情報取得）
	 *
	 * @param receiptInfoRequest リクエストJSON
	 * @return レスポンス
	 */
	@POST("/api/receipt/info")
	Call<ReceiptInfoResponse> callReceiptInfo(@Body ReceiptInfoRequest receiptInfoRequest);
}
