/*
 * Calls rule methods of the script act directly on an engine whose frame loop is stopped. The
 * engine is started once for the whole class, so every test shares its static state: the bag, the
 * item table, the hero slots, actor positions and engineState. Each test puts back what it
 * changes. The bounds test ends with the chief at (120, 232), the point the touching test expects.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Actor;
import unnamed.DreamScriptAct;
import unnamed.ObjectList;
import unnamed.TextPrinter;

public class EventRulesTest {
	private static DreamEngine engine;
	private static DreamScriptAct act;

	@BeforeClass
	public static void startAndHoldTheFrameLoop() throws Exception {
		// startHeld clears running, so nothing the game loop does races with the direct calls
		// below.
		engine = GameRunner.startHeld();
		act = DreamEngine.scriptAct;
	}

	@Test
	public void itemCountsAddTheListToTheHeroesSlotsAndTheTableIsReadByItsFirstRow() {
		// A bag entry is id 100 with count 1; hasItemCount adds this count to matching ids in the
		// heroes' equipment slots.
		DreamEngine.items.add(new int[] { 100, 1 });
		assertTrue(act.hasItemCount(100, 1));
		assertFalse(act.hasItemCount(100, 2));
		engine.player.slots[0] = 100;
		assertTrue(act.hasItemCount(100, 2)); // one held, one worn
		engine.player.slots[1] = 120;
		assertTrue(act.hasItemCount(120, 1)); // worn only
		// A later row for id 1 with count 5 does not raise the count read for id 1.
		DreamEngine.itemTable.add(new int[] { 1, 5 });
		assertFalse(act.hasItemCount(1, 3)); // the first row {1, 1} decides
		assertTrue(act.hasItemCount(1, 1));
		assertFalse(act.hasItemCount(300, 1)); // out of both ranges
		// Undoes every change: removeAt(1) drops only the row added here, and -1 marks an empty
		// slot.
		DreamEngine.items.clear();
		DreamEngine.itemTable.removeAt(1);
		engine.player.slots[0] = engine.player.slots[1] = -1;
	}

	@Test
	public void actorBoundsTakeTheirCornersInEitherOrder() {
		Actor chief = (Actor) engine.actors.get(0);
		// The corners come as (200, 90) and (100, 40), and each axis is sorted into min and max.
		// The actor is placed at the first corner, and a box of nonzero size sets moveState to 3.
		act.setActorBounds(1, 200, 90, 100, 40);
		assertEquals(100, chief.minX);
		assertEquals(200, chief.maxX);
		assertEquals(40, chief.minY);
		assertEquals(90, chief.maxY);
		assertEquals(200, chief.x);
		assertEquals(90, chief.y);
		assertEquals(3, chief.moveState);
		// A box whose corners are the same point sets moveState to 0.
		act.setActorBounds(1, 120, 232, 120, 232);
		assertEquals(0, chief.moveState);
		act.setActorBounds(77, 0, 0, 10, 10); // no such actor: nothing changes
		assertEquals(120, chief.x);
	}

	@Test
	public void aFlagIsReadFromTheSceneOrThePartyAndAnIdInNeitherIsNotFlagged() {
		Actor second = (Actor) DreamEngine.sprites.get(1); // hero 1002: in the party, not the scene
		second.flagged = true;
		// No scene actor has id 1002, so the flag is read from the party list.
		assertTrue(act.isActorFlagged(1002));
		second.flagged = false;
		assertFalse(act.isActorFlagged(1002));
		assertFalse(act.isActorFlagged(77));
	}

	@Test
	public void touchingCountsTheEdgesAndAType17ActorOnlyWhileTheBoxIsOpen() {
		Actor chief = (Actor) engine.actors.get(0); // at (120, 232)
		// A box at (100, 200) of size 20 by 32 reaches exactly x 120 and y 232, the chief's point,
		// so the edges count. Width 19 stops at x 119 and misses.
		assertTrue(act.isTouchingActor(1, 100, 200, 20, 32)); // on the right and bottom edges
		assertFalse(act.isTouchingActor(1, 100, 200, 19, 32));
		assertTrue(act.isTouchingActor(1001, engine.player.x, engine.player.y, 0, 0)); // the party
		// With type 17 the chief counts only while the message box is open; print opens the box
		// and clearBox shuts it.
		chief.type = 17;
		assertFalse(act.isTouchingActor(1, 100, 200, 20, 32));
		TextPrinter.print("…");
		assertTrue(act.isTouchingActor(1, 100, 200, 20, 32));
		act.clearBox();
		chief.type = 0;
		// With engineState 32 even an ordinary actor does not count as touching; the state is
		// reset to 0 afterwards.
		DreamEngine.engineState = 32;
		assertFalse(act.isTouchingActor(1, 100, 200, 20, 32));
		DreamEngine.engineState = 0;
	}

	@Test
	public void aShopWithNothingStockedKeepsTheListItHad() {
		// Shop "1" stocks three items; cursor 2 and phase 2 make updateShop act on the third.
		act.openShop("1");
		ObjectList items = engine.selectedItem;
		assertEquals(3, items.size());
		items.cursor = 2;
		act.phase = 2;
		assertTrue(act.updateShop());
		// Shop "9" stocks no category, so all three availability flags are false. The list object
		// from before stays in selectedItem, with its cursor reset to 0, and updateShop then
		// leaves engineState at 0.
		act.openShop("9");
		assertFalse(engine.shopAvailable[0] || engine.shopAvailable[1] || engine.shopAvailable[2]);
		assertSame(items, engine.selectedItem);
		assertEquals(0, items.cursor);
		act.phase = 2;
		assertTrue(act.updateShop());
		assertEquals(0, DreamEngine.engineState);
	}
}
