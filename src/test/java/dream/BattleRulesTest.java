/*
 * Checks battle rules against an engine started once for the class through GameRunner.startHeld,
 * so each test drives Painter by hand: update runs its rules, draw lands the units' pending
 * changes, and frame runs one frame with an optional key. A last test checks PngEditor's palette
 * recolouring.
 */
package dream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.zip.CRC32;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Battler;
import unnamed.Battler2;
import unnamed.Hero;
import unnamed.ItemList;
import unnamed.Painter;
import unnamed.PngEditor;

public class BattleRulesTest {
	private static DreamEngine engine;
	private static Painter battle;

	@BeforeClass
	public static void startAndHoldTheFrameLoop() throws Exception {
		engine = GameRunner.startHeld();
	}

	/**
	 * Heroes are shared by all tests, so hp and mp are refilled after begin to undo earlier
	 * spending; begin(1001) puts hero 1001 at index 0, the unit the tests act with.
	 */
	private static void newBattle(int... monsterIds) {
		battle = new Painter(engine);
		battle.setup(monsterIds, new int[] { 1, 1 });
		battle.begin(1001);
		for (int i = 0; i < DreamEngine.sprites.size(); i++) {
			Hero hero = (Hero) DreamEngine.sprites.get(i);
			hero.hp = hero.maxHp;
			hero.mp = hero.maxMp;
		}
	}

	private static void draw() {
		battle.draw(DreamEngine.graphics);
	}

	@Test
	public void aMonstersHitHealAndManaLandOnItsNextDrawAndItsManaMayGoBelowNothing() {
		newBattle(1);
		Battler monster = (Battler) battle.monsters.get(0);
		monster.stats.hp = 20;
		monster.stats.mp = 5;
		monster.heal = 100;
		monster.manaDrain = 8;
		monster.incomingDamage = 12;
		assertEquals(20, monster.stats.hp);
		// One draw applies all three: the heal is expected to stop at the monster's 40 max hp
		// before the 12 damage, and 5 mana less 8 gives -3 with no floor.
		draw();
		assertEquals(40 - 12, monster.stats.hp); // healed to its 40, then hit
		assertEquals(-3, monster.stats.mp);
		assertEquals(0, monster.incomingDamage);
	}

	@Test
	public void aHerosChangesAreClampedAndLowHpChangesItsPose() {
		newBattle(1);
		Battler2 unit = (Battler2) battle.heroes.get(0);
		Hero hero = unit.hero; // 120 hp, 30 mp
		hero.hp = 100;
		hero.mp = 10;
		unit.pendingRecover = 50;
		unit.pendingMpLoss = 25;
		// Expected clamps: 100 + 50 hp stops at the 120 max, and 10 - 25 mp stops at 0.
		draw();
		assertEquals(120, hero.hp);
		assertEquals(0, hero.mp);
		unit.pendingMpGain = 99;
		unit.pendingDamage = 100;
		draw();
		assertEquals(30, hero.mp);
		assertEquals(20, hero.hp);
		// lowHp is expected to lag one draw behind the hit.
		assertFalse(unit.lowHp);
		draw();
		assertTrue(unit.lowHp); // 20 of 120 is under a fifth
		unit.pendingDamage = 50;
		draw();
		assertEquals(0, hero.hp);
		assertEquals(7, unit.subState);
	}

	@Test
	public void aFallenMonsterFreezesAndLeavesAndTheBattleIsWon() {
		newBattle(3);
		Battler monster = (Battler) battle.monsters.get(0);
		monster.incomingDamage = 99;
		draw(); // the hit lands
		draw(); // no hp: it falls
		assertEquals(8, monster.state);
		// No monster stands, yet the battle is not over: isBattleOver also needs the monsters list
		// empty, and the fallen unit stays listed until update removes it at state 11.
		assertFalse(battle.isBattleOver());
		for (int i = 0; i < 12; i++)
			draw();
		assertEquals(11, monster.state);
		// update drops the state-11 monster, finds the battle over, and sets won because no
		// monster stands.
		battle.update();
		assertEquals(0, battle.monsters.size());
		assertTrue(battle.isBattleOver());
		assertTrue(battle.hasWon());
		assertEquals(5, battle.getExp());
		assertEquals(5, battle.getGold());
	}

	/** One frame of the battle, with the action key pressed in it when key is not 0. */
	private static void frame(int key) {
		if (key != 0)
			DreamEngine.input.pressKey(key);
		DreamEngine.input.update();
		battle.update();
		draw();
		// The key is released and input updated again, so the next frame starts with it up.
		if (key != 0)
			DreamEngine.input.releaseKey(key);
		DreamEngine.input.update();
	}

