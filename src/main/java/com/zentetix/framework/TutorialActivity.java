/*
 * Shows a swipeable tutorial built from app settings. The intent extra JSON_CONF_NAME names a key
 * in IPConstants.app_settings whose value is JSON. Gson reads that JSON into a TutorialWrapper,
 * and each TutorialPageItem becomes a TutorialFragment carrying its text, subtitle, image and
 * type. The fragments reach the pager through TutorialFragmentAdapter, CirclePageIndicator is
 * bound to the pager, and the close button finishes the activity.
 */
package com.zentetix.framework;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;

import java.util.ArrayList;

public class TutorialActivity extends FragmentActivity {
	/**
	 * Intent extra key whose value is itself the app_settings key that holds the tutorial JSON.
	 */
	public static String JSON_CONF_NAME = "tutorial_key";
	private String json_conf = "";
	
	private ImageButton close;
    private HackyViewPager viewPager;
    private ViewPager.SimpleOnPageChangeListener indicatorListener ;
    private CirclePageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
		 // Missing extras throw here and are swallowed, leaving json_conf at its initial value; a
		 // bundle without the key sets json_conf to null.
		 json_conf = this.getIntent().getExtras().getString(JSON_CONF_NAME);
		}catch(Exception e){};
		setContentView(R.layout.tutorial_activity_layout);

        // The pager background color setting is applied to the indicator strip.
        int viewPager_bg_color = ColorParser.parseColor(IPConstants.app_settings.get("tutorial_pager_view_bg_color"));

		close = (ImageButton) findViewById(R.id.close);
        viewPager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setBackgroundColor(viewPager_bg_color);
        indicatorListener  = new ViewPager.SimpleOnPageChangeListener();
        // The close icon is loaded by name through ImageManager.
        Bitmap close_bitmap = new ImageManager(this).getImageF("app_std_tutorial_close_button_image_workout");
		close.setImageBitmap(close_bitmap);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ArrayList<Fragment> tut = prepareTutorialFragments();
		TutorialFragmentAdapter adapter = new TutorialFragmentAdapter(getSupportFragmentManager(), tut);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
                indicatorListener.onPageSelected(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicatorListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
                indicatorListener.onPageScrollStateChanged(state) ;
			}
		});
        indicator.setViewPager(viewPager);

		super.onCreate(savedInstanceState);
	}
	
	
	
	/**
	 * Builds one fragment per entry in the tutorial_pages array, in order. Gson matches JSON keys
	 * to field names, so each page object uses "text", "subtitle", "image" and "type". A missing
	 * setting (Gson returns null for null input), a null wrapper or an empty array each give an
	 * empty list and an empty pager.
	 */
	private ArrayList<Fragment>  prepareTutorialFragments(){
		
		ArrayList<Fragment> tutorials = new ArrayList<Fragment>();
        String json = IPConstants.app_settings.get(json_conf);

		Gson parser= new Gson();
		TutorialWrapper wrapper = parser.fromJson(json, TutorialWrapper.class);
		TutorialPageItem tutorialItems[] = (wrapper == null) ? null : wrapper.getTutorial_pages(); 
		if( (tutorialItems != null) && tutorialItems.length>0){

			for (TutorialPageItem tutorialPageItem : tutorialItems) {
				
				String text = tutorialPageItem.getText();
				String subtitle = tutorialPageItem.getSubtitle();
				String image = tutorialPageItem.getImage();
				String type = tutorialPageItem.getType();
				TutorialFragment fragment = new TutorialFragment();
				fragment.setTutorial_type(type);
				fragment.setText_s(text);
				fragment.setSubtitle_s(subtitle);
				fragment.setImage_s(image);
				tutorials.add(fragment);
			}
			
		}
		
		
		
		return tutorials;
	}
	
	
	 /**
	  * Serves the prebuilt fragments by position: getItem returns the list's fragment, and
	  * getCount treats a null list as zero pages.
	  */
	 public class TutorialFragmentAdapter extends FragmentStatePagerAdapter {
		 
		 private ArrayList<Fragment> tutorials = new ArrayList<Fragment>();

		public TutorialFragmentAdapter(FragmentManager fm, ArrayList<Fragment> tutorials) {
			super(fm);
			this.tutorials = tutorials;
		}

		@Override
		public Fragment getItem(int position) {
			return tutorials.get(position);
		}

		@Override
		public int getCount() {
			return  (tutorials==null) ? 0 : tutorials.size();
		}

		public ArrayList<Fragment> getTutorials() {
			return tutorials;
		}

		/**
		 * The pager only picks up a replaced list after notifyDataSetChanged is called on this
		 * adapter.
		 */
		public void setTutorials(ArrayList<Fragment> tutorials) {
			this.tutorials = tutorials;
		}
	    }
		/**
		 * One tutorial page as read by Gson; type is handed to the fragment unchanged.
		 */
		public class TutorialPageItem {
			private String text = "";
			private String subtitle = "";
			private String image = "";
			private String type = "";
			public TutorialPageItem(){}
			public TutorialPageItem(String text, String subtitle, String image, String type) {
				
				this.text = text;
				this.subtitle = subtitle;
				this.image = image;
				this.type = type;
			}
			public String getText() {
				return text;
			}
			public void setText(String text) {
				this.text = text;
			}
			public String getSubtitle() {
				return subtitle;
			}
			public void setSubtitle(String subtitle) {
				this.subtitle = subtitle;
			}
			public String getImage() {
				return image;
			}
			public void setImage(String image) {
				this.image = image;
			}
			public String getType() {
				return type;
			}
			public void setType(String type) {
				this.type = type;
			}
			
			
		}
		
		/**
		 * Matches the top-level JSON object, whose tutorial_pages array holds the page objects.
		 */
		public class TutorialWrapper {
			private TutorialPageItem [] tutorial_pages = new TutorialPageItem[0];

			public TutorialWrapper(){}
			public TutorialWrapper(TutorialPageItem[] tutorial_pages) {
				this.tutorial_pages = tutorial_pages;
			}

			public TutorialPageItem[] getTutorial_pages() {
				return tutorial_pages;
			}

			public void setTutorial_pages(TutorialPageItem[] tutorial_pages) {
				this.tutorial_pages = tutorial_pages;
			}
			
			
			
		}
}
