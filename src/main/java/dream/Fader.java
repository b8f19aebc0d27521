package dream;

/**
 * The screen fade that map events step through (DreamScriptAct.updateFade).
 */
public final class Fader {
	public final boolean isFinished() {
		return true; // TODO #6
	}

	public final void step() {
		// TODO #6
	}
}
