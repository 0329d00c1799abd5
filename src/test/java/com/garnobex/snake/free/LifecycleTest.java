/*
 * Robolectric tests of the activity lifecycle and of the device services the game uses. They cover
 * saving and releasing on pause, restoring on resume, defaults on a first start, music per screen,
 * panned sound effects, vibration, and unbinding billing on destroy. Each test starts from a fresh
 * Host at the menu.
 */
package com.garnobex.snake.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Vibrator;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	private final Host host = new Host().toMenu();

	@Test
	public void pauseSavesLeavesTheRoundAndReleasesAndResumeComesBackToContinue() {
		Snake player = host.play(1, 1);
		host.alone();
		host.controller.pause();
		// After a pause the game is in state 2 and has written state.app.
		assertEquals(2, host.state());
		assertTrue(host.main.getFileStreamPath("state.app").exists());
		assertFalse(host.get("musicStarted"));
		// The sprite sheet and sound pool are released on a later frame, so the test waits for
		// both.
		assertTrue(host.until(() -> host.get("spriteSheet") == null && host.get("soundPool") == null));
		// Twenty frames while paused must leave the frame counter unchanged.
		long frame = host.get("frameCounter");
		for (int i = 0; i < 20; i++)
			host.frame();
		assertEquals(frame, (long) host.get("frameCounter"));
		host.controller.resume();
		assertNotNull(host.get("spriteSheet"));
		assertNotNull(host.get("soundPool"));
		assertNotNull(host.get("background"));
		// Resuming lands on the menu, state 3, and button 5 continues the same round.
		assertTrue(host.reach(3));
		host.tapButton(5);
		assertTrue(host.reach(255));
		assertSame(player, host.player());
	}

	@Test
	@Config(qualifiers = "ru")
	public void withoutASavedStateDefaultsApplyAndTheLanguageFollowsTheDevice() {
		// Under the "ru" qualifier, with no saved file, the language is 1 and the rate countdown
		// starts at 10.
		assertEquals(1, host.main.language);
		assertTrue(host.main.musicEnabled && host.main.soundEnabled);
		assertEquals(0, (byte) host.get("controlMode"));
		assertEquals(10, (byte) host.get("rateCountdown"));
	}

	@Test
	public void theMenuTrackPlaysInMenusTheLevelTrackInARoundAndMusicOffStopsIt() {
		assertTrue(host.main.music.isPlaying());
		assertEquals(0, (int) host.get("musicId"));
		host.play(1, 0);
		assertEquals(host.main.levelMusic, (int) host.get("musicId"));
		assertTrue(host.main.music.isPlaying());
		host.key(android.view.KeyEvent.KEYCODE_BACK);
		host.reach(3);
		host.tapButton(2);
		host.reach(5);
		host.tapArea(1);
		// Settings area 1 turns music off, which stops it and sets the track id to -1.
		assertFalse(host.get("musicStarted"));
		assertEquals(-1, (int) host.get("musicId"));
	}

	@Test
	public void soundsFollowTheSoundSettingAndArePannedByPosition() {
		int click = host.get("clickSound");
		ShadowSoundPool pool = shadowOf((SoundPool) host.get("soundPool"));
		pool.clearPlayed();
		// At -300 the left volume must be 0, at 0 both sides must be equal, and at +300 the right
		// volume must be 0.
		host.main.playSound(click, -300, 1);
		host.main.playSound(click, 0, 1);
		host.main.playSound(click, 300, 1);
		List<ShadowSoundPool.Playback> played = pool.getResourcePlaybacks(R.raw.click);
		assertEquals(3, played.size());
		assertEquals(0, played.get(0).leftVolume, 0);
		assertTrue(played.get(0).rightVolume > 0);
		assertEquals(played.get(1).leftVolume, played.get(1).rightVolume, 0);
		assertTrue(played.get(2).leftVolume > 0);
		assertEquals(0, played.get(2).rightVolume, 0);
		host.main.soundEnabled = false;
		// With sound off, nothing new is played and the count stays at 3.
		host.main.playSound(click, 0, 1);
		assertEquals(3, pool.getResourcePlaybacks(R.raw.click).size());
	}

	@Test
	public void vibrationFollowsItsSetting() {
		Vibrator vibrator = host.get("vibrator");
		host.set("vibrationEnabled", false);
		host.call("vibrateHit");
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		host.set("vibrationEnabled", true);
		host.call("vibrateHit");
		// The hit vibration lasts 200 ms.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void destroyUnbindsBillingAndReleasesResources() {
		host.controller.pause().stop().destroy();
		// Destroy must unbind the billing helper's connection and release the sprite sheet.
		assertTrue(shadowOf(host.main.getApplication()).getUnboundServiceConnections().contains(host.main.billingHelper.m_conn));
		assertNull(host.get("spriteSheet"));
	}
}
