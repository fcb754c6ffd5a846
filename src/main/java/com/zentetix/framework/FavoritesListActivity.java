package com.zentetix.framework;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mkh.customdialogs.CustomDialog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base screen for favorites lists: builds a ListView in code, styles it from app_settings, adds it
 * to the body container and offers a confirmation dialog that deletes a favorite and reloads.
 * onCreate chooses the layout and then runs setUI, so mainContainer, mListView, swipeDetector and
 * offlineBody exist before a subclass's onCreateContentView attaches its click handler and loads.
 * Subclasses supply query and requery; the other list hooks inherited from ZenteTixListActivity
 * are left empty here.
 */
public abstract class FavoritesListActivity extends ZenteTixListActivity
{	
	public abstract void query();
	public abstract void requery();
	/**
	 * Installed as the list's touch listener; click handlers read swipeDetected to tell a swipe
	 * from a tap on the same row.
	 */
	protected SwipeDetector swipeDetector;
	public LinearLayout mainContainer;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		boolean have_navigation_bar = false;

		try
		{
			// Null extras throw here, so the flag stays false.
			have_navigation_bar = getIntent().getExtras().getBoolean("have_navigation_bar");
		} catch(Exception e) {
			// Missing extras leave the navigation bar disabled
		}
		
		if(have_navigation_bar)
    	{
    		this.setContentView(R.layout.favorites_list_view_layout,R.id.favorites_list_body_container );
    	} else {
			this.setContentView(R.layout.favorites_list_view_layout);
		}
		
		setUI();
	}
	private void setUI()
	{
		try
		{
			// A missing or non-numeric value throws NumberFormatException, which skips the rest of
			// setUI, so the list is never added to the container.
			int borderRadius = Integer.parseInt( IPConstants.app_settings.get("app_std_border_radius") );

			this.mainContainer = (LinearLayout) findViewById(R.id.favorites_list_body_container);
			mListView = new ListView(getActivity());
			mListView.setId(R.id.favorites_list_view);
			mListView.setHeaderDividersEnabled(false);

			// Without the setting, rows are separated by a 1 pixel divider.
			int rowSpace = 1;
			if (IPConstants.app_settings.containsKey("app_std_table_row_space"))
			{
				rowSpace = Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_space"));
			}
			
			//row separator color
			
			if(IPConstants.app_settings.containsKey("app_std_table_row_separator_color")){
			    // "clear", in any letter case, and an absent key both give a transparent divider.
			    if(IPConstants.app_settings.get("app_std_table_row_separator_color").equalsIgnoreCase("clear"))
			    {
			        ColorDrawable dividerColor = new ColorDrawable(Color.TRANSPARENT);
		            mListView.setDivider(dividerColor);
			        
			    } else {
			        ColorDrawable dividerColor = new ColorDrawable(ColorParser.parseColor(IPConstants.app_settings.get("app_std_table_row_separator_color")));
			        mListView.setDivider(dividerColor);
			    }
			}else{
			    ColorDrawable dividerColor = new ColorDrawable(Color.TRANSPARENT);
			    mListView.setDivider(dividerColor);
			}

			// Unlike the row-space and separator settings, the full-width and box color keys are
			// read without a containsKey check.
			if(IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes"))
			{
				mListView.setBackgroundColor(Color.TRANSPARENT);
			} else {
				
				int box_border_color = Color.TRANSPARENT;
				 // Each box color set to "clear" stays transparent; the resulting colors and the
				 // border radius go to CustomGradientDrawable for the list background.
				 if (! IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")){
					 box_border_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
					 
				 }
				 int bg_table_color = Color.TRANSPARENT;
				 if (! IPConstants.app_settings.get("app_std_bg_table_color").equalsIgnoreCase("clear")){
					 bg_table_color = ColorParser.parseColor(IPConstants.app_settings.get("app_std_bg_table_color"));
				 }
				 GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(borderRadius, bg_table_color,box_border_color,2,"round_top");
				 mListView.setBackgroundDrawable(lvBg);
			}

			mListView.setDividerHeight(rowSpace);
			LinearLayout.LayoutParams favoritesListViewLayout =
			    new LinearLayout.LayoutParams(
	        			ViewGroup.LayoutParams.FILL_PARENT,
	        			ViewGroup.LayoutParams.FILL_PARENT
	        			);

			// Boxed lists get a 10 pixel margin on the left, top and right and none at the bottom;
			// full-width lists get no margin or padding.
			if(! IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes"))
			{
				favoritesListViewLayout.setMargins(10, 10, 10, 0);
				mListView.setPadding(1, 1, 1, 3);
			}
			else
			{
				favoritesListViewLayout.setMargins(0,0,0,0);
				mListView.setPadding(0, 0, 0, 0);
			}
			
			mListView.setScrollingCacheEnabled(false);
			mListView.setCacheColorHint(Color.TRANSPARENT);
			mListView.setFadingEdgeLength(0);
			mListView.setSelector(R.drawable.list_selector);
			
			// Replaces the FILL_PARENT height given to the constructor, so the list wraps its rows
			// while keeping full width.
			favoritesListViewLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mListView.setLayoutParams(favoritesListViewLayout);
			swipeDetector = new SwipeDetector();
			mListView.setOnTouchListener(swipeDetector);
			mListView.setLongClickable(true);
			// Both branches open the removal dialog, so a long press always asks, swiped or not;
			// returning true consumes the press so no item click follows.
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> adapter,
						View view, int position, long id) {
					
					try {
						String uniqueID=getUniqueId(NumberUtils.safeLongToInt(id));
						
						if (swipeDetector.swipeDetected())
						{
							onCancelAlert(uniqueID,mContext);
						}else
						{
							onCancelAlert(uniqueID,mContext);
						}
					
					} catch (ItemNotFoundException e) {
						e.printStackTrace();
					}
					
			         return true;
			    } 
			});
			mainContainer.addView(mListView);

			// The error view stays hidden until a requery finds no favorites.
			offlineBody = (ErrorView) findViewById(R.id.eView);
			offlineBody.setVisibility(View.GONE);
			this.setAd();
		} catch (NumberFormatException e2) {
			e2.printStackTrace();
		};
	}
	/**
	 * The mContext parameter hides the inherited field and is only checked for null.
	 */
	protected void onCancelAlert(final String uniqueid,Context mContext )
	{
		// The dialog is attached to the parent activity (the tab host), or to this screen when it
		// runs on its own; nothing is shown when the context is null.
		Activity host = getActivity().getParent() != null ? getActivity().getParent() : getActivity();
		if (host != null && mContext != null)
		{
			try{
				CustomDialog.Builder CustomDialog = new CustomDialog.Builder(host);
				CustomDialog.setTitle(R.string.favorite_cancel_alert_title);
				CustomDialog.setMessage(R.string.favorite_cancel_alert_message);
				CustomDialog.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deleting first and then calling requery refreshes the list, or shows
							// the no-favorites view when the last one was removed.
							mDatabaseHelper.deleteFavorite(uniqueid);
							requery();
						}
					});
				CustomDialog.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				CustomDialog.show();
			}catch (Resources.NotFoundException e) {
			    e.printStackTrace();
			}

		}
	}
	/**
	 * These list hooks do nothing here, so subclasses load only through query and requery.
	 */
	@Override
	public void setVariablesForDataSets(){}
	@Override
	public int getRowLayout(){
		return 0;
	}
	@Override
	public void offlineListView() {
	}
	@Override
	public void resetParams() {
	}
	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
	}
	@Override
	public void onCreateContentView() {
	}
}
