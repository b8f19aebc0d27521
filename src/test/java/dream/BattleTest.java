package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Character;
import unnamed.Hero;
import unnamed.Painter;

public class BattleTest {
	@Test
	public void aMonsterThatReachesThePlayerIsFoughtToAWinAndTheMapComesBack() throws Exception {
		DreamEngine engine = GameRunner.start();
		GameRunner.holdUntil(engine, -1, () -> "forest".equals(DreamEngine.currentMap), 120);
		GameRunner.waitFrames(engine, 20);
		Character monster = null;
		for (int i = 0; i < engine.mapObjects.size(); i++)
			if (((Character) engine.mapObjects.get(i)).kind == -1)
				monster = (Character) engine.mapObjects.get(i);
		Character met = monster;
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
		assertEquals(10, ((Hero) DreamEngine.sprites.get(1)).exp);
		assertTrue(met.hidden); // and later it blinks back
		assertEquals("forest", DreamEngine.currentMap);
	}
}
