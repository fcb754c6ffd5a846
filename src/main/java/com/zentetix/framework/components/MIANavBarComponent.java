/*
 * Builds a navigation bar as a RelativeLayout whose height and colour come from
 * IPConstants.app_settings. It holds a full-size background image view, a left and a right
 * CustomNavButton, and a centred title or logo between them. onCreateView creates every view and
 * picks the left button's icon, action and visibility from the intent's "isChild" extra and
 * NavigationHelper. It then calls applyStyle, which needs those views to exist. Clicks reach
 * OnNavbarComponentListener with the NavbarActions value held for that side at click time; title
 * text is read only in onCreateView and the title image only in applyStyle.
 */
package com.zentetix.framework.components;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zentetix.framework.ColorParser;
import com.zentetix.framework.CustomNavButton;
import com.zentetix.framework.IPConstants;
import com.zentetix.framework.ImageManager;
import com.zentetix.framework.NavigationHelper;
import com.zentetix.framework.Utils;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

@SuppressLint("NewApi") public class MIANavBarComponent extends MIABaseFragmentComponent{
	private ImageView title_img;
	private ImageView navbar_background;
	private Drawable title_src_img;
	private String title_src_text;
	private TextView title_text;
	private RelativeLayout container;
	private CustomNavButton left_button;
	private CustomNavButton right_button;
	private Drawable btn_left_src_img;
	private Drawable btn_right_src_img;
	/**
	 * Default actions: under menu navigation onCreateView replaces the left one with
	 * LEFT_BUTTON_ACTION_MENU, and the click listeners read these fields at click time.
	 */
	private NavbarActions left_button_action = NavbarActions.LEFT_BUTTON_ACTION_BACK;
	private NavbarActions right_button_action = NavbarActions.RIGHT_BUTTON_ACTION_CATEGORY;
	private OnNavbarComponentListener onNavbarComponentListener;
	
	/**
	 * Values handed to the listener, so one callback per side can tell what the button currently
	 * means.
	 */
	public enum NavbarActions{
		LEFT_BUTTON_ACTION_BACK,
		LEFT_BUTTON_ACTION_MENU,
		RIGHT_BUTTON_ACTION_LOCATION,
		RIGHT_BUTTON_ACTION_CATEGORY,
	}
	
