package com.ixlera.Solo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private final ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
	private final SplashActivity splash = controller.get();

	/** Shows the notice, dialog 0, as the delayed start does. */
	private AlertDialog notice() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private AlertDialog click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void assertStarted(Class<? extends Activity> expected) {
		assertEquals(expected.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsSmallPrintThenTheNoticeAfterHalfASecond() {
		assertEquals("版本 1.0\nCopyright © 2010 Alex Sample",
				((TextView) splash.findViewById(R.id.smallprint)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
		AlertDialog notice = notice();
		assertEquals("用户须知", shadowOf(notice).getTitle().toString());
		assertEquals("开始", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("退出", notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void startingFromTheNoticeOrTheButtonEndsUnlicensed() {
		AlertDialog unlicensed = click(notice(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(unlicensed.isShowing());
		assertEquals("购买", unlicensed.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("未获得授权", ShadowToast.getTextOfLatestToast());
		unlicensed.dismiss();

		splash.findViewById(R.id.start_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(unlicensed.isShowing());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void unlicensedDialogRetriesOpensTheMarketAndQuits() {
		AlertDialog unlicensed = click(notice(), AlertDialog.BUTTON_POSITIVE);
		ShadowToast.reset();
		assertTrue(click(unlicensed, AlertDialog.BUTTON_POSITIVE).isShowing());
		assertEquals("未获得授权", ShadowToast.getTextOfLatestToast());

		click(unlicensed, AlertDialog.BUTTON_NEUTRAL);
		Intent market = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.ixlera.Solo", market.getDataString());

		click(unlicensed, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void noticeQuitFinishes() {
		click(notice(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void licensedAnswerStartsStrumActivity() {
		SplashActivity.postLicenseResult(splash, LicenseResultRunnable.LICENSED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertStarted(StrumActivity.class);
	}

	@Test
	public void mobirooResultStartsStrumOrFinishes() {
		splash.onActivityResult(5, Activity.RESULT_OK, null);
		assertStarted(StrumActivity.class);
		splash.onActivityResult(5, Activity.RESULT_CANCELED, null);
		assertEquals("Mobiroo license check failed", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void returningToAStoppedSplashFinishesIt() {
		controller.pause().stop().restart();
		assertTrue(splash.isFinishing());
	}
}
