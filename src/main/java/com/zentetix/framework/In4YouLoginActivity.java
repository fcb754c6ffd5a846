/*
 * Shows a login form, sends the typed user name and password with an app id as a form POST on a
 * background task, and reacts to the JSON reply. On create, it reads flags from the start intent,
 * registers itself in the shared popup list and styles and wires the views. The login button runs
 * onClick, then executeLogin, then LoginAuthTask, which creates the shared progress dialog. Its
 * onPostExecute then either stores the token and credentials and moves on, shows an error dialog,
 * or shows the inline error. The skip button bypasses the request but follows the same navigation
 * rules, and onStop saves the typed user name for the next visit.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mkh.customdialogs.CustomDialog;
import com.mkh.customdialogs.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class In4YouLoginActivity extends ZenteTixActivity implements View.OnClickListener{

	private ClearableEditText user, pwd;
	private TextView eMessage;
	private CustomButton  loginBtn, skipLoginBtn;
	private LoginAuthTask authTask;
	private CustomProgressDialog mProgressDialog;
	private static In4YouLoginActivity in4uActivity;
	private boolean isFromBookingDetailView;
	private boolean needOnlyToken;
	private View mView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.in4u_login_layout);
		
		overridePendingTransition(R.anim.fade_in, 0);
		
		in4uActivity = this;
		// The inherited intent field is reused when already set, so getIntent() is only the
		// fallback; both extras below default to false when absent.
		if(in == null)
			in = getIntent();
		isFromBookingDetailView = in.getBooleanExtra("fromBookingDetail", false);
		needOnlyToken = in.getBooleanExtra("needOnlyToken", false);
		// Registers this instance in the shared popup list, the same list finishPopups() is called
		// to close after a login or skip.
		ActivitiesHolder.iPops.add(in4uActivity); 
		
		mView = findViewById(R.id.in4u_view_login);
		setupUI(mView, activity);
		dismissPBar();
		onCreateContentView();
	}

	/**
	 * Only the given view gets a listener, and its children keep their own touch handling. On a
	 * non-input view the touch hides the keyboard and returns true, which consumes the event. On
	 * an EditText or Button, returning false leaves normal handling intact.
	 */
	private static void setupUI(View view, final Activity activity) {

		if(!(view instanceof EditText) && !(view instanceof Button)){
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					Utils.hideSoftKeyboard(activity);
					return true;
				}
			});
		} else{
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		// Exit animation paired with the fade_in set in onCreate.
		overridePendingTransition(0, R.anim.fade_out);
	}

	/**
	 * Any NumberFormatException, such as from Float.valueOf on a malformed text size, jumps to the
	 * catch at the end. Every step after the failing line is then skipped, including binding the
	 * login and skip buttons.
	 */
	@Override
	public void onCreateContentView() {

		try {

			// POPUPS
			int popFill = ColorParser.parseColor("ffffff");
			GradientDrawable gdPops = CustomGradientDrawable.getShapedDrawable(12, popFill, Color.GRAY, 0, null);
			LinearLayout popup = (LinearLayout)findViewById(R.id.pops);
			popup.setBackgroundDrawable(gdPops);

			//BOTTOM GROUP
			int btnGroupFill = ColorParser.parseColor("ffffff");
			GradientDrawable gdBtmMessage = CustomGradientDrawable.getShapedDrawable(12, btnGroupFill, Color.GRAY, 0, "round_bottom");
			LinearLayout btmBtnGroup = (LinearLayout) findViewById(R.id.btnGroup);
			btmBtnGroup.setBackgroundDrawable(gdBtmMessage);

			//BOTTOM MESSAGE
			TextView btmMessage = (TextView) findViewById(R.id.btmMessage);
			// The bottom message font and size are applied only when their settings keys exist;
			// otherwise the layout defaults remain.
			if(IPConstants.app_settings.containsKey("inforyou_login_bottom_message_font_android")){
				Typeface tvTitleTypeface = Typeface.createFromAsset(mAsset, "fonts/"+IPConstants.app_settings.get("inforyou_login_bottom_message_font_android"));
				btmMessage.setTypeface(tvTitleTypeface); 
			}
			if(IPConstants.app_settings.containsKey("inforyou_login_bottom_message_text_size"))
				btmMessage.setTextSize((Float.valueOf(IPConstants.app_settings.get("inforyou_login_bottom_message_text_size"))));
			btmMessage.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("inforyou_login_bottom_message_text_color")));

			//LOGIN BTN
			loginBtn = (CustomButton) mView.findViewById(R.id.btnLogin);
			loginBtn.setBackgroundStateColors("inforyou_login",true,false);
			
			//If no Login Button text Color is set, the button keeps its default text color. 
			if(IPConstants.app_settings.containsKey("inforyou_login_btn_text_color") && IPConstants.app_settings.get("inforyou_login_btn_text_color") != null)
			{			       
				int text_color = ColorParser.parseColor(IPConstants.app_settings.get("inforyou_login_btn_text_color"));
				loginBtn.setTextColor(text_color);
			}
			loginBtn.setOnClickListener(this);

			//ERROR MESSAGE
			eMessage = (TextView) mView.findViewById(R.id.error_message);
			int stroke = ColorParser.parseColor("F3F5C6");
			GradientDrawable gdError = CustomGradientDrawable.getShapedDrawable(4, stroke, Color.GRAY, 1, null);
			eMessage.setBackgroundDrawable(gdError);

			user = (ClearableEditText) mView.findViewById(R.id.etAccount);
			pwd = (ClearableEditText) mView.findViewById(R.id.etPwd);
			
			// The name saved by onStop is restored here, and focus moves to the password, so a
			// returning user only types the password.
			String user_name = mAppPreference.getString("user_name");
			if(Utils.isNotEmpty(user_name)){
				user.setText(user_name);
				pwd.requestFocus();
			}else{
				user.setSelectionToEnd();
				user.requestFocus();
			}
			
			// SKIP BTN
			skipLoginBtn = (CustomButton) mView.findViewById(R.id.btnSkipLogin);
			skipLoginBtn.setVisibility(View.VISIBLE);
			
			skipLoginBtn.setBackgroundStateColors("inforyou_login_skip",true,false);
			
			//If no Login Skip Button text Color is set, the button keeps its default text color.
			if(IPConstants.app_settings.containsKey("skip_btn_text_color") && IPConstants.app_settings.get("skip_btn_text_color") != null)
			{
				int text_color = ColorParser.parseColor(IPConstants.app_settings.get("skip_btn_text_color"));
				skipLoginBtn.setTextColor(text_color);
			}
			// With an on_click_popup preference set or a token-only request, skipping just goes
			// back, marking skipped_from_detail when opened from the booking detail. Otherwise it
			// closes the booking view pagers and possibly reopens one through startNextActivity.
			// Either way skip_login is set to yes and the registered popups are closed.
			skipLoginBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					try{
						if( v != null){
							
							String onClickLogin = mAppPreference.getString("on_click_popup");
							//Boolean To check whether skip is clicked from detail view.
							
							if(Utils.isNotEmpty(onClickLogin) || needOnlyToken){
								if (isFromBookingDetailView) 
									mAppPreference.putString("skipped_from_detail", "yes");
								onBackPressed();
							}else{
								finishBookingViewPagers();
								startNextActivity();
							}
							
							mAppPreference.putString("skip_login", "yes");	
							finishPopups();
						}
						
					}catch(ActivityNotFoundException e){
						e.printStackTrace();
					}
				}
			});

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		// Clears both skip flags first so an earlier skip does not outlive an explicit login
		// attempt.
		Log("LOGIN BUTTON CLICKED");
		if(view != null){
			
			mAppPreference.putString("skip_login", "");
			mAppPreference.putString("skipped_from_detail", "");
			if(user == null || pwd == null) return;
			
			String username = user.getText().toString().toLowerCase().trim();
			String password = pwd.getText().toString();
			
			executeLogin(username, password);
		}
	}

	/**
	 * The request map is filled before validation, but it is only used once both fields pass. The
	 * user field is checked first, so at most one field error shows per click.
	 */
	private void executeLogin(String username, String password){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("usr", username);
		data.put("pwd", password); 
		data.put("appid", MainApplication.getResourceDescriptor().getUser_id());
		
		try{
			
			if(user == null || pwd == null) return;

			if(user.checkEmpty()){
				user.setError(R.string.lg_input_email_empty);
			}else if(pwd.checkEmpty()){
				pwd.setError(R.string.lg_input_pwd_empty);
			}else{
				if (haveNetConnection()) {
					
					// Cancelling the previous task keeps its onPostExecute from running, so only
					// the newest request's reply is handled.
					if (authTask != null)
						authTask.cancel(true);
					
					authTask = new LoginAuthTask(data);
					try{
						// From Honeycomb on, the explicit thread pool keeps the request from
						// queuing behind other tasks on the default serial executor.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
							authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, IApis.INFORYOU_LOGIN_URL);
						else
							authTask.execute(IApis.INFORYOU_LOGIN_URL);
					}catch(RejectedExecutionException e){
					}

				}else{
					showAlertBoxForWIFI();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows nothing when the message is empty. The title joins the error_code string and the code,
	 * and the code is 0 when the reply had none, because optInt falls back to 0.
	 */
	private void onErrorAlert(int code, String message){
		try{
			if(!TextUtils.isEmpty(message)){
				CustomDialog.Builder customdialog = new CustomDialog.Builder(this);
			
				customdialog.setTitle(getString(R.string.error_code)+" "+code);
				customdialog.setMessage(message);
				customdialog.setIcon(R.drawable.icon_alert);

				customdialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				customdialog.show();
			}
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes both preferences only when the map holds both the usr and pwd keys, so a partial map
	 * leaves any stored pair unchanged.
	 */
	private void saveInforUCredentials(HashMap<String, String> mData ){

		if( mData != null && mData.size() >0 && mData.containsKey("usr") && mData.containsKey("pwd")
				){		
			mAppPreference.putString("inforu_username", mData.get("usr"));
			mAppPreference.putString("inforu_passwrod", mData.get("pwd"));
		}
	}
	
	/**
	 * Stores the token under auth_success, hides any earlier inline error, then runs the same
	 * pager and popup cleanup as a skip.
	 */
	private void startTargetActivity(String token){

		try{
			if(eMessage != null) eMessage.setVisibility(View.GONE);
			mAppPreference.putString("auth_success", token);
			finishBookingViewPagers();
			startNextActivity();
			finishPopups();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void startNextActivity(){
		
		// When only a token was requested, no activity is started and the caller is expected to
		// resume. Otherwise the pager opens only if the start intent carried fromBookingView =
		// true.
		if(!needOnlyToken){
			Intent intent = getIntent();
			if(intent != null){
				boolean needToCallViewpagers = intent.getBooleanExtra("fromBookingView", false);
				if(needToCallViewpagers)
					startBookingViewPagerActivity();
			}
		}
	}
	
	private void startBookingViewPagerActivity(){
		final Intent intent = new Intent(getActivity(), BookingViewPagerActivity.class);
		// Copies every extra of the start intent, so the pager receives the same booking context
		// this screen got.
		intent.putExtras(getIntent());
		startActivity(intent);
	}

	/**
	 * Dismisses the progress dialog the task created, then handles only the noGo result. A
	 * toastMessage of "tvtoast" gives a toast, and any other value, including the "" passed by
	 * every call here, shows the inline error view.
	 */
	public void handleResult(String result, String toastMessage){
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		} 
		if(result.equalsIgnoreCase("noGo")){
			if(toastMessage.equalsIgnoreCase("tvtoast")){
				Toast.makeText(getActivity(), getString(R.string.login_failure_toast), Toast.LENGTH_SHORT).show();
			}else{			
				if(eMessage != null) eMessage.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Runs one login POST to the URL passed as the first execute argument. The progress dialog
	 * shown in onPreExecute is dismissed in onPostExecute or handleResult.
	 */
	private class LoginAuthTask extends AsyncTask<String, String, String>{

		private HashMap<String, String> mData = null;

		public LoginAuthTask(HashMap<String, String> data) {
			mData = data;
		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();

			mProgressDialog = new CustomProgressDialog(mContext, R.style.Theme_Transparent);
			mProgressDialog.setTitle(R.string.inforyou_login);
			mProgressDialog.setMessage(R.string.login_progress_text);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setProgress(0);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params){

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established. 
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 20000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpConnectionParams.setTcpNoDelay(httpParameters, true);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(params[0]);

			// Stays empty when mData is null or any exception is caught, and onPostExecute treats
			// an empty result as a failed login.
			String str = "";
			try {
				if (mData != null) {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Every map entry (usr, pwd and appid) becomes one URL-encoded form field.
					for (Map.Entry<String, String> entry : mData.entrySet()) {
						nameValuePairs.add(new BasicNameValuePair(entry.getKey(), 
								entry.getValue()));
					}
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					try {
						HttpResponse response = httpclient.execute(httppost);
						str = EntityUtils.toString(response.getEntity());
						// The response carries the auth token, so its body is not logged.
						Log("RESPONSE RECEIVED");
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}


		@Override
		protected void onPostExecute(String result) {

			boolean authError = false;

			if(Utils.isNotEmpty(result)){
				try {
					int code;
					String message;
					// A body that is not a JSON object throws JSONException, handled below as a
					// plain failure with the inline error.
					JSONObject jObject = new JSONObject(result);
					jObject.keys();
				
					if (!authError) {
						Log("LOGIN RESPONSE RECEIVED");

						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
							mProgressDialog = null;
						}	

						// A non-empty token means success. Without one, the reply's code and
						// message fields feed the error dialog, so a reply lacking a message shows
						// nothing at all.
						String token = jObject.optString(UserData.KEY_TOKEN);
						if(Utils.isNotEmpty(token)){

							saveInforUCredentials(mData);
							startTargetActivity(token);
							
						} else {
							code = jObject.optInt("code");
							message = jObject.optString("message");
							onErrorAlert(code, message);
						}

					} else {
						handleResult("noGo", "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handleResult("noGo", "");
				}

			} else {
				handleResult("noGo", "");
			}
		}
	}
	
	@Override
	public Activity getActivity(){
		// Uses the inherited activity when set, otherwise this screen.
		return ((activity != null) ? activity : this);
	}
	
	/**
	 * Returns the instance whose onCreate ran most recently. The field is only assigned there and
	 * never cleared.
	 */
	public static In4YouLoginActivity getIn4YouLoginActivity(){
		return in4uActivity;
	}
	
	@Override
    protected void onDestroy() { 
		// Stops a pending request so its result is not delivered to a destroyed screen.
		if(authTask != null)
			authTask.cancel(true);
		super.onDestroy();
	}
	
	@Override
	protected void onStop(){
		
		// Ends the analytics session begun by registerFlurryAgent in onStart.
		FlurryAgent.onEndSession(this);
		if(mAppPreference != null){
			if(user != null)
				mAppPreference.putString("user_name", user.getText().toString());
			mAppPreference.putString("in4u_login_status", "in4u_login_status");
		}
		
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.registerFlurryAgent(this);
	}
}
