package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import dream.GameRunner;

public class StartRulesTest {
	@BeforeClass
	public static void startTheHost() throws Exception {
		// Images load through the emulated phone, so the host runs the game beside these tests.
		GameRunner.start();
	}

	@Test
	public void aStringTableSkipsTheByteOrderMarkAndSplitsEachRowOnCommas() {
		String[][] npcs = Tools.readStringTable("/script/npc.txt");
		assertEquals(7, npcs.length);
		// An exact match on the first cell shows no byte-order mark is left in front of it.
		assertEquals("1", npcs[0][0]);
		assertEquals("村长", npcs[0][1]);
		assertEquals("npc01", npcs[0][2]);
		assertEquals("1001", npcs[5][0]);
		assertEquals(6, npcs[5].length);
		// A missing file gives null rather than an exception.
		assertNull(Tools.readStringTable("/script/missing.txt"));
	}

	@Test
	public void aMapFileGivesItsSizeAndEachOfItsSixLayers() {
		Resources map = new Resources(240, 320, 16, 16);
		map.load("/map/village.map", new int[] { 0, 1, 2, 3, 4, 5 });
		// The counts come from layers 0 and 5, which share the map's 20 by 30 size.
		assertEquals(20, map.getColCount(0));
		assertEquals(30, map.getRowCount(5));
		assertEquals(1, map.getTile(1, 0, 0)); // the rock border blocks
		assertEquals(0, map.getTile(1, 16, 10)); // the path is free
		assertEquals(10, map.getTile(2, 1, 10)); // the exit arrow at the top
		assertEquals(1, map.getTile(4, 14, 7)); // npc 1 stands here
		assertEquals(1001, map.getTile(4, 16, 10)); // the player starts here
		assertEquals(2, map.getTile(0, 16, 10)); // path ground tile
		map.release();
	}

	@Test
	public void aSpriteReadsItsAnimationsFramesAndAnchor() {
		Sprite hero = new Sprite("/npc/hero.j10");
		assertEquals(2, hero.getFrameCount(0));
		assertEquals(2, hero.getFrameCount(7));
		// An animation index past the last gives -1, not an exception.
		assertEquals(-1, hero.getFrameCount(8)); // no such animation
		assertEquals(16, hero.getValue(4, 1, (byte) 3)); // frame width
		assertEquals(24, hero.getValue(4, 1, (byte) 4)); // frame height
		assertEquals(-8, hero.getValue(0, 0, (byte) 1)); // key frame x less the anchor
		assertEquals(-25, hero.getValue(4, 1, (byte) 2)); // walking key frame raised by one
		assertEquals(-1, hero.getValue(0, 2, (byte) 3)); // no third key frame
		Animation walk = new Animation(new Sprite("/npc/jiantou.j10"));
		walk.setFrame(3, (byte) 0);
		assertEquals(4, walk.getLength());
	}

	@Test
	public void clearingTheImageCacheAfterASpriteIsReleasedEmptiesIt() throws Exception {
		new Sprite("/npc/jiantou.j10").release();
		Field field = Sprite.class.getDeclaredField("imageCache");
		field.setAccessible(true);
		// The private static cache is read by reflection, so renaming the field breaks this test;
		// get takes null because the field is static.
		Hashtable cache = (Hashtable) field.get(null);
		assertFalse(cache.isEmpty()); // the other sprites' images
		Sprite.clearCache();
		assertTrue(cache.isEmpty());
	}

	@Test
	public void aTruecolourPngHasNoPaletteToRecolourAndLoadsAsItIs() {
		PngEditor png = new PngEditor("/npc/truecolor.png", (byte) 1);
		// A truecolour image has no palette, so this swap has nothing to change.
		png.replaceColors(new int[] { 0xC82828 }, new int[] { 0x0000FF });
		int[] rgb = new int[1];
		png.toImage().getRGB(rgb, 0, 1, 0, 0, 1, 1);
		// getRGB returns ARGB, so the mask drops alpha and compares only the colour.
		assertEquals(0xC82828, rgb[0] & 0xFFFFFF);
	}
}
