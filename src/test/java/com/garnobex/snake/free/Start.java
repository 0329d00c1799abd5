package com.garnobex.snake.free;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (see README): the game from its launch to the main menu, printing each state. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() {
		Host host = new Host(true);
		host.toMenu();
		// Finishing the activity ends the run once the menu is reached.
		host.main.finish();
	}
}
