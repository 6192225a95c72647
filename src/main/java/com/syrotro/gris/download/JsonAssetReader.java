/*
 * Reads a text asset from the json folder of the app's assets into one string, returning null when
 * the name is null or the asset cannot be opened or read.
 */
package com.syrotro.gris.download;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class JsonAssetReader {
	
	public static String readAsset(Context context, String filename) {
		if ( filename == null ) return null;
		String output = null;
		InputStream inputStream = null;

		// Callers pass a name relative to the json folder, so "a.json" opens "json/a.json".
		filename = "json/" + filename;
		try {
			inputStream = context.getAssets().open(filename);
			output = readStream(inputStream);
		} catch (IOException e) {
			// 读取失败时返回 null
		} finally {
			if (inputStream != null) {
		        try {
					inputStream.close();
				} catch (IOException e) {
				}
		    }
		}
		return output;
	}
	
	/**
	 * Decodes as UTF-8 and joins lines without separators, so line breaks are dropped. The stream
	 * is closed here on success, so the close in readAsset is a second close.
	 */
	public static String readStream(InputStream in) {
		BufferedReader reader;
		String output = "";
		String line; 
		try {
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			while ((line = reader.readLine()) != null) {
				output += line;
			}
			reader.close();
			in.close();
		} catch (UnsupportedEncodingException e1) {
			output = null;
		} catch (IOException e2) {
			output = null;
		}
		return output;
	}
	
}
