package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameMap;
import unnamed.NamedSlots;

public class ChangeMapTest {
	@Test
	public void anExitLoadsTheNextMapAtItsEntranceAndTheWayBackLeadsHome() throws Exception {
		DreamEngine engine = GameRunner.start();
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
		assertTrue(((NamedSlots) DreamEngine.map.mapRecords.get(0)).used[0]);
	}
}
