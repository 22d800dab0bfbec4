package com.selravan.kids.extra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selravan.kids.extra.net.Params;
import com.selravan.kids.nav.RemoteQueryClient;
import com.selravan.kids.network.GsonFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's requests to the backend: {"cmd":..., fields} out, {"code","desc","result"} back.
 */
public class NetClient {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/** Sends params off the main thread; the handler gets what = params.getType(), obj = the answer or null. */
	public static void request(final Handler handler, final Params params, Context context) {
		execute(new Runnable() {
			@Override
			public void run() {
				String answer = RemoteQueryClient.request(params.toString());
				handler.sendMessage(handler.obtainMessage(params.getType(), answer));
			}
		});
	}

	/** The same as request, for a check that nobody waits on. */
	public static void requestInBackground(Handler handler, Params params, Context context) {
		request(handler, params, context);
	}

	/** The answer, on the caller's thread. */
	public static String requestSync(Context context, Params params) {
		return RemoteQueryClient.request(params.toString());
	}

	public static void execute(Runnable task) {
		executor.execute(task);
	}

	public static int getState(String answer) {
		return JsonParser.parseString(answer).getAsJsonObject().get("code").getAsInt();
	}

	public static <T> T parseObject(Class<T> type, String answer) {
		return GsonFactory.newInstance().fromJson(result(answer), type);
	}

	public static Object parseList(Type type, String answer) {
		return GsonFactory.newInstance().fromJson(result(answer), type);
	}

	private static JsonElement result(String answer) {
		return JsonParser.parseString(answer).getAsJsonObject().get("result");
	}

	/** 2 on Wi-Fi, 1 on another network, 0 with none. */
	public static int getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	/** Writes the watch's icon to path: 101 when written, -1 when the watch has none or it fails. */
	public static int downloadIcon(String userKey, String userTerminalId, String path) {
		JsonObject request = new JsonObject();
		request.addProperty("cmd", "downloadicon");
		request.addProperty("userkey", userKey);
		request.addProperty("userterminalid", userTerminalId);
		String answer = RemoteQueryClient.request(request.toString());
		if (answer == null || getState(answer) != 0) {
			return -1;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(Base64.decode(result(answer).getAsJsonObject().get("icon").getAsString(), Base64.DEFAULT));
			out.close();
			return 101;
		} catch (IOException e) {
			return -1;
		}
	}
}
