/*
 * Checks the equipment table and two other tables against the party's two heroes. It covers how
 * wearing or removing a piece changes a hero's figures, which equipment types fit which hero and
 * which slot each type fills. It also checks what each table returns for an id it does not hold.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import dream.DreamEngine;
import dream.GameRunner;

public class EquipRulesTest {
	private static Hero lead, xiu; // class 0 in front, class 1 behind
	private static ScriptData equipment;

	@BeforeClass
	public static void startWithTheParty() throws Exception {
		GameRunner.start();
		lead = (Hero) DreamEngine.sprites.get(0);
		xiu = (Hero) DreamEngine.sprites.get(1);
		// The table is loaded once for all tests, and lead's figures carry over from one
		// applyEffect call to the next.
		equipment = new ScriptData("equip");
	}

	@Test
	public void wearingAnotherPieceChangesTheFiguresByTheDifference() {
		// diffRows(new, old) gives the change in each of seven figures: from 100 to 101, attack
		// rises by 7; from 100 to -1 (nothing), it drops by the sword's 5.
		assertArrayEquals(new int[] { 0, 0, 7, 0, 0, 0, 0 }, equipment.diffRows(101, 100));
		assertArrayEquals(new int[] { 0, 0, -5, 0, 0, 0, 0 }, equipment.diffRows(-1, 100));
		// With a base attack of 12, wearing 100 gives 17, and swapping to 101 adds only the
		// difference 7, giving 24.
		equipment.applyEffect(100, lead);
		assertEquals(17, lead.attack);
		equipment.applyEffect(101, lead); // the 铁剑 for the 木剑
		assertEquals(24, lead.attack);
		assertEquals(101, lead.slots[0]);
		// Armour 120 raises maxHp from 120 to 140 and leaves slot 0 holding 101.
		equipment.applyEffect(120, lead); // armour goes in slot 1
		assertEquals(140, lead.maxHp);
		assertEquals(101, lead.slots[0]);
		// The two negative ids take off both pieces: maxHp returns to 120, attack to 12, and slot
		// 0 to -1.
		equipment.applyEffect(-2, lead); // taken off
		equipment.applyEffect(-1, lead);
		assertEquals(120, lead.maxHp);
		assertEquals(12, lead.attack);
		assertEquals(-1, lead.slots[0]);
	}

	@Test
	public void eachTypeFitsItsWearers() {
		assertTrue(equipment.matchesCondition(100, lead)); // type 0: class 0
		assertFalse(equipment.matchesCondition(100, xiu));
		assertTrue(equipment.matchesCondition(102, xiu)); // type 1: class 1
		assertFalse(equipment.matchesCondition(121, lead)); // type 3: not the front
		assertTrue(equipment.matchesCondition(121, xiu));
		assertTrue(equipment.matchesCondition(122, lead)); // type 4: the front
		assertFalse(equipment.matchesCondition(122, xiu));
		assertTrue(equipment.matchesCondition(150, xiu)); // type 5: not the front
		assertFalse(equipment.matchesCondition(151, xiu)); // type 6: the front
		// Type 8 fits both heroes.
		assertTrue(equipment.matchesCondition(120, lead) && equipment.matchesCondition(120, xiu)); // type 8
	}

	@Test
	public void theTypeGivesTheSlot() {
		// Types 0 and 1 fill slot 0, types 3, 4 and 8 fill slot 1, types 5 and 6 fill slot 2, and
		// an unknown id gives -1.
		assertEquals(0, equipment.getCategory(100));
		assertEquals(0, equipment.getCategory(102));
		assertEquals(1, equipment.getCategory(121));
		assertEquals(1, equipment.getCategory(122));
		assertEquals(1, equipment.getCategory(120));
		assertEquals(2, equipment.getCategory(150));
		assertEquals(2, equipment.getCategory(151));
		assertEquals(-1, equipment.getCategory(999));
	}

	@Test
	public void anUnknownIdInEachTable() {
		// Each table has fallbacks for ids it does not hold: a fixed name text, the label 卸下 for
		// -100, a fixed description, a null row, zero numbers, an empty effect list and no type
		// match.
		assertEquals("找不到", equipment.getName(999));
		assertEquals("卸下", equipment.getName(-100));
		assertEquals("无", equipment.getDescription(-2));
		assertNull(equipment.getRow(999));
		assertEquals(0, equipment.getExtra(999));
		ScriptData2 items = new ScriptData2("item");
		assertEquals("找不到", items.getName(999));
		assertEquals(0, items.getKind(999));
		assertEquals("药草", items.getName(1));
		// Item 1 exists, yet it does not match type 7.
		assertFalse(items.matchesType(1, 7));
		assertEquals(0, items.getValue(999));
		assertEquals(0, items.getEffects(999).size());
		assertFalse(items.matchesType(999, 1));
		SkillTable skills = new SkillTable("skill");
		assertEquals("无名技", skills.getName(999));
		// An unknown skill has index -1, while its name still comes back as the fallback text.
		assertEquals(-1, skills.findIndex(999));
		assertEquals("回春", skills.getName(2));
	}
}
