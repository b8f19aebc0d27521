package dream;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's Headless host, as the game runs on a 240x320 phone, and
 * lets a test press keys and wait for frames.
 */
public final class GameRunner {
	/**
	 * The engine from the previous start. A new start waits until the display shows a different
	 * one, so a test never gets the engine left over from the last test.
	 */
	private static DreamEngine last;

	/** Starts the MIDlet; rms "file" keeps the record store on disk from one start to the next. */
	public static DreamEngine start(String... rms) throws Exception {
		// Without an argument the store is "memory", so every start begins with no save.
		Headless.main(new String[] { "--rms", rms.length > 0 ? rms[0] : "memory", "--appclassloader", "system",
				"--device", "org/microemu/device/large/device.xml", "dream.DreamMIDlet" });
		DreamEngine engine = null;
		// Polls every 50 ms, at most 200 times, which is about 10 seconds.
		for (int i = 0; i < 200 && (engine == null || engine == last); i++) {
			Thread.sleep(50);
			if (MIDletBridge.getCurrentMIDlet() != null
					&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof DreamEngine)
				engine = (DreamEngine) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		}
		last = engine;
		if (engine == null)
			throw new IllegalStateException("the MIDlet did not start");
		// Three frames let the first map draw before a test reads it.
		waitFrames(engine, 3);
		return engine;
	}

	/** Starts the game and stops its frame loop, for tests that step its parts themselves. */
	public static DreamEngine startHeld() throws Exception {
		DreamEngine engine = start();
		// Clearing running ends the frame loop. The 200 ms sleep lets a frame already under way
		// finish.
		engine.running = false;
		Thread.sleep(200);
		return engine;
	}

	public static void waitFrames(DreamEngine engine, int count) throws InterruptedException {
		int until = engine.frames + count;
		// Gives up after 2000 polls of 10 ms (about 20 s), so a stopped loop does not hang the
		// caller.
		for (int i = 0; i < 2000 && engine.frames < until; i++)
			Thread.sleep(10);
	}

	/** Holds a key until done holds or frames have passed, then lets it go. */
	public static void holdUntil(DreamEngine engine, int keyCode, java.util.function.BooleanSupplier done, int frames)
			throws InterruptedException {
		engine.keyPressed(keyCode);
		for (int until = engine.frames + frames; engine.frames < until && !done.getAsBoolean();)
			Thread.sleep(5);
		engine.keyReleased(keyCode);
		waitFrames(engine, 2);
	}

	/** Holds a key for a few frames, then lets it go. */
	public static void press(DreamEngine engine, int keyCode, int frames) throws InterruptedException {
		engine.keyPressed(keyCode);
		waitFrames(engine, frames);
		engine.keyReleased(keyCode);
		waitFrames(engine, 2);
	}
}
