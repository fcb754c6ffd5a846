/*
 * Check box with a text label. It always starts unchecked and always reports its state as a
 * BOOLEAN value with no validation, so onFieldDataRequested never returns null.
 */
package com.zentetix.framework.components.formfields;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.MIADataType;
import com.zentetix.framework.components.MIAStyler;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.HashMap;

public class MIAToggleFormField extends MIABaseFormField
{
    private CheckBox check;
    private TextView label;

    public MIAToggleFormField()
    {
    }

    public MIAToggleFormField(Context context, LayoutInflater inflater, LinkedTreeMap<String, Object> field_conf, LinkedTreeMap<String, Object> actions, Activity activity, OnMessageDispatcherListener omdl)
    {
        super( field_conf, actions, activity, omdl);
    }

    @Override
    public View setupView()
    {
        View view = super.setupView();
        check = (CheckBox)view.findViewById(R.id.check);
        label = (TextView)view.findViewById(R.id.label);

        // The initial state is set in code, so the box starts unchecked whatever the layout
        // declares.
        check.setChecked(false);
        Object pholder = field_conf.get("placeholder");
        // A missing or non-string placeholder leaves the label empty instead of failing.
        String placeHolder = "";
        if(pholder instanceof String)
            placeHolder = (String)pholder;

        label.setText(placeHolder);

        // Only the "#" style is applied, to the whole view; the check box and label keep their
        // layout styling. There is no try block, so a null styles map throws here.
        LinkedTreeMap<String,Object> view_style =  (LinkedTreeMap<String, Object>)this.styles.get("#");
        MIAStyler.bindStyle(activity, view, Utils.parseLinkedTreeMapToHashMap(view_style));

        return view;
    }

    @Override
    public void onDataLoading(HashMap<String, Object> data) {
        //Not Applicable
    }

    @Override
    public Object onFieldDataRequested() {
        MIADataType.DATA_TYPE data_type_val = MIADataType.DATA_TYPE.BOOLEAN;
        HashMap<String, String> dt = new HashMap<String, String>(2);
        // A ticked box passes Boolean.TRUE to MIADataType, and the result of its toString becomes
        // "val".
        dt.put("val", new MIADataType(data_type_val, Boolean.valueOf(check.isChecked())).toString());
        dt.put("group_name", group_name);
        dt.put("data_type",data_type);
        return dt;
    }

    @Override
    public String onSerializedData(String serializedData) {
        return null;
    }
}
