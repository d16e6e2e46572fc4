/*
 * Downloads the file at a URL and hands it to Updater.installApk. The bytes go first to a sibling
 * ".tmp" file, which is renamed onto the target path afterwards. Any exception ends the task with
 * only a printed message, so callers get no result back.
 */
package cn.re;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask implements Runnable {
	final String url;
	final File targetFile;

	DownloadTask(String url, File targetFile) {
		this.url = url;
		this.targetFile = targetFile;
	}

	@Override
	public void run() {
		try {
			URL aURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
			// Only the connect phase is limited to 30 seconds; reads have no timeout set.
			conn.setConnectTimeout(30000);
			conn.connect();
			InputStream is = conn.getInputStream();
			byte[] bytes = new byte[4096];
			// download into a temporary file first, then move it into place
			File tmpFile = new File(targetFile.getPath() + ".tmp");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(tmpFile);
				int readCount = 0;
				while (-1 != (readCount = is.read(bytes))) {
					fos.write(bytes, 0, readCount);
				}
			} finally {
				// Both streams are closed even when a read or write throws mid-copy.
				if (fos != null) fos.close();
				is.close();
			}
			// The rename result is not checked, so installApk is called even if the rename fails.
			tmpFile.renameTo(targetFile);
			Updater.installApk(targetFile);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("download fail:"+e);
		}

	}

}
