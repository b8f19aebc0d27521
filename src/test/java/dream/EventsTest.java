/*
 * Walks the player up to a sign on the village map and checks that the message box shows its line
 * and closes on fire. It then shows that the north exit depends on the count in the first
 * item-table row: at zero the player stays in the village, and at one the forest loads.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventsTest {
	@Test
	public void aMapEventShowsItsMessageAndTheExitNeedsTheHerb() throws Exception {
		DreamEngine engine = GameRunner.start();
		GameRunner.holdUntil(engine, -1, () -> engine.player.getRow() == 3, 60); // up to the sign
		GameRunner.waitFrames(engine, 2);
		assertTrue(DreamEngine.messageBox.isOpen());
		// The last entry of the box's text area holds the newest line.
		assertEquals("北边是竹林，进去要带上药草", DreamEngine.messageBox.textArea.get(DreamEngine.messageBox.textArea.size() - 1));
		GameRunner.press(engine, -5, 1);
		assertFalse(DreamEngine.messageBox.isOpen());

		((int[]) DreamEngine.itemTable.get(0))[1] = 0; // no herb: the exit stays shut
		// With count 0 the player reaches row 0, yet the map stays the village.
		GameRunner.holdUntil(engine, -1, () -> engine.player.getRow() == 0, 20);
		GameRunner.waitFrames(engine, 20);
		assertEquals("village", DreamEngine.currentMap);
		// Six frames of down move the player off the top row before the herb is restored and the
		// walk up is repeated.
		GameRunner.press(engine, -2, 6);
		((int[]) DreamEngine.itemTable.get(0))[1] = 1;
		GameRunner.holdUntil(engine, -1, () -> "forest".equals(DreamEngine.currentMap), 30);
		assertEquals("forest", DreamEngine.currentMap);
	}
}
