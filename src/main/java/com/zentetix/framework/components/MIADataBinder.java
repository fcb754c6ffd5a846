/*
 * Binds one row of a DataModel onto an Android layout and then styles that layout. bindData takes
 * the data row at the given position and picks its BinderModel by the row's "binder_name". It
 * inflates or reuses the layout named by that binding's template, then walks the binding's
 * descriptors. Each descriptor writes one field into the view tagged with its target, by type:
 * string, number, date, image or image_cdn. bindStyles then applies the style rules found for the
 * component uid and template name, or default_style when none are found.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.LazyImageView;
import com.zentetix.framework.Logger;
import com.zentetix.framework.MemCacheableImageView;
import com.zentetix.framework.PathManager;
import com.zentetix.framework.UrlsFactory;
import com.zentetix.framework.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class MIADataBinder {
	/**
	 * Descriptor types are matched against these case-insensitively, so "Image" or "DATE" select
	 * the same branches.
	 */
	private static String TYPE_IMAGE = "image";
	private static String TYPE_IMAGE_CDN = "image_cdn";
	private static String TYPE_STRING = "string";
	private static String TYPE_NUMBER = "number";
	private static String TYPE_DATE = "date";
	
	private BinderModel[] bindings;
	/**
	 * Holds inflated layouts stored under the binding name, while retriveLayoutViewFromName reads
	 * them back under the template name.
	 */
	private HashMap<String, View> viewHolders;
	/**
	 * Fallback rules for bindStyles, used when no rules are found for this component and template.
	 */
	private HashMap<String,Object> default_style = new HashMap<String,Object>(0);
	private HashMap<String,Object>[] styles;
	private DataModel model;
	private ComponentWrapper.ComponentModel component;
	
	private Activity context;
	private LayoutInflater inflater;
	
	public MIADataBinder(Activity context, DataModel model, ComponentWrapper.ComponentModel component, HashMap<String,Object> default_style, HashMap<String,Object>[] styles, BinderModel[] bindings) {
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.model = model;
		this.component = component;
		this.default_style = default_style;
		this.styles = styles;
		this.bindings = bindings;

		// Bindings passed in win, and the model's bindings are used only when the argument is null
		// or empty.
		if(bindings==null || bindings.length==0)
			if(model!=null)
				this.bindings = model.getBindings();
		
		// The capacity comes from the bindings argument, so it is 0 when the bindings came from
		// the model; the map still grows as needed.
		int component_count = (bindings==null ? 0 : bindings.length);
		viewHolders = new HashMap<String, View>(component_count);
	}
	
	public View bindData(View view, int position){
		HashMap<String, Object>[] data = model.getData();
		String templateName = "";
		// Only the row at position is bound, and the loop then breaks. A position outside the data
		// leaves view unchanged, and styling still runs with an empty template name.
		for(int i  = 0; i < data.length; i++){
			if(i == position){
				HashMap<String, Object> dataModel = data[i];
				BinderModel binding = null;
				try {
					// A non-String binder_name throws a ClassCastException that is swallowed here,
					// leaving binding null. A null or empty name selects the first binding.
					binding = getBindingModelByName(bindings, (String)data[i].get("binder_name"));
				} catch (Exception ex) {}
				if(binding == null) return view;
				
				BinderModel.Descriptor[] descriptors = binding.getDescriptor();
				// The template is lower-cased with the app locale because it is looked up as an
				// Android layout resource name.
				if(binding.getTemplate()!=null && binding.getTemplate().length()>0)
					templateName = binding.getTemplate().toLowerCase(Utils.getLocale(context));
				if(templateName==null || templateName.length()==0)
					return view;
				// The view passed in is discarded here in favour of the template layout.
				view = retriveLayoutViewFromName(context, inflater, templateName, binding.getName());
				if(descriptors==null)return view;
				for(BinderModel.Descriptor descriptor: descriptors){
					String type = descriptor.getType(); String field = descriptor.getField(); String target = descriptor.getTarget();
					String format = descriptor.getFormat();
					HashMap<String, Object> args = descriptor.getArgs();
					View target_view = view.findViewWithTag(target);
					// A missing target is logged and the view is returned at once, so later
					// descriptors and bindStyles are skipped.
					if(target_view==null) {
						try{
							throw new Exception("Target view '"+target+"' not found in layout '"+binding.getTemplate()+"'");
						}catch(Exception ex){
							Logger.logD(MIADataBinder.class.getSimpleName(), ex);return view;
						}
					}
					if(type.compareToIgnoreCase(TYPE_STRING)==0){
						String fieldValue = "";
						// This branch runs only when the field is a String or a non-empty
						// "default" arg exists. Otherwise fieldValue stays "" and only a debug log
						// is written.
						if((dataModel.get(field) instanceof String)||(args!=null &&args.get("default") !=null &&((String)args.get("default")).length()>0)){
							fieldValue = (dataModel.get(field) instanceof String) ? (String)dataModel.get(field) : null;
							// The default applies when the field is absent or empty. For example,
							// a missing field with default "label_ok" gives fieldValue "label_ok".
							if((fieldValue==null || (fieldValue.length()==0 && args!=null &&args.get("default") !=null &&((String)args.get("default")).length()>0))&&(args.get("default") instanceof String))
								fieldValue = (String)args.get("default");
							String res_val = "";
							try{
								// The value is tried as a string resource name, and when such a
								// resource exists its text replaces the value. When the lookup
								// throws, for instance because no resource matches, the literal
								// value is kept.
								res_val = context.getString(context.getResources().getIdentifier(fieldValue,"string", context.getPackageName()));
							}catch(Exception ex){}
							if(res_val!=null && res_val.length()>0) fieldValue = res_val; 
						}else {
							try{
								throw new Exception("Value of '"+field+"' not castable to String or null");
							}catch(Exception ex){
								Logger.logD(MIADataBinder.class.getSimpleName(), ex);
							}
						}
						
						// When MIASquid.isSquid accepts the value, MIASquid.get is tried first and
						// then MIASquid.getContext. The first non-empty result replaces the value.
						if(MIASquid.isSquid(fieldValue)){
							String squidVal = MIASquid.get(context,fieldValue);
							if(squidVal==null||squidVal.length()==0)squidVal = MIASquid.getContext(context, fieldValue);
							if(squidVal!=null && squidVal.length()>0) fieldValue = squidVal;
						}
						
						if(target_view instanceof TextView) ((TextView)target_view).setText(fieldValue);
						// Button extends TextView, so the text is already set by the line above
						// and this sets the same text again.
						if(target_view instanceof Button) ((Button)target_view).setText(fieldValue);
					}
					
					if(type.compareToIgnoreCase(TYPE_NUMBER)==0){
						if(target_view instanceof TextView){
							if(dataModel.get(field) instanceof String){
								String fieldValue = (String)dataModel.get(field);
								// Strips a trailing ".0" by replacing it with a space, e.g. "12.0" becomes
								// "12 ".
								fieldValue = fieldValue.replaceAll("\\.0$", " ");
								((TextView)target_view).setText(fieldValue);
							}
							// A Double is truncated through intValue, so 12.7 shows "12" and -3.9
							// shows "-3".
							if(dataModel.get(field) instanceof Double){
								Double val_d = (Double)dataModel.get(field);
								String fieldValue = String.valueOf(val_d.intValue());
								((TextView)target_view).setText(fieldValue);
							}
						}
					}
					
					if(type.compareToIgnoreCase(TYPE_DATE)==0){
						if(target_view instanceof TextView){
							// Stays 0 for values that are neither String, Long nor Double, so such
							// fields show the epoch in the given format.
							Long fieldValue = (long)0;
							String val_s = null;
							Object val = dataModel.get(field);
							
							if(val instanceof String){
								try {
									// A numeric string is taken as a timestamp in seconds, and any
									// other string is kept in val_s as a text date.
									fieldValue = Long.parseLong((String)dataModel.get(field));
								} catch (NumberFormatException nfe) {//Not a timestamp, treated as a formatted date
									val_s = (String)dataModel.get(field);
								}				
							}
							else if(val instanceof Long){
								fieldValue = (Long)val;				
							}
							else if(val instanceof Double){//Cast to double
								fieldValue = ((Double)val).longValue();		
							}else{
								try{
									throw new Exception("Value of '"+field+"' not castable to String or null");
								}catch(Exception ex){
									Logger.logD(MIADataBinder.class.getSimpleName(), ex);
								}
							}
							
							SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
							
							if(val_s!=null){
								try{
									// Text dates are parsed as year-month-day and reformatted with
									// the descriptor format. On a ParseException the raw string is
									// shown unchanged.
									SimpleDateFormat temp_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
									Date d = temp_format.parse(val_s);
									temp_format = new SimpleDateFormat(format, Locale.getDefault());
									val_s = temp_format.format(d);
								}catch(ParseException pex){
									Logger.logD(MIADataBinder.class.getSimpleName(), pex);
								}
								((TextView)target_view).setText(val_s);	
							}else{
								Calendar calendar = Calendar.getInstance(Locale.getDefault()); // this would default to now
								// Timestamps are seconds, so 90 becomes 90000 ms, that is 1 min 30
								// s after the epoch in the default time zone.
								calendar.setTimeInMillis(fieldValue*1000);
								((TextView)target_view).setText(sdf.format(calendar.getTime()));
							}
							
						}
					}
					
					// Both image types load the same way, except that image_cdn first passes the
					// value through UrlsFactory.getCdnUrl with the display width.
					if(type.compareToIgnoreCase(TYPE_IMAGE)==0 || type.compareToIgnoreCase(TYPE_IMAGE_CDN)==0){
						if(target_view instanceof LazyImageView){
							String fieldValue = "";
							if(dataModel.get(field) instanceof String){
								fieldValue = (String)dataModel.get(field);
								if(type.compareToIgnoreCase(TYPE_IMAGE_CDN)==0)
									fieldValue = UrlsFactory.getCdnUrl(fieldValue, Utils.getDisplayWidth(context),0);
							}
							String placeHolderPath = "";
							String placeholder = "";
							// A placeholder is used only when args exist and name a non-empty
							// placeholder. It is then the image directory plus "/" plus that name.
							if(args != null){
								if(args.get("placeholder") != null)
									placeholder = (String)args.get("placeholder");
								placeHolderPath = PathManager.getInstance(context).getImgDir();
							}
							// A non-String field leaves fieldValue as "", and that empty value is
							// still passed to loadImage.
							if(placeHolderPath == null || placeHolderPath.length() <= 0 || placeholder == null || placeholder.length() <= 0){
								((LazyImageView)target_view).loadImage(fieldValue, true);
							}
							else{
								((LazyImageView)target_view).loadImage(fieldValue, true, placeHolderPath+"/"+placeholder);
							}
						}
						if(target_view instanceof MemCacheableImageView){
							String fieldValue = "";
							if(dataModel.get(field) instanceof String){
								fieldValue = (String)dataModel.get(field);
								if(type.compareToIgnoreCase(TYPE_IMAGE_CDN)==0)
									fieldValue = UrlsFactory.getCdnUrl(fieldValue, Utils.getDisplayWidth(context),0);
							}
							target_view = (MemCacheableImageView)target_view;
							((MemCacheableImageView)target_view).loadImage(fieldValue, true, null);
						}
					}
				}
				break;
			}
		}
		//Styling
		bindStyles(view, templateName);
		return view;
	}
	
	public void bindStyles(View view, String templateName){
		LinkedTreeMap<String, Object> rule = new LinkedTreeMap<String, Object>();
		// The model's styles are stored into the field here, so later calls reuse them without
		// asking the model again.
		if(styles == null || styles.length == 0)
			styles = model.getStyles();
		try{//Retrieve style rules, default_style is used if none are defined
			// Any failure in the lookup is logged and leaves rule as the empty map, and a null
			// "rules" entry leaves it null. Both fall through to default_style.
			rule = (LinkedTreeMap<String, Object>) Utils.getStyle(component.getUid(),templateName, styles).get("rules");
		}catch(Exception ex){
			Logger.logD(MIADataBinder.class.getSimpleName(), ex);
		}
		if(rule==null||rule.entrySet()==null||rule.entrySet().size()==0)
			rule = Utils.parseHashMapToLinkedTreeMap(default_style);
		if(rule!=null&&rule.entrySet()!=null&&rule.entrySet().size()>0){
			Iterator<Map.Entry<String, Object>> iterator = rule.entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, Object> entry = iterator.next();
				String tag = entry.getKey();
				LinkedTreeMap<String,Object> value = (LinkedTreeMap<String,Object>) entry.getValue();
				// The key "#" styles the root view itself, and every other key is treated as a
				// child view tag.
				if(tag!=null && tag.compareToIgnoreCase("#") == 0){
					MIAStyler.bindStyle(context, view, Utils.parseLinkedTreeMapToHashMap(value));
				}else{
					// A tag absent from the layout passes a null view to MIAStyler.bindStyle.
					View view_child = view.findViewWithTag(tag);
					MIAStyler.bindStyle(context, view_child, Utils.parseLinkedTreeMapToHashMap(value));
				}
			}
		}
	}
	
	/**
	 * On a cache miss the name is resolved as a layout resource and inflated with no parent. An
	 * inflation failure is printed and leaves view null, and that null is still stored.
	 */
	private View retriveLayoutViewFromName(Context context, LayoutInflater inflater, String name, String bindingName){
		View view = viewHolders.get(name);
		if(view==null){
			int id = context.getApplicationContext().getResources().getIdentifier(name, "layout", context.getPackageName());
			try{
				view = inflater.inflate(id, null);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			viewHolders.put(bindingName, view);
		}
		return view;
	}
	
	/**
	 * Returns the first case-insensitive name match. A null or empty name yields the first
	 * binding, and no match or a null array yields null.
	 */
	private BinderModel getBindingModelByName(BinderModel[] bindings, String name){
		BinderModel retval = null;
		if(bindings==null)return retval;
		if(name!=null && name.length()>0){
			for(BinderModel model: bindings)
				if(model.getName().compareToIgnoreCase(name)==0){
					retval = model;
					break;
				}
		}else if(bindings!=null&&bindings.length>0)
			retval = bindings[0];	
		return retval;
	}
}
