/*
 * Tests the script player and the npc script controller without the frame loop. The first test
 * feeds a parsed script to a GameHooks proxy. The proxy logs each call with its arguments and
 * answers every boolean query with a switchable value, so the log shows which commands run on each
 * run() and which wait. The other tests call the controller's wait, popup, floating-text and
 * overlay methods and count how many calls each needs to finish.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameHooks;
import unnamed.NpcScriptController;
import unnamed.ScriptPlayer;

public class ScenesRulesTest {
	private static DreamEngine engine;

	@BeforeClass
	public static void startAndHoldTheFrameLoop() throws Exception {
		engine = GameRunner.startHeld();
	}

	@Test
	public void aScriptIsParsedByCategoryAndEachCommandWaitsForItsSlots() {
		List<String> calls = new ArrayList<>();
		boolean[] answer = { false };
		// Arguments are logged through deepToString, so int array arguments appear as [1, 2];
		// methods not returning boolean get null.
		GameHooks recorder = (GameHooks) Proxy.newProxyInstance(GameHooks.class.getClassLoader(),
				new Class<?>[] { GameHooks.class }, (proxy, method, args) -> {
					calls.add(method.getName() + (args == null ? "" : Arrays.deepToString(args)));
					return method.getReturnType() == boolean.class ? answer[0] : null;
				});
		ScriptPlayer player = new ScriptPlayer();
		player.setHandler(recorder);
		player.load("/script/parse_test.txt");
		assertFalse(player.isFinished());

		// The first run issues three commands without waiting; the second run only polls, because
		// isWaitOver answers false.
		player.run();
		assertEquals(Arrays.asList("followNpc[9]", "startWait[0, 3]", "addReward[8, 9]"), calls);
		calls.clear();
		player.run(); // slot 2 still waits for isWaitOver, so slot 3 waits too
		assertEquals(Arrays.asList("isWaitOver[0]", "hasWon"), calls);
		calls.clear();
		answer[0] = true;
		// With answer true the wait ends, and the following commands run in one pass up to the
		// next hasWon poll.
		player.run();
		assertEquals(Arrays.asList("isWaitOver[0]", "setPosition[4, 5]", "openBattle[7, [1, 2], [3, 4]]", "hasWon"), calls);
		calls.clear();
		// Once the battle is no longer open, the last command runs and the script is finished.
		player.run();
		assertEquals(Arrays.asList("isBattleOpen", "setSwitch[2, 1]"), calls);
		assertTrue(player.isFinished());
	}

	@Test
	public void aCountedWaitEndsOnItsLastCount() {
		NpcScriptController handler = engine.controller;
		// Wait 7 has a count of 3 and ends on its third poll. Wait 8 has a count of 0 and is over
		// at the first poll. After ending, an id no longer reports over.
		handler.startWait(7, 3);
		handler.startWait(8, 0);
		assertTrue(handler.isWaitOver(8));
		assertFalse(handler.isWaitOver(7));
		assertFalse(handler.isWaitOver(7));
		assertTrue(handler.isWaitOver(7));
		assertFalse(handler.isWaitOver(7)); // gone
	}

	@Test
	public void aPopupOpensInFourFramesShowsItsFramesAndCloses() {
		NpcScriptController handler = engine.controller;
		handler.showPopup(4, 3, 1);
		// Counting showPopup as the first call, the popup reports closed on the eighth call, and
		// it stays closed after that.
		int calls = 1;
		while (!handler.isPopupClosed())
			calls++;
		assertEquals(8, calls);
		assertTrue(handler.isPopupClosed()); // closed
	}

	@Test
	public void floatingWordsDrawEachFrameThenFreeTheirSlot() {
		NpcScriptController handler = engine.controller;
		// A float of 4 frames reports not done for four checks and done on the fifth. One of 0
		// frames never starts, so its id never reports done.
		handler.floatText(5, 0, 100, 0, 60, 4);
		for (int frame = 1; frame <= 4; frame++)
			assertFalse(handler.isFloatDone(5));
		assertTrue(handler.isFloatDone(5));
		handler.floatText(6, 0, 100, 0, 60, 0); // refused: no frames
		assertFalse(handler.isFloatDone(6));
	}

	@Test
	public void theOverlayTakesOnlyAFullOrAnEmptyAlpha() {
		NpcScriptController handler = engine.controller;
		// Alpha 0x80 is neither full nor empty, so no overlay is shown. Alpha 0xFF shows it, with
		// the low 24 bits as the colour.
		handler.setOverlay(0x80FF0000);
		assertFalse(DreamEngine.map.showOverlay);
		handler.setOverlay(0xFF102030);
		assertTrue(DreamEngine.map.showOverlay);
		assertEquals(0x102030, DreamEngine.map.overlayColor);
		assertEquals(255, DreamEngine.map.overlayAlpha);
		handler.clearOverlay();
		assertFalse(DreamEngine.map.showOverlay);
	}
}
