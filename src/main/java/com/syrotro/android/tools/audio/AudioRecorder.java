/*
 * Records microphone audio to a file path and reports progress to a RecordListener every 100 ms.
 * start() calls onStart, then setupRecorder() configures the MediaRecorder and starts a Timer, and
 * then the recorder is prepared and started. The Timer thread posts tick counts to a Handler, and
 * the Handler builds a RecordState with the recorder's current amplitude. stop() runs from the
 * caller or when the maximum duration is reached. It cancels the timer, stops and releases the
 * recorder, and calls onStop. The recording flag keeps start() and stop() from acting twice.
 */
package com.syrotro.android.tools.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.syrotro.android.tools.exception.ExceptionUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecorder {
	public static final String TAG = AudioRecorder.class.getName();

	private MediaRecorder mediaRecorder = null;
	private boolean recording = false;

	private String outputPath;
	private Handler handler;
	private TimerTask ticker = null;
	private Timer timer = null;

	private RecordListener listener;
	/**
	 * This is passed as-is to MediaRecorder.setMaxDuration on each setupRecorder(), so it must be
	 * set before start() to take effect.
	 */
	private int maxDuration = 0;

	public AudioRecorder(String outputPath) {
		this.outputPath = outputPath;
	}

	/**
	 * MediaRecorder requires the audio source before the output format, and the format before the
	 * encoder, so these calls must keep this order. The timer is scheduled here, before prepare()
	 * and start(), so ticks begin before recording does.
	 */
	private void setupRecorder() {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder
				.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mediaRecorder.setAudioSamplingRate(8000);
		mediaRecorder.setOutputFile(outputPath);
		mediaRecorder
				.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediaRecorder.setMaxDuration(maxDuration);
		mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				switch (what) {
				// Reaching the limit goes through the same stop() as a manual stop, so the timer
				// is cancelled and the listener gets onStop.
				case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
					stop();
					break;
				default:
					break;
				}
			}
		});

		// A Handler built with no arguments uses the Looper of the thread that calls start().
		// Timer messages therefore reach the listener on that thread, not on the Timer thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int duration = (Integer) msg.obj;
				if (listener != null) {
					RecordState recordState = new RecordState();
					recordState.setDuration(duration);
					// The recorder can be released while a tick message is still queued. In that
					// case volume is reported as 0 rather than reading a null recorder.
					if (mediaRecorder != null) {
						recordState.setVolume(mediaRecorder.getMaxAmplitude());
					} else {
						recordState.setVolume(0);
					}
					listener.onUpdate(recordState);
				}
			}
		};

		// 每 100 毫秒上报一次录音时长与音量
		timer = new Timer();
		// The counter belongs to this task and grows by 100 on each run. The first run has no
		// delay, so the reports go 100, 200, 300 and so on, and after 5 runs the duration is 500.
		// It counts ticks, not measured recording time.
		ticker = new TimerTask() {
			int duration = 0;

			@Override
			public void run() {
				duration += 100;

				Message msg = new Message();
				msg.obj = duration;
				handler.sendMessage(msg);
			}
		};
		// Delay 0 and a period of 100 ms. The task and its Timer are cancelled in stop(), or in
		// start() when prepare() fails.
		timer.schedule(ticker, 0, 100);
	}

	public void setMaxDuration(int duration) {
		this.maxDuration = duration;
	}

	public void start() throws IOException {
		if (!recording) {
			if (listener != null) {
				// onStart fires before setup, so the listener hears it even when prepare() then
				// throws.
				listener.onStart();
			}
			setupRecorder();
			try {
				mediaRecorder.prepare();
			} catch (IllegalStateException e) {
			} catch (IOException e) {
				// The timer was already started by setupRecorder(), so it is cancelled here before
				// the exception is rethrown. Otherwise ticks would keep arriving for a recording
				// that never began.
				ticker.cancel();
				timer.cancel();
				mediaRecorder.release();
				mediaRecorder = null;
				throw e;
			}
			mediaRecorder.start();
			recording = true;
		}
	}

	public void stop() {
		if (recording) {
			// The timer is cancelled first so that no new tick is posted while the recorder is
			// being torn down.
			ticker.cancel();
			timer.cancel();
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "操作过快，录音设备还没初始化");
				Log.e(this.getClass().getName(),
						ExceptionUtils.getStackTraceString(e));
			}
			// Release and the state reset run even when stop() threw, so a later start() can begin
			// again.
			mediaRecorder.release();
			mediaRecorder = null;
			recording = false;
			if (listener != null) {
				listener.onStop();
			}
		}
	}

	public boolean isRecording() {
		return recording;
	}

	public void setListener(RecordListener listener) {
		this.listener = listener;
	}

	public interface RecordListener {
		void onStart();

		void onUpdate(RecordState recordState);

		void onStop();
	}
}
