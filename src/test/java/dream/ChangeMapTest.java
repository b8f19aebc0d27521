/*
 * Drives the game in its emulator host to check map changes. The first test holds up to walk from
 * the village into the forest, then checks the region name, the entrance position, the monsters
 * and the one-time spot record. It marks that spot used and walks down and back again. The second
 * test loads a map by hand with the frame loop stopped and reads each slot of its spot record.
 */
package dream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameMap;
import unnamed.NamedSlots;

public class ChangeMapTest {
	@Test
	public void anExitLoadsTheNextMapAtItsEntranceAndTheWayBackLeadsHome() throws Exception {
		DreamEngine engine = GameRunner.start();
		// holdUntil keeps the key down until currentMap reads forest or 90 frames pass; the 20
		// further frames let the new map settle before anything is read.
		GameRunner.holdUntil(engine, -1, () -> "forest".equals(DreamEngine.currentMap), 90); // up to the exit
		GameRunner.waitFrames(engine, 20);
		assertEquals("/map/forest.map", DreamEngine.map.mapName);
		assertEquals("竹林", GameMap.regionName);
		assertEquals(248, engine.player.x); // at the entrance that leads back
		assertEquals(264, engine.player.y);
		assertEquals(4, engine.mapObjects.size()); // its monsters
		assertEquals(1, DreamEngine.map.mapRecords.size()); // its one-time spot (tile 5,14)
		NamedSlots spot = (NamedSlots) DreamEngine.map.mapRecords.get(0);
		assertEquals("/map/forest.map", spot.name);
		assertEquals(5, spot.slots[0][0]);
		assertEquals(14, spot.slots[0][1]);
		// Marking the spot used here lets the return trip show whether the forest's record is kept
		// or built afresh.
		spot.used[0] = true;

		GameRunner.holdUntil(engine, -2, () -> "village".equals(DreamEngine.currentMap), 30); // down to its exit
		GameRunner.waitFrames(engine, 20);
		assertEquals("青石村", GameMap.regionName);
		assertEquals(168, engine.player.x);
		assertEquals(40, engine.player.y);
		assertEquals(0, engine.mapObjects.size());

		GameRunner.holdUntil(engine, -1, () -> "forest".equals(DreamEngine.currentMap), 30);
		GameRunner.waitFrames(engine, 20);
		assertEquals(1, DreamEngine.map.mapRecords.size()); // remembered, not added again
		// The used flag set before leaving is still there, so the record came back with its state.
		assertTrue(((NamedSlots) DreamEngine.map.mapRecords.get(0)).used[0]);
	}

	@Test
	public void eachOneTimeSpotOfAMapTakesASlotOfItsOwn() throws Exception {
		DreamEngine engine = GameRunner.startHeld();
		// The list is emptied so that loadMap fills it from nothing; the held engine's loop does
		// not run to refill it.
		engine.mapObjects.clear();
		GameMap map = new GameMap(engine);
		map.loadMap("/map/forest_spots.map"); // one-time spots at columns 0, 2 and 3
		NamedSlots spots = (NamedSlots) map.mapRecords.get(0);
		assertArrayEquals(new int[] { 0, 0 }, spots.slots[0]);
		assertArrayEquals(new int[] { 2, 0 }, spots.slots[1]);
		assertArrayEquals(new int[] { 3, 0 }, spots.slots[2]);
		// Only three spots exist, so the fourth slot stays at -1, -1.
		assertArrayEquals(new int[] { -1, -1 }, spots.slots[3]);
	}
}
