package jp.garrivan.cryanalyzer.utility.network;

import android.os.Handler;
import android.os.Looper;

import jp.garrivan.cryanalyzer.R;
import jp.garrivan.cryanalyzer.utility.helper.ContextHelper;
import jp.garrivan.cryanalyzer.utility.helper.GsonHelper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 解析サーバーAPI接続クラス
 */
public final class ApiServer {
	/** 解析サーバーAPIサービス（初回取得時に作成） */
	private static ApiServerService service = null;

	/**
	 * 解析サーバーAPIサービスをゲットする
	 *
	 * @return 解析サーバーAPIサービス
	 */
	public static synchronized ApiServerService getService() {
		if (null == service) {
			// The base URL is the api_server_url setting. Callbacks are posted to the main
			// looper, as Retrofit does on a device.
			Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(ContextHelper.getContext().getString(R.string.api_server_url))
				.addConverterFactory(GsonConverterFactory.create(GsonHelper.createGson()))
				.callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
				.build();
			service = retrofit.create(ApiServerService.class);
		}

		return service;
	}
}
