/*
 * Base for form fields built from config maps: setupView inflates the layout named by the
 * "control_template" entry of field_conf, and reads its "style" and "data_type" entries into
 * shared fields that subclasses then use. setActivity must be called before setupView, because it
 * is the only place the context and inflater are set. Subclasses extend setupView to bind widgets
 * and styles, and answer the OnFormFieldListener callbacks. isValidForm lets them run validator
 * checks on their value.
 */
package com.zentetix.framework.components.formfields;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.Logger;
import com.zentetix.framework.ValidatorModel;
import com.zentetix.framework.components.MIAFieldValidator;
import com.zentetix.framework.components.listeners.OnFormFieldListener;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;
import com.zentetix.framework.components.listeners.OnMiaFormListener;

import java.util.ArrayList;

public abstract class MIABaseFormField implements OnFormFieldListener
{
	public LinkedTreeMap<String,Object> field_conf = new LinkedTreeMap<>();
	public LinkedTreeMap<String,Object> actions = new LinkedTreeMap<>();
	public LinkedTreeMap<String,Object> styles = new LinkedTreeMap<>();
    public String data_type = "";
    public String group_name = "";

    /**
     * Context and inflater are set only by setActivity; the four-argument constructor leaves both
     * null.
     */
    private Context context;
    private LayoutInflater inflater;
    public Activity activity;

    public OnMiaFormListener onMiaFormListener;
	public OnMessageDispatcherListener onMessageDispatcherListener;

    public MIABaseFormField() {
    }

    public MIABaseFormField(LinkedTreeMap<String,Object> field_conf, LinkedTreeMap<String,Object> actions, Activity activity, OnMessageDispatcherListener omdl)
	{
		this.field_conf = field_conf; this.actions = actions; this.activity = activity;
		this.onMessageDispatcherListener = omdl;
	}
	public View setupView()
	{
		// "control_template" names the layout resource, and "style" holds per-element style maps
		// keyed by element name, such as "#" for the whole view.
		String name = (String)field_conf.get("control_template");
		styles = (LinkedTreeMap<String, Object>)field_conf.get("style");

        // A missing "data_type" becomes the four-letter string "null", not a Java null, so
        // subclasses can compare data_type without a null check.
        data_type = field_conf.get("data_type") == null ? "null" : (String)field_conf.get("data_type");
        View view = null;
        try
        {
            // The template name is lowercased to match Android resource naming: "Login_Button"
            // resolves to layout "login_button". An unknown name gives id 0, and inflating id 0
            // throws.
            int layout_id = context.getResources().getIdentifier(name.toLowerCase(), "layout", context.getPackageName());
            view = inflater.inflate(layout_id,null,false);
		}
        catch(Exception e)
        {
            // A failure here (null template name, null context, unknown layout) is logged, and the
            // method returns null.
            Logger.logD(MIABaseFormField.class.getSimpleName(),e);
        }
		return view;
	}

    /**
     * Builds a new MIAFieldValidator over the given checks on each call and returns its result.
     */
    public boolean isValidForm(ArrayList<ValidatorModel> validators)
    {
        MIAFieldValidator validator = new MIAFieldValidator(validators);
        return validator.isValid();
    }

	public LinkedTreeMap<String, Object> getField_conf() {
		return field_conf;
	}

	public void setField_conf(LinkedTreeMap<String, Object> field_conf) {
		this.field_conf = field_conf;
	}

	public LinkedTreeMap<String, Object> getActions() {
		return actions;
	}

	public void setActions(LinkedTreeMap<String, Object> actions) {
		this.actions = actions;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public OnMiaFormListener getOnMiaFormListener() {
		return onMiaFormListener;
	}

	public void setOnMiaFormListener(OnMiaFormListener onMiaFormListener) {
		this.onMiaFormListener = onMiaFormListener;
	}

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Also derives context and the layout inflater from the activity; setupView needs both.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
		this.context = activity;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public OnMessageDispatcherListener getOnMessageDispatcherListener() {
		return onMessageDispatcherListener;
	}

	public void setOnMessageDispatcherListener(OnMessageDispatcherListener onMessageDispatcherListener) {
		this.onMessageDispatcherListener = onMessageDispatcherListener;
	}


	public interface OnFormComponentListener
	{
		void getData();
	} 
}
