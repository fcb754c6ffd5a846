/*
 * Builds a scrolling Android form from JSON-derived configuration and collects its values back
 * into one encoded payload. The constructor loads a table from the form_field_types.json asset
 * that maps control types to class names. getFormView then walks the groups in order, inflates
 * each group's header, resolves the group's listed fields and creates one MIABaseFormField per
 * field by reflection. Each created field is registered in fields_callbacks under its "name" and
 * gets this builder as its OnMiaFormListener. When a field calls getData, the builder polls every
 * registered field, nests the values by group and passes the encoded result back to the requesting
 * field; getFormView must therefore run before getData, since only it fills fields_callbacks.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Logger;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.formfields.MIABaseFormField;
import com.zentetix.framework.components.listeners.OnFormFieldListener;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.components.listeners.OnMiaFormListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MIAFormBuilder implements OnMiaFormListener {
	
	private Activity activity;
	private OnMessageDispatcherListener onMessageDispatcherListener;
	/**
	 * Handed unchanged to every field instance; the builder itself never reads it.
	 */
	private LinkedTreeMap<String, Object> actions = new LinkedTreeMap<String, Object>();
	private ArrayList<LinkedTreeMap> fields = new ArrayList<LinkedTreeMap>();
	private ArrayList<LinkedTreeMap> groups = new ArrayList<LinkedTreeMap>();
	private LayoutInflater inflater;
	/**
	 * Maps a field's control_type to a fully qualified MIABaseFormField class name; a control type
	 * missing from this map means the field is left out of the form without any error.
	 */
	private HashMap<String, Object> fields_map = new HashMap<String, Object>();
	/**
	 * Keyed by field name, each entry holds the field instance under "listener" and its
	 * configuration under "field_value"; a later field with the same name replaces the earlier
	 * entry, so only one of them is polled in getData.
	 */
	private HashMap<String, HashMap<String, Object>> fields_callbacks = new HashMap<String, HashMap<String, Object>>();	
	
	public MIAFormBuilder(Activity activity, OnMessageDispatcherListener onMessageDispatcherListener, LayoutInflater inflater, ArrayList<LinkedTreeMap> fields, ArrayList<LinkedTreeMap> groups, LinkedTreeMap<String, Object> actions){
		this.activity = activity;
		this.onMessageDispatcherListener = onMessageDispatcherListener;
		this.inflater = inflater;
		this.fields = fields;
		this.groups = groups;
		this.actions = actions;
		// Runs in the constructor because fetchFields resolves every control type through
		// fields_map.
		loadFields(activity);	
	}
	
	public View getFormView(){
		// Views nest as ScrollView, then one vertical container, then one vertical container per
		// group that holds an optional header followed by the group's fields in listed order.
		ScrollView scroll = new ScrollView(activity);
		scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		LinearLayout container = new LinearLayout(activity);
		container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		container.setOrientation(LinearLayout.VERTICAL);
		
		for(LinkedTreeMap group : groups){
			
			
			LinearLayout group_container = new LinearLayout(activity);
			group_container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			group_container.setOrientation(LinearLayout.VERTICAL);
			
			// A null header, from a missing template or a failed inflate, leaves the group without
			// a title but still builds its fields.
			View header = createHeader(activity, inflater, group);
			if(header != null)
				group_container.addView(header);
			// The group's "fields" entry lists field names; if it is missing, the group gets an
			// empty field list and shows only its header.
			ArrayList<String> groupFieldNames = (ArrayList<String>)group.get("fields");			
			
			ArrayList<LinkedTreeMap> groupFields = getFieldsGroup(groupFieldNames);			
			fetchFields(group, groupFields, group_container);
			container.addView(group_container);
		}
		scroll.addView(container);
		return scroll;
	}
	
	private void fetchFields(LinkedTreeMap<String, Object> groupConf, ArrayList<LinkedTreeMap> groupedFields, LinearLayout container) {
		if(groupedFields == null || groupedFields.size() <= 0)
			return;
		for(LinkedTreeMap field : groupedFields){			
			Object style_obj = field.get("style");
			
			LinkedTreeMap<String, String> styleMap = (LinkedTreeMap<String, String>)style_obj;
			
			String controlType = (String)field.get("control_type");
			String group_name = (String)groupConf.get("name");
			
			// The class name comes from the asset table, not from the field configuration, so only
			// control types listed there can be built.
			String fieldClassName = (String)fields_map.get(controlType);
			if(fieldClassName == null || fieldClassName.length() <= 0)
				continue;
			try {
				// Class.forName plus newInstance need a public no-argument constructor; any
				// exception from here on is logged and only this field is dropped.
				@SuppressWarnings("unchecked")
				Class<MIABaseFormField> fieldClass = (Class<MIABaseFormField>)Class.forName(fieldClassName);
				MIABaseFormField fieldInstance = fieldClass.newInstance();
				fieldInstance.setActivity(activity);
				fieldInstance.setField_conf(field);
				fieldInstance.setActions(actions);
				fieldInstance.setGroup_name(group_name);
				fieldInstance.setOnMiaFormListener(this);
				
				// Registration happens before setupView, so a field whose view setup throws is
				// still polled by getData even though it never appears on screen.
				HashMap<String, Object> fieldData = new HashMap<String, Object>(2);
				fieldData.put("listener", fieldInstance);
				fieldData.put("field_value", field);
				fields_callbacks.put((String)field.get("name"), fieldData);
				
				fieldInstance.setOnMessageDispatcherListener(onMessageDispatcherListener);
				View view = fieldInstance.setupView();
				
				container.addView(view);
				
			} catch (Exception e) {
				Logger.logD(MIAFormBuilder.class.getSimpleName(), e);
			}
		
		}
	}

	/**
	 * Resolves each listed name to its field configuration and skips names with no match; it
	 * writes a "group_name" entry into the matched map itself, so the change also shows in the
	 * shared fields list.
	 */
	private ArrayList<LinkedTreeMap> getFieldsGroup(ArrayList<String> fieldNames) {
		ArrayList<LinkedTreeMap> groupedFields = new ArrayList<LinkedTreeMap>();
		if(fieldNames == null)
			return groupedFields;
		for(String fieldName : fieldNames){
			LinkedTreeMap<String, Object> fieldByName = getFieldByName(fieldName);
			if(fieldByName != null && fieldByName.size() > 0){ 
				fieldByName.put("group_name", fieldName);
				groupedFields.add(fieldByName);
			}
		}
		return groupedFields;
	}

	private LinkedTreeMap<String, Object> getFieldByName(String fieldName) {
		for(LinkedTreeMap field : fields){
			String name = (String)field.get("name");
			// Matching ignores case and the first field with a matching name wins, so a group
			// listing "Email" finds a field named "email".
			if( name != null && name.compareToIgnoreCase(fieldName) == 0 ){
				return field;
			}
		}
		return null;
	}

	private View createHeader(Activity activity, LayoutInflater inflater, LinkedTreeMap<String, Object> conf){
		View container = null;		
		
		Object tmpl = conf.get("template");
		String template = "";
		
		Object style_obj = conf.get("style");
		LinkedTreeMap<String, Object> styles = new LinkedTreeMap<String, Object>();
		
		if(style_obj instanceof LinkedTreeMap)
			styles = (LinkedTreeMap<String, Object>)style_obj;
		
		if(tmpl instanceof String)
			template = (String)tmpl;
		
		try {
			// The template name is lower-cased to fit Android resource naming; an unknown name
			// gives id 0, inflate then throws, and the method returns null.
			int res_id = activity.getResources().getIdentifier(template.toLowerCase(), "layout", activity.getPackageName());
			container = inflater.inflate(res_id, null, false);
			
			TextView text = (TextView)container.findViewById(R.id.label);
			
			String labelText = (String)conf.get("label");
			text.setText(labelText);
			
			// Style key "#" styles the whole header view and "label" styles only its text.
			LinkedTreeMap<String, String> viewStyle = (LinkedTreeMap<String, String>)styles.get("#");
			LinkedTreeMap<String, String> labelStyle = (LinkedTreeMap<String, String>)styles.get("label");
			
			MIAStyler.bindStyle(activity, container, Utils.parseLinkedTreeMapToHashMap(viewStyle) );
			MIAStyler.bindStyle(activity, text, Utils.parseLinkedTreeMapToHashMap(labelStyle) );
			
			
		} catch (Exception e) {
			Logger.logD(MIAFormBuilder.class.getSimpleName(), e);
		}
		
		return container;
	}
	
	private void loadFields(Context context) {
		try {
			InputStream confStream = context.getAssets().open("form_field_types.json");
			// If opening or parsing the asset throws, the failure is only logged and fields_map
			// keeps its initial empty map, so every field is skipped.
			fields_map = (HashMap<String, Object>)JSONParser.getInstance().parse(confStream, HashMap.class);
			
		} catch (Exception e) {
			Logger.logD(MIABaseFormField.class.getSimpleName(), e);
		}
	}

	/**
	 * Shown by getData when any field reports no data; the OK button only dismisses it.
	 */
	public void showErrorDialog(){
		AlertDialog.Builder error_dialog = new AlertDialog.Builder(activity);
		error_dialog.setTitle(activity.getResources().getString(R.string.warning));
		error_dialog.setMessage(activity.getResources().getString(R.string.invalid_form_data));
		error_dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		error_dialog.show();
	}

	@Override
	public void getData(String requesterName) {
		
		// Works in two passes: first each field's value is collected under the group name the
		// field reports, then each group's entries are merged into one map, and the whole map is
		// encoded.
		boolean haveInvalidData = false;
		
		HashMap<String, Object> serializedData = new HashMap<String, Object>();		
		HashMap<String, ArrayList<HashMap<String, String>>> groupsData = new HashMap<String, ArrayList<HashMap<String,String>>>();
		
		if(fields_callbacks == null || fields_callbacks.size() <= 0 )
			return;
		for (Iterator<Map.Entry<String, HashMap<String, Object>>> iterator = fields_callbacks.entrySet().iterator(); iterator.hasNext();) {
			
			Map.Entry<String, HashMap<String, Object>> next = iterator.next();
			
			HashMap<String, Object> callback = next.getValue();
			
			OnFormFieldListener listener = (OnFormFieldListener)callback.get("listener");			
			LinkedTreeMap fieldItem = (LinkedTreeMap)callback.get("field_value");
			
			HashMap<String, String> fieldItemVal = new HashMap<String, String>(1);
			
			// A null answer means the field holds invalid data; the loop stops at once and no
			// payload is sent to the requester.
			Object dataRequested = listener.onFieldDataRequested();
			if(dataRequested == null){
				haveInvalidData = true;
				break;
			}
			
			HashMap<String, String> responseVal = (HashMap<String, String>)dataRequested;
			String fieldValue = responseVal.get("val");
			String group_name = responseVal.get("group_name");
			
			// Values are grouped by the group_name each field returns from onFieldDataRequested,
			// not by the group the field was built in.
			ArrayList<HashMap<String, String>> fieldGroup = groupsData.get(group_name);
			if(fieldGroup == null)
				fieldGroup = new ArrayList<HashMap<String,String>>();
			
			fieldItemVal.put((String)fieldItem.get("name"), fieldValue);
			fieldGroup.add(fieldItemVal);
			groupsData.put(group_name, fieldGroup);

		}
		if(haveInvalidData){
			showErrorDialog();
			return;
		}
		
		// Merges each group's one-entry maps into a single map; for example, fields email and pwd
		// that both report group "login" with values a@b and x become login -> {email: a@b, pwd:
		// x}.
		if(groupsData != null && groupsData.size() > 0 ){
			for (Iterator<Map.Entry<String, ArrayList<HashMap<String, String>>>> iterator = groupsData.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, ArrayList<HashMap<String, String>>> next = iterator.next();
				
				String group_name = next.getKey();
				ArrayList<HashMap<String, String>> fieldsArray = next.getValue();
				
				HashMap<String, Object> fieldsValues = new HashMap<String, Object>();
				
				if(fieldsArray == null || fieldsArray.size() <= 0 )
					continue;
	
				for(HashMap<String, String> fieldItem : fieldsArray){
					for (Iterator<Map.Entry<String, String>> iteratorField = fieldItem.entrySet().iterator(); iteratorField.hasNext();) {
						Map.Entry<String, String> nextField = iteratorField.next();
						fieldsValues.put(nextField.getKey(), nextField.getValue());
					}
				}
				serializedData.put(group_name, fieldsValues);
			}
		}		
			
		String serialized_data = JSONParser.getInstance().encode(serializedData);
		
		// requesterName must be the name of a registered field; only that field receives the
		// encoded string.
		HashMap<String, Object> listenerData = fields_callbacks.get(requesterName);
		OnFormFieldListener onFormFieldListener = (OnFormFieldListener)listenerData.get("listener");
		onFormFieldListener.onSerializedData(serialized_data);
		
	}

}
