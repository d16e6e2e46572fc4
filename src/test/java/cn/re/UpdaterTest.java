/*
 * Checks the update path end to end: a loopback HTTP server serves a short body, a broadcast names
 * its URL, and the test waits for the installer intent and compares the saved file with the served
 * bytes.
 */
package cn.re;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
	@Test
	public void updateBroadcastDownloadsTheApkAndOpensTheInstaller() throws Exception {
		final byte[] apk = "new version of the app".getBytes("UTF-8");
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/app.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		http.start();
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("cn.re.action.UPDATE")
				.putExtra(Updater.EXTRA_APK_URL, "http://127.0.0.1:" + http.getAddress().getPort() + "/app.apk"));
		// Delivers the broadcast; the download then runs off the main looper, so the result has to
		// be polled.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = null;
		// Up to 100 polls of 50 ms, about five seconds.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(50);
			install = shadowOf(app).getNextStartedActivity();
		}
		// Stopped before the asserts so that a failure does not leave the server running.
		http.stop(0);
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
