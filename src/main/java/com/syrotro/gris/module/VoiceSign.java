/*
 * Voice signature kept as an .aac file under external storage. The constructor derives the file
 * path, records whether the file still has to be fetched, and creates a recorder bound to that
 * path. putData writes downloaded bytes to the same path.
 */
package com.syrotro.gris.module;

import com.syrotro.android.tools.audio.VoiceRecorder;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.gris.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class VoiceSign extends Sign {

	private VoiceRecorder mediaManager;

	private String voiceSignFilePath;

	public VoiceSign(String fileName) {
		this.fileName = fileName + ".aac";
		// With no external storage path, the file path and recorder stay null and loadData stays
		// false.
		if (this.sdcardPath != null) {
			this.voiceSignFilePath = this.sdcardPath
					+ ContextHolder
							.getString2(R.string.approval_voice_path)
					+ "/" + this.fileName;

			// loadData is true only when no local copy exists yet.
			if (!new File(voiceSignFilePath).exists()) {
				loadData = true;
			} else
				loadData = false;

			mediaManager = new VoiceRecorder(voiceSignFilePath);

		}
	}

	public VoiceRecorder getMediaManager() {
		return mediaManager;
	}

	/**
	 * 获取录音缓存文件路径
	 * 
	 * @return 录音缓存文件路径
	 */
	public String getVoiceSignFilePath() {
		return this.voiceSignFilePath;
	}

	/**
	 * 保存录音文件
	 * 
	 * @param data
	 *            录音文件数据
	 * @throws IOException
	 */
	public void putData(byte[] data) throws IOException {
		// FileOutputStream truncates an existing file, so each call replaces the content. The
		// channel is closed before the stream is flushed and closed.
		FileChannel fc = null;
		File serverFile = new File(this.voiceSignFilePath);
		if (!serverFile.exists()) {
			serverFile.createNewFile();
		}

		FileOutputStream outputStream = null;

		try {
			ByteBuffer src = ByteBuffer.wrap(data);
			outputStream = new FileOutputStream(serverFile);
			fc = outputStream.getChannel();

			fc.write(src);
		} finally {
			if (fc != null) {
				fc.close();
			}
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
			}
		}
	}

}
