/*
 * Saves in the shop to a record store kept on disk, then starts the game a second time from that
 * store. It checks that gold, position, switch 2, the herb count, the map and the party size come
 * back, and that walking still works.
 */
package dream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.Test;

public class SaveTest {
	@Test
	public void aSaveMadeInTheShopIsLoadedWhenTheGameStartsAgain() throws Exception {
		// Deletes the emulator folder under the user's home so that no earlier save is found.
		// Paths run in reverse order, so each directory's contents go before the directory itself.
		File store = new File(System.getProperty("user.home"), ".microemulator");
		if (store.exists())
			Files.walk(store.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		DreamEngine engine = GameRunner.start("file");
		GameRunner.holdUntil(engine, 52, () -> engine.player.x <= 112, 20);
		GameRunner.holdUntil(engine, -2, () -> engine.player.y >= 280, 10);
		// Switch 2 is set by hand so that its return after the load shows switches are saved.
		engine.switches[2] = true;
		GameRunner.press(engine, -5, 2); // the shop
		GameRunner.press(engine, -5, 2); // a herb: 90 gold, two herbs
		GameRunner.press(engine, 35, 2); // #: save
		GameRunner.press(engine, -7, 2);
		int x = engine.player.x, y = engine.player.y;
		assertEquals(90, engine.player.gold);
		// Stops the first engine's loop; start then waits until the display holds an engine other
		// than the last one it returned.
		engine.running = false;

		DreamEngine again = GameRunner.start("file");
		assertEquals(90, again.player.gold);
		assertEquals(x, again.player.x);
		assertEquals(y, again.player.y);
		assertTrue(again.switches[2]);
		// Row {1, 2} is the herb row after one purchase on top of the starting herb.
		assertArrayEquals(new int[] { 1, 2 }, (int[]) DreamEngine.itemTable.get(0));
		assertEquals("village", DreamEngine.currentMap);
		assertEquals(2, DreamEngine.sprites.size());
		int y2 = again.player.y;
		GameRunner.press(again, -1, 3);
		assertTrue(again.player.y < y2); // and the game goes on from there
	}
}
