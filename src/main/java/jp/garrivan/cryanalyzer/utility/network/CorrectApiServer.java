/*
 * Posts a label correction for one voice to /api/analyze/correct and reports the outcome through
 * exactly one callback. createCorrectJson packs the voice and label IDs with the phone ID and the
 * current UTC time. A 2xx reply with a body goes to success or JSON failure, depending on its
 * success flag. A non-2xx reply or a missing body is reported by HTTP status alone, and a
 * transport error by connection failure.
 */
package jp.garrivan.cryanalyzer.utility.network;

import jp.garrivan.cryanalyzer.model.json.CorrectJson;
import jp.garrivan.cryanalyzer.model.json.CorrectResponseJson;
import jp.garrivan.cryanalyzer.utility.helper.LogHelper;
import jp.garrivan.cryanalyzer.utility.helper.SystemHelper;
import jp.garrivan.cryanalyzer.utility.time.Time;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修正サーバーAPIクラス
 */
public final class CorrectApiServer {
	/**
	 * リクエスト
	 *
	 * @param voiceId                  音声ID
	 * @param labelId                  ラベルID
	 * @param correctApiServerCallback 修正サーバーAPIコールバック
	 */
	public static void request(Long voiceId, Integer labelId, CorrectApiServerCallback correctApiServerCallback) {
		ApiServerService service = ApiServer.getService();

		Call<CorrectResponseJson> call = service.callCorrect(CorrectApiServer.createCorrectJson(voiceId, labelId));
		call.enqueue(new Callback<CorrectResponseJson>() {
			@Override
			public void onResponse(Call<CorrectResponseJson> call, Response<CorrectResponseJson> response) {
				// Unlike the analysis request, a non-2xx error body is not parsed here; only its
				// status code is passed on.
				if (response.isSuccessful()) {
					CorrectResponseJson correctResponseJson = response.body();
					// A 2xx reply with no body, such as 204, also falls back to the status code.
					if (null != correctResponseJson) {
						Boolean success = correctResponseJson.getSuccess();
						LogHelper.i("success = " + success);

						// Boolean.TRUE.equals avoids unboxing a missing success flag.
						if (Boolean.TRUE.equals(success)) {
							correctApiServerCallback.correctApiServerSuccess(correctResponseJson);
						} else {
							// success false or missing passes the parsed JSON on so the caller can read its
							// fields.
							correctApiServerCallback.correctApiServerFailure(correctResponseJson);
						}
					} else {
						this.responseStatusCode(response);
					}
				} else {
					this.responseStatusCode(response);
				}
			}

			private void responseStatusCode(Response<CorrectResponseJson> response) {
				Integer statusCode = response.code();
				LogHelper.i("statusCode = " + statusCode);

				correctApiServerCallback.correctApiServerFailure(statusCode);
			}

			@Override
			public void onFailure(Call<CorrectResponseJson> call, Throwable t) {
				correctApiServerCallback.correctApiServerConnectionFailure();
			}
		});
	}

	/**
	 * 修正JSONクラス作成
	 *
	 * @param voiceId 音声ID
	 * @param labelId ラベルID
	 * @return 修正JSONクラス
	 */
	private static CorrectJson createCorrectJson(Long voiceId, Integer labelId) {
		CorrectJson correctJson = new CorrectJson();

		// システム情報をセット
		correctJson.setPhoneId(SystemHelper.getUniqueId());

		// 音声IDとラベルIDをセット
		correctJson.setVoiceId(voiceId);
		correctJson.setLabelId(labelId);

		// 修正日時をセット
		Time time = new Time();
		// The correction time is sent in UTC with no zone ID, unlike the start and analysis
		// requests.
		correctJson.setCorrectedAt(time.toString("yyyy-MM-dd HH:mm:ss", Time.TimezoneType.utc));

		return correctJson;
	}
}
