/*
 * Sends the user and child profile to /api/user, using the same four-way callback mapping as the
 * start and correction requests. createUserJson combines the first stored child's profile and
 * creation time, the push and Firebase install IDs, app and device details, and the current UTC
 * time with the device zone. Non-2xx replies and 2xx replies without a body are reported by HTTP
 * status. Parsed bodies go to success only when their success flag is true.
 */
package jp.garrivan.cryanalyzer.utility.network;

import java.util.TimeZone;

import jp.garrivan.cryanalyzer.model.attribute.Country;
import jp.garrivan.cryanalyzer.model.dao.ChildDao;
import jp.garrivan.cryanalyzer.model.entity.ChildEntity;
import jp.garrivan.cryanalyzer.model.json.UserJson;
import jp.garrivan.cryanalyzer.model.json.UserResponseJson;
import jp.garrivan.cryanalyzer.utility.helper.LogHelper;
import jp.garrivan.cryanalyzer.utility.helper.SystemHelper;
import jp.garrivan.cryanalyzer.utility.time.Time;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ユーザーAPIサーバークラス
 */
public final class UserApiServer {
	/**
	 * リクエスト
	 *
	 * @param pushId                プッシュID
	 * @param firebaseInstallId     FirebaseインストールID
	 * @param userApiServerCallback ユーザーAPIサーバーコールバック
	 */
	public static void request(final String pushId, final String firebaseInstallId, UserApiServerCallback userApiServerCallback) {
		ApiServerService service = ApiServer.getService();

		Call<UserResponseJson> call = service.callUser(UserApiServer.createUserJson(pushId, firebaseInstallId));
		call.enqueue(new Callback<UserResponseJson>() {
			@Override
			public void onResponse(Call<UserResponseJson> call, Response<UserResponseJson> response) {
				// Error bodies are not parsed, so a non-2xx reply reaches the caller only as its
				// status code.
				if (response.isSuccessful()) {
					UserResponseJson userResponseJson = response.body();
					if (null != userResponseJson) {
						Boolean success = userResponseJson.getSuccess();
						LogHelper.i("success = " + success);

						// A missing success flag counts as failure, so the body is passed on to
						// userApiServerFailure.
						if (Boolean.TRUE.equals(success)) {
							userApiServerCallback.userApiServerSuccess(userResponseJson);
						} else {
							userApiServerCallback.userApiServerFailure(userResponseJson);
						}
					} else {
						this.responseStatusCode(response);
					}
				} else {
					this.responseStatusCode(response);
				}
			}

			private void responseStatusCode(Response<UserResponseJson> response) {
				Integer statusCode = response.code();
				LogHelper.i("statusCode = " + statusCode);

				userApiServerCallback.userApiServerFailure(statusCode);
			}

			@Override
			public void onFailure(Call<UserResponseJson> call, Throwable t) {
				// Any transport error, including a timeout, ends here, and the Throwable is not
				// passed to the caller.
				userApiServerCallback.userApiServerConnectionFailure();
			}
		});
	}

	/**
	 * ユーザーJSONクラス作成
	 *
	 * @param pushId            プッシュID
	 * @param firebaseInstallId FirebaseインストールID
	 * @return ユーザーJSONクラス
	 */
	private static UserJson createUserJson(String pushId, String firebaseInstallId) {
		UserJson userJson = new UserJson();

		// 幼児情報をセット
		ChildEntity[] childEntitys = ChildDao.selectAllOrderById();
		// If no child is stored, the child ID, registration time, country, language, gender and
		// birthday all stay unset.
		if (childEntitys.length > 0) {
			// 第一子を設定
			ChildEntity childEntity = childEntitys[0];

			userJson.setChildId(childEntity.getId());

			// registeredAt is the child record's creation time, formatted in UTC the same way as
			// executedAt.
			Time createdAt = new Time(childEntity.getCreatedAt());
			userJson.setRegisteredAt(createdAt.toString("yyyy-MM-dd HH:mm:ss", Time.TimezoneType.utc));

			// デバイス情報より国を取得（未設定の場合の対策）
			String country = childEntity.getCountry();
			if (country.isEmpty()) {
				country = Country.getDeviceCountry().getCode();
			}
			userJson.setCountry(country);

			userJson.setLanguage(childEntity.getLanguage());

			Integer gender = childEntity.getGender();
			// A negative gender becomes null: -1 is sent as null, and 0 or 1 as is.
			userJson.setGender((gender >= 0) ? gender : null);
			// An empty birthday is sent as null rather than as an empty string.
			userJson.setBirthday(!childEntity.getBirthday().isEmpty() ? childEntity.getBirthday() : null);
		}

		// システム情報をセット（pushIdは両方のキーにセット）
		userJson.setPhoneId(SystemHelper.getUniqueId());
		userJson.setPushId(pushId);
		userJson.setFirebasePushId(pushId);
		userJson.setFirebaseInstallId(firebaseInstallId);
		userJson.setAppId(SystemHelper.getApplicationId());
		userJson.setAppVersion(SystemHelper.getApplicationVersion());
		userJson.setDevice(SystemHelper.getModelName());
		userJson.setOs(SystemHelper.getSystemName());
		userJson.setOsVersion(SystemHelper.getSystemVersion());

		// 実行日時をセット
		Time time = new Time();
		userJson.setExecutedAt(time.toString("yyyy-MM-dd HH:mm:ss", Time.TimezoneType.utc));
		userJson.setTimezone(TimeZone.getDefault().getID());

		return userJson;
	}
}
