/*
 * Checks what moves on its own in a running game. An npc wanders within its box, and a floor
 * switch turns from grey to yellow once the player walks onto it. In the forest the clouds drift
 * and the monsters roam, and a monster chases once the player is placed near it. pixel reads
 * colours back from the engine's off-screen buffer.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.GameMap;
import unnamed.Tools;

public class MapLifeTest {
	/**
	 * Converts world coordinates to buffer coordinates by subtracting the camera offset, then
	 * masks off alpha. For example, world point (200, 300) with the camera at (80, 140) reads
	 * buffer pixel (120, 160).
	 */
	private static int pixel(DreamEngine engine, int x, int y) {
		int[] rgb = new int[1];
		engine.buffer.getRGB(rgb, 0, 1, x - GameMap.cameraX, y - GameMap.cameraY, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void npcsWanderASwitchLightsUnderThePlayerAndMonstersRoamAndChase() throws Exception {
		DreamEngine engine = GameRunner.start();
		Actor wanderer = (Actor) engine.actors.get(1); // npc 2, its box 24 pixels round its tile
		int x = wanderer.x, y = wanderer.y;
		boolean moved = false;
		// Checks up to 40 times, 5 frames apart (200 frames). Each check also requires the npc to
		// stay within 24 pixels of its start on both axes.
		for (int i = 0; i < 40 && !moved; i++) {
			GameRunner.waitFrames(engine, 5);
			moved = wanderer.x != x || wanderer.y != y;
			assertTrue(Math.abs(wanderer.x - x) <= 24 && Math.abs(wanderer.y - y) <= 24);
		}
		assertTrue(moved);

		Actor floorSwitch = (Actor) engine.actors.get(3); // id 18, kind 18, on the path at tile (10, 20)
		assertEquals(18, floorSwitch.kind);
		assertEquals(0x808080, pixel(engine, floorSwitch.x, floorSwitch.y - 2));
		// Holds down until the player is within 10 pixels above the switch's y.
		GameRunner.holdUntil(engine, -2, () -> engine.player.y >= floorSwitch.y - 10, 30);
		GameRunner.waitFrames(engine, 2);
		assertEquals(0xFFD800, pixel(engine, floorSwitch.x, floorSwitch.y - 2));

		GameRunner.holdUntil(engine, -1, () -> "forest".equals(DreamEngine.currentMap), 120);
		GameRunner.waitFrames(engine, 20);
		assertTrue(DreamEngine.weatherActive); // the forest is a mode-2 map: clouds drift
		int[] start = new int[8];
		for (int i = 0; i < 4; i++) {
			start[2 * i] = ((Actor) engine.mapObjects.get(i)).x;
			start[2 * i + 1] = ((Actor) engine.mapObjects.get(i)).y;
		}
		GameRunner.waitFrames(engine, 60);
		int roamed = 0;
		for (int i = 0; i < 4; i++)
			if (((Actor) engine.mapObjects.get(i)).x != start[2 * i] || ((Actor) engine.mapObjects.get(i)).y != start[2 * i + 1])
				roamed++;
		// At least two of the four monsters must leave their start within 60 frames, which allows
		// for some standing still.
		assertTrue(roamed >= 2);

		// The player comes within reach of the first monster, which stays near its box: it chases
		// the player's tile.
		Actor monster = (Actor) engine.mapObjects.get(0);
		// Bounds with equal corners place the player (id 1001) 28 pixels right of the monster and
		// keep it there. One frame later the monster's state is 15.
		DreamEngine.scriptAct.setActorBounds(1001, monster.x + 28, monster.y, monster.x + 28, monster.y);
		GameRunner.waitFrames(engine, 1);
		assertEquals(15, monster.state);
		// The target is the centre of the player's 16-pixel tile; for example, x 200 gives column
		// 12, which tileCenterX turns back into pixels.
		int tileX = GameMap.tileCenterX(engine.player.x / 16), tileY = GameMap.tileCenterY(engine.player.y / 16);
		int distance = Tools.approxDistance(monster.x, monster.y, tileX, tileY);
		GameRunner.waitFrames(engine, 3);
		// Three frames later the approximate distance to that centre must be smaller.
		assertTrue(Tools.approxDistance(monster.x, monster.y, tileX, tileY) < distance);
	}
}
