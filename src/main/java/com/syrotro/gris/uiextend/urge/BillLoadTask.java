/*
 * Base AsyncTask whose doInBackground and onPostExecute only forward to the overridable hooks
 * loadData and onResult. By default loadData returns true and onResult adds nothing beyond the
 * AsyncTask default.
 */
package com.syrotro.gris.uiextend.urge;

import android.content.Context;
import android.os.AsyncTask;

import com.syrotro.gris.widget.LoadingOverlay;

public class BillLoadTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private int mode;
	private LoadingOverlay loadingView = null;

	public BillLoadTask(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return loadData(params);
	}

	protected Boolean loadData(Void... params) {
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onResult(result);
	}

	/**
	 * Runs on the main thread, because onPostExecute calls it.
	 */
	protected void onResult(Boolean result) {
		super.onPostExecute(result);
		if (result) {
		}
	}
}
