package dream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {
	@Test
	public void theMerchantsShopBuysWhatTheGoldAllowsRefusesTheRestAndCloses() throws Exception {
		DreamEngine engine = GameRunner.start();
		GameRunner.holdUntil(engine, 52, () -> engine.player.x <= 112, 20); // left
		GameRunner.holdUntil(engine, -2, () -> engine.player.y >= 280, 10); // down, beside the merchant
		GameRunner.press(engine, -5, 2);
		assertTrue(engine.shopOpen);
		assertEquals(100, engine.player.gold); // the key that opened it bought nothing
		assertEquals(3, engine.selectedItem.size()); // the first stocked category: items

		// The herb row goes from {1, 1} to {1, 2}.
		GameRunner.press(engine, -5, 2); // buy the first: 药草 for 10
		assertEquals(90, engine.player.gold);
		assertArrayEquals(new int[] { 1, 2 }, (int[]) DreamEngine.itemTable.get(0));

		GameRunner.press(engine, -2, 1);
		GameRunner.press(engine, -2, 1); // 仙丹 for 5000: refused
		// canBuy turns false as soon as the cursor rests on a price above the 90 gold held.
		assertFalse(engine.canBuy);
		GameRunner.press(engine, -5, 2);
		assertEquals(90, engine.player.gold);
		assertEquals(1, DreamEngine.itemTable.size());

		GameRunner.press(engine, -4, 1); // right: equipment
		// Slot 1 is the equipment category.
		assertEquals(1, DreamEngine.selectedSlot);
		GameRunner.press(engine, -5, 2); // 木剑 for 30
		assertEquals(60, engine.player.gold);
		// Equipment lands in the items list, not in the item table.
		assertArrayEquals(new int[] { 100, 1 }, (int[]) DreamEngine.items.get(0));

		GameRunner.press(engine, -7, 3); // the right soft key closes it
		assertFalse(engine.shopOpen);
		assertEquals(0, DreamEngine.engineState);
		int y = engine.player.y;
		GameRunner.press(engine, -1, 3);
		assertTrue(engine.player.y < y); // walking again
	}
}
