package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Hero;

public class MenuTest {
	@Test
	public void theMenuEquipsAPieceChangingTheFiguresAndUsesAnItem() throws Exception {
		DreamEngine engine = GameRunner.start();
		DreamEngine.items.add(new int[] { 100, 1 }); // a 木剑 in the bag
		GameRunner.press(engine, -7, 1); // the right soft key opens the menu
		assertTrue(engine.showingMenu);
		int x = engine.player.x;
		GameRunner.press(engine, -4, 1); // right: the equipment page
		GameRunner.press(engine, -5, 1); // into it: the weapon slot
		GameRunner.press(engine, -5, 1); // the pieces it may wear: 木剑 first
		GameRunner.press(engine, -5, 1); // worn
		assertEquals(x, engine.player.x); // the keys went to the menu, not the map
		assertEquals(100, engine.player.slots[0]);
		assertEquals(17, engine.player.attack); // 12 and the sword's 5
		assertEquals(0, DreamEngine.items.size());

		GameRunner.press(engine, -5, 1); // the weapon slot again
		GameRunner.press(engine, -2, 1); // down to 卸下
		GameRunner.press(engine, -5, 1);
		assertEquals(-1, engine.player.slots[0]);
		assertEquals(12, engine.player.attack);
		// Taking the piece off puts it back in the bag as a new row.
		assertEquals(100, ((int[]) DreamEngine.items.get(0))[0]); // back in the bag

		Hero xiu = (Hero) DreamEngine.sprites.get(1);
		// Lowered first, so the herb's healing shows: 20 + 50 = 70.
		xiu.hp = 20;
		GameRunner.press(engine, -7, 1); // out of the page
		GameRunner.press(engine, -4, 1); // the items page
		GameRunner.press(engine, -2, 1); // 阿秀
		GameRunner.press(engine, -5, 1);
		GameRunner.press(engine, -5, 1); // 药草 on her
		assertEquals(70, xiu.hp);
		// The count falls to 0, but the herb's row stays in the table.
		assertEquals(0, ((int[]) DreamEngine.itemTable.get(0))[1]);

		GameRunner.press(engine, -7, 1); // the last herb is gone, so this closes the menu
		assertFalse(engine.showingMenu);
		GameRunner.press(engine, -3, 2);
		// A smaller x means the left key moved the player again.
		assertTrue(engine.player.x < x); // walking again
	}
}