	@Test
	public void aMonsterThatLeavesWhileAHeroAimsLeavesTheCursorOnTheOneLeft() {
		newBattle(3, 3);
		// INTRO slides each hero 6 pixels a frame from x 260 to 190, 12 frames, so 20 frames reach
		// the first hero's menu.
		for (int i = 0; i < 20; i++)
			frame(0); // the heroes walk in: the first hero's menu
		Battler first = (Battler) battle.monsters.get(0), second = (Battler) battle.monsters.get(1);
		first.incomingDamage = 99;
		draw();
		draw(); // the first falls
		// The first monster is not standing, so chooseTarget sets target to index 1.
		frame(32); // attack: the cursor goes onto the second, the first standing
		// When update removes index 0, atFoes is set, so target shifts from 1 to 0, still the
		// second monster.
		for (int i = 0; i < 15 && battle.monsters.size() == 2; i++)
			frame(0);
		assertEquals(1, battle.monsters.size()); // the fallen one has left
		frame(32);
		assertTrue(second.damageTaken > 0);
		for (int i = 0; i < 400 && !battle.isFinished(); i++)
			frame(i % 2 == 0 ? 32 : 0);
		assertTrue(battle.hasWon());
	}

	@Test
	public void aBattleIsLostWhenNoHeroStands() {
		newBattle(3);
		for (int i = 0; i < battle.heroes.size(); i++)
			((Battler2) battle.heroes.get(i)).hero.hp = 0;
		// No hero has hp, so the battle is over; a monster still stands, so update records a loss.
		assertTrue(battle.isBattleOver());
		battle.update();
		assertFalse(battle.hasWon());
	}

	@Test
	public void aSkillCostsManaAndItsEffectsReachEveryTarget() {
		newBattle(1, 3);
		assertEquals(10, DreamEngine.skillData.getCost(3));
		assertEquals(200, DreamEngine.skillData.getCost(47));
		assertEquals(2, DreamEngine.skillData.getRange(3)); // read from the targets column
		ItemList effects = DreamEngine.skillData.getEffects(3);
		assertArrayEquals(new int[] { 1, 8, 0, 0 }, (int[]) effects.get(0));
		assertArrayEquals(new int[] { 3, 5, 0, 0 }, (int[]) effects.get(1));
		// Range 2 sends skill 3 to both monsters; each type 1 effect hits for max(1, 8 + attack -
		// defense / 2), so the two hits differ only by their halved defence.
		battle.act(0, 1, 3, 0); // the hero (attack 12) sweeps: 8 + 12 less half the defence
		Battler first = (Battler) battle.monsters.get(0), second = (Battler) battle.monsters.get(1);
		assertEquals(8 + 12 - 1, first.incomingDamage);
		assertEquals(8 + 12 - 0, second.incomingDamage);
		assertEquals(5, first.manaDrain);
		assertEquals(10, ((Battler2) battle.heroes.get(0)).pendingMpLoss);
	}

	@Test
	public void anItemHealsAHeroAndIsUsedUp() {
		newBattle(1);
		ItemList effects = DreamEngine.itemData.getEffects(1);
		assertArrayEquals(new int[] { 1, 50, 0, 1, 100 }, (int[]) effects.get(0));
		int held = ((int[]) DreamEngine.itemTable.get(0))[1];
		// Item 1's type 1 effect becomes hero 1's pendingRecover, and each itemTable entry with id
		// 1 drops by one; entry 0 is read as item 1.
		battle.act(0, 2, 1, 1);
		assertEquals(50, ((Battler2) battle.heroes.get(1)).pendingRecover);
		assertEquals(held - 1, ((int[]) DreamEngine.itemTable.get(0))[1]);
	}

	@Test
	public void aRecolouredPaletteKeepsAValidChecksum() throws Exception {
		PngEditor editor = new PngEditor("/npc/guaiwu.png", (byte) 1);
		int[] green = DreamEngine.palettes[1];
		editor.replaceColors(DreamEngine.palettes[2], green);
		java.lang.reflect.Field field = PngEditor.class.getDeclaredField("data");
		field.setAccessible(true);
		byte[] png = (byte[]) field.get(editor);
		// Chunks follow the 8-byte PNG signature; each is length, type, data and CRC, so the next
		// lies 12 + length on.
		int at = 8;
		while (!new String(png, at + 4, 4, "ISO-8859-1").equals("PLTE"))
			at += 12 + readInt(png, at);
		int length = readInt(png, at);
		CRC32 crc = new CRC32();
		// The PNG CRC covers type and data; the stored value is masked to unsigned to match
		// CRC32.getValue.
		crc.update(png, at + 4, 4 + length);
		assertEquals(crc.getValue(), readInt(png, at + 8 + length) & 0xFFFFFFFFL);
		// The int at at + 7 ends with the first palette entry's three bytes, so its low 24 bits
		// are that RGB.
		assertEquals(green[0], readInt(png, at + 7) & 0xFFFFFF); // the first entry is now green
		assertTrue(editor.toImage().getWidth() == 16);
		try (InputStream original = PngEditor.class.getResourceAsStream("/npc/guaiwu.png")) {
			byte[] bytes = original.readAllBytes();
			assertEquals(0x432519, readInt(bytes, at + 7) & 0xFFFFFF);
		}
	}

	/**
	 * Big-endian, the byte order PNG uses.
	 */
	private static int readInt(byte[] b, int i) {
		return (b[i] & 255) << 24 | (b[i + 1] & 255) << 16 | (b[i + 2] & 255) << 8 | b[i + 3] & 255;
	}
}
