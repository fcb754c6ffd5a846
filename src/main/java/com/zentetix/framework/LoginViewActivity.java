/*
 * Runs the login screen: it builds the form from app settings and the bundled login_conf.json
 * asset, then signs the user in by email and password or through Facebook. Email login checks the
 * fields, then posts the encoded credentials, device token and GPS position to IApis.URL_LOGIN on
 * a LoginAuthTask. Facebook login runs from mOnLoginListener to a profile request and then to a
 * UserExistTask, whose reply code opens registration, starts a FbLoginAuthTask, or shows an alert.
 * A successful login stores the profile through UserData, opens the session manager and finishes
 * the screen. All tasks share mProgressDialog and the string fields, and starting a task cancels
 * the one of the same kind before it.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.mkh.customdialogs.CustomDialog.Builder;
import com.mkh.customdialogs.CustomProgressDialog;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebook.OnProfileRequestListener;
import com.sromku.simple.fb.entities.Location;
import com.sromku.simple.fb.entities.Profile;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields and helpers used here without a declaration (mContext, gps, header, bgContainer,
 * mAppPreference, activity, mBackButton, haveNetConnection, showAlertBoxForWIFI, Log) are
 * inherited from ZenteTixActivity. The class is itself the click listener of the email login
 * button.
 */
public class LoginViewActivity extends ZenteTixActivity implements OnClickListener {
	
	/**
	 * Fetched again on every onResume, so it is null until the first resume. onActivityResult and
	 * the Facebook button check it for null before using it.
	 */
	private SimpleFacebook mSimpleFacebook;
	private View mView;
	private CustomButton regBtn, loginBtn;
	/**
	 * Text fields for email and password. In the auth tasks a local HashMap named user shadows
	 * this field after its declaration.
	 */
	private ClearableEditText user, pwd;

	/**
	 * One dialog shared by every task and by the Facebook listener. Each path that dismisses it
	 * also sets it to null, so "null or not showing" means a new one may be created.
	 */
	private CustomProgressDialog mProgressDialog;

	// variabili di appoggio per i post da fare al server
	private String username = "", psd = "", token = "", uniqid = "", nickname = "", firstName = "", 
			surname = "", emailAddress = "", gender = "", bdate = "", fbAccountEmail = "", fbUserId = "";
	/**
	 * Filled with Facebook profile values in onLogin's onComplete. It is handed to
	 * FacebookRegistrationActivity under UserData.KEY_PROFILE when the user-exists check returns
	 * "406".
	 */
	private Bundle bundle = new Bundle();

	/**
	 * The task references are kept so that a new launch can cancel the earlier one, and so that
	 * onDestroy can cancel any task still running.
	 */
	private LoginAuthTask authTask;
	private FbLoginAuthTask fbAuthTask;
	private UserExistTask userExistTask;

	/**
	 * Set in onCreateContentView, which onCreate calls, so it is already set when onResume passes
	 * it to SimpleFacebook.getInstance.
	 */
	private boolean instanceOfTabGroup;

	/**
	 * When true, onBackPressed does nothing. It comes from the "backDisabled" intent extra, and
	 * the startup-login setting can force it to true.
	 */
	private boolean backDisabled = false;

	/**
	 * If the asset is missing or cannot be parsed, this stays an empty map. Every get then returns
	 * null, which fails the instanceof checks, so the defaults apply: the standard registration
	 * screen and a visible Facebook button.
	 */
	private HashMap<String, Object> login_conf = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom background is loaded before setContentView. CENTER_CROP fills the container
		// and crops any overflow.
		if(IPConstants.app_settings.containsKey("app_custom_login_bg")) {
			bgContainer.loadImage(IPConstants.app_settings.get("app_custom_login_bg"), true, null);
			bgContainer.setScaleType(ScaleType.CENTER_CROP);
		}
		setContentView(R.layout.login_layout, R.id.scroll_view_login);

		// The tracker must exist before any click, because onClick and onLogin read its latitude
		// and longitude.
		gps = new GPSTracker(mContext);
		try {
			// A missing extras Bundle throws here, and the empty catch leaves backDisabled false.
			backDisabled = getIntent().getExtras().getBoolean("backDisabled");
		} catch (Exception e) {}

		gps.canGetLocation();
		
		try {
			InputStream login_conf_json = getAssets().open("login_conf.json");	            
			
            // Any failure, such as a missing file or bad JSON, is swallowed and leaves login_conf
            // as the empty map created above.
            login_conf = (HashMap<String, Object>)JSONParser.getInstance().parse(login_conf_json, HashMap.class);
            
		} catch (Exception e) {
		}
	
