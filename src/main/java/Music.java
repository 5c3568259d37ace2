/*
 * Wraps a single MMAPI Player. setSound creates, realizes, and prefetches it from a resource
 * stream; each call replaces the held player. After a failed load the field is null and every
 * later call does nothing. Loop, play, and stop swallow any exception.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音乐与音效：一个Player
 */
public class Music {
	private Player player;

	public void setSound(String path) {
		// .wav paths play as WAV; every other path is treated as MIDI.
		String type = path.endsWith(".wav") ? "audio/x-wav" : "audio/midi";
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), type);
			player.realize();
			player.prefetch();
		} catch (Exception e) {
			player = null;
			System.out.println("音乐加载失败：" + path);
		}
	}

	public void setLoopCount(int count) {
		try {
			if (player != null) {
				player.setLoopCount(count);
			}
		} catch (Exception e) {
		}
	}

	public void setVolume(int percent) {
		if (player != null) {
			VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
			if (vc != null) {
				// VolumeControl levels run from 0 to 100.
				vc.setLevel(percent);
			}
		}
	}

	public void playSound() {
		try {
			// Skips start while the player is already playing.
			if (player != null && player.getState() != Player.STARTED) {
				player.start();
			}
		} catch (Exception e) {
		}
	}

	public void stopSound() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
		}
	}

	public void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
