/*
 * Wraps android.os.AsyncTask so each task sends one request on a background thread, with an
 * optional progress dialog shown from onPreExecute until onPostExecute. queryRESTurl and
 * queryRESTurlPost both go through request, which picks GET or POST by whether a form map is
 * present. request returns the response body, or null on failure. On failure it logs the error,
 * then on the UI thread hides the given progress view and shows the given error view.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.mkh.customdialogs.CustomProgressDialog;

import org.apache.commons.io.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * The framework's REST task: one request per run(url), an optional progress dialog, and the
 * GET/POST helpers of IAsyncTask. Screens subclass it raw ("extends AsyncTask") and implement
 * doInBackground(String...), setupRequest() and onPrePostExecute(...).
 */
public abstract class AsyncTask extends android.os.AsyncTask<String, Void, Void> implements IAsyncTask {

	protected Context mContext;
	protected boolean showDialog;
	protected int messageRes = R.string.std_loading_text;
	protected CustomProgressDialog mProgressDialog;

	public AsyncTask(Context ctx, boolean showDialog) {
		this.mContext = ctx;
		this.showDialog = showDialog;
	}

	public AsyncTask(Context ctx, boolean showDialog, int messageRes) {
		this(ctx, showDialog);
		this.messageRes = messageRes;
	}

	/**
	 * A dialog passed in leaves showDialog false, so the pre and post hooks neither show nor
	 * dismiss it; the caller controls it.
	 */
	public AsyncTask(Context ctx, CustomProgressDialog dialog) {
		this(ctx, false);
		this.mProgressDialog = dialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showDialog) {
			// Reassigned because showProgressDialog builds a dialog when given null; the built one
			// is kept so onPostExecute can dismiss it.
			mProgressDialog = showProgressDialog(mProgressDialog);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (showDialog) {
			dismissProgressDialog(mProgressDialog);
		}
	}

	public void run(String url) {
		// From Honeycomb on, plain execute runs tasks one after another, so the thread pool
		// executor is named to let tasks run side by side.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			execute(url);
		} else {
			executeOnExecutor(THREAD_POOL_EXECUTOR, url);
		}
	}

	/**
	 * The service URL of a script: "name.php?userid=..." (a name ending in "?" is taken as is);
	 * callers append "&..." parameters.
	 */
	public String getBaseUrl(String name) {
		// For example "getplanner" gives BASEURL_HTTPS + "getplanner.php?userid=" + the user id,
		// while "list?" gives BASEURL_HTTPS + "list?userid=" + the id.
		return BASEURL_HTTPS + name + (name.endsWith("?") ? "" : ".php?") + "userid="
				+ MainApplication.getResourceDescriptor().getUser_id();
	}

	@Override
	public String queryRESTurl(Activity activity, String url, View eView, View pBar) {
		return request(activity, url, null, eView, pBar);
	}

	public String queryRESTurlPost(Activity activity, String url, HashMap<String, String> form, View eView, View pBar) {
		// A null form becomes an empty map, because request treats only a null form as a GET.
		return request(activity, url, form == null ? new HashMap<String, String>() : form, eView, pBar);
	}

	/** GET when form is null, else a form-urlencoded POST; the body, or null on any failure. */
	private String request(Activity activity, String url, HashMap<String, String> form, final View eView, final View pBar) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(WAIT_RESPONSE_TIMEOUT);
			if (form != null) Utils.writeForm(conn, form);
			InputStream is = conn.getInputStream();
			try {
				// The body is read as UTF-8, whatever charset the response declares.
				return IOUtils.toString(is, "UTF-8");
			} finally {
				IOUtils.closeQuietly(is);
			}
		} catch (Exception e) {
			Logger.logD(AsyncTask.class.getSimpleName(), e);
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pBar != null) pBar.setVisibility(View.GONE);
						if (eView != null) eView.setVisibility(View.VISIBLE);
					}
				});
			}
			return null;
		} finally {
			// Runs on success and failure alike, after the stream has been closed.
			if (conn != null) conn.disconnect();
		}
	}

	@Override
	public CustomProgressDialog showProgressDialog(CustomProgressDialog proggy) {
		try {
			// Builds the dialog only when none exists, so repeated calls reuse one non-cancelable
			// dialog.
			if (proggy == null) {
				proggy = new CustomProgressDialog(mContext, R.style.Theme_Transparent);
				proggy.setTitle(R.string.app_name);
				proggy.setMessage(messageRes);
				proggy.setIndeterminate(true);
				proggy.setCancelable(false);
			}
			if (!proggy.isShowing()) {
				proggy.show();
			}
		} catch (Exception e) {
			Logger.logD(AsyncTask.class.getSimpleName(), e);
		}
		return proggy;
	}

	@Override
	public void dismissProgressDialog(CustomProgressDialog proggy) {
		try {
			// A null dialog or one not showing is left alone, so a second dismiss is harmless.
			if (proggy != null && proggy.isShowing()) {
				proggy.dismiss();
			}
		} catch (Exception e) {
			Logger.logD(AsyncTask.class.getSimpleName(), e);
		}
	}
}
