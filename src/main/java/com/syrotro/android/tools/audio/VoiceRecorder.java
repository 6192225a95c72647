/*
 * Switches between recording to recordPath and playing playPath, and starting either one first
 * stops the other, so both are not active together. Each toggle creates a new AudioRecorder or
 * AudioPlayer and drops it when stopped. The listener stored here is passed to each new recorder.
 */
package com.syrotro.android.tools.audio;

import java.io.File;
import java.io.IOException;

/**
 * 音频工具，录音与播放。
 */
public class VoiceRecorder {

	private AudioPlayer player;
	private AudioRecorder recorder;
	private AudioRecorder.RecordListener listener;
	private String recordPath;
	private String playPath;
	private File file;

	public VoiceRecorder(String innerPath) {
		this(innerPath, innerPath);
	}

	public VoiceRecorder(String recordPath, String playPath) {
		this.recordPath = recordPath;
		this.playPath = playPath;
	}

	public void setListener(AudioRecorder.RecordListener listener) {
		this.listener = listener;
	}

	/**
	 * A recorder that stopped on its own at the maximum duration reports isRecording() as false,
	 * so the next call starts a new recording instead of stopping.
	 */
	public void toggleRecord(int duration) throws IOException {
		if (recorder == null || !recorder.isRecording()) {
			stopPlay();
			recorder = new AudioRecorder(recordPath);
			if (listener != null) {
				recorder.setListener(listener);
			}
			recorder.setMaxDuration(duration);
			recorder.start();
		} else {
			stopRecord();
		}
	}

	private void stopRecord() {
		if (recorder != null) {
			recorder.stop();
			recorder = null;
		}
	}

	public void togglePlay() throws IOException {
		if (player == null || !player.isPlaying()) {
			stopRecord();
			player = new AudioPlayer(playPath);
			player.play();
		} else {
			stopPlay();
		}
	}

	private void stopPlay() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void stopAll() {
		stopPlay();
		stopRecord();
	}

	/**
	 * The File is cached in the field, so deleteRecord() reuses it after a call here.
	 */
	public File getRecordFile() {
		file = new File(recordPath);
		if (file.exists()) {
			return file;
		} else {
			return null;
		}
	}

	/**
	 * Recording and playback are stopped first so the file is not in use while it is deleted.
	 */
	public void deleteRecord() {
		stopAll();
		if (file == null) {
			file = new File(recordPath);
		}
		if (file.exists()) {
			file.delete();
		}
	}
}
