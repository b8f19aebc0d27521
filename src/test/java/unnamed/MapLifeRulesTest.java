package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import dream.DreamEngine;
import dream.GameRunner;

public class MapLifeRulesTest {
	@BeforeClass
	public static void startOnTheVillage() throws Exception {
		GameRunner.startHeld();
		DreamEngine.paused = true;
	}

	@Test
	public void aPathGoesRoundAWallAndThereIsNoneIntoAWalledPlaceOrPastTheSearchsReach() {
		PathFinder finder = new PathFinder((byte) 30, (byte) 20); // the village's rows and columns
		assertNull(finder.findPath(0, 0, 5, 5, 16)); // from the rock corner, walled in
		// From (col 15, row 10) to (col 17, row 10): the tree at (col 16, row 10) is walked round.
		ItemList path = finder.findPath(10, 15, 17, 10, 16);
		// Going round the tree costs one step off the row and one back onto it: 2 + 2 = 4 cells.
		assertEquals(4, path.size());
		assertEquals(17, ((int[]) path.get(0))[0]); // the goal comes first, the first step last
		assertEquals(10, ((int[]) path.get(0))[1]);
		for (int i = 0; i < path.size(); i++) {
			int[] cell = (int[]) path.get(i);
			assertFalse(cell[0] == 16 && cell[1] == 10);
		}
		assertEquals(2, finder.findPath(12, 12, 14, 12, 16).size()); // a straight path: two steps
		assertNull(finder.findPath(2, 2, 17, 27, 16)); // 40 steps: more than the search expands
		// Must follow the failed 40-step search, since it checks that the search released the
		// cells it marked.
		assertEquals(2, finder.findPath(2, 2, 4, 2, 16).size()); // the cells it tried are free again
	}

	/**
	 * The timeout turns a reset that never finds another tile into a failure instead of a hang.
	 */
	@Test(timeout = 5000)
	public void aMonsterWithNoOtherTileInItsBoxWaitsWhereItIs() {
		Character monster = new Character(-1, 0);
		monster.setLocation(5, 20);
		// The box shrinks to the single tile the monster stands on.
		monster.minX = monster.maxX = monster.x;
		monster.minY = monster.maxY = monster.y;
		DreamEngine.paused = false;
		monster.reset();
		// Paused again before any assert, so a failing assert cannot leave the engine running for
		// later tests.
		DreamEngine.paused = true;
		assertEquals(0, monster.state);
		assertEquals(GameMap.tileCenterX(5), monster.x);
	}

	@Test
	public void moveActorWalksThePathToTheCentreOfItsTile() {
		Character walker = new Character();
		walker.setLocation(12, 20);
		int calls = 0;
		// The cap of 100 calls ends the loop if the walker never arrives.
		while (walker.arrived == 0 && calls++ < 100)
			DreamEngine.moveActor(walker, 14, 20, 2);
		assertEquals(1, walker.arrived);
		assertEquals(GameMap.tileCenterX(14), walker.x);
		assertEquals(GameMap.tileCenterY(20), walker.y);
		assertEquals(17, calls); // 32 pixels at 2 a call, then the call that finds the path empty
	}

	@Test
	public void aHiddenMonsterBlinksBackInsideItsBox() {
		Character monster = new Character(-1, 0);
		monster.minX = 96;
		monster.maxX = 160;
		monster.minY = 288;
		monster.maxY = 352;
		monster.fixed = true;
		DreamEngine.paused = false;
		monster.hide();
		// It must stay hidden through 250 resets and show again within the next 40.
		for (int i = 0; i < 250; i++)
			monster.reset();
		assertTrue(monster.hidden);
		boolean shown = false;
		for (int i = 0; i < 40 && !shown; i++) {
			monster.reset();
			shown = !monster.hidden && !monster.blinking;
		}
		// Paused again before the asserts, as in the test above.
		DreamEngine.paused = true;
		assertTrue(shown);
		assertEquals(-1, monster.kind);
		assertTrue(monster.x >= 96 && monster.x <= 160 && monster.y >= 288 && monster.y <= 352);
	}
}
