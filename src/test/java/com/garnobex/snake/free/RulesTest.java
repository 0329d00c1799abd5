/*
 * Robolectric tests of the game's collision and shot rules, run directly through checkCollisions,
 * updateShots and tileAt on a hand-placed list of snakes. A spawn test also walks every level's
 * spawn points, checking the straight run toward the map centre against wall tiles.
 */
package com.garnobex.snake.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The collision rules of checkCollisions, on a round whose own updates are held (roundDecided). */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Host host = new Host().toMenu();
	private final ArrayList<Snake> snakes;

	/**
	 * The round is held and its snake list cleared, so only snakes added by a test take part.
	 */
	public RulesTest() {
		host.play(1, 0);
		host.set("roundDecided", true);
		host.ticks(2);
		snakes = host.main.snakes;
		snakes.clear();
	}

	/** A snake lying along x, its head at (x, y) and a body point every 40 px behind it; row 3 of level 1 is floor. */
	private Snake snake(int length, int x, int y) {
		// Pending growth is zeroed so that any growth after a collision comes from the bite alone.
		Snake snake = new Snake(x, y, 0, 6, 0.2, 1, 1, 0, false, false);
		snake.length = length;
		snake.pendingGrowth = 0;
		for (int j = 0; j < length; j++) {
			// For example, length 5 with its head at x 300 puts segments at 300, 260, 220, 180 and
			// 140.
			snake.pathX[j] = snake.segX[j] = x - 40 * j;
			snake.pathY[j] = snake.segY[j] = y;
		}
		snakes.add(snake);
		return snake;
	}

	private void collide(Snake snake) {
		host.call("checkCollisions", snakes.indexOf(snake), snakes);
	}

	@Test
	public void biteOnTheTailTipEatsItAndOnTheBodySplitsTheOtherSnake() {
		// The biter's head at 140 meets the tail tip, j = 4: the other snake loses one segment and
		// the biter gains one. At 260, j = 1, so the bite costs 4 - 1 - 1 = 2 segments and splits
		// off a third snake.
		Snake other = snake(5, 300, 105);
		Snake biter = snake(1, 300 - 160, 105);
		collide(biter);
		assertEquals(4, other.length);
		assertEquals(1, biter.pendingGrowth);
		biter.headX = 300 - 40;
		collide(biter);
		assertTrue(other.length < 4);
		assertEquals(3, snakes.size());
		assertEquals("the bite costs len - j - 1 segments, one of them at once", 1, biter.damage);
	}

	@Test
	public void aHigherSkinBitesThroughABodyAndTheCutOffPieceLivesOn() {
		// The head at 220 is segment 2. Two segments stay with the bitten snake, segments 3 and 4
		// become a new snake, and segment 2 is lost.
		Snake other = snake(5, 300, 105);
		Snake giant = snake(1, 300 - 80, 105);
		giant.skin = 1;
		collide(giant);
		assertEquals(2, other.length);
		assertEquals(3, snakes.size());
		assertEquals(2, snakes.get(2).length);
	}

	@Test
	public void aProtectedBodyMakesTheBiterBounce() {
		Snake other = snake(5, 300, 105);
		other.protectionTime = 100;
		Snake biter = snake(1, 300 - 80, 105);
		// The protected snake keeps all 5 segments, no split occurs, and the biter still takes 1
		// damage.
		collide(biter);
		assertEquals(5, other.length);
		assertEquals(2, snakes.size());
		assertEquals("the bite costs len - j - 1 segments, one of them at once", 1, biter.damage);
	}

	@Test
	public void twoLoneHeadsMeetingDestroyEachOther() {
		// Heads 2 px apart collide, and both slots become null.
		snake(1, 300, 105);
		Snake other = snake(1, 302, 105);
		collide(other);
		assertNull(snakes.get(0));
		assertNull(snakes.get(1));
	}

	@Test
	public void aWallBouncesTheSnakeAndCostsItSegments() {
		// A head at (-100, -100) lies outside the map, which must cost 8 and mark the snake
		// crashed.
		Snake snake = snake(3, -100, -100);
		collide(snake);
		assertEquals(8, snake.damage);
		assertTrue(snake.crashed);
	}

	@Test
	public void whenTheBonusTimerRunsOutGiantsArrive() {
		snake(3, 300, 105);
		// A nearly spent bonus timer, with the round released, must bring in a snake with skin 1.
		host.set("bonusTimer", 0.001);
		host.set("roundDecided", false);
		assertTrue(host.until(() -> host.main.snakes.stream().anyMatch(s -> s != null && s.skin == 1)));
	}

	/** The wall test of checkCollisions along each new player's straight run, as updateGame places it. */
	@Test
	public void fromEverySpawnPointOfEveryLevelTheRunTowardTheCentreIsClearForTwoSeconds() {
		// A player snake's segment width is how far from the head the wall test looks.
		int reach = new Snake(0, 0, 0, 6, 0.2, 1, 1, 0, true, false).segmentWidth;
		char wall = host.get("boundary");
		for (int level = 1; level <= (int) host.get("levelCount"); level++) {
			host.call("loadLevel", level, 0);
			int w = host.get("mapWidth"), h = host.get("mapHeight");
			char[] xs = host.get("spawnCellX"), ys = host.get("spawnCellY");
			// A cell maps to x = cx * 36 - cy * 18 + 18 and y = cy * 30 + 15, so cell (4, 2) lies
			// at (126, 75). The run is 40 times the player speed.
			double centerX = w / 2 * 36 - h / 2 * 18 + 18, centerY = h / 2 * 30 + 15, run = 40 * (float) host.get("playerSpeed");
			for (int point = 0; point < (char) host.get("spawnPointCount"); point++) {
				double x = xs[point] * 36 - ys[point] * 18 + 18, y = ys[point] * 30 + 15;
				double angle = Math.atan2(centerY - y, centerX - x);
				// Every 1 px step from 8 px out to 8 + run is checked.
				for (double d = 8; d <= 8 + run; d++) {
					double hx = x + Math.cos(angle) * d, hy = y + Math.sin(angle) * d;
					// The tile at each of the four points a reach away from the head, along both
					// axes, must not exceed the boundary code.
					for (double[] n : new double[][] { { hx + reach, hy }, { hx - reach, hy }, { hx, hy - reach }, { hx, hy + reach } })
						assertTrue("level " + level + ", spawn point " + point + ", " + (d - 8) + " px",
								(char) host.call("tileAt", n[0], n[1]) <= wall);
				}
			}
		}
	}

	/**
	 * The shot is placed at rest on the given point, and a single updateShots call resolves it.
	 */
	private void shoot(int x, int y) {
		((float[]) host.get("shotX"))[0] = x;
		((float[]) host.get("shotY"))[0] = y;
		((float[]) host.get("shotVX"))[0] = 0;
		((float[]) host.get("shotVY"))[0] = 0;
		host.call("updateShots");
	}

	@Test
	public void shotsStunHeadsSplitBodiesAndAreAbsorbedByProtection() {
		Snake target = snake(5, 300, 105);
		// A hit on the head costs 4 damage. With protection on, a hit on segment 2 leaves the
		// length at 5 and parks the shot below -1000. Without protection, the same hit cuts the
		// length to 2.
		shoot(300, 105);
		assertEquals(4, target.damage);
		target.protectionTime = 100;
		shoot(300 - 80, 105);
		assertEquals(5, target.length);
		assertTrue(((float[]) host.get("shotY"))[0] < -1000);
		target.protectionTime = 0;
		shoot(300 - 80, 105);
		assertEquals(2, target.length);
	}
}
