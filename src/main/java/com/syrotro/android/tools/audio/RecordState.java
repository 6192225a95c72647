/*
 * Holds one progress sample for a record listener: the duration in milliseconds counted by ticks,
 * and the recorder's amplitude (0 once it is released).
 */
package com.syrotro.android.tools.audio;

public class RecordState {

	private int volume;
	private int duration;

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

}