	/**
	 * Either callback receives the current action field of the clicked side, not a value fixed
	 * when the view was built.
	 */
	public interface OnNavbarComponentListener{
		public void onLeftButtonClickListener(NavbarActions action);
		public void onRightButtonClickListener(NavbarActions action);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container_group,	Bundle savedInstanceState) {
		
		container = new RelativeLayout(getActivity());
		
		final int color = ColorParser.parseColor(IPConstants.app_settings.get("app_navbar_color"));
		
		container.setBackgroundColor(color);
		
		// The bar starts at 44dp converted to pixels, for example 88px at a density of 2.
		int pixelsHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,	44, getActivity().getApplication().getResources().getDisplayMetrics());
		ViewGroup.LayoutParams paramsH = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, pixelsHeight);
		container.setLayoutParams(paramsH);
		
		float dens = Utils.getDensity(getActivity());
		
		// A configured height above 44 replaces that, scaled by 1.5 times the density instead of
		// through applyDimension: height 50 at density 2 gives 50 * (2 + 1) = 150px. A missing
		// value counts as 0 and keeps 44dp, while a non-numeric one makes parseInt throw
		// NumberFormatException.
		if(Integer.parseInt((IPConstants.app_settings.get("app_navbar_height")==null ? "0" :IPConstants.app_settings.get("app_navbar_height")))>44){
			ViewGroup.LayoutParams params = container.getLayoutParams();
			params.height = Math.round((Integer.parseInt(IPConstants.app_settings.get("app_navbar_height")))*(dens + (dens/2)));
			container.setLayoutParams(params);
		}
		
		
		
		// Added first, so every later child draws above it; applyStyle either fills it with the
		// navbar image or removes it from layout.
		navbar_background = new ImageView(getActivity());
		navbar_background.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		container.addView(navbar_background);
		
		
		
		
		
		//Left Button layout creation
		LayoutParams left_button_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		left_button_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		left_button_params.addRule(RelativeLayout.CENTER_VERTICAL);
		left_button = new CustomNavButton(getActivity());
		left_button.setLayoutParams(left_button_params);
		left_button.setIcon("f053");
		// Fixed ids let the title and logo be placed with RIGHT_OF and LEFT_OF against the
		// buttons; the button itself is added to the container further down.
		left_button.setId(3000);
		
		
		
		// Clicks that come before a listener is set are ignored.
		left_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onNavbarComponentListener!=null){
					onNavbarComponentListener.onLeftButtonClickListener(left_button_action);
				}
				
			}
		});
		
		
		boolean is_child = false;
		
		// The hosting activity's extras decide whether this is a child screen; with no extras the
		// bar is treated as top level.
		Bundle args = getActivity().getIntent().getExtras();
		if(args!=null && args.size()>0)
			is_child = args.getBoolean("isChild", false);
		
		

		// Top-level screens pick the left button from the navigation mode, checked in order, so
		// tab-bar navigation ends with the button INVISIBLE even after the menu branch ran; if no
		// mode matches, its default visibility stays. Child screens always show it with the back
		// action.
		if(!is_child){
			if(NavigationHelper.isDashBoardNavigation()){
				left_button.setVisibility(Button.VISIBLE);
			}
			
			if(NavigationHelper.isMenuNavigation()){
				left_button.setIcon("f0c9");
				left_button_action = NavbarActions.LEFT_BUTTON_ACTION_MENU;
				left_button.setVisibility(Button.VISIBLE);
				
			}
			
			if(NavigationHelper.isTabBarNavigation()){
				//Nascondo la possibilita di visualizzare questo pulsante
				left_button.setVisibility(Button.INVISIBLE);
			}
		}else{
			left_button.setVisibility(Button.VISIBLE);
		}
		
		
		
		//Right Button layout creation
		LayoutParams right_button_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		right_button_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		right_button_params.addRule(RelativeLayout.CENTER_VERTICAL);
		right_button = new CustomNavButton(getActivity());
		
		right_button.setLayoutParams(right_button_params);
		container.addView(right_button);
		right_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onNavbarComponentListener!=null){
					onNavbarComponentListener.onRightButtonClickListener(right_button_action);
				}
			}
		});
		// The id is set after addView; the title rules below only need it before layout.
		right_button.setId(4000);
		
		
		
		
		

		
		
		container.addView(left_button);
		
		//Creo la TextViewComponent
		LayoutParams text_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		text_params.addRule(RelativeLayout.RIGHT_OF, left_button.getId());
		text_params.addRule(RelativeLayout.LEFT_OF, right_button.getId());
		text_params.addRule(RelativeLayout.CENTER_VERTICAL);
		
		
		
		
		
		// The TextView exists only when non-empty text was set before this call; otherwise
		// title_text stays null, which applyStyle checks.
		if(title_src_text!=null && title_src_text.length()>0){
			title_text = new TextView(getActivity());
			title_text.setLayoutParams(text_params);
			title_text.setText(title_src_text);
			title_text.setGravity(Gravity.CENTER);
			title_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			container.addView(title_text);
		}
		
		super.onCreateView(inflater, container_group, savedInstanceState);
		// Runs last because it uses navbar_background, both buttons and container, all created
		// above; its args are not read.
		applyStyle(null);
		
		return container;
	}

	public Drawable getTitle_src_img() {
		return title_src_img;
	}

	public void setTitle_src_img(Drawable title_src_img) {
		this.title_src_img = title_src_img;
	}

	public String getTitle_src_text() {
		return title_src_text;
	}

	public void setTitle_src_text(String title_src_text) {
		this.title_src_text = title_src_text;
	}

	public OnNavbarComponentListener getOnNavbarComponentListener() {
		return onNavbarComponentListener;
	}

	public void setOnNavbarComponentListener(OnNavbarComponentListener onNavbarComponentListener) {
		this.onNavbarComponentListener = onNavbarComponentListener;
	}

	public Drawable getBtn_left_src_img() {
		return btn_left_src_img;
	}

	public void setBtn_left_src_img(Drawable btn_left_src_img) {
		this.btn_left_src_img = btn_left_src_img;
	}

	public Drawable getBtn_right_src_img() {
		return btn_right_src_img;
	}

	public void setBtn_right_src_img(Drawable btn_right_src_img) {
		this.btn_right_src_img = btn_right_src_img;
	}

	public NavbarActions getLeft_button_action() {
		return left_button_action;
	}

	public void setLeft_button_action(NavbarActions left_button_action) {
		this.left_button_action = left_button_action;
		this.setLeftButtonActionState(left_button_action);
	}

	public NavbarActions getRight_button_action() {
		return right_button_action;
	}

	public void setRight_button_action(NavbarActions right_button_action) {
		this.right_button_action = right_button_action;
		this.setRightButtonActionState(right_button_action);
	}

	@Override
	public void onParamsRequired() {
		// No parameters are needed, so its own uid and target uid are answered with null.
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public void onDataRequired(List<NameValuePair> param, boolean paramBoolean) {
		
	}

	@Override
	public Object onMessageRecived(String message_id, String message_tag, Object message_object) {
		return null;
		
	}

	@Override
	public void onDataChanged(String target_uid, String data) {
		
	}

	@Override
	public void onUserLogin(HashMap<String, String> user_data) {
		
	}

	@Override
	public void onUserLogout() {
		
	}

	@Override
	public void applyStyle(HashMap<String, String> args) {
		
		ImageManager im = new ImageManager(this.getActivity());
		// Whether this image exists decides if the background view shows the bitmap or is removed.
		boolean use_image = im.haveImage("app_std_navbar_image_bg");
        
        final String parsedColor = IPConstants.app_settings.get("app_navbar_color");
        
        final int navcolor = ColorParser.parseColor(parsedColor);
        
        //Stili
        if(title_text!=null) title_text.setTextColor(ColorParser.parseColor(IPConstants.app_settings.get("app_std_android_menu_tint_color")));
        
        navbar_background.setBackgroundColor(navcolor);
        
        
        
        if(use_image){
        	Bitmap imageF = im.getImageF("app_std_navbar_image_bg");
			
			navbar_background.setImageBitmap(imageF);			
			navbar_background.setScaleType(ScaleType.FIT_XY);
        }else{
        	// With the image view GONE, only the container's own colour shows.
        	navbar_background.setVisibility(View.GONE);
        }
        
        // Runs on every styling pass regardless of the right action; INVISIBLE still keeps the
        // button's space, so the title and logo stay placed left of it.
        right_button.setVisibility(View.INVISIBLE);
        
        // Logo mode is on only for a case-insensitive YES; it adds an ImageView in the same slot
        // as the title, pads it by 5dp top and bottom, and hides the title with GONE.
        if(IPConstants.app_settings.get("app_navbar_uses_logo")!=null && IPConstants.app_settings.get("app_navbar_uses_logo").compareToIgnoreCase("YES")==0){
        	
        	
        	
        	//Logo placed between the two buttons, like the title
    		LayoutParams image_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    		image_params.addRule(RelativeLayout.RIGHT_OF, left_button.getId());
    		image_params.addRule(RelativeLayout.LEFT_OF, right_button.getId());
    		image_params.addRule(RelativeLayout.CENTER_VERTICAL);
        	
        	
    		title_img = new ImageView(getActivity());
    		title_img.setLayoutParams(image_params);
    		title_img.setImageDrawable(title_src_img);
    		title_img.setScaleType(ScaleType.CENTER_INSIDE);
    		int dp5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        	title_img.setPadding(title_img.getPaddingLeft(), dp5, title_img.getPaddingRight(), dp5);
    		container.addView(title_img);
        	
        	// Replaces the title_src_img drawable set above with the app_logo bitmap.
        	title_img.setImageBitmap(im.getImageF("app_logo"));
        	
        	
        	
        	
        	if(title_text!=null) title_text.setVisibility(View.GONE);
        }
	}

	private void setLeftButtonActionState(NavbarActions new_state) {
	}

	private void setRightButtonActionState(NavbarActions new_state) {
		
	}
	
}
