/*
 * Shows either a login prompt or the signed-in user's profile, with photo, full name and loyalty
 * points, inside a fragment. Whether a session login token exists picks the panel when the view is
 * created. The login and logout callbacks from the session manager later switch panels on the UI
 * thread. The points come from the component's data request: onParamsRequired supplies the session
 * token, onDataChanged reads loyalty_center.points from the returned JSON, and the value is shown
 * and also stored in the global app settings.
 */
package com.zentetix.framework.components;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.FontManager;
import com.zentetix.framework.IPConstants;
import com.zentetix.framework.LoginViewActivity;
import com.zentetix.framework.MIAUserSessionManager;
import com.zentetix.framework.R;
import com.zentetix.framework.RoundedImageView;
import com.zentetix.framework.SessionProvider;
import com.zentetix.framework.UserData;
import com.zentetix.framework.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MIAProfileViewComponent extends MIABaseFragmentComponent {

	/**
	 * Root of the inflated layout; applyStyle binds the "#" style to it and looks up tagged
	 * children and the profile image through it.
	 */
	private View view;

	private UserData userData;

	private LinearLayout wrapperLogin;
	private LinearLayout profileLayout;
	private RoundedImageView profileImage;
	private TextView welcomeLbl;
	private TextView nameLbl;
	private TextView pointsDescLbl;
	private TextView pointsLbl;
	private Button showCardBtn;
	private Button login_btn;
	
	/**
	 * Last points value received, kept between payloads, so a payload without points leaves the
	 * label showing the previous value.
	 */
	private String points_value = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.loyalty_profile, container, false);

		this.wrapperLogin = (LinearLayout) view.findViewById(R.id.wrapperLogin);
		this.profileLayout = (LinearLayout) view.findViewById(R.id.profileWrapper);
		this.profileImage = (RoundedImageView) view.findViewById(R.id.profileImg);
		this.welcomeLbl = (TextView) view.findViewById(R.id.welcomeLbl);
		this.nameLbl = (TextView) view.findViewById(R.id.nameLbl);
		this.pointsDescLbl = (TextView) view.findViewById(R.id.pointsDescLbl);
		this.pointsLbl = (TextView) view.findViewById(R.id.pointsLbl);
		this.showCardBtn = (Button) view.findViewById(R.id.showCardBtn);
		this.login_btn = (Button) view.findViewById(R.id.login_btn);
	
		// The listener is registered only after all views are looked up, because onUserLogin and
		// onUserLogout touch profileLayout and wrapperLogin.
		MIAUserSessionManager.getInstance(getContext()).addListener(this);
		
		this.userData = UserData.getInstance(getActivity());

		this.login_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LoginViewActivity.class));		
			}			
		});

		this.showCardBtn.setText("Visualizza carta");
		this.nameLbl.setTypeface(FontManager.getInstance(getActivity()).getFontByName("HelveticaNeue-Medium"));
		this.welcomeLbl.setText("Benvenuto");
		this.welcomeLbl.setTypeface(FontManager.getInstance(getActivity()).getFontByName("HelveticaNeue"));

		// Only the presence of a login token is checked here; the two panels are kept mutually
		// exclusive, one VISIBLE and the other GONE.
		if(!SessionProvider.haveLoginToken(getActivity())) {	
			this.profileLayout.setVisibility(View.GONE);
			this.wrapperLogin.setVisibility(View.VISIBLE);
		}else {		
			this.profileLayout.setVisibility(View.VISIBLE);
			this.wrapperLogin.setVisibility(View.GONE);
		}
		
		
		this.setUserData();

		this.pointsDescLbl.setText("Il tuo saldo punti");

		super.onCreateView(inflater, container, savedInstanceState);

		// Asks the dispatcher for this component's data, which leads to onParamsRequired and later
		// to onDataChanged with the JSON payload.
		onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
		// The settings argument is never read; styling comes entirely from the inherited styles
		// map.
		applyStyle(null);
		
		return view;
	}

	private void setUserData() {
		// The photo is shown only for a non-empty URL; a null or empty value hides the image view
		// instead of leaving an empty frame.
		String img_url = userData.getUserData(UserData.KEY_USER_FB_IMG_URL);
		if(img_url != null && img_url.length() > 0) {
			profileImage.setVisibility(View.VISIBLE);
			profileImage.loadImage(img_url , true);
		}else{
			profileImage.setVisibility(View.GONE);
		}

		// The first name and surname are joined with a single space.
		String name = userData.getUserData(UserData.KEY_USER_FIRST_NAME) + " " + userData.getUserData(UserData.KEY_USER_SURNAME);
		nameLbl.setText(name);
	}

	@Override
	public void onDataChanged(String targetId, String data) {
		Gson parser = new Gson();
		// The payload is mapped onto DataModel; only its loyalty_center map is used here.
		DataModel model = parser.fromJson(data, DataModel.class);
		
		HashMap<String,Object> notification_center = model.getLoyalty_center();
		
		// Without a loyalty_center map or a points entry, neither points_value nor the app setting
		// changes.
		if(notification_center != null && notification_center.get("points") != null){
			Object points_o = notification_center.get("points");
			
			// Gson reads untyped JSON numbers as Double, so a payload of 120 arrives as 120.0 and
			// is shown as "120"; a fraction such as 12.7 is truncated to "12".
			if (points_o instanceof Double) {
				points_value = String.valueOf((int)(double)(Double)points_o);
			}
			if (points_o instanceof Integer) {
				points_value = String.valueOf((Integer)points_o);
			}
			if (points_o instanceof String) {
				points_value = (String)points_o;
			}
			
			// Publishes the points globally so that "$mia.app_settings.user_loyalty_points"
			// expressions in MIASquid resolve to them.
			IPConstants.app_settings.put("user_loyalty_points", points_value);
		}
		
		// If the fragment is detached, getActivity() is null and the exception is swallowed;
		// points_value is still updated, only the label is not.
		try {
			getActivity().runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					pointsLbl.setText(points_value);
				}
			});
		} catch (Exception e) {}
		
	}

	@Override
	public void onDataRequired(List<NameValuePair> params, boolean request_mode) {

	}

	@Override
	public void onParamsRequired() {
		List<NameValuePair> params = new ArrayList<NameValuePair>(1);
		// The session token is the only request parameter, sent under the key "token".
		params.add(new BasicNameValuePair("token", SessionProvider.getSessionToken(getContext())));
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void applyStyle(HashMap<String, String> settings) {
		// Each style key is a view tag and each value a map of style properties.
		for (Iterator<Map.Entry<String, Object>> iterator = styles.entrySet().iterator(); iterator.hasNext();) {

			@SuppressWarnings("rawtypes")
			Map.Entry pairs = iterator.next();
			String tag = (String) pairs.getKey();
			LinkedTreeMap<String,Object> objects = (LinkedTreeMap<String,Object>)pairs.getValue();

			View view_child = null;

			// The tag "#" styles the root view itself; any other tag is looked up among the root's
			// descendants.
			if(tag != null && tag.compareToIgnoreCase("#") == 0)
				MIAStyler.bindStyle(getActivity(), view, Utils.parseLinkedTreeMapToHashMap(objects));
			else {
				view_child = view.findViewWithTag(tag);
				MIAStyler.bindStyle(getActivity(), view_child, Utils.parseLinkedTreeMapToHashMap(objects));
			}
		}

		// The profile image background is made transparent after every style entry has been bound.
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RoundedImageView profileImg = (RoundedImageView) view.findViewById(R.id.profileImg);
					profileImg.setBackgroundColor(Color.TRANSPARENT);
				}
			});
		} catch (Exception e) {}
	}

	@Override
	public void onUserLogin(HashMap<String,String> session) {
		
		// Skipped entirely when the fragment is detached, so a login while detached leaves the
		// panels unchanged.
		if(getActivity() != null){
		getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					profileLayout.setVisibility(View.VISIBLE);
					wrapperLogin.setVisibility(View.GONE);
					setUserData();
					// Data is requested again after login so the points shown belong to the newly
					// signed-in user.
					onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
				
				}
			});
		}
	}
	

	@Override
	public void onUserLogout() {
		
		// Only the panels change on logout; the name, photo and points labels keep their previous
		// text.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					profileLayout.setVisibility(View.GONE);
					wrapperLogin.setVisibility(View.VISIBLE);
				}
			});
		}
		
		
	}

	@Override
	public Object onMessageRecived(String componentId, String componentName, Object message) {
		// Messages from other components are ignored.
		return null;
	}
	
}
