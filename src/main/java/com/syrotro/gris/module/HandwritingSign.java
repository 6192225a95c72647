/*
 * Loads a user's handwritten signature image, preferring a PNG named after yhdm under the approval
 * sign path on storage. When that file exists, it is decoded in the constructor and loadData is
 * cleared. Otherwise loadData stays true and getBitmap later decodes the data bytes.
 */
package com.syrotro.gris.module;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syrotro.android.tools.helpers.BitmapUtils;
import com.syrotro.android.tools.helpers.ContextHolder;
import com.syrotro.gris.R;

import java.io.File;

public class HandwritingSign extends Sign {

	private Bitmap bitmap;

	private String approvalSignFilePath;

	public HandwritingSign(String yhdm) {

		fileName = yhdm + ".png";
		loadData = true;

		if (sdcardPath != null) {

			approvalSignFilePath = sdcardPath
					+ ContextHolder
							.getString2(R.string.approval_sign_path) + "/"
					+ fileName;

			if (new File(approvalSignFilePath).exists()) {
				bitmap = BitmapFactory.decodeFile(approvalSignFilePath);
				loadData = false;
			}
		}
	}

	public Bitmap getBitmap() {
		// The result is cached after the first successful decode; a failed decode leaves bitmap
		// null, so the next call tries again.
		if (bitmap == null && data != null && data.length > 0) {
			try {
				bitmap = BitmapUtils.toBitmap(data);
			} catch (Exception e) {
				// decoding failed, bitmap stays null
			}
		}

		return bitmap;
	}

}
