/*
 * Drives the game from launch to its main menu, checks the exact order of states passed, then
 * presses and releases one point on the menu and waits until the game records press id 101.
 */
package com.garnobex.snake.free;

import static org.junit.Assert.assertEquals;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsThroughTitleAndConsentToMainMenuWithItsButtons() {
		Host host = new Host();
		host.toMenu();
		assertEquals(List.of(200, 201, 202, 203, 2, 3), host.states);
		int screenWidth = host.get("screenWidth"), screenHeight = host.get("screenHeight");
		// Down and up use the same point, so the release lands where the press began.
		host.touch(android.view.MotionEvent.ACTION_DOWN, screenWidth / 2, screenHeight / 2 - 160 + 68);
		host.ticks(2);
		host.touch(android.view.MotionEvent.ACTION_UP, screenWidth / 2, screenHeight / 2 - 160 + 68);
		host.until(() -> (int) host.get("pressedId") == 101);
		assertEquals(101, (int) host.get("pressedId"));
	}
}
