package com.ixlera.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.ixlera.Solo.SplashActivity;
import com.ixlera.stub.OfferServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class OfferEngineTest {
	private OfferServer server;

	@Before
	public void startServer() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = new OfferServer(8765, OfferServer.DATA);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The offer dialog that resuming a splash screen shows, or null. */
	static OfferDialog resumeSplash() {
		ShadowDialog.reset();
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof OfferDialog ? (OfferDialog) dialog : null;
	}

	private static void click(OfferDialog offer, int button) {
		ViewGroup buttons = (ViewGroup) ((ViewGroup) offer.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void resumingTheSplashShowsTheServersOffer() {
		OfferDialog offer = resumeSplash();
		assertTrue(offer.isShowing());
		assertEquals("和弦练习", shadowOf(offer).getTitle());
	}

	@Test
	public void noOfferOfflineStoppedOrForAnotherAdId() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(resumeSplash());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		OfferDialog offer = resumeSplash();
		ShadowDialog.reset();
		Factory.setStop();
		new AdManager(offer.context).checkAdState();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());

		server.stop();
		Path data = Files.createTempFile("offer", ".txt");
		Files.writeString(data, "adid=100&appname=x&minversion=10&url=u\n");
		server = new OfferServer(8765, data);
		assertNull(resumeSplash());
	}

	@Test
	public void buyingWithEnoughPointsMarksTheAppPaid() {
		OfferDialog offer = resumeSplash();
		click(offer, 0);
		assertFalse(new AdManager(offer.context).isAppHavePaid());

		new AdManager(offer.context).addAmount("50", "s1");
		click(resumeSplash(), 0);
		assertTrue(new AdManager(offer.context).isAppHavePaid());
		assertEquals(40, server.balance("null"));
		assertNull(resumeSplash());
	}

	@Test
	public void openingTheOfferStartsItsPage() {
		OfferDialog offer = resumeSplash();
		click(offer, 1);
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SoloiView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8765/page", ((OfferInfo) page.getSerializableExtra("offerad")).getUrl());
	}
}
