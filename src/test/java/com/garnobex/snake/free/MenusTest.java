/*
 * Robolectric tests of the menu screens: new game and the tutorial prompt, settings and their
 * saved bytes, the tutorial pages, more games and the exit promo, sharing, remove ads, and the
 * rate prompt. Each test starts from a fresh Host at the menu and checks state numbers via reach.
 * It checks started activities via started().
 */
package com.garnobex.snake.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.FileInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
	private final Host host = new Host().toMenu();

	/**
	 * A frame runs first, so an activity queued by the last tap has started before it is read.
	 */
	private Intent started() {
		host.frame();
		return shadowOf(host.main).getNextStartedActivity();
	}

	@Test
	public void newGameAsksForTheTutorialOnTheFirstRunThenGoesToLevelSelect() {
		// On the first run, "new game" opens the prompt (21). Its button 1 opens the tutorial
		// (19), and back returns to the menu; button 2 of the prompt opens level select (13).
		host.tapButton(1);
		assertTrue(host.reach(21));
		host.tapButton(1);
		assertTrue(host.reach(19));
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.reach(3));
		host.tapButton(1);
		host.reach(21);
		host.tapButton(2);
		assertTrue(host.reach(13));
		host.tapArea(0);
		assertTrue(host.reach(3));
	}

	@Test
	public void settingsToggleAndAreSavedForTheNextStart() throws Exception {
		host.tapButton(2);
		assertTrue(host.reach(5));
		// Taps on settings areas 1 to 4 and buttons 10 and 11 change the settings that the
		// assertions and saved bytes check.
		host.tapArea(1);
		host.tapArea(2);
		host.tapArea(4);
		host.tapArea(3);
		host.tapButton(10);
		host.tapButton(11);
		assertFalse(host.main.musicEnabled);
		assertFalse(host.main.soundEnabled);
		assertEquals(1, (byte) host.get("controlMode"));
		assertEquals(1, host.main.language);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.reach(3));
		host.controller.pause();
		byte[] saved = new byte[64];
		// The offsets put N at 44: for example, 44 + 2 = 46 for sound and 44 + 18 = 62 for
		// graphics.
		new FileInputStream(host.main.getFileStreamPath("state.app")).read(saved);
		// N+2 sound, N+7 controls, N+14 vibration, N+15 music, N+17 language, N+18 graphics
		assertArrayEquals(new byte[] { 0, 1, 0, 0, 1, 0 },
				new byte[] { saved[46], saved[51], saved[58], saved[59], saved[61], saved[62] });
		// A new Host must load the saved settings, and graphics 0 must switch hardware
		// acceleration off.
		host.controller.stop().destroy();
		Host again = new Host();
		assertFalse(again.main.musicEnabled);
		assertFalse(again.main.soundEnabled);
		assertEquals(1, (byte) again.get("controlMode"));
		assertEquals(1, again.main.language);
		assertFalse((boolean) again.get("hardwareAcceleration"));
	}

	@Test
	public void tutorialPagesScrollAndLessonsOpenTheirLinks() {
		host.tapButton(3);
		host.reach(19);
		host.tapButton(3);
		assertTrue(host.reach(45));
		// With language 0, the hint texts are the English bonus descriptions.
		assertSame(HelpTexts.bonusDescEn, host.get("hintTexts"));
		float top = host.get("fadeTime");
		// Dragging 200 px upward must lower fadeTime below its starting value.
		host.touch(MotionEvent.ACTION_DOWN, 160, 300);
		host.ticks(2);
		host.touch(MotionEvent.ACTION_MOVE, 160, 100);
		host.ticks(2);
		host.touch(MotionEvent.ACTION_UP, 160, 100);
		host.ticks(2);
		assertTrue((float) host.get("fadeTime") < top);
		host.tapArea(0);
		assertTrue(host.reach(19));
		host.tapButton(5);
		assertTrue(host.reach(49));
		host.tapArea(2);
		// Lesson area 2 opens the sixth music credit link.
		assertEquals(Main.musicAuthors[5], started().getDataString());
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.reach(19));
	}

	@Test
	public void moreGamesShowsTwoEntriesAtATimeAndTheExitPromoQuits() {
		host.tapButton(6);
		assertTrue(host.reach(61));
		// The more-games screen is state 61, and its first pickNext shows entries 0 and 1.
		host.until(() -> host.main.adManager.promo.firstImage != null);
		assertEquals(0, host.main.adManager.promo.firstIndex);
		host.tapButton(2);
		// Button 2 opens the second entry shown, which is entry 1.
		assertEquals(host.main.adManager.promo.games.getGame(1).url, started().getDataString());
		host.tapArea(2);
		// Area 2 advances the pair: max(0, 1) + 1 = 2.
		assertEquals(2, host.main.adManager.promo.firstIndex);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.reach(3));
		host.key(KeyEvent.KEYCODE_BACK);
		// Back on the menu opens the exit promo (63), and its area 2 returns to the menu. Back
		// followed by button 3 then finishes the activity.
		assertTrue(host.reach(63));
		host.tapArea(2);
		assertTrue(host.reach(3));
		host.key(KeyEvent.KEYCODE_BACK);
		host.tapButton(3);
		assertTrue(host.until(() -> host.main.isFinishing()));
	}

	@Test
	public void tellAFriendSharesTheStoreLink() {
		host.tapButton(10);
		Intent share = started();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share intent's text is the app's store link.
		assertEquals("market://details?id=com.garnobex.snake.free", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void removeAdsOffersTheBuyButtonOnlyWhileAdsAreOn() {
		host.tapButton(9);
		assertTrue(host.reach(37));
		host.tapButton(1);
		// Without a buy intent, the buy button leaves the screen at 37.
		assertEquals(37, host.state());
		host.tapArea(0);
		assertTrue(host.reach(3));
		host.main.adManager.active = false;
		host.ticks(3);
		assertFalse(host.hasButton(9));
		// Once ads are off, button 9 disappears and nothing is started.
		assertNull(started());
	}

	@Test
	public void theRatePromptComesWhenItsCountdownRunsOutAtARoundEnd() {
		// A countdown of 1 runs out at this round's end and opens the rate prompt (23). Rating
		// opens the store link and sets the countdown to -1.
		host.set("rateCountdown", (byte) 1);
		host.kill(host.play(1, 0));
		host.until(host::lost);
		host.tapOn();
		assertTrue(host.reach(23));
		host.tapButton(1);
		assertEquals("market://details?id=com.garnobex.snake.free", started().getDataString());
		assertEquals(-1, (byte) host.get("rateCountdown"));
		assertTrue(host.reach(3));
	}
}
