package com.garnobex.snake.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private final Host host = new Host().toMenu();

	/** From the main menu through level, round and colour select into the round. */
	private Snake play(int level, int mode) {
		host.tapButton(1);
		host.reach(21);
		host.tapButton(2);
		host.reach(13);
		host.tapArea(level);
		assertTrue(host.reach(15));
		host.tapButton(mode + 1);
		assertTrue(host.reach(17));
		int w = host.get("screenWidth"), h = host.get("screenHeight");
		host.tap(w / 2, h / 2 + 39);
		assertTrue(host.reach(255));
		assertTrue(host.until(() -> player() != null));
		return player();
	}

	private Snake player() {
		return host.main.snakes.isEmpty() ? null : host.main.snakes.get(0);
	}

	private byte flags(int level) {
		return ((byte[]) host.get("cellFlags"))[level - 1];
	}

	private boolean won() {
		return host.get("bonusPending");
	}

	private boolean lost() {
		return host.get("bonusActive");
	}

	/** After a round ends and its delay runs out, a tap goes on. */
	private void tapOn() {
		host.until(() -> (float) host.get("delayTimer") <= 0);
		host.tap(160, 200);
		host.until(() -> host.state() != 255);
	}

	private void kill(Snake snake) {
		snake.length = 1;
		snake.addBonus(2);
	}

	@Test
	public void deathmatchIsWonWhenThePlayerIsTheLastSnakeAndTheWinIsSaved() throws Exception {
		play(1, 0);
		host.set("growthRemain", 0);
		host.set("bonusTimer", 1000.0);
		host.until(() -> {
			host.set("pendingSpawnsA", 0);
			for (Snake snake : new ArrayList<>(host.main.snakes))
				if (snake != null && snake != player()) kill(snake);
			return won();
		});
		assertTrue(host.until(() -> flags(1) == 4));
		tapOn();
		assertTrue(host.reach(15));
		host.controller.pause();
		byte[] saved = new byte[2];
		new FileInputStream(host.main.getFileStreamPath("state.app")).read(saved);
		assertEquals(4, saved[1]);
	}

	@Test
	public void deathmatchIsLostWhenThePlayerDies() {
		kill(play(1, 0));
		assertTrue(host.until(this::lost));
		assertFalse(won());
		assertEquals(0, flags(1));
		tapOn();
		assertTrue(host.reach(15));
	}

	@Test
	public void growFirstIsWonByReachingTheTargetFirst() {
		Snake player = play(1, 1);
		player.length = host.get("dropCount");
		assertTrue(host.until(() -> flags(1) == 2));
	}

	@Test
	public void growFirstIsLostWhenAnotherSnakeReachesTheTarget() {
		play(1, 1);
		assertTrue(host.until(() -> host.main.snakes.size() > 1 && host.main.snakes.get(1) != null));
		Snake other = host.main.snakes.get(1);
		other.length = host.get("dropCount");
		assertTrue(host.until(this::lost));
		assertEquals(0, flags(1));
	}

	@Test
	public void dominationIsWonByTheTeamHoldingControlPointsToTheTarget() {
		Snake player = play(1, 2);
		int[] blockX = host.get("blockX"), blockY = host.get("blockY"), owners = host.get("blockOwnerIds");
		assertTrue(host.until(() -> {
			player.headX = blockX[0];
			player.headY = blockY[0];
			return owners[0] == player.colorIndex;
		}));
		float[] scores = host.get("aiLengths");
		scores[0] = (int) host.get("coins") - 0.001f;
		assertTrue(host.until(() -> flags(1) == 1));
	}

	@Test
	public void dominationIsLostWhenAnotherTeamReachesTheTarget() {
		play(1, 2);
		float[] scores = host.get("aiLengths");
		scores[1] = (int) host.get("coins");
		assertTrue(host.until(this::lost));
		assertEquals(0, flags(1));
	}
}
