/*
 * An update broadcast's URL is downloaded on a new thread to a fixed file on external storage, and
 * installApk then opens the installer on that file. installApk uses the context that
 * handleBroadcast stores, so a broadcast must come first.
 */
package cn.re;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Downloads the APK named by an update broadcast onto external storage and opens the package
 * installer on it.
 */
public class Updater {
	public static final String EXTRA_APK_URL = "apkurl";
	private static final String APK_FILE_NAME = "update.apk";
	private static Context appContext = null;

	public static void handleBroadcast(Context context, Intent intent) {
		appContext = context.getApplicationContext();
		String url = intent.getStringExtra(EXTRA_APK_URL);
		File apkFile = new File(Environment.getExternalStorageDirectory(), APK_FILE_NAME);
		new Thread(new DownloadTask(url, apkFile)).start();
	}

	static void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Required because the activity is started from a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}
}
