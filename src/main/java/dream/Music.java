package dream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The background music, a MIDI file played in a loop; a phone with no sound goes on silently.
 */
public final class Music {
	private Player player;

	public final void load(String path) {
		// Closes any earlier player first.
		stop(0);
		try {
			player = Manager.createPlayer(Music.class.getResourceAsStream(path), "audio/midi");
			// -1 loops without end.
			player.setLoopCount(-1);
			player.realize();
		} catch (Exception e) {
			// With no player, play catches the failed start and returns false.
			player = null;
		}
	}

	public final boolean play() {
		try {
			player.start();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final void stop(int channel) {
		if (player != null)
			player.close();
		player = null;
	}
}
