/*
 * Extends ListView with three modes chosen by an int type: a plain list, a list that can be
 * dragged past its top, and a pull-to-refresh list with an icon header row. A caller sets the
 * type, then calls setup, which installs the item, scroll and header wiring, then sets the
 * adapter. overScrollBy tracks how far the top is pulled, swaps the header glyph at half the
 * threshold and, past the full threshold, enters LOADING and calls the pull listener's onActionUp.
 * onLoadingComplete returns the list to rest, and reaching the last row calls onActionDown.
 */
package com.example.pulltorefreshtest;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pulltorefreshtest.listeners.OnListListener;
import com.example.pulltorefreshtest.listeners.OnLoadListener;
import com.example.pulltorefreshtest.listeners.OnPullToRefreshActionListener;

/**
 * A Customize List View.
 * It's able to show a simple list view or a list view with pull to refresh animation. 
 * It came with an simple interface to handle some events like list touch, or pull to refresh event  
 * */
public class MIACustomListView extends ListView implements OnLoadListener {
	
	/**
	 * Define PTR States
	 */
	public static enum PTR_STATE {IDLE,LOADING,TRIGGERING};
	/**
	 * Define type of List View
	 */
	public static final int LIST_TYPE_PTR = 1;
	public static final int LIST_TYPE_BOUNCE = 2;
	public static final int LIST_TYPE_NORMAL = 3;
	
	private static int HEADER_HEIGHT = 40;

	private Context mContext;
	/**
	 * Most negative pull offset seen in the current drag; a pull only advances while the new
	 * offset goes below it, and it resets to 0 once the refresh threshold is crossed.
	 */
	private int list_top = 0;
	/**
	 * Header height in pixels; at a density of 3 the 40 dp constant becomes 120 px.
	 */
	private int header_height;
	private PTR_STATE ptr_state;
	private TextView icon;
	private View header;
	private OnListListener onListListener;
	private OnPullToRefreshActionListener onPullToRefreshActionListener;
	private int type = LIST_TYPE_NORMAL;
	private boolean bounceList = false;
	/**
	 * Negative refresh threshold in pixels, set in setup to a fifth of the screen height; a 1920
	 * px tall display gives -384, so the icon flips below -192 and loading starts below -384.
	 */
	private int pullOffset = 0;
	

