/*
 * Checks save rules against the in-memory record store of a held engine. An empty store reports no
 * saved map, and loading from it leaves gold at 100. Two saves to slot 0 leave one record, and
 * loading brings back the second save's gold and attack.
 */
package dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveRulesTest {
	private static DreamEngine engine;

	@BeforeClass
	public static void startWithAnEmptyStore() throws Exception {
		engine = GameRunner.startHeld();
	}

	@Test
	public void aSecondSaveReplacesTheFirstAndAnEmptyStoreLoadsNothing() throws Exception {
		// savedMap gives null while slot 0 holds no record.
		assertNull(DreamEngine.saveManager.savedMap(0));
		DreamEngine.saveManager.load("village"); // nothing there: nothing changes
		assertEquals(100, engine.player.gold);

		engine.player.gold = 90;
		DreamEngine.saveManager.save(0);
		engine.player.gold = 50;
		engine.player.attack = 30;
		DreamEngine.saveManager.save(0);
		engine.player.gold = 7;
		engine.player.attack = 1;
		// Gold and attack are set to other values first, so the assertions show the load wrote
		// them.
		DreamEngine.scriptAct.loadGame("village");
		assertEquals(50, engine.player.gold);
		assertEquals(30, engine.player.attack);
		// With createIfNecessary false, the open throws if no store named "dream" exists, so the
		// save must have created it.
		RecordStore store = RecordStore.openRecordStore("dream", false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
		assertEquals("village", DreamEngine.saveManager.savedMap(0));
	}
}
