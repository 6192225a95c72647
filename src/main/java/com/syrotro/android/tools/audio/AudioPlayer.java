/*
 * Plays one audio source, creating a new MediaPlayer on each play() and freeing it in release(),
 * which runs when the caller asks or when playback completes. The playing flag stops play() from
 * starting a second player and stops release() from acting twice.
 */
package com.syrotro.android.tools.audio;

import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer {
	public static final String TAG = AudioPlayer.class.getName();

	private MediaPlayer player = null;
	private boolean playing = false;
	private String source;

	public AudioPlayer(String source) {
		this.source = source;
	}

	public void play() throws IOException {
		if (!playing) {
			player = new MediaPlayer();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					release();
				}
			});
			try {
				player.setDataSource(source);
				player.prepare();
				player.start();
			} catch (IOException e) {
				player.release();
				player = null;
				throw e;
			}
			// This is set only after start() succeeds, so a failed setDataSource or prepare leaves
			// the object able to try play() again.
			playing = true;
		}
	}

	public void release() {
		if (playing) {
			player.release();
			player = null;
			playing = false;
		}
	}

	public boolean isPlaying() {
		if (player != null) {
			return player.isPlaying();
		} else {
			return false;
		}
	}
}
