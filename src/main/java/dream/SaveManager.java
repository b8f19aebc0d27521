/*
 * Writes the game state into one byte array with DataOutputStream and stores it as one record;
 * load reads the same fields back in the same order, so a field added to save must be added at the
 * same place in load. Arrays and lists are written length first, which lets the readers size them.
 * load restores the party, items, flags and map records but parks the saved place in
 * DreamEngine.pendingActor instead of moving the player.
 */
package dream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import unnamed.Animator;
import unnamed.Character;
import unnamed.Hero;
import unnamed.NamedSlots;
import unnamed.ObjectList;
import unnamed.Progress;

/**
 * Writes the game to the phone's record store ("dream", record slot + 1) and reads it back: the
 * map and where the player stands, the gold and progress, the party's figures, equipment and
 * skills, the items, the switches and flags, and each map's one-time spots.
 */
public final class SaveManager {
	private static final String STORE = "dream";
	private final DreamEngine engine;

	public SaveManager(DreamEngine engine) {
		this.engine = engine;
	}

	public final void save(int slot) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// The map name goes first so savedMap can read it without the rest.
			out.writeUTF(DreamEngine.currentMap);
			out.writeInt(engine.player.x);
			out.writeInt(engine.player.y);
			out.writeInt(engine.player.gold);
			out.writeInt(Progress.current);
			out.writeInt(engine.route);
			out.writeInt(DreamEngine.sprites.size());
			for (int i = 0; i < DreamEngine.sprites.size(); i++) {
				Hero h = (Hero) DreamEngine.sprites.get(i);
				// The eleven figures are written in this order, and load reads them back by
				// position 0 to 10.
				writeInts(out, new int[] { h.id, h.hp, h.maxHp, h.mp, h.maxMp, h.attack, h.defense, h.agility, h.speed,
						h.power, h.exp });
				writeInts(out, h.slots);
				writeInts(out, h.skills);
			}
			writeRows(out, DreamEngine.items);
			writeRows(out, DreamEngine.itemTable);
			writeFlags(out, engine.switches);
			writeFlags(out, DreamEngine.flags);
			out.writeBoolean(DreamEngine.boolFlag);
			Animator records = DreamEngine.map.mapRecords;
			out.writeInt(records.size());
			for (int i = 0; i < records.size(); i++) {
				NamedSlots record = (NamedSlots) records.get(i);
				out.writeUTF(record.name);
				for (int j = 0; j < record.slots.length; j++) {
					writeInts(out, record.slots[j]);
					// load reads as many slots as a new NamedSlots holds, so that count must match
					// what was written here.
					out.writeBoolean(record.used[j]);
				}
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// Record ids start at 1, so slot n lives in record n + 1; empty records are added
			// until that id exists, e.g. a new store and slot 2 adds records 1 to 3, then fills
			// record 3.
			while (store.getNumRecords() <= slot)
				store.addRecord(new byte[0], 0, 0);
			store.setRecord(slot + 1, data, 0, data.length);
			store.closeRecordStore();
			engine.notice("已保存");
		} catch (Exception e) {
			// On failure the notice is skipped and only this log line reports it.
			System.out.println("SaveManager::save " + e);
		}
	}

	/** The map of the save in slot, or null when there is none. */
	public final String savedMap(int slot) {
		byte[] data = read(slot);
		try {
			return data == null ? null : new DataInputStream(new ByteArrayInputStream(data)).readUTF();
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] read(int slot) {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, false);
			// A count above slot means record slot + 1 exists, given that save adds records in
			// order.
			byte[] data = store.getNumRecords() > slot ? store.getRecord(slot + 1) : null;
			store.closeRecordStore();
			// The padding records that save adds are empty, so they read as no save.
			return data == null || data.length == 0 ? null : data;
		} catch (Exception e) {
			// A missing store makes openRecordStore throw, which also reads as no save.
			return null;
		}
	}

	/**
	 * Reads the save of the engine's slot back. The player's place waits in pendingActor until the
	 * map is loaded (DreamEngine.loadSavedMap).
	 */
	public final void load(String name) {
		byte[] data = read(DreamEngine.saveSlot);
		if (data == null)
			return;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			in.readUTF();
			DreamEngine.pendingActor = new Character();
			DreamEngine.pendingActor.x = in.readInt();
			DreamEngine.pendingActor.y = in.readInt();
			engine.player.gold = in.readInt();
			engine.progress = in.readInt();
			engine.route = in.readInt();
			int party = in.readInt();
			DreamEngine.sprites.clear();
			for (int i = 0; i < party; i++) {
				int[] figures = readInts(in);
				// The player's own row fills engine.player so the engine's reference stays in the
				// party; other ids build a new Hero whose table figures are then overwritten.
				Hero h = figures[0] == DreamEngine.playerId ? engine.player : new Hero(figures[0]);
				h.hp = figures[1];
				h.maxHp = figures[2];
				h.mp = figures[3];
				h.maxMp = figures[4];
				h.attack = figures[5];
				h.defense = figures[6];
				h.agility = figures[7];
				h.speed = figures[8];
				h.power = figures[9];
				h.exp = figures[10];
				h.slots = readInts(in);
				h.skills = readInts(in);
				DreamEngine.sprites.add(h);
			}
			readRows(in, DreamEngine.items);
			readRows(in, DreamEngine.itemTable);
			// readFlags fills the existing array from index 0 and leaves entries past the saved
			// count as they were.
			readFlags(in, engine.switches);
			readFlags(in, DreamEngine.flags);
			DreamEngine.boolFlag = in.readBoolean();
			Animator records = DreamEngine.map.mapRecords;
			// Records are replaced, not merged, so the one-time spots follow the save exactly.
			records.clear();
			for (int i = in.readInt(); i > 0; i--) {
				NamedSlots record = new NamedSlots(in.readUTF());
				for (int j = 0; j < record.slots.length; j++) {
					record.slots[j] = readInts(in);
					record.used[j] = in.readBoolean();
				}
				records.add(record);
			}
		} catch (IOException e) {
			// A short record stops here, leaving whatever was read so far applied.
			System.out.println("SaveManager::load " + e);
		}
	}

	private static void writeInts(DataOutputStream out, int[] values) throws IOException {
		out.writeInt(values.length);
		for (int i = 0; i < values.length; i++)
			out.writeInt(values[i]);
	}

	private static int[] readInts(DataInputStream in) throws IOException {
		// The length prefix sizes the array, so an empty array round-trips as length 0.
		int[] values = new int[in.readInt()];
		for (int i = 0; i < values.length; i++)
			values[i] = in.readInt();
		return values;
	}

	private static void writeRows(DataOutputStream out, ObjectList rows) throws IOException {
		out.writeInt(rows.size());
		for (int i = 0; i < rows.size(); i++)
			writeInts(out, (int[]) rows.get(i));
	}

	private static void readRows(DataInputStream in, ObjectList rows) throws IOException {
		// Cleared first so the loaded rows replace the current ones.
		rows.clear();
		for (int i = in.readInt(); i > 0; i--)
			rows.add(readInts(in));
	}

	private static void writeFlags(DataOutputStream out, boolean[] flags) throws IOException {
		out.writeInt(flags.length);
		for (int i = 0; i < flags.length; i++)
			out.writeBoolean(flags[i]);
	}

	private static void readFlags(DataInputStream in, boolean[] flags) throws IOException {
		for (int i = in.readInt(), j = 0; j < i; j++)
			flags[j] = in.readBoolean();
	}
}
