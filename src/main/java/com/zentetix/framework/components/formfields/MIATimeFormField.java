/*
 * Time field shown as a clickable label. A tap opens a TimePicker that starts at the current time,
 * and the chosen time replaces the placeholder as HH:mm. On a data request, the label text is
 * typed as TIME, checked as NOT_EQUAL to the placeholder, and returned unchanged with the group
 * and data type.
 */
package com.zentetix.framework.components.formfields;

import android.view.View;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.R;
import com.zentetix.framework.TimePicker;
import com.zentetix.framework.Utils;
import com.zentetix.framework.ValidatorModel;
import com.zentetix.framework.components.MIADataType;
import com.zentetix.framework.components.MIAFieldValidator;
import com.zentetix.framework.components.MIAStyler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class MIATimeFormField extends MIABaseFormField {

    private TextView label;
    private String placeholder;
    private TimePicker timePicker;

    @Override
    public View setupView()
    {
        View view = super.setupView();

        label = (TextView)view.findViewById(R.id.label);
        placeholder =    (String)field_conf.get("placeholder");
        label.setText(placeholder);

        timePicker = new TimePicker(activity, new TimePicker.OnSelectedDateListener() {
            @Override
            public void onSelectedDate(Calendar date) {
                // 24-hour pattern: a pick at half past two in the afternoon shows "14:30".
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
                Date time = date.getTime();
                label.setText(sdf.format(time));
            }
        });

        timePicker.setStartDate(Calendar.getInstance(Locale.getDefault()));

        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker.show();
            }
        });

        // Unlike the date and option fields, styling has no try block here, so a null styles map
        // throws straight out of setupView.
        LinkedTreeMap<String,Object> container_style = (LinkedTreeMap<String, Object>) this.styles.get("#");
        LinkedTreeMap<String,Object> label_style = (LinkedTreeMap<String, Object>) this.styles.get("label1");
        MIAStyler.bindStyle(activity, view, Utils.parseLinkedTreeMapToHashMap(container_style));
        MIAStyler.bindStyle(activity, label, Utils.parseLinkedTreeMapToHashMap(label_style));

        return view;
    }

    @Override
    public Object onFieldDataRequested()
    {
        MIADataType.DATA_TYPE data_type_val = MIADataType.DATA_TYPE.TIME;
        String val = new MIADataType(data_type_val, label.getText().toString()).toString();
        ArrayList<ValidatorModel> validators = new ArrayList<ValidatorModel>();
        validators.add(new ValidatorModel(MIAFieldValidator.VALIDATION_TYPE.NOT_EQUAL, placeholder, val));
        isValidForm(validators);

        // When validation fails, the caller gets null instead of a map.
        if(!isValidForm(validators))
            return null;

        HashMap<String, String> dt = new HashMap<String, String>(2);
        dt.put("val", val);
        dt.put("group_name", group_name);
        dt.put("data_type",data_type);

        return dt;
    }

    @Override
    public void onDataLoading(HashMap<String, Object> data)
    {
        //not applicable
    }

    @Override
    public String onSerializedData(String serializedData) {
        return null;
    }
}
