package com.selravan.kids.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.selravan.kids.extra.FilePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file into FilePaths.DOWNLOAD_DIR and reports to a ResultReceiver: resultCode 0 with
 * EXTRA_PATH = the file's path when done, 1 when it failed.
 */
public class DownloadService extends IntentService {
	private static final String ACTION_DOWNLOAD = "com.selravan.kids.service.action.DOWNLOAD";
	public static final String EXTRA_URL = "com.selravan.kids.service.extra.PARAM1";
	public static final String EXTRA_PATH = "com.selravan.kids.service.extra.PARAM2";
	private static final String EXTRA_RECEIVER = "com.selravan.kids.service.extra.RECEIVER";

	public DownloadService() {
		super("DownloadService");
	}

	/**
	 * The file's path when it is already there; else starts its download and returns null, and the
	 * receiver hears when it is done.
	 */
	public static String download(Context context, String url, String fileName, ResultReceiver receiver) {
		File file = new File(FilePaths.DOWNLOAD_DIR, fileName);
		if (file.exists()) {
			return file.getPath();
		}
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_DOWNLOAD);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_PATH, file.getPath());
		intent.putExtra(EXTRA_RECEIVER, receiver);
		context.startService(intent);
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && ACTION_DOWNLOAD.equals(intent.getAction())) {
			String path = intent.getStringExtra(EXTRA_PATH);
			ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
			boolean done = new File(path).exists() || fetch(intent.getStringExtra(EXTRA_URL), new File(path));
			Bundle data = new Bundle();
			data.putString(EXTRA_PATH, path);
			if (receiver != null) {
				receiver.send(done ? 0 : 1, data);
			}
		}
	}

	/** Writes the url's content to a part file, then renames it to file. */
	private boolean fetch(String url, File file) {
		file.getParentFile().mkdirs();
		File part = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
			return part.renameTo(file);
		} catch (IOException e) {
			part.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
