package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Actor;
import unnamed.GameMap;

public class ScenesTest {
	@Test
	public void confirmNextToAnNpcPlaysItsSceneToItsEndWithItsDialoguePagedByKey() throws Exception {
		DreamEngine engine = GameRunner.start();
		Actor chief = (Actor) engine.actors.get(0), qing = (Actor) engine.actors.get(1);
		GameRunner.holdUntil(engine, 52, () -> engine.player.x <= 128, 20); // left
		GameRunner.holdUntil(engine, 50, () -> chief.selected, 10); // up, until the chief is marked
		assertTrue(chief.selected);
		GameRunner.press(engine, -5, 1); // fire
		assertTrue(DreamEngine.inCutscene);
		assertEquals("/script/scene_chief.txt", DreamEngine.pendingScript);

		// The dialogue holds the scene: three lines, the last of two pages, each paged by the key.
		int x = engine.player.x, y = engine.player.y;
		GameRunner.press(engine, -2, 3); // down: no walking in a scene
		assertEquals(x, engine.player.x);
		assertEquals(y, engine.player.y);
		// Four presses page through three lines, the last of them two pages long. Npc 2 must not
		// reach column 10 before the dialogue ends.
		for (int page = 0; page < 4; page++) {
			GameRunner.waitFrames(engine, 6);
			assertTrue(DreamEngine.inCutscene);
			assertTrue(qing.arrived == 0 || qing.getColumn() != 10);
			GameRunner.press(engine, -5, 1);
		}
		// Then npc 2 walks to tile (10, 13) with the camera on it, and the rest plays out.
		boolean reached = false;
		// reached is kept across frames, because npc 2 may walk on after it arrives.
		for (int i = 0; i < 400 && DreamEngine.inCutscene; i++) {
			GameRunner.waitFrames(engine, 1);
			reached |= qing.arrived == 1 && qing.getColumn() == 10 && qing.getRow() == 13;
		}
		assertFalse(DreamEngine.inCutscene);
		assertNull(DreamEngine.pendingScript);
		assertTrue(reached);
		GameRunner.waitFrames(engine, 2);
		// 120 is half of the 240-pixel screen, so the camera centres the player horizontally.
		assertEquals(engine.player.x - 120, GameMap.cameraX); // back on the player

		// The second scene uses the remaining commands.
		DreamEngine.pendingScript = "/script/scene_qing.txt";
		GameRunner.waitFrames(engine, 8);
		GameRunner.press(engine, -5, 1); // its one dialogue line
		// The switch is polled every 3 frames, for up to 180 frames.
		for (int i = 0; i < 60 && !engine.switches[0]; i++)
			GameRunner.waitFrames(engine, 3);
		assertTrue(engine.switches[0]);
		assertEquals(11, engine.player.getColumn()); // placed by 1.0
		assertEquals(16, engine.player.getRow());
		assertEquals(0, DreamEngine.map.map.getTile(1, 12, 2)); // the row opened by 1.11
		assertEquals(2, DreamEngine.map.map.getTile(0, 12, 2));
		assertTrue(DreamEngine.inCutscene); // waiting for the key (3.7)
		GameRunner.press(engine, -5, 2);
		GameRunner.waitFrames(engine, 3);
		assertEquals(1, engine.route);
		assertFalse(DreamEngine.inCutscene);
		assertEquals(-1, engine.findNpcIndex(2)); // npc 2 left (1.1)
		assertNotNull(engine.actors);
	}
}