	public MIACustomListView(Context context) {
		super(context);
		this.list_top = 0;
		this.header_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADER_HEIGHT, getResources().getDisplayMetrics());
		this.ptr_state=PTR_STATE.IDLE;
		mContext = context;
	}

	public MIACustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.list_top = 0;
		this.header_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADER_HEIGHT, getResources().getDisplayMetrics());
		this.ptr_state=PTR_STATE.IDLE;
		mContext = context;
	}

	public MIACustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.list_top = 0;
		this.header_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADER_HEIGHT, getResources().getDisplayMetrics());
		this.ptr_state=PTR_STATE.IDLE;
		mContext = context;
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Row 0 is the header in pull-to-refresh mode, so selecting row 1 keeps the header
		// scrolled out of view; this relies on setup having already added the header.
		if(type==LIST_TYPE_PTR){
			setSelection(1);
		}
	}
	
	/**
	 * Set the list view up. Use it just after the initialization of the list view
	 */
	public void setup(){
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		pullOffset = (dm.heightPixels/5)*(-1);
		
		setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				if(onListListener!=null){
					// In pull-to-refresh mode the header occupies position 0, so positions shift
					// down by one and the first data row reports 0; a click on the header itself
					// reports -1.
					int pos = type==LIST_TYPE_PTR?--position:position;
					onListListener.onItemClickedListener(pos);
				}
			}
		});
		setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				if(onListListener!=null){
					int pos = type==LIST_TYPE_PTR?--position:position;
					onListListener.onItemSelectedListener(pos);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// The long press is reported as consumed only when a listener exists; otherwise
				// false lets the list treat it as unhandled.
				boolean ret = true;
				if(onListListener!=null){
					int pos = type==LIST_TYPE_PTR?--position:position;
					onListListener.onItemLongPressListener(pos);
				}
				else{
					ret = false;
				}
				return ret;
			}
		});
		
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		switch(type){
			case LIST_TYPE_NORMAL : 
				break;
			case LIST_TYPE_PTR : 
				LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				header = layoutInflater.inflate(R.layout.header,null,false);					
				// The header gets an explicit full-width, header-height layout, a black background
				// and an icon text view drawn with a font loaded from the app assets.
				header.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, header_height));
				header.setBackgroundColor(getResources().getColor(android.R.color.black));
				icon = (TextView) header.findViewById(R.id.icon);
				Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/webFont.ttf");
				icon.setTypeface(tf);
				icon.setText("\uf175");
				addHeaderView(header);
				// Pull-to-refresh also needs bounce handling, because pull detection lives in
				// overScrollBy.
				bounceList = true;
				break;
			case LIST_TYPE_BOUNCE : 
				bounceList = true;
				break;
		}
		
		setOnScrollListener( new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {			
				// Fires on every scroll callback that finds the last adapter row visible, so the
				// listener can be called many times while the end stays on screen; the > 0 check
				// skips lists whose last visible position is 0.
				if( (getLastVisiblePosition() > 0) && (getLastVisiblePosition() == totalItemCount-1)) {
					if(onPullToRefreshActionListener!=null){
						Log.d(MIACustomListView.class.getSimpleName(),"listener ActionDown");
						onPullToRefreshActionListener.onActionDown();
					}
				}								
			}
		});
		
	}
	

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		if(bounceList){
			// In bounce modes the platform call runs with a shifted scrollY and its result is
			// dropped; this branch always reports true.
			super.overScrollBy(deltaX, deltaY, scrollX, scrollY+deltaY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			Log.d(MIACustomListView.class.getSimpleName(),"overScroll deltaX : " + deltaX + " deltaY : " + deltaY + " scrollX : " + scrollX + " scrollY" + scrollY + " scrollRangeX : " + scrollRangeX + " scrollRangeY : " + scrollRangeY + " maxOverScrollX : " + maxOverScrollX + " maxOverScrollY : " + maxOverScrollY + " isTouchEvent : " + isTouchEvent);
					
			int offset = scrollY+deltaY;
			
			// Only a pull deeper than list_top moves the content; e.g. scrollY -150 and deltaY -50
			// give offset -200, which is below a list_top of -150, so the list scrolls to -200
			// and, being below -192 on a 1920 px screen, swaps the icon.
			if(offset<list_top){
				
				scrollTo(0, offset);
								
				list_top = offset;
				
				Log.d(MIACustomListView.class.getSimpleName(),"listener ActionUp touchEvent" + isTouchEvent);
				Log.d(MIACustomListView.class.getSimpleName(),"offset " + offset + " pullOffset : " + pullOffset);
				if(offset<pullOffset/2 && icon!=null) {
					icon.setText("\uf176");	
				}
				if(offset<pullOffset){
					ptr_state = PTR_STATE.LOADING;
					// Past the threshold the content snaps back to 0 and list_top resets, so the
					// next drag is measured from a fresh start.
					scrollTo(0, 0);
					if(onPullToRefreshActionListener!=null){
						Log.d(MIACustomListView.class.getSimpleName(),"listener ActionUp");
						onPullToRefreshActionListener.onActionUp();
					}
					list_top = 0;
				}			
			}
			else {
				// When the drag is not deepening, list_top follows the current scrollY so a later
				// pull is measured from there.
				list_top = scrollY ;
			}
			Log.d(MIACustomListView.class.getSimpleName(),"logT scrollY : " + scrollY + " ptr_state : " + ptr_state + " isTouch : " + isTouchEvent);
			// After release, an idle list overscrolled by more than 5 px reselects the first data
			// row (row 1 behind the header), which hides the header again. The threshold ignores tiny jitter.
			if ((scrollY < -5) && (ptr_state == PTR_STATE.IDLE) && !isTouchEvent ) {
				Log.d(MIACustomListView.class.getSimpleName(),"overScroll setSelection(1)");
				// Lists without a header reselect row 0 instead.
				setSelection(type==LIST_TYPE_PTR?1:0);
			}
			
			return true;
		}
		else
		{
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		}
		
	}

	/**
	 * Notify the termination of loading data.
	 * Once you notify it, the list is scrolled at its starting position.
	 * Otherwise the list view stay in loading state.
	 * */
	@Override
	
	public void onLoadingComplete() {
		// Scrolling by the header height hides the header, IDLE lets the release check in
		// overScrollBy reselect row 1 again, and the first glyph is restored; icon only exists
		// once setup has run in this mode.
		if(type==LIST_TYPE_PTR){
			scrollTo(0, header_height);
			ptr_state = PTR_STATE.IDLE;
			icon.setText("\uf175");
		}
		else{
			scrollTo(0, 0);
		}	
	}
	
	/**
	 * Getter and Setter
	 * 
	 */
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		// Set this before setup and setAdapter, both of which branch on it.
		this.type = type;
	}

	public OnListListener getOnListListener() {
		return onListListener;
	}

	public void setOnListListener(OnListListener onListListener) {
		this.onListListener = onListListener;
	}
	
	public OnPullToRefreshActionListener getOnPullToRefreshActionListener() {
		return onPullToRefreshActionListener;
	}
	
	public void setOnPullToRefreshActionListener(
			OnPullToRefreshActionListener onPullToRefreshActionListener) {
		this.onPullToRefreshActionListener = onPullToRefreshActionListener;
	}

}
