package dream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: creates the engine, makes it the current screen and runs its frame loop.
 */
public final class DreamMIDlet extends MIDlet {
	private DreamEngine engine;

	protected void startApp() {
		if (engine == null) {
			engine = new DreamEngine();
			// Only the first start builds the engine, because startApp runs again after a pause
			// and must not start a second frame loop.
			Display.getDisplay(this).setCurrent(engine);
			new Thread(engine).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (engine != null)
			engine.running = false;
	}
}
