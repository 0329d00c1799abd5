/*
 * Robolectric tests of a round's outcome in three modes, the second argument of play being 0, 1 or
 * 2. They also cover level unlocking, the in-round menu and map, berries, and the steering inputs.
 * Each test starts from a fresh Host at the menu and reaches the game's private fields and methods
 * through Host.get, set and call. A won round records a flag for its level: 4 in the first mode, 2
 * in the second and 1 in the third. That flag also lands in byte 1 of the saved state.
 */
package com.garnobex.snake.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.io.FileInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Every test gets a new Host, already at the menu, before it runs.
	 */
	private final Host host = new Host().toMenu();

	@Test
	public void deathmatchIsWonWhenThePlayerIsTheLastSnakeAndTheWinIsSaved() throws Exception {
		host.play(1, 0);
		host.winDeathmatch();
		// The test waits until the win flag 4 appears for level 1, then checks that pausing wrote
		// it to byte 1 of the state file.
		assertTrue(host.until(() -> host.flags(1) == 4));
		host.tapOn();
		assertTrue(host.reach(15));
		host.controller.pause();
		byte[] saved = new byte[2];
		new FileInputStream(host.main.getFileStreamPath("state.app")).read(saved);
		assertEquals(4, saved[1]);
	}

	@Test
	public void deathmatchIsLostWhenThePlayerDies() {
		host.kill(host.play(1, 0));
		assertTrue(host.until(host::lost));
		assertFalse(host.won());
		assertEquals(0, host.flags(1));
		host.tapOn();
		assertTrue(host.reach(15));
	}

	@Test
	public void growFirstIsWonByReachingTheTargetFirst() {
		Snake player = host.play(1, 1);
		// Setting the length to the target lets the next updates detect the win.
		player.length = host.get("growTarget");
		assertTrue(host.until(() -> host.flags(1) == 2));
	}

	@Test
	public void growFirstIsLostWhenAnotherSnakeReachesTheTarget() {
		host.play(1, 1);
		// The test waits until a second snake has spawned, since slot 1 may still be null early in
		// the round.
		assertTrue(host.until(() -> host.main.snakes.size() > 1 && host.main.snakes.get(1) != null));
		Snake other = host.main.snakes.get(1);
		other.length = host.get("growTarget");
		assertTrue(host.until(host::lost));
		assertEquals(0, host.flags(1));
	}

	@Test
	public void dominationIsWonByTheTeamHoldingControlPointsToTheTarget() {
		Snake player = host.play(1, 2);
		int[] blockX = host.get("blockX"), blockY = host.get("blockY"), owners = host.get("blockOwnerIds");
		// The head is pinned onto control point 0 on every tick until the point's owner equals the
		// player's colour.
		assertTrue(host.until(() -> {
			player.headX = blockX[0];
			player.headY = blockY[0];
			return owners[0] == player.colorIndex;
		}));
		float[] scores = host.get("teamScores");
		// The score is set just below the target, so the update must add the last fraction itself.
		scores[0] = (int) host.get("dominationTarget") - 0.001f;
		assertTrue(host.until(() -> host.flags(1) == 1));
	}

	@Test
	public void dominationIsWonWhenTheTeamReachesTheTargetWhileThePlayerRespawns() {
		host.play(1, 2);
		// the game's timer holds the round, and the test runs its update once
		host.set("roundDecided", true);
		host.ticks(2);
		// Removing snake 0 takes the player out, so the team must win while the player is absent.
		host.call("removeSnake", 0);
		float[] scores = host.get("teamScores");
		scores[0] = (int) host.get("dominationTarget");
		host.call("updateGame");
		assertTrue(host.won());
		assertEquals(1, host.flags(1));
	}

	@Test
	public void dominationIsLostWhenAnotherTeamReachesTheTarget() {
		host.play(1, 2);
		float[] scores = host.get("teamScores");
		scores[1] = (int) host.get("dominationTarget");
		assertTrue(host.until(host::lost));
		assertEquals(0, host.flags(1));
	}

	@Test
	public void levelSelectUnlocksALevelAfterTwoRoundsOfThePreviousOne() {
		// Starting with flag 4 on level 1, level select offers only level 1; with flag 6 it offers
		// levels 1 and 2.
		byte[] flags = host.get("levelFlags");
		flags[0] = 4;
		host.tapButton(1);
		// State 21 is the prompt after "new game", and button 2 there leads to level select, state
		// 13.
		host.reach(21);
		host.tapButton(2);
		host.reach(13);
		host.ticks(3);
		assertEquals(List.of(1), areas());
		host.tapArea(0);
		// The flag is changed between visits, and level select is entered again to show the new
		// result.
		flags[0] = 6;
		host.reach(3);
		host.tapButton(1);
		host.reach(21);
		host.tapButton(2);
		host.reach(13);
		host.ticks(3);
		assertEquals(List.of(1, 2), areas());
	}

	/**
	 * Collects the distinct positive hit-area ids in ascending order, since level select uses them
	 * for its levels.
	 */
	private List<Integer> areas() {
		int[] ids = host.get("hitIds");
		TreeSet<Integer> levels = new TreeSet<>();
		for (int i = 0; i < (int) host.get("hitCount"); i++)
			if (ids[i] > 0) levels.add(ids[i]);
		return new ArrayList<>(levels);
	}

	@Test
	public void aWinThatPassesALevelLeadsToLevelSelectAndTheLastOneToCongratulations() {
		byte[] flags = host.get("levelFlags");
		// With flag 2 on level 1, a win leads to level select. On level 3, with flag 2 there and 6
		// on level 2, the win leads instead to state 31, which the test name calls
		// congratulations.
		flags[0] = 2;
		host.play(1, 0);
		host.winDeathmatch();
		host.tapOn();
		assertTrue(host.reach(13));
		host.tapArea(0);
		host.reach(3);
		flags[1] = 6;
		flags[2] = 2;
		host.play(3, 0);
		host.winDeathmatch();
		host.tapOn();
		assertTrue(host.reach(31));
		// A tap on state 31 returns to the menu.
		host.tap(160, 200);
		assertTrue(host.reach(3));
	}

	@Test
	public void theMenuKeyShowsTheMapAndBackLeavesTheRoundUntilContinue() {
		Snake player = host.play(1, 1);
		host.alone();
		// The menu key opens state 25, whose tap resumes the round (255). Back leaves to the menu,
		// and button 5 resumes the same player object.
		host.key(KeyEvent.KEYCODE_MENU);
		assertTrue(host.reach(25));
		host.tap(160, 200);
		assertTrue(host.reach(255));
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(host.reach(3));
		host.tapButton(5);
		assertTrue(host.reach(255));
		assertSame(player, host.player());
	}

	@Test
	public void eachBerryDoesWhatItsTypeSaysAndItsHintShowsOnce() {
		Snake player = host.play(1, 1);
		host.alone();
		int[] types = host.get("berryTypes"), xs = host.get("berryXs"), ys = host.get("berryYs");
		double[] before = new double[6];
		// Each pass sets berry 0 to type 0 through 7 and checks the one stat that must grow. Types
		// 0 to 2 grow the length, and types 3 to 7 map to index type - 2; for example, type 5 maps
		// to 3, the dashes.
		for (int type = 0; type < 8; type++) {
			before[0] = player.pendingGrowth + player.length;
			before[1] = player.speed;
			before[2] = player.turnSpeed;
			before[3] = player.dashes;
			before[4] = player.protectionTime;
			before[5] = player.flightTime;
			types[0] = type;
			int x = xs[0], y = ys[0];
			// The head is held on the berry until the berry moves, which marks it eaten and placed
			// again.
			assertTrue(host.until(() -> {
				player.headX = x;
				player.headY = y;
				return xs[0] != x || ys[0] != y;
			}));
			double[] after = { player.pendingGrowth + player.length, player.speed, player.turnSpeed, player.dashes, player.protectionTime, player.flightTime };
			int changed = type < 3 ? 0 : type - 2;
			assertTrue("berry " + type, after[changed] > before[changed]);
		}
		// Eight berry types, one hint bit each, give 0xFF once every hint has been shown.
		assertEquals(0xFF, (int) host.get("shownHints"));
	}

	@Test
	public void theDpadTheArrowButtonsAndTheAcceleratorSteerThePlayer() {
		Snake player = host.play(1, 1);
		host.alone();
		host.main.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertTrue(host.until(() -> (boolean) host.get("turnLeftPressed")));
		host.main.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		// A trackball move with x of -1 sets only "left", one with +1 sets only "right", and a
		// move of 0 comes next.
		host.main.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -1, 0, 0));
		assertTrue((boolean) host.get("turnLeftPressed") && !(boolean) host.get("turnRightPressed"));
		host.main.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 0, 0));
		assertTrue((boolean) host.get("turnRightPressed") && !(boolean) host.get("turnLeftPressed"));
		host.main.onTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		int x = host.get("rightButtonX"), y = host.get("rightButtonY");
		host.touch(MotionEvent.ACTION_DOWN, x, y);
		assertTrue(host.get("turnRightPressed"));
		host.touch(MotionEvent.ACTION_UP, x, y);
		assertFalse(host.get("turnRightPressed"));
		player.dashes = 1;
		host.touch(MotionEvent.ACTION_DOWN, (int) host.get("actionButtonX"), (int) host.get("actionButtonY"));
		// Touching the action button with one dash in stock must spend it and start a dash.
		assertTrue(host.until(() -> player.dashes == 0 && player.dashTime > 0));
	}

	@Test
	public void theJoystickTurnsThePlayerTowardsTheTouch() {
		// Three taps on settings area 3 change the control mode before the round starts.
		host.tapButton(2);
		host.reach(5);
		for (int i = 0; i < 3; i++)
			host.tapArea(3);
		host.key(KeyEvent.KEYCODE_BACK);
		host.reach(3);
		Snake player = host.play(1, 1);
		host.alone();
		// held still: the turn about would leave the clear run toward the centre for the walls behind the spawn
		player.speed = 0;
		int x = host.get("joystickCenterX"), y = host.get("joystickCenterY");
		double back = player.heading + Math.PI;
		// The touch lands 50 px from the joystick centre, pointing opposite the current heading.
		host.touch(MotionEvent.ACTION_DOWN, x + (float) (50 * Math.cos(back)), y + (float) (50 * Math.sin(back)));
		assertTrue(host.get("joystickHeld"));
		// |sin(diff / 2)| < 0.1 means the heading is within about 0.2 rad of the target, counted
		// modulo 2π.
		assertTrue(host.until(() -> Math.abs(Math.sin((player.heading - back) / 2)) < 0.1));
	}

	@Test
	public void aDragonFiresAndItsShotFlies() {
		Snake player = host.play(1, 1);
		host.alone();
		player.flightTime = 1000;
		host.main.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		float[] shots = host.get("shotY");
		// A shotY above -1000 means slot 0 now holds a live shot; parked slots sit below that.
		assertTrue(host.until(() -> shots[0] > -1000));
	}
}
