/*
 * Sends one analysis request asynchronously and turns its outcome into exactly one callback.
 * createAnalyzeJson gathers the first stored child's profile, the recorded voice as Base64, app
 * and device details and the current UTC time, and request posts it to /api/analyze. For non-2xx
 * replies the error body is parsed as the same response type, so a server error code still reaches
 * the caller as JSON. Only when neither a success flag nor an error code can be read does the
 * caller get the bare HTTP status.
 */
package jp.garrivan.cryanalyzer.utility.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.TimeZone;

import jp.garrivan.cryanalyzer.model.attribute.Country;
import jp.garrivan.cryanalyzer.model.dao.ChildDao;
import jp.garrivan.cryanalyzer.model.entity.ChildEntity;
import jp.garrivan.cryanalyzer.model.json.AnalyzeJson;
import jp.garrivan.cryanalyzer.model.json.AnalyzeResponseJson;
import jp.garrivan.cryanalyzer.utility.data.VoiceData;
import jp.garrivan.cryanalyzer.utility.helper.GsonHelper;
import jp.garrivan.cryanalyzer.utility.helper.LogHelper;
import jp.garrivan.cryanalyzer.utility.helper.SystemHelper;
import jp.garrivan.cryanalyzer.utility.time.Time;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 解析サーバーAPIクラス
 */
public final class AnalyzeApiServer {
	/**
	 * リクエスト
	 *
	 * @param analyzeApiServerCallback 解析サーバーAPIコールバック
	 */
	public static void request(AnalyzeApiServerCallback analyzeApiServerCallback) {
		ApiServerService service = ApiServer.getService();

		// The body is built on the calling thread before the call is queued, so the database read
		// and voice encoding happen here, not in the background.
		Call<AnalyzeResponseJson> call = service.callAnalyze(AnalyzeApiServer.createAnalyzeJson());
		call.enqueue(new Callback<AnalyzeResponseJson>() {
			@Override
			public void onResponse(Call<AnalyzeResponseJson> call, Response<AnalyzeResponseJson> response) {
				// Retrofit leaves body() null for non-2xx responses, so those are re-read from the
				// error body below.
				AnalyzeResponseJson analyzeResponseJson = response.body();
				if (!response.isSuccessful()) {
					/*
					 * 判定成功時以外のレスポンスボディのJSON変換
					 */
					analyzeResponseJson = this.convertFromErrorBody(response);
				}

				// A null result means the body could not be read, and a null success flag means
				// the field was absent; both fall through to the status-code report.
				if (null != analyzeResponseJson && null != analyzeResponseJson.getSuccess()) {
					/*
					 * JSON変換に成功時
					 */
					Boolean success = analyzeResponseJson.getSuccess();
					LogHelper.i("success = " + success);

					// If success is false and there is no error code, neither branch fires: e.g.
					// HTTP 200 with only success false ends in analyzeApiServerFailure(200).
					if (success) {
						analyzeApiServerCallback.analyzeApiServerSuccess(analyzeResponseJson);
						return;
					} else if (null != analyzeResponseJson.getErrorCode()) {
						analyzeApiServerCallback.analyzeApiServerFailure(analyzeResponseJson);
						return;
					}
				}

				/*
				 * JSON変換に失敗時（HTTPステータスコードからの判定）
				 */
				Integer statusCode = response.code();
				LogHelper.i("StatusCode = " + statusCode);

				analyzeApiServerCallback.analyzeApiServerFailure(statusCode);
			}

			/**
			 * 判定成功時以外のレスポンスボディのJSON変換
			 *
			 * @param response レスポンス
			 * @return 解析レスポンスJSONクラス
			 */
			private AnalyzeResponseJson convertFromErrorBody(Response<AnalyzeResponseJson> response) {
				AnalyzeResponseJson analyzeResponseJson = null;

				ResponseBody responseBody = response.errorBody();
				if (null != responseBody) {
					try {
						// Builds a standalone Gson converter for the response type from
						// GsonHelper's Gson, passing no annotations and no Retrofit instance.
						Converter<ResponseBody, ?> converter =
							GsonConverterFactory.create(GsonHelper.createGson()).responseBodyConverter(AnalyzeResponseJson.class, new Annotation[0], null);
						analyzeResponseJson = (AnalyzeResponseJson) converter.convert(responseBody);
					} catch (IOException e) {
						/* 何もしない */
					}
				}

				// This is null when there is no error body or reading it threw IOException, which
				// is swallowed so the caller falls back to the status code.
				return analyzeResponseJson;
			}

			@Override
			public void onFailure(Call<AnalyzeResponseJson> call, Throwable t) {
				analyzeApiServerCallback.analyzeApiServerConnectionFailure();
			}
		});
	}

	/**
	 * 解析JSONクラス作成
	 *
	 * @return 解析JSONクラス
	 */
	private static AnalyzeJson createAnalyzeJson() {
		AnalyzeJson analyzeJson = new AnalyzeJson();

		// 幼児情報をセット
		ChildEntity[] childEntitys = ChildDao.selectAllOrderById();
		// With no child stored, the child fields stay unset and the request is still sent.
		if (childEntitys.length > 0) {
			// 第一子を設定
			ChildEntity childEntity = childEntitys[0];

			analyzeJson.setChildId(childEntity.getId());

			// デバイス情報より国を取得（未設定の場合の対策）
			String country = childEntity.getCountry();
			if (country.isEmpty()) {
				country = Country.getDeviceCountry().getCode();
			}
			analyzeJson.setCountry(country);

			analyzeJson.setLanguage(childEntity.getLanguage());

			Integer gender = childEntity.getGender();
			// A negative gender is sent as null: -1 becomes null, while 0 or 1 pass unchanged.
			analyzeJson.setGender((gender >= 0) ? gender : null);
			analyzeJson.setBirthday(!childEntity.getBirthday().isEmpty() ? childEntity.getBirthday() : null);
		}

		// 音声データをセット
		String voice = VoiceData.toBase64();
		// The voice field is left unset when there is no encoded audio, rather than sending an
		// empty string.
		if (null != voice && !voice.isEmpty()) {
			analyzeJson.setVoice(voice);
		}

		// システム情報をセット
		analyzeJson.setPhoneId(SystemHelper.getUniqueId());
		analyzeJson.setAppId(SystemHelper.getApplicationId());
		analyzeJson.setAppVersion(SystemHelper.getApplicationVersion());
		analyzeJson.setDevice(SystemHelper.getModelName());
		analyzeJson.setOs(SystemHelper.getSystemName());
		analyzeJson.setOsVersion(SystemHelper.getSystemVersion());

		// 実行日時をセット
		Time time = new Time();
		analyzeJson.setExecutedAt(time.toString("yyyy-MM-dd HH:mm:ss", Time.TimezoneType.utc));
		analyzeJson.setTimezone(TimeZone.getDefault().getID());

		return analyzeJson;
	}
}
