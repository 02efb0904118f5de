package com.ixlera.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.ixlera.stub.OfferServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class OfferPageTest {
	private static final String APK_LINK = "http://127.0.0.1:8765/apk?appname=chords&pgname=com.example.chords"
			+ "&pgmd5=5f1c2a&sid=s1&adid=901&point=30";

	private final Application app = RuntimeEnvironment.getApplication();
	private OfferServer server;
	private SoloiView page;

	@Before
	public void openPage() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = new OfferServer(8765, OfferServer.DATA);
		OfferDialog offer = OfferEngineTest.resumeSplash(); // fetches the route and the offer
		page = Robolectric.buildActivity(SoloiView.class, new Intent(app, SoloiView.class).putExtra("offerad", offer.offer)).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void download(String link) {
		shadowOf(page.webView).getDownloadListener().onDownloadStart(link, "", "", "application/vnd.android.package-archive", 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> notices() {
		List<String> tickers = new ArrayList<String>();
		for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			tickers.add(notification.tickerText.toString());
		return tickers;
	}

	private String logged(String column) {
		Cursor row = new OfferLogDbHelper(app, AdManager.offerDbFileName).getReadableDatabase()
				.query("offer_log", new String[] { column }, "adid=?", new String[] { "901" }, null, null, null);
		row.moveToFirst();
		return row.getString(0);
	}

	private void broadcast(String action, String pkgName) {
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkgName)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pageShowsOnceLoadedAndBackGoesBackInIt() {
		assertEquals("http://127.0.0.1:8765/page", shadowOf(page.webView).getLastLoadedUrl());
		assertEquals(View.GONE, page.webView.getVisibility());
		shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "http://127.0.0.1:8765/page");
		assertEquals(View.VISIBLE, page.webView.getVisibility());
		assertEquals(View.GONE, page.loadingLayout.getVisibility());

		shadowOf(page.webView).setCanGoBack(true);
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
	}

	@Test
	public void downloadIsLoggedSavedInstalledAndNotified() throws Exception {
		download(APK_LINK);
		assertEquals("1", logged("stage1"));
		assertEquals("1", logged("stage2"));
		String apk = AdManager.downloadDir + "/5f1c2a.apk";
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/apk/5f1c2a.apk")), Files.readAllBytes(Paths.get(apk)));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("file://" + apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(List.of("恭喜！应用下载完成，点击安装获取积分"), notices());
	}

	@Test
	public void linkTheServerCannotServeEndsInTheFailedNoticeThatReopensTheOffer() {
		download(APK_LINK.replace("5f1c2a", "missing"));
		assertEquals(List.of("抱歉！应用下载意外中断，请点击重新下载"), notices());
		assertNull(shadowOf(app).getNextStartedActivity());

		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		SoloiView reopened = Robolectric.buildActivity(SoloiView.class, shadowOf(notice.contentIntent).getSavedIntent()).setup().get();
		assertEquals("http://127.0.0.1:8765/page", shadowOf(reopened.webView).getLastLoadedUrl());
	}

	@Test
	public void installOfTheOfferedPackageCreditsStartsAndSendsTheLogs() {
		download(APK_LINK);
		shadowOf(app).clearNextStartedActivities();
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
		assertEquals(0, server.balance("null"));
		assertNull(shadowOf(app).getNextStartedActivity());

		PackageInfo chords = new PackageInfo();
		chords.packageName = "com.example.chords";
		shadowOf(app.getPackageManager()).installPackage(chords);
		ComponentName main = new ComponentName("com.example.chords", "com.example.chords.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chords");

		assertEquals(30, server.balance("null"));
		assertEquals("1", logged("stage3"));
		assertEquals(Intent.ACTION_PACKAGE_ADDED, logged("iaction"));
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		assertTrue(notices().contains("恭喜！应用安装成功"));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(sent -> sent.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")));
		assertTrue(server.logs.get(0).contains("adid=901"));
		assertEquals("2", logged("status"));

		broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.chords"); // a later update credits nothing
		assertEquals(30, server.balance("null"));
		assertEquals(1, server.logs.size());
	}
}
