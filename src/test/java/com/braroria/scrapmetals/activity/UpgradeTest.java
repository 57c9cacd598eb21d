/*
 * Tests the online upgrade screen against a local HttpServer at the fixed address the screen uses.
 * The server answers the version file with JSON built from the version field, and any other name
 * under DIR with the package bytes and apkStatus, so each test sets these fields before detect
 * clicks the upgrade button. The check and the download run off the main thread, so outcomes are
 * awaited with waitUntil on dialogs, toasts and started intents. A last test calls UpgradeHelper's
 * version comparison directly.
 */
package com.braroria.scrapmetals.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.TestSupport;
import com.galnelia.upgrade.fast.DetectThread;
import com.galnelia.upgrade.fast.UpgradeHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	/**
	 * The path under which the screen asks for files; the handler strips it to get the file name.
	 */
	private static final String DIR = "/Android/ScrapMetals-Android/";
	/**
	 * The downloaded file must match these bytes exactly.
	 */
	private final byte[] apk = "new package".getBytes(StandardCharsets.UTF_8);
	private HttpServer host;
	/**
	 * Read at each request, so setting it before detect decides which version the server offers.
	 */
	private String version;
	/**
	 * Applies to the package only; the version file is always answered with 200.
	 */
	private int apkStatus = 200;

	/** The upgrade host that ConfigOnLineLevelUpActivity names: a plain static file server. */
	@Before
	public void setUp() throws Exception {
		TestSupport.freshStorage();
		// Port 1007 on loopback must match the host the screen requests; a backlog of 0 takes the
		// system default.
		host = HttpServer.create(new InetSocketAddress("127.0.0.1", 1007), 0);
		host.createContext(DIR, exchange -> {
			String name = exchange.getRequestURI().getPath().substring(DIR.length());
			byte[] body = name.equals("ScrapMetals-Android.txt")
					? ("{\"appId\":\"1\",\"appName\":\"ScrapMetals-Android.apk\",\"version\":\"" + version + "\",\"note\":\"修复上传\"}")
							.getBytes(StandardCharsets.UTF_8)
					: apk;
			// The status and the exact body length go out first, so the body must then be written
			// in full.
			exchange.sendResponseHeaders(name.equals("ScrapMetals-Android.txt") ? 200 : apkStatus, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		host.start();
	}

	@After
	public void tearDown() {
		// Frees the fixed port for the next test.
		host.stop(0);
	}

	/**
	 * Returns right after the click, while the check runs in the background.
	 */
	private static Activity detect() {
		Activity upgrade = Robolectric.buildActivity(ConfigOnLineLevelUpActivity.class).setup().get();
		upgrade.findViewById(R.id.btnUpgrade).performClick();
		return upgrade;
	}

	@Test
	public void newerVersionIsDownloadedAfterConfirmingAndHandedToTheInstaller() throws Exception {
		version = "1.0.0.191";
		detect();
		// The dialog shows "V" plus the version, a blank line and the note.
		TestSupport.waitUntil(() -> ("版本号: V1.0.0.191\n\n修复上传").equals(TestSupport.dialogMessage()));
		TestSupport.confirmDialog();
		// Off WiFi the download waits for a second confirmation.
		assertTrue(TestSupport.dialogMessage().startsWith("当前网络环境不是WiFi"));
		TestSupport.confirmDialog();
		Intent[] install = new Intent[1];
		// A one-element array lets the lambda keep the intent it polled; the wait ends once an
		// install intent has been started.
		TestSupport.waitUntil(() -> (install[0] = TestSupport.nextStarted()) != null);

		File file = new File(TestSupport.SD, "Download/ScrapMetals-Android.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals(Uri.fromFile(file), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
	}

	@Test
	public void aFailedDownloadIsNotInstalled() throws Exception {
		version = "1.0.0.191";
		apkStatus = 404;
		File file = new File(TestSupport.SD, "Download/ScrapMetals-Android.apk");
		file.getParentFile().mkdirs();
		byte[] old = "old package".getBytes(StandardCharsets.UTF_8);
		// An older file already at the download path must survive a failed download.
		Files.write(file.toPath(), old);
		detect();
		TestSupport.waitUntil(() -> TestSupport.dialogMessage().startsWith("版本号"));
		TestSupport.confirmDialog();
		// The second confirmation answers the non-WiFi prompt.
		TestSupport.confirmDialog();

		TestSupport.waitUntil(() -> "下载失败，请重新下载".equals(ShadowToast.getTextOfLatestToast()));
		// Gives the download thread time for any later step before asserting that no installer was
		// started.
		Thread.sleep(200);
		TestSupport.waitUntil(() -> true);
		assertNull(TestSupport.nextStarted());
		assertArrayEquals(old, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void sameVersionIsLatestAndAnUnreachableHostFails() {
		version = "1.0.0.190";
		// A screen left while the check runs hears nothing more of it.
		ActivityController<ConfigOnLineLevelUpActivity> left = Robolectric.buildActivity(ConfigOnLineLevelUpActivity.class).setup();
		left.get().findViewById(R.id.btnUpgrade).performClick();
		left.pause().stop().destroy();
		// Waits until no DetectThread is alive, so the left screen's check is over before the next
		// check begins.
		TestSupport.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread instanceof DetectThread));

		detect();
		TestSupport.waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// With the host stopped, the next check cannot connect.
		host.stop(0);
		detect();
		TestSupport.waitUntil(() -> "网络请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void versionsCompareNumberByNumber() throws Exception {
		// Parts are compared as numbers: 99 is below 190 even though "99" sorts after "190" as
		// text. An extra part makes the longer version greater, and a part that is not a number
		// throws.
		UpgradeHelper helper = new UpgradeHelper(null);
		assertEquals(0, helper.cmpVersions("1.0.0.190", "1.0.0.190"));
		assertEquals(1, helper.cmpVersions("1.0.0.191", "1.0.0.190"));
		assertEquals(-1, helper.cmpVersions("1.0.0.99", "1.0.0.190"));
		assertEquals(1, helper.cmpVersions("1.0.0.190.1", "1.0.0.190"));
		try {
			helper.cmpVersions("1.0.x", "1.0.0");
			throw new AssertionError("compared a version that is not a number");
		} catch (NumberFormatException expected) {
		}
	}
}
