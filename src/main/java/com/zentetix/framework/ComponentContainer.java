/*
 * An activity that builds its whole layout in code: a vertical root with a navbar fragment on top
 * and a content area below, which holds a MIABaseComponentContainer fragment driven by a
 * ComponentWrapper. The configuration is parsed from the "controller_args" JSON extra, or from the
 * bundled "module_components.json" asset when that extra is missing or empty. The navbar and the
 * content fragment call back into this activity through its two listener interfaces. Through these
 * callbacks they replace content fragments, start activities and request back navigation. Back
 * navigation first closes an open sliding menu, then pops the fragment back stack, and finishes
 * the activity when nothing is left.
 */
package com.zentetix.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentetix.framework.components.ComponentWrapper;
import com.zentetix.framework.components.MIABaseComponentContainer;
import com.zentetix.framework.components.MIANavBarComponent;
import com.zentetix.framework.components.listeners.OnFragmentActivityListener;

import java.io.IOException;
import java.io.InputStream;

public class ComponentContainer extends UIServiceBaseActivity
		implements OnFragmentActivityListener, MIANavBarComponent.OnNavbarComponentListener {
	
	private LinearLayout wrapperContainer;
	private MIASlidingMenu slidingMenu;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		wrapperContainer = new LinearLayout(this);
		wrapperContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Fixed ids give fragment transactions a container to target. Id 3442 is repeated in
		// onReplaceFragment, so both places must change together.
		wrapperContainer.setId(2000);
		wrapperContainer.setOrientation(LinearLayout.VERTICAL);
		setContentView(wrapperContainer);

		// The sliding menu is created here only for menu navigation; otherwise slidingMenu stays
		// null until the navbar's menu action creates it.
		if(NavigationHelper.isMenuNavigation()) {
			slidingMenu = MIASlidingMenu.getInstance(this);
			slidingMenu.init();
			slidingMenu.setOnMenuListener(new MIASlidingMenu.OnMenuListener() {

				@Override
				public void onMenuClickListener(String activityName, int position, Intent intent) {
					// A menu choice that carries an intent starts it and finishes this activity; a
					// null intent does nothing.
					if (intent != null) {
						startActivity(intent);
						finish();
					}
				}
				
			});
		} 

		// Set fragment navigation
		MIABaseComponentContainer mIABaseComponentContainer = new MIABaseComponentContainer();
		
		// Set navbar container
		LinearLayout navbarComponentContainer = new LinearLayout(this);
		LinearLayout.LayoutParams navbarComponentContainer_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		navbarComponentContainer.setId(12090);
		navbarComponentContainer.setLayoutParams(navbarComponentContainer_params);
		// Added before the content wrapper, so the navbar sits above the components in the
		// vertical layout.
		wrapperContainer.addView(navbarComponentContainer);
		
		// Set navbar component
		MIANavBarComponent navbar = new MIANavBarComponent();
		navbar.setOnNavbarComponentListener(this);
		navbar.setTitle_src_text(MainApplication.getResourceDescriptor().getApp_name());
		navbar.setLeft_button_action(MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_BACK);
		
		// Replace navbar fragment
		getSupportFragmentManager().beginTransaction()
			.replace(navbarComponentContainer.getId(), navbar)
			.commit();
		
		// Parse configuration json
		ComponentWrapper configuration = getConfiguration();
		
		// The content fragment gets its listener, the inherited uiservice and the configuration
		// before its transaction is committed. The configuration may be null if parsing failed.
		mIABaseComponentContainer.setOnFragmentActivityListener(this);
		mIABaseComponentContainer.setUiService(uiservice);
		mIABaseComponentContainer.setConfiguration(configuration);
		LinearLayout baseComponentContainerWrapper = new LinearLayout(
				ComponentContainer.this);
		baseComponentContainerWrapper
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		baseComponentContainerWrapper.setId(3442);
		wrapperContainer
				.addView(baseComponentContainerWrapper);
		
		getSupportFragmentManager()
				.beginTransaction()
				.replace(baseComponentContainerWrapper.getId(),
						mIABaseComponentContainer).commit();
	}

	private ComponentWrapper getConfiguration() {
		String intent_json = "";
		try {
			// With no extras, the exception is swallowed and intent_json stays empty; a missing
			// key gives null. Both cases fall through to the asset file.
			intent_json = getIntent().getExtras().getString(
					"controller_args");
		} catch (Exception e) {
		}

		ComponentWrapper ret = null;
		if (intent_json != null && intent_json.length() > 0) {
			ret = parseJSON(intent_json);
		} else {
			ret = parseJSONFromRes();
		}

		return ret;
	}

	/**
	 * A parse failure is swallowed and yields null.
	 */
	private ComponentWrapper parseJSON(String json_s) {
		ComponentWrapper json = null;
		JSONParser parser = JSONParser.getInstance();
		try {
			json = (ComponentWrapper) parser.parse(json_s, ComponentWrapper.class);
		} catch (Exception e) {
		}

		return json;
	}

	private ComponentWrapper parseJSONFromRes() {
		InputStream is = null;
		try {
			is = getAssets().open("module_components.json");
		} catch (IOException e) {
			// A failure to open the asset is only logged, not thrown.
			Logger.logD(MIABaseComponentContainer.class.getSimpleName(), e);
		}

		JSONParser parser = JSONParser.getInstance();
		ComponentWrapper json = (ComponentWrapper) parser.parse(is,
				ComponentWrapper.class);

		return json;
	}
	
	private void onBackButton() {
		if(slidingMenu != null && slidingMenu.isVisible()) {
			slidingMenu.closeMenu();
		} else {
			// With no back stack entries there is nothing to undo, so the activity finishes.
			// Otherwise the last replace that was added by onReplaceFragment is reverted
			// immediately.
			int fragmentsCounts = getSupportFragmentManager().getBackStackEntryCount();
			
			if (fragmentsCounts == 0)
				finish();
			else {
				getSupportFragmentManager().popBackStackImmediate();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		onBackButton();
	}

	@Override
	public void onBackButtonPressed() {
		onBackButton();
	}

	@Override
	public void onReplaceFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(3442, fragment);
        // Only replacements added to the back stack can be undone by back; without it, the
        // previous fragment is dropped for good.
        if(addToBackStack)
        	ft.addToBackStack(null);
        ft.commit();
	}

	@Override
	public void onStartActivity(Intent intent) {
		uiservice.startActivity(intent);
	}

	@Override
	public void onLeftButtonClickListener(MIANavBarComponent.NavbarActions action) {
		// compareTo of 0 means the same enum constant. The menu action stores the shown menu in
		// slidingMenu, so a later back press closes it before popping fragments.
		if(action.compareTo(MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_BACK) == 0) 
			onBackButtonPressed();
		if(action.compareTo(MIANavBarComponent.NavbarActions.LEFT_BUTTON_ACTION_MENU) == 0) {
			slidingMenu = MIASlidingMenu.getInstance(this);
			slidingMenu.init();
			slidingMenu.showMenu();
		}
	}

	/**
	 * Right-button actions are ignored.
	 */
	@Override
	public void onRightButtonClickListener(MIANavBarComponent.NavbarActions action) {}
	
}
