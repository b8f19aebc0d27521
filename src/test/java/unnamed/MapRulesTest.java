/*
 * Checks the village map's movement and region rules on the game started once for the whole class,
 * by asking DreamEngine.map whether probe characters placed at pixel positions may move or stand.
 * Several tests change shared state, an actor's kind or the map's object list, and undo the change
 * before they end so later tests see the map as loaded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import dream.DreamEngine;
import dream.GameRunner;

public class MapRulesTest {
	private static DreamEngine engine;

	@BeforeClass
	public static void startOnTheVillage() throws Exception {
		engine = GameRunner.startHeld(); // the probes below are tested on the map as it stands
	}

	/**
	 * Builds a character at pixel (x, y) with the given facing; every other field keeps the value
	 * the Character constructor gives it, so tests set kind themselves where it matters.
	 */
	private static Character probeAt(int x, int y, int facing) {
		Character probe = new Character();
		probe.x = x;
		probe.y = y;
		probe.facing = (byte) facing;
		return probe;
	}

	@Test
	public void aBlockedTileStopsAMoveIntoIt() {
		GameMap map = DreamEngine.map;
		assertFalse(map.canMove(probeAt(22, 264, 1), 4, 1, 0, 0)); // into the rock border
		assertTrue(map.canMove(probeAt(40, 264, 1), 4, 1, 0, 0));
	}

	@Test
	public void blockingActorsStopAMoveAndOtherKindsDoNot() {
		GameMap map = DreamEngine.map;
		Actor npc1 = (Actor) engine.actors.get(0); // kind 16 at (120, 232)
		assertFalse(map.canMove(probeAt(120, 242, 3), 4, 3, 0, 0));
		npc1.kind = 20;
		assertFalse(map.canMove(probeAt(120, 242, 3), 4, 3, 0, 0));
		npc1.kind = 0;
		assertTrue(map.canMove(probeAt(120, 242, 3), 4, 3, 0, 0));
		// Puts back kind 16 so the other tests meet npc1 as loaded.
		npc1.kind = 16;
	}

	@Test
	public void aKind20ActorMakesItsOwnTileUnwalkable() {
		GameMap map = DreamEngine.map;
		int col = engine.player.getColumn() + 2, row = engine.player.getRow(); // off the diagonal
		assertTrue(map.isWalkable(col, row));
		Character post = probeAt(GameMap.tileCenterX(col), GameMap.tileCenterY(row), 0);
		post.kind = 20;
		map.objects.insert(0, post);
		assertFalse(map.isWalkable(col, row));
		// Taking the post out leaves the tile walkable again for the other tests.
		map.objects.remove(post);
	}

	@Test
	public void aDoorStopsTheActorFacingIt() {
		GameMap map = DreamEngine.map;
		Character door = probeAt(216, 300, 0);
		door.kind = 21;
		map.objects.add(door);
		assertFalse(map.canMove(probeAt(216, 310, 3), 4, 3, 0, 0)); // facing the door
		assertTrue(map.canMove(probeAt(216, 310, 0), 4, 0, 0, 0)); // turned away
		door.kind = 22;
		assertFalse(map.canMove(probeAt(216, 310, 3), 4, 3, 0, 0));
		// Once the door is removed the same facing move succeeds, so the block came from the door
		// alone.
		map.objects.remove(door);
		assertTrue(map.canMove(probeAt(216, 310, 3), 4, 3, 0, 0));
	}

	@Test
	public void theRegionIsTheRowWhoseKeyStandsInsideTheMapName() {
		GameMap map = DreamEngine.map;
		assertEquals("竹林", map.findRegionName("/map/forest.map"));
		assertEquals("青石村", map.findRegionName("/map/village.map"));
		assertEquals("无名之地", map.findRegionName("forest.map")); // a key at the very start does not count
		assertEquals("无名之地", map.findRegionName("/map/cave.map"));
	}
}
