/*
 * Runs the sign-up form. A tap first checks the fields in screen order, then the network. It then
 * builds the form data on the UI thread and posts it in the background with Apache HttpClient.
 * onReply treats the reply as a success only if it has no code or message and has a token. A
 * success replaces the stored user with the reply's session fields plus the local extras, marks
 * the session logged in and finishes. Any other reply, including an empty body from a failed
 * request, shows an alert. validate, requestData and extraUserData are protected hooks.
 */
package com.zentetix.framework;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.mkh.customdialogs.CustomDialog.Builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sign-up with name, surname, e-mail and password: posts to IApis.REG_API (e-mail and password as
 * Md5Encoder hashes, like the login screen sends them); a reply with the session keys of the login
 * reply is stored in UserData, MIAUserSessionManager is told and the screen finishes (the login
 * screen then closes in its onRestart). A reply with code/message shows the failure alert.
 */
public class RegistrationViewActivity extends ZenteTixActivity implements View.OnClickListener {

	protected ClearableEditText name, surname, email, pwd;
	/**
	 * Kept so onDestroy can cancel a request still running.
	 */
	private AsyncTask<String, Void, String> regTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_layout, R.id.scroll_view_registration);
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {
		// The title tint comes from the app setting for the menu tint color.
		ableNavText(getString(R.string.reg_view_title), ColorParser.parseColor(IPConstants.app_settings.get("app_std_android_menu_tint_color")));
		name = (ClearableEditText) findViewById(R.id.etName);
		surname = (ClearableEditText) findViewById(R.id.etSurname);
		email = (ClearableEditText) findViewById(R.id.etAccount);
		pwd = (ClearableEditText) findViewById(R.id.etPwd);
		CustomButton regBtn = (CustomButton) findViewById(R.id.btnRegister);
		regBtn.setBackgroundStateColors("registration", true);
		regBtn.setOnClickListener(this);
	}

	/** Field checks in screen order; false (with the field's error shown) at the first one failing. */
	protected boolean validate() {
		// Only the first failing field shows an error: with name filled and surname and e-mail
		// empty, only the surname is flagged.
		if (name.checkEmpty()) {
			name.setError(R.string.reg_input_name_empty);
		} else if (surname.checkEmpty()) {
			surname.setError(R.string.reg_input_surname_empty);
		} else if (email.checkEmpty()) {
			email.setError(R.string.lg_input_email_empty);
		} else if (!Utils.isEmailValid(email.getText().toString().toLowerCase().trim())) {
			email.setError(R.string.lg_input_email_invalid);
		} else if (pwd.getVisibility() == View.VISIBLE && pwd.checkEmpty()) {
			pwd.setError(R.string.lg_input_pwd_empty);
		} else {
			return true;
		}
		return false;
	}

	/** The fields posted to the registration API. */
	protected HashMap<String, String> requestData() {
		String mail = email.getText().toString().toLowerCase().trim();
		HashMap<String, String> data = new HashMap<String, String>();
		// "usr" is the hash of the normalized address; the password is hashed exactly as typed,
		// spaces included.
		data.put("usr", Md5Encoder.encode(mail));
		data.put("pwd", Md5Encoder.encode(pwd.getText().toString()));
		data.put("email", mail);
		data.put("name", name.getText().toString().trim());
		data.put("surname", surname.getText().toString().trim());
		// The app id comes from the loaded configuration.
		data.put("appid", MainApplication.getResourceDescriptor().getUser_id());
		data.put("device_token", Utils.getDeviceTocken(mContext));
		return data;
	}

	/** Session fields to keep besides the reply's (the login screen keeps the username too; the password is not kept). */
	protected HashMap<String, String> extraUserData() {
		HashMap<String, String> user = new HashMap<String, String>();
		// Trimmed but not lower-cased, unlike the address sent.
		user.put(UserData.KEY_USERNAME, email.getText().toString().trim());
		user.put(UserData.KEY_PASSWORD, "");
		return user;
	}

	@Override
	public void onClick(View v) {
		if (!validate())
			return;
		// The network is checked only after the fields pass.
		if (!haveNetConnection()) {
			showAlertBoxForWIFI();
			return;
		}
		// Read from the views here, so the background thread does not touch them.
		final HashMap<String, String> data = requestData();
		showPBar();
		regTask = new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					HttpPost post = new HttpPost(params[0]);
					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					for (Entry<String, String> e : data.entrySet())
						pairs.add(new BasicNameValuePair(e.getKey(), e.getValue() == null ? "" : e.getValue().trim()));
					post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
					return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
				} catch (Exception e) {
					e.printStackTrace();
					// An empty body fails JSON parsing in onReply and so gives the unknown-error
					// alert.
					return "";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				dismissPBar();
				// onPostExecute runs on the UI thread, which the alert and finish() need.
				onReply(result);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, IApis.REG_API);
	}

	private void onReply(String result) {
		String message = "";
		try {
			JSONObject o = new JSONObject(result);
			// Success needs no "code", no "message" and a non-empty token;
			// {"code":"1","message":"Exists"} shows "Exists".
			if (!o.has("code") && !o.has("message") && Utils.isNotEmpty(o.optString(UserData.KEY_TOKEN))) {
				HashMap<String, String> user = extraUserData();
				String[] keys = { UserData.KEY_UNIQUEID, UserData.KEY_USER_NICK_NAME, UserData.KEY_USER_FIRST_NAME,
						UserData.KEY_USER_SURNAME, UserData.KEY_EMAIL, UserData.KEY_TOKEN, UserData.KEY_GENDER, UserData.KEY_BDATE };
				// optString stores "" for any key the reply lacks.
				for (String k : keys)
					user.put(k, o.optString(k));
				// Deleting first means no field of an earlier user survives.
				UserData.getInstance(mContext).deleteUserData();
				UserData.getInstance(mContext).saveUserData(user);
				MIAUserSessionManager.getInstance(mContext).login();
				finish();
				return;
			}
			// A reply that does not parse leaves the message at "", which falls back to the
			// generic text.
			message = o.optString("message");
		} catch (Exception e) {
		}
		Builder alert = new Builder(mContext);
		alert.setTitle(R.string.reg_failure_title);
		alert.setMessage(Utils.isNotEmpty(message) ? message : getString(R.string.unknown_error_message));
		alert.setIcon(R.drawable.icon_alert);
		alert.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask skips onPostExecute, so no alert or finish follows after the
		// screen is gone.
		if (regTask != null)
			regTask.cancel(true);
		super.onDestroy();
	}
}
