package com.zentetix.framework;

import android.os.AsyncTask;
import android.os.Build;

/**
 * Does no background work. It only forwards pre- and post-execute callbacks, on the UI thread, to
 * an optional listener.
 */
public class BaseAsyncTask extends AsyncTask<Void, Void, Void> {

	private OnBaseAsyncTaskListener onBaseAsyncTaskListener;

	public BaseAsyncTask(OnBaseAsyncTaskListener onBaseAsyncTaskListener) {
		super();
		this.onBaseAsyncTaskListener = onBaseAsyncTaskListener;
	}

	public BaseAsyncTask() {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (onBaseAsyncTaskListener != null)
			onBaseAsyncTaskListener.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (onBaseAsyncTaskListener != null)
			onBaseAsyncTaskListener.onPostExecute();
	}

	/**
	 * From Honeycomb on the thread pool is used so this task does not queue behind others. Like any AsyncTask, an instance runs only once.
	 */
	public void run() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			this.execute();
		else
			this.executeOnExecutor(THREAD_POOL_EXECUTOR);
	}



	public interface OnBaseAsyncTaskListener {
		public void onPreExecute();

		public void onPostExecute();
	}
}
