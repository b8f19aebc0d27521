/*
 * Starts the game and checks the first map: its name and region, the player's id 1001, and that
 * the map's leading objects are actors. It checks that the player and the first npc are drawn by
 * reading the buffer four pixels above each one's feet and comparing with their sprite colours.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.Character;
import unnamed.GameMap;

public class StartTest {
	@Test
	public void theFirstMapShowsWithThePlayerItsNpcsAndTheRegionName() throws Exception {
		DreamEngine engine = GameRunner.start();

		assertEquals("/map/village.map", DreamEngine.map.mapName);
		assertEquals("青石村", GameMap.regionName);
		assertEquals(1001, engine.player.id);
		assertTrue(DreamEngine.map.objects.size() >= 4);
		assertTrue(engine.actors.size() >= 2);
		// The first actors.size() entries of the map's object list must all be Actor instances.
		for (int i = 0; i < engine.actors.size(); i++)
			assertTrue(DreamEngine.map.objects.get(i) instanceof Actor);

		// The player and each npc are painted where they stand: their sprites' colours at their
		// feet, not the ground's.
		int[] pixel = new int[1];
		// Buffer coordinates are world coordinates minus the camera; the alpha byte is masked off
		// before the compare.
		engine.buffer.getRGB(pixel, 0, 1, engine.player.x - GameMap.cameraX, engine.player.y - GameMap.cameraY - 4, 1, 1);
		assertEquals(0x2F5FD0, pixel[0] & 0xFFFFFF);
		Character npc = (Character) engine.actors.get(0); // npc 1, npc01.j10
		assertNotNull(npc.animation);
		engine.buffer.getRGB(pixel, 0, 1, npc.x - GameMap.cameraX, npc.y - GameMap.cameraY - 4, 1, 1);
		assertEquals(0xE8891C, pixel[0] & 0xFFFFFF);
	}
}
