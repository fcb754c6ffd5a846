/*
 * Builds and controls a left-side sliding navigation menu attached to the current activity, filled
 * with the controller list from NavigationFactory and styled from IPConstants.app_settings. One
 * shared instance is kept: getInstance rebinds it to the calling activity, and init must then
 * inflate the layout and create the SlidingMenu before showMenu or closeMenu are used. showMenu
 * refreshes the logged-in or logged-out header each time it opens. A row tap goes to the
 * OnMenuListener with an Intent built from that row's controller entry, and the tapped index is
 * kept so the adapter can highlight it on the next opening.
 */
package com.zentetix.framework;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MIASlidingMenu
{
	private static MIASlidingMenu instance;
	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> controllers = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	private ImageManager imageManager = null;

	private SlidingMenu menuHelper;

	private LinearLayout infoWrapper;
	private LinearLayout loginWrapper;
	private TextView logout;
	private ListView menuLv;
	private MemCacheableImageView background = null;
	private SlidingMenuArrayAdapter adapter;
	private RelativeLayout userProfile;
	private RoundedImageView userImage;
	private TextView name;
	private TextView surname;
	private String name_s, surname_s;
	/**
	 * Index of the last tapped row; it survives later init calls and is pushed into the adapter
	 * each time the menu opens.
	 */
	private int selected_position = 0;

	private Button login;

	private Activity activity;
	private OnMenuListener onMenuListener;
	private LinearLayout logout_container;
	private MIASlidingMenu(Activity activity)
	{
		this.activity = activity;
	}
	private MIASlidingMenu(Activity activity,OnMenuListener onMenuListener)
	{
		this.activity = activity;
		this.onMenuListener =onMenuListener;
	}
	/**
	 * Applies colours and the background image from the app settings; init calls it only after
	 * every view it touches has been looked up.
	 */
	private void setSettings()
	{
		userProfile.setBackgroundColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_side_menu_top_container_bg_color")));
		
		String alpha_s =IPConstants.app_settings.get("app_std_side_menu_left_color_alpha");
		// A missing or unparsable alpha setting leaves 0, which is then passed to ColorParser for
		// both the list and the bottom bar colours.
		float alpha = 0;
		try
		{
			alpha = Float.parseFloat(alpha_s);
		}catch(Exception e){}
		String menu_bg_color_s = IPConstants.app_settings.get("app_std_side_menu_left_bg_color");
		int menu_bg_color = ColorParser.parseColor(menu_bg_color_s, alpha);
		
		menuLv.setBackgroundColor(menu_bg_color);
		background.loadImage(IPConstants.app_settings.get("app_std_side_menu_bg_image"), true,null);
		logout_container.setBackgroundColor(
				ColorParser.parseColor(IPConstants.app_settings.get("app_std_side_menu_bottom_container_bg_color"),alpha));
	}

	public void init()
	{
		try
		{
			// The image manager and the adapter are created only once per instance, so a later
			// init for another activity reuses them.
			if (imageManager == null)
				imageManager = new ImageManager(activity);

			controllers = NavigationFactory.getControllers(activity);

			// On a first init menuHelper is still null, so the layout is inflated with no parent;
			// setMenu attaches it further down.
			View layout1 = activity.getLayoutInflater().inflate(R.layout.menu_layout, menuHelper, false);

			logout_container = (LinearLayout) layout1.findViewById(R.id.logout_container);
			background = (MemCacheableImageView) layout1.findViewById(R.id.background);

			/* INFOS LAYOUT */
			{
				infoWrapper = (LinearLayout) layout1.findViewById(R.id.infoWrapper);
				{
					loginWrapper = (LinearLayout) layout1.findViewById(R.id.loginWrapper);
					{
						userImage = (RoundedImageView) layout1.findViewById(R.id.userImage);
						login = (Button) layout1.findViewById(R.id.login);
						
						login.setBackgroundDrawable(StyleJSONParser.getButtonStyle(IPConstants.app_settings.get("app_std_side_menu_custom_login_button")));
						login.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v)
							{
								Intent inte = new Intent(activity, LoginViewActivity.class);
								activity.startActivity(inte);
								closeMenu();
							}
						});
					}
					name = (TextView) layout1.findViewById(R.id.name);
					surname = (TextView) layout1.findViewById(R.id.surname);
				}
				userProfile = (RelativeLayout) layout1.findViewById(R.id.userProfile);
				{
					logout = (TextView) layout1.findViewById(R.id.logout);
					logout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v)
						{
							doLogout();
						}
					});
				}
			}

			menuLv = (ListView) layout1.findViewById(R.id.menuItems);
			// Only the first init builds the adapter, so later calls keep its original controller
			// list even though controllers is reloaded above.
			if (adapter == null)
				adapter = new SlidingMenuArrayAdapter(activity, R.layout.sliding_menu_row, controllers,"adv_settings",selected_position);
			menuLv.setAdapter(adapter);
			String divider_color_s = IPConstants.app_settings.get("app_std_sidemenu_separator_cell_color");
			int divider_color = ColorParser.parseColor(divider_color_s);
			
			menuLv.setDivider(new ColorDrawable(divider_color));
			menuLv.setDividerHeight(1);
			menuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The row view must carry its controller name as a tag under R.id.uniqueid,
					// set when the adapter built the row.
					String activityName = (String) view.getTag(R.id.uniqueid);
					selected_position = position;
					// With no listener set, a tap only records the selection and the menu stays
					// open.
					if (MIASlidingMenu.this.onMenuListener != null)
					{
						// The row's own controller: rows sharing one class keep their own arguments.
						Intent intent = null;
						// A ClassNotFoundException leaves intent null, and the listener still
						// receives the name and position.
						try {
							intent = ClassUtils.getController(adapter.getItem(position), MIASlidingMenu.this.activity);
						} catch (ClassNotFoundException e) {
						}
						MIASlidingMenu.this.onMenuListener.onMenuClickListener(activityName, position,intent);
						closeMenu();
					}
				}
			});
			menuHelper = new SlidingMenu(activity);
			menuHelper.setMode(SlidingMenu.LEFT);
			menuHelper.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			menuHelper.setShadowDrawable(android.R.color.black);
			// The content stays 100 raw pixels visible beside the open menu; the value is not
			// scaled for screen density.
			int pixelWidth = 100;
			menuHelper.setBehindOffset(pixelWidth);
			menuHelper.setFadeDegree(0.40f);
			menuHelper.setMenu(layout1);

			menuHelper.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);

			// Styling runs once the menu is built, and the header is then switched to match
			// whether a login token is stored.
			setSettings();
			if (isUserLogged())
				updateLoginUI();
			else
				updateLogoutUI();
		}
		catch (Exception e)
		{
			// Any failure during setup is only logged and may leave menuHelper null, in which case
			// showMenu logs and closeMenu throws.
			Logger.logD(MIASlidingMenu.class.getSimpleName(), e);
		}
	}

	/**
	 * Names are read on the calling thread and applied on the UI thread; the placeholder image is
	 * set first and is replaced only when the stored profile image URL is non-empty.
	 */
	private void setUserInfo()
	{
		name_s = SessionProvider.sessionManager(activity).get(UserData.KEY_USER_FIRST_NAME);
		surname_s = SessionProvider.sessionManager(activity).get(UserData.KEY_USER_SURNAME);
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				ImageManager im = new ImageManager(activity);
				Bitmap placeholder = im.getImageFromLocal(IPConstants.app_settings.get("app_std_side_menu_placeholder_image_user_login"));
				userImage.setImageBitmap(placeholder);
				
				String img_url =  UserData.getInstance(activity).getUserData(UserData.KEY_USER_FB_IMG_URL);
				Logger.logD(MIASlidingMenu.class.getSimpleName(), "img_url : "+img_url);
				if(img_url != null && img_url.length()  > 0)
				{
					userImage.loadImage(img_url, true);
				}
				name.setText(name_s);
				surname.setText(surname_s);
			}
		});
	}

	/**
	 * Closes an active Facebook session and clears its token information, calls
	 * SessionProvider.logout, then sets the header views to the same state updateLogoutUI
	 * produces.
	 */
	private void doLogout()
	{
		Session session = Session.getActiveSession();
		if (session != null)
		{
			Session.insideTabGroup = false;
			if (!session.isClosed())
			{
				session.closeAndClearTokenInformation();
			}
		}
		SessionProvider.logout(activity);
		infoWrapper.setVisibility(View.GONE);
		loginWrapper.setVisibility(View.VISIBLE);
		userImage.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the logout text's space in the layout.
		logout.setVisibility(View.INVISIBLE);
	}

	private boolean isUserLogged()
	{
		return SessionProvider.haveLoginToken(activity);

	}

	public void showMenu()
	{
		// Called before init, this only logs an exception and returns; unlike closeMenu it never
		// throws.
		if(menuHelper == null)
		{
			try 
			{
				throw new Exception("init() method must be called for first");
			} 
			catch (Exception e) 
			{
				Logger.logD(MIASlidingMenu.class.getSimpleName(), e);
			}
		}
		else
		{
			// Login state is checked at every opening, so a login or logout made elsewhere shows
			// up the next time the menu opens.
			if (isUserLogged())
			{
				setUserInfo();
				updateLoginUI();
			}
			else
				updateLogoutUI();
				
			// Pushing the stored position and notifying the adapter redraws the highlighted row
			// before the menu slides in.
			adapter.setSelected_position(selected_position);
			adapter.notifyDataSetChanged();
			menuHelper.showMenu();
		}
	}

	private void updateLoginUI()
	{
		infoWrapper.setVisibility(View.VISIBLE);
		loginWrapper.setVisibility(View.GONE);
		userImage.setVisibility(View.VISIBLE);
		logout.setVisibility(View.VISIBLE);
	}

	private void updateLogoutUI()
	{
		infoWrapper.setVisibility(View.GONE);
		loginWrapper.setVisibility(View.VISIBLE);
		userImage.setVisibility(View.GONE);
		logout.setVisibility(View.INVISIBLE);
	}

	public void closeMenu() 
	{
		if(menuHelper == null)
		{
			throw new RuntimeException("init() method must be called for first");
		}
		else
		{
			menuHelper.showContent();
		}
	}

	public boolean isVisible() 
	{
		// Returns false before init instead of throwing.
		return menuHelper != null ? menuHelper.isMenuShowing() : false ;
	}

	public void setOnMenuListener(OnMenuListener onMenuListener)
	{
		this.onMenuListener = onMenuListener;
	}
	/**
	 * The single instance always holds the most recent activity, while the listener and views from
	 * an earlier init stay until setOnMenuListener and init are called again.
	 */
	public static MIASlidingMenu getInstance(Activity activity)
	{
		if(instance == null)
			instance = new MIASlidingMenu(activity);
		instance.activity = activity;
		return instance;
	}
	public interface OnMenuListener
	{
		public void onMenuClickListener(String name,int position,Intent intentToStart);
	}
}
