/*
 * Presses direction keys in a running game. Down moves both the player and the camera and sets
 * facing 0. Left runs into the rock border and stops there with facing 1. Right and then up bring
 * the player within reach of npc 1, which alone becomes selected.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.GameMap;

public class WalkTest {
	@Test
	public void directionKeysWalkThePlayerWallsStopItTheCameraFollowsAndTheNearestNpcIsMarked() throws Exception {
		DreamEngine engine = GameRunner.start();
		int x = engine.player.x, y = engine.player.y, cameraY = GameMap.cameraY;
		GameRunner.press(engine, -2, 10); // down
		assertTrue(engine.player.y > y);
		assertEquals(x, engine.player.x);
		assertEquals(0, engine.player.facing);
		assertTrue(GameMap.cameraY > cameraY);

		GameRunner.press(engine, 50, 10); // 2: back up
		GameRunner.press(engine, 52, 60); // 4: left into the rock border
		assertEquals(1, engine.player.facing);
		// The bound 16 + 6 is the first tile's right edge plus six pixels, so the player stops
		// with x from 22 to 31.
		assertTrue(engine.player.x >= 16 + 6 && engine.player.x < 32);

		// Back towards npc 1 (tile 7,14) until it is within reach: it alone is selected.
		GameRunner.holdUntil(engine, 54, () -> engine.player.x >= 120, 40); // 6: right
		// Up until y is at most 246, near enough to npc 1 to select it.
		GameRunner.holdUntil(engine, 50, () -> engine.player.y <= 246, 20); // 2: up
		Actor npc1 = (Actor) engine.actors.get(0);
		assertTrue(npc1.selected);
		assertFalse(((Actor) engine.actors.get(1)).selected);
	}
}
