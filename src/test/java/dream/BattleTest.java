/*
 * Plays whole battles through the running engine. After the party reaches the forest map,
 * setActorBounds is called with a roaming monster's point, the test waits for engineState 3 with
 * Painter visible, then presses until the engine returns to state 0 and checks the rewards. A
 * second test checks that an open party menu keeps the state at 0 until the menu closes.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Character;
import unnamed.Hero;
import unnamed.Painter;

public class BattleTest {
	/** Walks from the village to the forest: a roaming monster there. */
	private static Character forestMonster(DreamEngine engine) throws Exception {
		GameRunner.holdUntil(engine, -1, () -> "forest".equals(DreamEngine.currentMap), 120);
		GameRunner.waitFrames(engine, 20);
		// The loop keeps the last map object of kind -1; if there is none, null is returned.
		Character monster = null;
		for (int i = 0; i < engine.mapObjects.size(); i++)
			if (((Character) engine.mapObjects.get(i)).kind == -1)
				monster = (Character) engine.mapObjects.get(i);
		return monster;
	}

	@Test
	public void aMonsterThatReachesThePlayerIsFoughtToAWinAndTheMapComesBack() throws Exception {
		DreamEngine engine = GameRunner.start();
		Character met = forestMonster(engine);
		DreamEngine.scriptAct.setActorBounds(1001, met.x, met.y, met.x, met.y);
		for (int i = 0; i < 40 && DreamEngine.engineState != 3; i++)
			GameRunner.waitFrames(engine, 1);
		assertEquals(3, DreamEngine.engineState);
		assertTrue(Painter.visible);
		assertEquals(2, engine.battle.heroes.size());
		assertEquals(1, engine.battle.monsters.size());

		// Attack each turn: confirm chooses attack, confirm again strikes the monster.
		for (int i = 0; i < 200 && DreamEngine.engineState == 3; i++)
			GameRunner.press(engine, -5, 1);
		for (int i = 0; i < 40 && DreamEngine.engineState != 0; i++)
			GameRunner.waitFrames(engine, 1);
		assertEquals(0, DreamEngine.engineState);
		assertTrue(engine.battle.hasWon());
		assertEquals(115, engine.player.gold); // the 竹妖's 15
		assertEquals(10, engine.player.exp);
		// The second hero is expected to gain the same 10 exp as the player.
		assertEquals(10, ((Hero) DreamEngine.sprites.get(1)).exp);
		assertTrue(met.hidden); // and later it blinks back
		assertEquals("forest", DreamEngine.currentMap);
	}

	@Test
	public void noBattleStartsUnderTheOpenPartyMenuAndTheMonsterIsFoughtOnceItCloses() throws Exception {
		DreamEngine engine = GameRunner.start();
		Character monster = forestMonster(engine);
		GameRunner.press(engine, -7, 1); // the menu opens
		DreamEngine.scriptAct.setActorBounds(1001, monster.x, monster.y, monster.x, monster.y);
		GameRunner.waitFrames(engine, 20);
		assertTrue(engine.showingMenu);
		assertEquals(0, DreamEngine.engineState);
		GameRunner.press(engine, -7, 1); // and closes
		// setActorBounds is called again once the menu is closed, and the battle must then start
		// within 40 frames.
		DreamEngine.scriptAct.setActorBounds(1001, monster.x, monster.y, monster.x, monster.y);
		for (int i = 0; i < 40 && DreamEngine.engineState != 3; i++)
			GameRunner.waitFrames(engine, 1);
		assertEquals(3, DreamEngine.engineState);
	}
}
