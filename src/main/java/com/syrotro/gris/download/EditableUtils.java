/*
 * Trims an Editable's text and tests it for blankness, rejecting a null Editable with
 * IllegalArgumentException.
 */
package com.syrotro.gris.download;

import android.text.Editable;

public class EditableUtils {	
	
	public static String getTrimmedText(Editable editable) {
		if( editable == null ) throw new IllegalArgumentException("Editable may not be null!");
		return editable.toString().trim();
	}
	
	/**
	 * Text made only of spaces or control characters counts as blank.
	 */
	public static boolean isBlank(Editable editable) {
		if( editable == null ) throw new IllegalArgumentException("Editable may not be null!");
		return "".equals(getTrimmedText(editable));
	};
	
}
