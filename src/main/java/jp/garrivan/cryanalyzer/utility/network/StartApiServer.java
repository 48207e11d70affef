/*
 * Reports an app launch to /api/start and maps the reply onto one of four callbacks.
 * createStartJson sends the phone ID, the launch and analysis counters read from UserData, app and
 * device details, and the current UTC time with the device zone. A reply whose success flag is
 * true goes to startApiServerSuccess, and any other parsed body goes to the JSON failure. A
 * non-2xx reply or a missing body goes to the status-code failure, and a transport error goes to
 * startApiServerConnectionFailure.
 */
package jp.garrivan.cryanalyzer.utility.network;

import java.util.TimeZone;

import jp.garrivan.cryanalyzer.model.json.StartJson;
import jp.garrivan.cryanalyzer.model.json.StartResponseJson;
import jp.garrivan.cryanalyzer.utility.data.UserData;
import jp.garrivan.cryanalyzer.utility.helper.LogHelper;
import jp.garrivan.cryanalyzer.utility.helper.SystemHelper;
import jp.garrivan.cryanalyzer.utility.time.Time;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 起動サーバーAPIクラス
 */
public final class StartApiServer {
	/**
	 * リクエスト
	 *
	 * @param startApiServerCallback 起動サーバーAPIコールバック
	 */
	public static void request(StartApiServerCallback startApiServerCallback) {
		ApiServerService service = ApiServer.getService();

		Call<StartResponseJson> call = service.callStart(StartApiServer.createStartJson());
		call.enqueue(new Callback<StartResponseJson>() {
			@Override
			public void onResponse(Call<StartResponseJson> call, Response<StartResponseJson> response) {
				if (response.isSuccessful()) {
					StartResponseJson startResponseJson = response.body();
					if (null != startResponseJson) {
						Boolean success = startResponseJson.getSuccess();
						LogHelper.i("success = " + success);

						// A success flag that is null or false goes to the JSON failure path.
						if (Boolean.TRUE.equals(success)) {
							startApiServerCallback.startApiServerSuccess(startResponseJson);
						} else {
							startApiServerCallback.startApiServerFailure(startResponseJson);
						}
					} else {
						// A 2xx reply without a body, e.g. 204, is reported by its status code.
						this.responseStatusCode(response);
					}
				} else {
					this.responseStatusCode(response);
				}
			}

			private void responseStatusCode(Response<StartResponseJson> response) {
				Integer statusCode = response.code();
				LogHelper.i("statusCode = " + statusCode);

				startApiServerCallback.startApiServerFailure(statusCode);
			}

			@Override
			public void onFailure(Call<StartResponseJson> call, Throwable t) {
				startApiServerCallback.startApiServerConnectionFailure();
			}
		});
	}

	/**
	 * 起動JSONクラス作成
	 *
	 * @return 起動JSONクラス
	 */
	private static StartJson createStartJson() {
		StartJson startJson = new StartJson();

		// A new UserData is created for each request, and the counts are read as they stand when
		// the body is built, before enqueue.
		UserData userData = new UserData();
		startJson.setPhoneId(SystemHelper.getUniqueId());
		startJson.setStartCount(userData.getStartCount());
		startJson.setAnalyzeCount(userData.getAnalyzeCount());
		startJson.setAppId(SystemHelper.getApplicationId());
		startJson.setAppVersion(SystemHelper.getApplicationVersion());
		startJson.setDevice(SystemHelper.getModelName());
		startJson.setOs(SystemHelper.getSystemName());
		startJson.setOsVersion(SystemHelper.getSystemVersion());

		// 実行日時をセット
		Time time = new Time();
		startJson.setExecutedAt(time.toString("yyyy-MM-dd HH:mm:ss", Time.TimezoneType.utc));
		// The zone ID is the device default, while executedAt above is in UTC.
		startJson.setTimezone(TimeZone.getDefault().getID());

		return startJson;
	}
}