		// Must run after setContentView, because it looks up the layout's views by id.
		onCreateContentView();
		
		// This setting overrides the intent extra. A value equal to "yes" in any case, for example
		// "YES", makes compareToIgnoreCase return 0, which locks back navigation and hides the
		// back button.
		if(IPConstants.app_settings.containsKey("app_std_require_login_at_startup")) {
			if(IPConstants.app_settings.get("app_std_require_login_at_startup") != null &&
					IPConstants.app_settings.get("app_std_require_login_at_startup").
					compareToIgnoreCase("yes") == 0)
			{
				backDisabled = true;
				if(mBackButton != null)
					mBackButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		// Obtained before super.onResume, so the instance is ready for any Facebook callbacks that
		// follow.
		mSimpleFacebook = SimpleFacebook.getInstance(this, instanceOfTabGroup);
		
		super.onResume();


	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// A session map with more than one entry counts as logged in, and the screen closes itself
		// through the private startActivity(). A map of size 0 or 1 keeps the form open.
		HashMap<String, String> loginMap =  SessionProvider.sessionManager(getActivity());
		if (loginMap.size() > 1){
			startActivity();
		}
	}
	
	@Override
	public void ableNavText(String text, int color) {
		
		// Replaces the header logo with a title. The view lookups assume header already holds the
		// navbar layout.
		final TextView name = (TextView) header.findViewById(R.id.text_center);
		final ImageView logo = (ImageView) header.findViewById(R.id.logo_container);
		logo.setVisibility(View.GONE);
		name.setVisibility(View.VISIBLE);
		name.setText(text);
		
		name.setTypeface(FontManager.getInstance(mContext).getFont( IPConstants.app_settings.get("app_std_navbar_title_font")));
		// The font size setting must be a numeric string; for example "18" gives 18.0f.
		name.setTextSize(Float.parseFloat(IPConstants.app_settings.get("app_std_navbar_title_font_size")));
		name.setTextColor(color);
		
	}

	@Override
	public void onCreateContentView() {
		
		String navTitle = IPConstants.app_settings.get("app_std_login_view_title");
		int navTitleColor = ColorParser.parseColor(IPConstants.app_settings.get("app_std_android_menu_tint_color"));
		
		// The text title is shown only when app_navbar_uses_logo equals "NO" in any case. When the
		// key is missing or has another value, the header keeps its logo.
		if(IPConstants.app_settings.containsKey("app_navbar_uses_logo") && IPConstants.app_settings.get("app_navbar_uses_logo").compareToIgnoreCase("NO") == 0) {
			ableNavText(navTitle, navTitleColor);
		}
		
		try {

			// Root scroll view. Most widgets are found through it, but btnFbAccess is looked up on
			// the activity itself.
			mView = findViewById(R.id.scroll_view_login);

			dismissPBar();
			
			// This is true when getActivity() resolves to a tab-group host. The flag later changes
			// how SimpleFacebook is obtained.
			if(getActivity() != null &&  getActivity() instanceof ActivityGroup)
				instanceOfTabGroup = true;

			MemCacheableImageView logoView = (MemCacheableImageView)mView.findViewById(R.id.app_logo_view);
			
			// The logo is shown only when a login logo URL is configured and login is required at
			// startup. In every other case it is INVISIBLE, so it still keeps its space in the
			// layout.
			if( IPConstants.app_settings.containsKey("app_std_login_logo") &&
					"yes".equalsIgnoreCase(IPConstants.app_settings.get("app_std_require_login_at_startup"))) {

				logoView.loadImage(IPConstants.app_settings.get("app_std_login_logo"), true, null);

			}else
				logoView.setVisibility(View.INVISIBLE);
			
			loginBtn = (CustomButton) mView.findViewById(R.id.btnLogin);
			loginBtn.setBackgroundStateColors("login", true);
			loginBtn.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("login_btn_text_color")));
			// Taps on the login button go to this activity's onClick.
			loginBtn.setOnClickListener(this);

			user = (ClearableEditText) mView.findViewById(R.id.etAccount);
			pwd = (ClearableEditText) mView.findViewById(R.id.etPwd);

			// RECUPERO L'USER PER cui è andato a buon fine il login
			// precedentemente, se è stato loggato in precedenza
			String user_email = mAppPreference.getString("user_email");
			// Pre-fills the email field with the value that onStop saved in preferences.
			if (Utils.isNotEmpty(user_email)) {
				user.setText(user_email);
			}

			regBtn = (CustomButton) mView.findViewById(R.id.btnRegister);
			regBtn.setVisibility(View.VISIBLE);
			regBtn.setBackgroundStateColors("registration", true);
			regBtn.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("registration_btn_text_color")));
			regBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (haveNetConnection()) {
						try {

							// Form registration is chosen only for a real Boolean true in
							// login_conf. A string "true" or a missing key falls through to
							// RegistrationViewActivity.
							Object isFormRegistration = login_conf.get("isFormRegistration");
							if(isFormRegistration instanceof Boolean && (Boolean)isFormRegistration == true) {
								// Resolves the target screen by the instance id "777". A null
								// intent means the tap does nothing.
								final Intent i = NavigationFactory.getIntentByInstance(mContext, "777");
								if(i != null)
									startActivity(i);
							}
							else {
								final Intent i = new Intent(getActivity(), RegistrationViewActivity.class);
								startActivity(i);
							}

						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						// Without a network connection no screen opens and the Wi-Fi alert is
						// shown instead.
						showAlertBoxForWIFI();
					}
				}

			});




			// Looked up on the whole activity, not on mView.
			btnFbAccess = (FbAccessButton)findViewById(R.id.btnFbAccess);
			btnFbAccess.setOnClickListener(fbAccessListener);
			
			Object is_fb_login_visible = login_conf.get("isFbLoginVisible");
			// The button is hidden only for a real Boolean false. A missing key or a non-Boolean
			// value keeps it visible.
			if(is_fb_login_visible instanceof Boolean && (Boolean)is_fb_login_visible == false) {
				btnFbAccess.setVisibility(View.GONE);
			}



		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public void toast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and paired with FlurryAgent.onEndSession in onStop.
		Utils.registerFlurryAgent(this);
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		// Saves whatever is in the email field, even if it is empty, so that the next
		// onCreateContentView can pre-fill it. The null check covers a stop that happens before
		// the field was found.
		if(mAppPreference != null && user != null)
			mAppPreference.putString("user_email", user.getText().toString());
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {

		// Forwards the result to SimpleFacebook so its login flow can finish, before the
		// superclass handles it.
		if(mSimpleFacebook != null)
			mSimpleFacebook.onActivityResult(this, requestCode, responseCode, data);

		super.onActivityResult(requestCode, responseCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**
	 * Empty implementations of every callback, so the anonymous subclass in onLogin only needs to
	 * override onComplete.
	 */
	public class OnProfileRequestAdapter implements OnProfileRequestListener {

		@Override
		public void onThinking() {};

		@Override
		public void onException(Throwable throwable) {};

		@Override
		public void onFail(String reason) {};

		@Override
		public void onComplete(Profile profile) {};
	}

	@Override
	public void onClick(View v) {
		// Handles only the email login button; the other buttons have their own listeners. The
		// request map is built before the checks run, from the raw field values.
		if(v != null) {

			final HashMap<String, String> data = new HashMap<String, String>();
			data.put("usr", Md5Encoder.encode(user.getText().toString().toLowerCase().trim()));
			data.put("pwd", Md5Encoder.encode(pwd.getText().toString()));
			data.put("appid", MainApplication.getResourceDescriptor().getUser_id());
			data.put("device_token", Utils.getDeviceTocken(mContext));
			if(gps != null) {
				// The coordinates become strings by concatenation, for example 45.07 becomes
				// "45.07".
				data.put("last_access_lat", gps.getLatitude()+"");
				data.put("last_access_lng", gps.getLongitude()+"");
			}

			try {
				String username = user.getText().toString()
						.toLowerCase().trim();				
				// Checks run in order: empty email, invalid email, empty password. The first
				// failure marks its field, and no request is sent.
				if (user.checkEmpty()) {
					user.setError(R.string.lg_input_email_empty);
				} else if (!Utils.isEmailValid((username))) {					
					user.setError(R.string.lg_input_email_invalid);
				} else if (pwd.checkEmpty()) {
					pwd.setError(R.string.lg_input_pwd_empty);
				} else {										
					if (haveNetConnection()) {
						// Cancels a login that is still running, so only the newest attempt
						// reaches onPostExecute.
						if (authTask != null)
							authTask.cancel(true);

						authTask = new LoginAuthTask(data);
						try {
							// executeOnExecutor exists only from Honeycomb on. Older systems use
							// plain execute.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { IApis.URL_LOGIN });
							else
								authTask.execute(new String[] { IApis.URL_LOGIN });
						} catch (RejectedExecutionException e) {
						}
					} else {
						// No network: closes any dialog left from an earlier attempt before
						// showing the Wi-Fi alert.
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							try {
								mProgressDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							mProgressDialog = null;
						}

						showAlertBoxForWIFI();

					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}

	/**
	 * This no-argument overload only closes the login screen. It does not start anything, unlike
	 * Activity.startActivity(Intent).
	 */
	private void startActivity() {
		// chiude la schermata di login
		try {
           finish();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Shows an alert whose only button closes it. Any exception from show() is only logged.
	 */
	private void accessDeniedAlert(int title, int msg) {

		if(mContext != null) {
			Builder alertbox = new Builder(mContext);
			alertbox.setTitle(title);
			alertbox.setMessage(msg);
			alertbox.setIcon(R.drawable.icon_alert);
			alertbox.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			try {
				alertbox.show();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * Same alert as accessDeniedAlert, but it takes ready strings.
	 */
	private void userExistedAlert(String title, String msg) {
		if(mContext != null) {
			Builder alertbox = new Builder(mContext);
			alertbox.setTitle(title);
			alertbox.setMessage(msg);
			alertbox.setIcon(R.drawable.icon_alert);
			alertbox.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			try {
				alertbox.show();
			} catch (Exception e) {
				e.printStackTrace();
	
			}
		}
	}

	/**
	 * Resolves both resource ids to strings and delegates to the String overload.
	 */
	private void userExistedAlert(int title, int msg) {
		userExistedAlert(getString(title), getString(msg));
	}

	/**
	 * Closes the shared dialog, then shows the generic unknown-error alert.
	 */
	private void unKnownError(int line) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mProgressDialog = null;
		}
		if(mContext != null) {
			Builder alertbox = new Builder(mContext);
			alertbox.setTitle(R.string.unknown_error_title);
			alertbox.setMessage(R.string.unknown_error_message);
            alertbox.setIcon(R.drawable.icon_alert);
            alertbox.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			try {
				alertbox.show();
			} catch (Exception e) {
				e.printStackTrace();
	
			}
		}
	}

	/**
	 * Always closes the dialog, but only code 8 shows feedback. Every call in this class passes
	 * (8, ""); since "" does not equal "tvtoast", the result is always the access-denied alert,
	 * not the toast.
	 */
	private void handleResult(int code, String alertType) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mProgressDialog = null;
		}
		if (code == 8) {
			if (alertType.equalsIgnoreCase("tvtoast")) {
				Toast.makeText(getActivity(), getString(R.string.login_failure_toast), Toast.LENGTH_SHORT).show();
			} else {
				accessDeniedAlert(R.string.login_failure_title, R.string.login_failure_text);
			}
		}
	}

	/**
	 * Asks the server whether the Facebook email belongs to an account. The reply code is passed
	 * to handleExistedUserResult.
	 */
	private class UserExistTask extends AsyncTask<String, String, String> {

		private HashMap<String, String> mData = null;

		public UserExistTask(HashMap<String, String> data) {
			mData = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Reuses a dialog that is already showing, for example the one from onThinking. A new
			// one is created only when none is visible. This one can be cancelled by the user.
			if (mProgressDialog == null
					|| (mProgressDialog != null && !mProgressDialog.isShowing())) {
				mProgressDialog = new CustomProgressDialog(mContext, R.style.Theme_Transparent);

				mProgressDialog.setTitle(R.string.facebook_login_title);
				mProgressDialog.setMessage(R.string.login_progress_text);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setProgress(0);

                try {
                    mProgressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }

		@Override
		protected String doInBackground(String... params) {

			// Sends every mData entry, with its value trimmed, as a form-encoded POST. Any failure
			// leaves result as "", which onPostExecute reports as an unknown error.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);
			HttpResponse response;
			String result = "";

			if (mData == null)
				unKnownError(672);

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				for (Entry<String, String> entry : mData.entrySet())
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue().trim()));

				// UrlEncodedFormEntity can throw UnsupportedEncodingException, which the outer
				// catch handles.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				try {

					response = httpclient.execute(httppost);
					result = EntityUtils.toString(response.getEntity());

				} catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

            }

            return result;
        }

		@Override
		protected void onPostExecute(String result) {

			// An empty body, from a failed request or an empty reply, goes straight to the
			// unknown-error alert.
			if (Utils.isNotEmpty(result)) {

				boolean hasError = false;
				try {
					JSONObject jObject = new JSONObject(result);

					// una risposta valida contiene solo "code" e "message"
					Iterator<String> iter = jObject.keys();
					// A valid reply contains only "code" and "message". For example,
					// {"code":"406","message":"ok"} passes and {"code":"406","token":"x"} fails.
					// An empty {} also passes, but optString then gives "" and the unknown-error
					// branch.
					while (iter.hasNext()) {
						String key = iter.next();
						if (!key.equals("code") && !key.equals("message"))
							hasError = true;
						if (hasError)
							break;
					}
					if (!hasError) {

						String code = jObject.optString("code");
						String message = jObject.optString("message");

						handleExistedUserResult(code, message, "");

					} else
						unKnownError(717);

				} catch (JSONException e) {
					e.printStackTrace();
					unKnownError(721);
				}

			} else
				unKnownError(724);

		}
	}


	/**
	 * Chooses the next step from the user-exists code and closes the shared dialog at the end,
	 * whichever branch ran.
	 */
	private void handleExistedUserResult(String code, String message, String alertType) {

		if (code.equals("406")) {
			// NEW USER

			final Intent intent = new Intent(mContext, FacebookRegistrationActivity.class);
			// The registration screen receives the Facebook profile bundle and the extras of this
			// screen's intent, and this screen then finishes.
			intent.putExtra(UserData.KEY_PROFILE, bundle);
			if(getIntent() != null)
				intent.putExtras(getIntent());
			startActivity(intent);
			finish();

		} else if (code.equals("407")) {
		
			// USER EXIST
			if (haveNetConnection()) {

                final HashMap<String, String> data = new HashMap<String, String>();

				// The same encoded email is sent as in the existence check. Here it is joined by
				// the Facebook token and user id taken from the profile.
				data.put("email", Md5Encoder.encode(fbAccountEmail));
				data.put("fb_access_token", mSimpleFacebook.getAccessToken());
				// The token is stored so that FbLoginAuthTask.onPostExecute can copy it into the
				// saved user data and then clear it.
				AppPreference.getInstance(mContext).putString(UserData.KEY_FB_TOKEN, mSimpleFacebook.getAccessToken());
				
				data.put("fb_user_id", fbUserId);
				data.put("appid", MainApplication.getResourceDescriptor().getUser_id());
				data.put("device_token", Utils.getDeviceTocken(mContext));
				if(gps != null) {
					data.put("last_access_lat", gps.getLatitude()+"");
					data.put("last_access_lng", gps.getLongitude()+"");
				}

				// Cancels any earlier Facebook login before starting a new one.
				if (fbAuthTask != null)
					fbAuthTask.cancel(true);

				fbAuthTask = new FbLoginAuthTask(data);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						fbAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { IApis.URL_FB_LOGIN });
					else
						fbAuthTask.execute(new String[] { IApis.URL_FB_LOGIN });
				} catch (RejectedExecutionException e) {

				}
			} else {

				showAlertBoxForWIFI();

			}
		} else if (code.equals("404")) {
			// USER EXISTED
			userExistedAlert(R.string.user_existed_title, R.string.user_existed_message);

		} else {
			// Any code other than "406", "407" or "404", including "", shows the unknown-error
			// alert.
			unKnownError(959);

		}

		// This also runs for "407" after FbLoginAuthTask has started. Its onPreExecute ran
		// synchronously and found this dialog showing, so this line closes the dialog that the
		// Facebook login request would have used.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mProgressDialog = null;
		}

	}

	public interface OnLoginViewActivityListener {
		void onFinish(String value);
	}

	@Override
	public Activity getActivity() {
		Activity myactivity = this;
		if (getIntent() != null && activity != null 
				&& getIntent().hasExtra("fromParent") && getIntent().getStringExtra("fromParent").equalsIgnoreCase("yes")
				&& activity.getParent() != null)
			myactivity = activity.getParent();
		else { 
			if (activity != null)
				myactivity = activity;
		}
	    return myactivity;
	}

	/**
	 * Static access to the same activity field that getActivity reads.
	 */
	public static Activity getLoginActivity() {		
		return activity;
	}

	@Override
	public void onBackPressed() {
		// While backDisabled is true, the back key is ignored.
		if (!backDisabled)
			super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute. Without it, a
		// task finishing after destroy would still show dialogs and finish the screen.
		if (authTask != null) {
			authTask.cancel(true);
		}
		if (fbAuthTask != null || userExistTask != null) {

			if (fbAuthTask != null)
				fbAuthTask.cancel(true);
			if (userExistTask != null)
				userExistTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * Joins first and middle names with one space when a middle name is present. For example,
	 * ("Anna", "Maria") gives "Anna Maria" and ("Anna", "") gives "Anna".
	 */
	private String getFirstName(String name, String middleName) {

		String userName = name;
		if (Utils.isNotEmpty(middleName)) {
			userName = userName.concat(" ").concat(middleName);
		}
		return userName;

	}

	/**
	 * Logs an existing user in with Facebook data and saves the profile the server returns.
	 */
	private class FbLoginAuthTask extends AsyncTask<String, String, String> {

		private HashMap<String, String> mData = null;

		public FbLoginAuthTask(HashMap<String, String> data) {
			mData = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Like UserExistTask, it creates a cancelable dialog only when none is showing.
			if (mProgressDialog == null
					|| (mProgressDialog != null && !mProgressDialog.isShowing())) {
				mProgressDialog = new CustomProgressDialog(mContext, R.style.Theme_Transparent);

				mProgressDialog.setTitle(R.string.facebook_login_title);
				mProgressDialog.setMessage(R.string.login_progress_text);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setProgress(0);
				try {
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		}

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);
			HttpResponse response;
			String result = "";

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				for (Entry<String, String> entry : mData.entrySet())
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue().trim()));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				try {

					response = httpclient.execute(httppost);
					result = EntityUtils.toString(response.getEntity());

				} catch (UnknownHostException e) {
					e.printStackTrace();
				}


			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (Utils.isNotEmpty(result)) {

				boolean hasError = false;
				try {
					JSONObject jObject = new JSONObject(result);

					// The reverse of UserExistTask's check: the presence of "code" or "message"
					// means failure. A success body carries only profile fields.
					Iterator<String> iter = jObject.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						if (key.equals("code") || key.equals("message"))
							hasError = true;
						if (hasError)
							break;
					}
					if (!hasError) {

						// optString returns "" for a missing key, so a partial reply is saved with
						// empty strings in those fields.
						uniqid = jObject.optString(UserData.KEY_UNIQUEID);
						nickname = jObject.optString(UserData.KEY_USER_NICK_NAME);
						firstName = jObject.optString(UserData.KEY_USER_FIRST_NAME);
						surname = jObject.optString(UserData.KEY_USER_SURNAME);
						emailAddress = jObject.optString(UserData.KEY_EMAIL);
						token = jObject.optString(UserData.KEY_TOKEN);
						gender = jObject.optString(UserData.KEY_GENDER);
						bdate = jObject.optString(UserData.KEY_BDATE);

						HashMap<String, String> user = new HashMap<String, String>();
						user.put(UserData.KEY_UNIQUEID, uniqid);
						user.put(UserData.KEY_USER_NICK_NAME, nickname);
						user.put(UserData.KEY_USER_FIRST_NAME, firstName);
						user.put(UserData.KEY_USER_SURNAME, surname);
						user.put(UserData.KEY_EMAIL, emailAddress);
						user.put(UserData.KEY_TOKEN, token);
						user.put(UserData.KEY_GENDER, gender);
						// Facebook users have no separate username, so their email address is
						// saved as the username.
						user.put(UserData.KEY_USERNAME, emailAddress);
						user.put(UserData.KEY_BDATE, bdate);
						
						user.put(UserData.KEY_FB_TOKEN, AppPreference.getInstance(mContext).getString(UserData.KEY_FB_TOKEN));
						// The profile image address is built from fbUserId, which onLogin's
						// onComplete set.
						String img_url = "https://graph.facebook.com/" + fbUserId + "/picture?type=large";
						user.put(UserData.KEY_USER_FB_IMG_URL, img_url);
						
						// Deletes the old data before saving, so no field from a previous account
						// survives.
						UserData.getInstance(mContext).deleteUserData();
						UserData.getInstance(mContext).saveUserData(user);                       
						AppPreference.getInstance(mContext).putString(UserData.KEY_FB_TOKEN, "");
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							try {
								mProgressDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							mProgressDialog = null;
						}

						// Marks this session as a Facebook login; the email path stores false.
						mAppPreference.putBoolean("fb_login", true);
						// creating user session in local storage	

						MIAUserSessionManager.getInstance(mContext).login();

						startActivity();

					} else
						handleResult(8, "");

				} catch (JSONException e) {
					e.printStackTrace();
					handleResult(8, "");
				}

			} else
				handleResult(8, "");
		}
	}

	/**
	 * Email and password login. On success it saves the user profile and closes the screen.
	 */
	private class LoginAuthTask extends AsyncTask<String, String, String> {

		private HashMap<String, String> mData = null;

		public LoginAuthTask(HashMap<String, String> data) {
			mData = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Unlike the Facebook tasks, this always creates a new dialog, titled with the app
			// name. It cannot be cancelled, so the user waits until a result arrives.
			mProgressDialog = new CustomProgressDialog(mContext,
					R.style.Theme_Transparent);

			mProgressDialog.setTitle(MainApplication.getResourceDescriptor()
					.getApp_name());
			mProgressDialog.setMessage(R.string.login_progress_text);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setProgress(0);
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				 e.printStackTrace();

			}
		}

		@Override
		protected String doInBackground(String... params) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);
			HttpResponse response;
			String result = "";

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				for (Entry<String, String> entry : mData.entrySet())
					nameValuePairs.add(new BasicNameValuePair(entry.getKey(),
							entry.getValue().trim()));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				try {

					response = httpclient.execute(httppost);
					result = EntityUtils.toString(response.getEntity());

				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();

			} catch (Exception e) {
				e.printStackTrace();

			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			if (Utils.isNotEmpty(result)) {

				boolean hasError = false;
				try {
					JSONObject jObject = new JSONObject(result);

					Iterator<String> iter = jObject.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						// A "code" or "message" key marks a failed login. For example,
						// {"code":"8","message":"..."} leads to handleResult(8, "").
						if (key.equals("code") || key.equals("message"))
							hasError = true;
						if (hasError)
							break;
					}

					if (!hasError) {

						uniqid = jObject.optString(UserData.KEY_UNIQUEID);
						nickname = jObject.optString(UserData.KEY_USER_NICK_NAME);
						firstName = jObject.optString(UserData.KEY_USER_FIRST_NAME);
						surname = jObject.optString(UserData.KEY_USER_SURNAME);
						emailAddress = jObject.optString(UserData.KEY_EMAIL);
						token = jObject.optString(UserData.KEY_TOKEN);
						gender = jObject.optString(UserData.KEY_GENDER);
						bdate = jObject.optString(UserData.KEY_BDATE);

						// Reads the field user before the local map of the same name is declared
						// below. The saved username is trimmed but not lowercased, unlike the
						// value that was hashed for the request.
						username = user.getText().toString().trim();
						psd = pwd.getText().toString();

						HashMap<String, String> user = new HashMap<String, String>();
						user.put(UserData.KEY_UNIQUEID, uniqid);
						user.put(UserData.KEY_USER_NICK_NAME, nickname);
						user.put(UserData.KEY_USER_FIRST_NAME, firstName);
						user.put(UserData.KEY_USER_SURNAME, surname);
						user.put(UserData.KEY_EMAIL, emailAddress);
						user.put(UserData.KEY_TOKEN, token);
						user.put(UserData.KEY_GENDER, gender);
						user.put(UserData.KEY_USERNAME, username);
						// The password entry is saved as an empty string.
						user.put(UserData.KEY_PASSWORD, "");
						user.put(UserData.KEY_BDATE, bdate);

						// Removes the previous user's data before saving the new profile.
						UserData.getInstance(mContext).deleteUserData();
						UserData.getInstance(mContext).saveUserData(user);

						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							try {
								mProgressDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							mProgressDialog = null;
						}

						// Marks the session as an email login.
						mAppPreference.putBoolean("fb_login",
								false);
						// creating user session in local storage

						MIAUserSessionManager.getInstance(mContext).login();
						startActivity();

					} else
						handleResult(8, "");

				} catch (JSONException e) {
					e.printStackTrace();
					handleResult(8, "");
				}

			} else
				handleResult(8, "");

		}

	}

	/**
	 * Declared before fbAccessListener, so field initialization sets it first and the null check
	 * in that listener passes.
	 */
	private SimpleFacebook.OnLoginListener mOnLoginListener = new SimpleFacebook.OnLoginListener() {
        @Override
        public void onFail(String reason) {
        	// Logs the reason and shows the generic unknown-error alert.
        	Log(reason);
        	unKnownError(246);
        }
        @Override
        public void onException(Throwable throwable) {
        	// A null throwable or message skips the log, but the alert is still shown.
        	if (throwable != null && throwable.getMessage() != null)
        		Log(throwable.getMessage());
        	unKnownError(252);
        }
        @Override
        public void onThinking() {
            // show progress bar or something to the user while login is happening
        	
        	Session session = SimpleFacebook.getOpenSession();
        	boolean openSession = false;
        	if(session != null && session.isOpened())
        		openSession = true;
        	
        	if(mProgressDialog == null || (mProgressDialog != null && !mProgressDialog.isShowing())) {
        		if(openSession) {
        			mProgressDialog = new CustomProgressDialog(getActivity(), R.style.Theme_Transparent);
                	mProgressDialog.setTitle(R.string.facebook_login_title);
                	mProgressDialog.setMessage(R.string.login_progress_text);
                	mProgressDialog.setIndeterminate(true);
                	mProgressDialog.setCancelable(false);
                	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                	mProgressDialog.setProgress(0);
                	try {
    					mProgressDialog.show();
    				} catch (Exception e) {
    					e.printStackTrace();

    				} 
            	}
        	}
        	
        }
        @Override
        public void onLogin() {
        	// Without a SimpleFacebook instance no profile can be requested, so the flow ends
        	// after closing any dialog.
        	if(mSimpleFacebook == null) {
        		if(mProgressDialog != null && mProgressDialog.isShowing()) {
    	        	try { 
    	        		mProgressDialog.dismiss();
    	        	} catch (Exception e) {
    	        		e.printStackTrace();
    	        	} 
    	        	mProgressDialog = null; 
    	        }
        	}
        	else {
        		// Only onComplete is overridden, so a profile request that fails or throws gives
        		// no feedback.
        		mSimpleFacebook.getProfile(new OnProfileRequestAdapter() {
                    @Override
                    public void onComplete(Profile profile) {

                    	if(profile != null) {
                    		// fbAccountEmail and fbUserId are kept in fields for the "407" branch
                    		// and for the profile image address in FbLoginAuthTask.
                    		fbAccountEmail = profile.getEmail();	                        	
                    		fbUserId = profile.getId();	                        	
                    		Location location = profile.getLocation();
                    		String city = "";
                    		// The city stays "" when the profile has no location.
                    		if(location != null)
                    			city = location.getName();	                        		
                    		bundle.putString("name", profile.getName());							
                    		bundle.putString("fb_access_token", mSimpleFacebook.getAccessToken());
                    		// The bundle carries the plain email, while the request below sends it
                    		// through Md5Encoder.
                    		bundle.putString("usr", profile.getEmail());
                    		bundle.putString("fb_user_id", profile.getId());	                    		
                    		bundle.putString(UserData.KEY_USER_FIRST_NAME, getFirstName(profile.getFirstName(), profile.getMiddleName()));
                    		bundle.putString(UserData.KEY_USER_SURNAME, profile.getLastName());
							bundle.putString(UserData.KEY_BDATE, profile.getBirthday());
							bundle.putString(UserData.KEY_SEX, profile.getGender());
							bundle.putString(UserData.KEY_CITY, city);	                        
							bundle.putString(UserData.KEY_CCODE, profile.getLocale());
							bundle.putString(UserData.KEY_MOBILE, "");

                    		final HashMap<String, String> data = new HashMap<String, String>();
                    		data.put("email", Md5Encoder.encode(fbAccountEmail));	                        		

                    		data.put("appid", MainApplication.getResourceDescriptor().getUser_id());
                    		if(gps != null) {
                    			data.put("last_access_lat", gps.getLatitude()+"");
                    			data.put("last_access_lng", gps.getLongitude()+"");
                    		}
                    		data.put("device_token", Utils.getDeviceTocken(mContext));

                    		if (haveNetConnection()) { 

                    			// Cancels any earlier existence check before starting a new one.
                    			if (userExistTask != null)
                    				userExistTask.cancel(true);

                    			userExistTask = new UserExistTask(data);
                    			try {
                    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    					userExistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { IApis.URL_USER_EXISTS });
                    				else
                    					userExistTask.execute(new String[] { IApis.URL_USER_EXISTS });
                    			} catch (RejectedExecutionException e) {
                    				// onPreExecute runs before the executor accepts the task, so a
                    				// rejected launch may leave its dialog showing; it is closed
                    				// here.
                    				if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    					try {
                    						mProgressDialog.dismiss();
                    					} catch (Exception xe) {
                    						xe.printStackTrace();
                    					}
                    					mProgressDialog = null;
                    				}
                    			}
                    		} else {
                    			if (mProgressDialog != null
                    					&& mProgressDialog.isShowing()) {
                    				try {
                    					mProgressDialog.dismiss();
                    				} catch (Exception e) {
                    					e.printStackTrace();
                    				}
                    				mProgressDialog = null;
                    			}

                    			showAlertBoxForWIFI();
                    		}
                    	} else {
                    		// A null profile shows the unknown-error alert.
                    		unKnownError(343);
                    	}
                    }
        		});
        	}
        }
        
        @Override
        public void onNotAcceptingPermissions() {
        }
    };
    
    /**
     * Assigned in onCreateContentView and hidden when login_conf sets isFbLoginVisible to false.
     */
    private FbAccessButton btnFbAccess;
    private OnClickListener fbAccessListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(v != null) {
				// mSimpleFacebook is null until the first onResume. A tap before that shows the
				// unknown-error alert instead of starting the login.
				if(mSimpleFacebook != null && mOnLoginListener != null)
					mSimpleFacebook.login(mOnLoginListener);
				else {
					unKnownError(340);
				}
			}
		}
	};

}
