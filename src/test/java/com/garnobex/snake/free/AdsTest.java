/*
 * Robolectric tests for the ad strip, the consent dialog shown in EU and EEA locales, and the
 * remove-ads purchase. Each test drives a Host through its menu and reads the results from the
 * AdManager, the billing helper, the shadow dialogs and the saved state file. Byte 63 of that file
 * holds the consent value. A run outside the EU stores 1 there without a dialog, and every
 * accepting path in a German locale stores 10.
 */
package com.garnobex.snake.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garnobex.snake.free.ads.AdManager;
import com.google.android.gms.ads.AdView;
import java.io.FileInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Depth-first search for the first TextView whose text equals the given string. It returns
	 * null if no view matches.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	/**
	 * Clicks the view labelled with the given string resource in the newest dialog, then runs one
	 * frame so the game can act on the click. If no such view exists, performClick throws a
	 * NullPointerException.
	 */
	private static void click(Host host, int text) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), host.main.getString(text)).performClick();
		host.frame();
	}

	/**
	 * Only the first 64 bytes of the state file are read, and the consent value sits in the last
	 * of them.
	 */
	private static byte savedConsent(Host host) throws Exception {
		byte[] saved = new byte[64];
		new FileInputStream(host.main.getFileStreamPath("state.app")).read(saved);
		return saved[63];
	}

	@Test
	public void outsideTheEuTheBannerStartsWithoutADialogAndATapOpensTheCatalogLink() throws Exception {
		Host host = new Host().toMenu();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertEquals(1, savedConsent(host));
		ViewGroup strip = host.main.adManager.overlayLayout;
		// The strip counts as ready once an AdView has become its second child.
		assertTrue(host.until(() -> strip.getChildCount() == 2 && strip.getChildAt(1) instanceof AdView));
		assertTrue(host.main.adManager.adBanner.isAdAvailable());
		int index = host.main.adManager.currentIndex;
		// Setting the refresh timer to zero forces the next update to move on to another catalog
		// entry, so the index must change.
		host.main.adManager.refreshTimer = 0;
		assertTrue(host.until(() -> host.main.adManager.currentIndex != index));
		host.main.adManager.clickLayout.performClick();
		// The tap must start an activity whose data is exactly the URL of the entry now showing.
		assertEquals(host.main.adManager.currentUrl, shadowOf(host.main).getNextStartedActivity().getDataString());
	}

	@Test
	public void aBannerBelowTheGameLeavesNoMarginAboveIt() {
		Host host = new Host();
		Main.GameView view = host.main.new GameView(host.main);
		// Only the game view's top margin is checked after buildLayout places the views.
		new AdManager(host.main, 1, false, true).buildLayout(host.main, view, host.main);
		assertEquals(0, ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin);
	}

	@Test
	public void anOverlayWhoseCountdownRunsOutInAMenuComesBackWhenTheMenuCloses() {
		Host host = new Host().toMenu();
		AdManager ads = host.main.adManager;
		host.controller.pause();
		// Pausing releases the sprite sheet and hides the overlay on a later frame, so the test
		// waits for both.
		assertTrue(host.until(() -> host.get("spriteSheet") == null && ads.overlayLayout.getVisibility() == View.GONE));
		// With the countdown at 1, the two update calls let it run out, and the frame after them
		// must leave the overlay visible again.
		ads.closeCountdown = 1;
		ads.update(host.main, host.main, true, 2);
		ads.update(host.main, host.main, false, 1);
		host.frame();
		assertEquals(View.VISIBLE, ads.overlayLayout.getVisibility());
	}

	@Test
	public void withoutANetworkATapOnTheStripShowsTheErrorAndLeavesTheRound() {
		Host host = new Host().toMenu();
		host.play(1, 0);
		ConnectivityManager network = (ConnectivityManager) host.main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the shadow report no connection.
		shadowOf(network).setActiveNetworkInfo(null);
		host.main.adManager.clickLayout.performClick();
		// The tap must bring the game back to state 3 and show the error dialog without starting
		// any activity.
		assertTrue(host.reach(3));
		assertTrue(host.main.dialog.isShowing());
		assertNull(shadowOf(host.main).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void inTheEuYesRecordsConsentSoItIsNotAskedAgain() throws Exception {
		Host host = new Host().toMenu();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		click(host, R.string.gdpr_text1);
		// The first text line of the dialog must open a link containing "privacy".
		assertTrue(shadowOf(host.main).getNextStartedActivity().getDataString().contains("privacy"));
		click(host, R.string.gdpr_yes_continue);
		assertEquals(10, savedConsent(host));
		host.controller.pause().stop().destroy();
		// The reset clears the shadow's last dialog, so a dialog found after this must come from
		// the new Host.
		ShadowAlertDialog.reset();
		new Host().toMenu();
		AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The test passes whether the new start shows no dialog at all or only one that is hidden.
		assertTrue(again == null || !again.isShowing());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void noOpensTheOptOutDialogWhoseBackReturnsAndWhoseButtonsAccept() throws Exception {
		Host host = new Host().toMenu();
		AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		click(host, R.string.gdpr_no_see_ads_that);
		AlertDialog optOut = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The "no" choice must open a second dialog, not reuse the first one.
		assertTrue(optOut != first && optOut.isShowing());
		click(host, R.string.gdpr_back);
		// "Back" leads to a dialog that again offers "yes, continue".
		assertNotNull(find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), host.main.getString(R.string.gdpr_yes_continue)));
		click(host, R.string.gdpr_no_see_ads_that);
		// The opt-out path also ends by storing 10.
		click(host, R.string.gdpr_i_dont_have);
		assertEquals(10, savedConsent(host));
	}

	@Test
	@Config(qualifiers = "nb-rNO")
	public void inNorwayTheDialogIsShownToo() {
		new Host().toMenu();
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void cancellingTheDialogCountsAsAcceptance() throws Exception {
		Host host = new Host().toMenu();
		// Cancelling the dialog, as the back key would, must store the same value as accepting it.
		ShadowAlertDialog.getLatestDialog().cancel();
		host.frame();
		assertEquals(10, savedConsent(host));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void payStartsTheRemoveAdsPurchase() {
		Host host = new Host().toMenu();
		// Until a buy intent is set, the fake store hands out none.
		host.billing.buyIntent = PendingIntent.getActivity(host.main, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE);
		click(host, R.string.gdpr_pay_for_adfree);
		assertTrue(host.main.billingHelper.m_buyStarted);
	}

	@Test
	public void theRemoveAdsScreenBuysOnlyWhenBillingIsBoundAndNoPurchaseRuns() {
		Host host = new Host().toMenu();
		host.tapButton(9);
		assertTrue(host.reach(37));
		host.tapButton(1);
		// State 37 is the remove-ads screen, and button 1 is its buy button.
		assertFalse("the unpaid store hands out no buy intent", host.main.billingHelper.m_buyStarted);
		host.billing.buyIntent = PendingIntent.getActivity(host.main, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE);
		host.tapButton(1);
		assertTrue(host.main.billingHelper.m_buyStarted);
		host.ticks(3);
		// While a purchase is running the buy button is hidden, and it stays hidden after billing
		// becomes unbound.
		assertFalse(host.hasButton(1));
		host.main.billingHelper.m_buyStarted = false;
		host.main.billingHelper.m_bound = false;
		host.ticks(3);
		assertFalse(host.hasButton(1));
	}

	@Test
	public void aGrantedPurchaseTurnsAdsOffForGood() {
		Host host = new Host().toMenu();
		assertTrue(host.hasButton(9));
		Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\"}");
		// The result of request 1001 carries purchase data whose productId is remove_ads.
		host.main.onActivityResult(1001, android.app.Activity.RESULT_OK, data);
		host.ticks(3);
		assertFalse(host.main.adManager.active);
		assertEquals(View.GONE, host.main.adManager.overlayLayout.getVisibility());
		assertFalse(host.hasButton(9));
		host.controller.pause().stop().destroy();
		// A new Host must read the purchase back from saved state: ads stay off and button 9 stays
		// hidden.
		Host again = new Host().toMenu();
		assertFalse(again.main.adManager.active);
		assertFalse(again.hasButton(9));
	}

	@Test
	public void anOwnedItemIsRestoredAtStart() {
		// This Host starts with remove_ads already owned, so ads must be off before any purchase
		// is made.
		Host host = new Host("remove_ads").toMenu();
		assertFalse(host.main.adsEnabled());
		assertFalse(host.main.adManager.active);
		assertFalse(host.hasButton(9));
	}
}
