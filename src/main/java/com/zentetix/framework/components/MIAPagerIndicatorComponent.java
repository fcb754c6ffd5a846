/*
 * Shows one button per page title as a horizontal strip that selects and reflects the current page
 * of a pager. onCreateView only builds the empty LinearLayout and requests data. The buttons
 * appear when onDataChanged receives a JSON array of maps, builds them on the UI thread and then
 * applies the component's styles. A click sends the button's index to the component named
 * controller_pager_component, and an incoming Integer message highlights the matching button; both
 * paths clear the others through resetButtons first.
 */
package com.zentetix.framework.components;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

@SuppressLint("NewApi") public class MIAPagerIndicatorComponent extends MIABaseFragmentComponent{
	
	private LinearLayout container;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container_group, Bundle savedInstanceState) {
		
		container = new LinearLayout(getContext());
		LayoutParams container_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container_params.gravity = Gravity.CENTER_VERTICAL;
		container.setLayoutParams(container_params);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER);
		
		super.onCreateView(inflater, container_group, savedInstanceState);
		
		// Asks for data without waiting; the reply arrives through onDataChanged, possibly later,
		// so the container must already exist when it does.
		onMIADataDispatcherListener.onRequestComponentData(component.getUid(), component.getTarget_uid(), false);
		
		return container;
	}
	
	private void addItems(HashMap[] items){
		int button_size_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, getResources().getDisplayMetrics());
		int button_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		
		if(items!=null && items.length>0){
			for(int i=0; i<items.length; i++){
				// Only controller_title is read from each entry; other keys are ignored.
				final String title = (String) items[i].get("controller_title");
				
				Button title_v = new Button(getActivity());

				LayoutParams button_params = new LayoutParams(button_size_width, LayoutParams.WRAP_CONTENT);
				
				title_v.setLayoutParams(button_params);
				
				
				Drawable background = getResources().getDrawable(R.drawable.indicator_button_selector);
				title_v.setBackgroundDrawable(background);
				
				// The index stored as tag is the page position sent on click.
				title_v.setTag(i);
				
				// The first button starts highlighted and selected, matching page 0.
				if(i==0){
					title_v.setTextColor(Color.parseColor("#626FAF"));
					
				}
				else
					title_v.setTextColor(getResources().getColor(android.R.color.white));
					
				title_v.setGravity(Gravity.CENTER);
				
				//The title may be the name of a string resource
				int id_ = getResources().getIdentifier(title, "string",getActivity().getPackageName());
				String name_ = title;
				// getIdentifier returns 0 when no string has that name; getString(0) then throws
				// Resources.NotFoundException and the raw title is kept.
				try{
					name_ = getResources().getString(id_);
				}catch(Exception e){}
				

				title_v.setText(name_);
				title_v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				title_v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The strip updates right away: all buttons are reset and only the clicked
						// one is selected and highlighted, without waiting for the pager to
						// answer.
						Integer position = (Integer) v.getTag();
						onMessageDispatcherListener.dispatchMessageByComponentName("controller_pager_component", position);
						
						resetButtons();
						
						
						
						((Button)v).setSelected(true);
						((Button)v).setTextColor(Color.parseColor("#626FAF"));
						
					}
				});
				
				if(i==0){
					title_v.setSelected(true);
				}
				
				container.addView(title_v);
				container.invalidate();
			}
			
			
			container.setGravity(Gravity.CENTER);
		}
	}
	
	
	private void resetButtons(){
		View child = null;
		
		// Clears selection and sets white text on every Button child; other child types are left
		// unchanged.
		int childs = container.getChildCount();
		
		for(int i=0; i<childs; i++){
			child = container.getChildAt(i);
			if(child instanceof Button){
				((Button)child).setSelected(false);
				((Button)child).setTextColor(getResources().getColor(android.R.color.white));
			}
		}
	} 
	
	@Override
	public void onDataChanged(String target_uid, String data) {
		// A reply that arrives after the fragment has left its activity is dropped.
		if(data!=null && getActivity()!=null){
			
			
			
			// Gson parses the payload into an array of maps; the text null yields null, and
			// addItems then adds nothing.
			final HashMap items[] = new Gson().fromJson(data, HashMap[].class);
			
			// View changes are posted to the UI thread, as views may only be touched there.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					addItems(items);
					// Styles run after addItems so tag lookups can find the new children; each
					// value is Gson's LinkedTreeMap, converted to a HashMap for MIAStyler.
					Iterator<Map.Entry<String, Object>> styles = MIAPagerIndicatorComponent.this.styles.entrySet().iterator();
					
					while(styles.hasNext()){
						Map.Entry<String,Object> style = styles.next();
						String tag = style.getKey();
						LinkedTreeMap<String, Object> attrs = (LinkedTreeMap<String, Object>) style.getValue();
						
						//"#" styles the container itself, any other tag a child view
						if(tag!=null && tag.compareToIgnoreCase("#")==0){
							MIAStyler.bindStyle(getActivity(), MIAPagerIndicatorComponent.this.container, Utils.parseLinkedTreeMapToHashMap(attrs));
						}else{
							View view_child = MIAPagerIndicatorComponent.this.container.findViewWithTag(tag);
							MIAStyler.bindStyle(getActivity(), view_child, Utils.parseLinkedTreeMapToHashMap(attrs));
						}
					}
				}
			});
		}
	}

	@Override
	public void onParamsRequired() {
		onMIADataDispatcherListener.onParamsRetrived(component.getUid(), component.getTarget_uid(), null);
	}

	@Override
	public void onDataRequired(List<NameValuePair> param, boolean paramBoolean) {

	}

	@Override
	public void onUserLogin(HashMap<String, String> user_data) {

	}

	@Override
	public void onUserLogout() {

	}

	@Override
	public void applyStyle(HashMap<String, String> args) {
		
	}

	@Override
	public Object onMessageRecived(String message_id, String message_tag, final Object message_object) {
			// The try covers only reaching the activity and posting the runnable, so a null
			// activity after detaching is swallowed; exceptions inside run() happen later on the
			// UI thread and are not caught here.
			try{
				if(message_object instanceof Integer){
					
					
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Integer position = (Integer) message_object;
							
							resetButtons();
							// Every child is cast to Button. For position 2 among three buttons,
							// only the third gets the highlight colour and selected state, while
							// the others stay white from resetButtons.
							for(int t=0; t<container.getChildCount(); t++){
								Button b = (Button)container.getChildAt(t);
								
								if(position == t)
									b.setTextColor(Color.parseColor("#626FAF"));
								
								
								
								b.setSelected(position == t);
							}
						}
					});
					
				}
			}catch(Exception e){}
			
			
			return null;
		}

}
