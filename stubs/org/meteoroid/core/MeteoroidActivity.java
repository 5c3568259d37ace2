package org.meteoroid.core;

/**
 * Stands in for the Android runtime's activity that hosted the MIDlet: only what the game uses, the one
 * instance (self, there from the first use) and the sound volume the game sets and hands to its Music.
 */
public class MeteoroidActivity {
	public static MeteoroidActivity self = new MeteoroidActivity();
	private int volumePercent = 100;

	public void setVolumePercent(int percent) {
		volumePercent = percent;
	}

	public int getVolumePercent() {
		return volumePercent;
	}
}
