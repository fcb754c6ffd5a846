/*
 * Date field shown as a clickable label. A tap opens a DatePicker that starts at today, and the
 * chosen date replaces the placeholder text in dd-MM-yyyy form. On a data request, the label text
 * is typed as DATETIME and checked for being NOT_EQUAL to the placeholder. If it passes, the value
 * goes through Utils.revertDate and is returned with the group and data type.
 */
package com.zentetix.framework.components.formfields;

import android.view.View;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.DatePicker;
import com.zentetix.framework.Logger;
import com.zentetix.framework.R;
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

public class MIADateFormField extends MIABaseFormField
{
	private TextView label;
	/**
	 * Kept for the check in onFieldDataRequested: while the label still shows this text, no date
	 * has been picked.
	 */
	private String placeholder;
    private DatePicker calendar;

	public MIADateFormField() {
	}

	@Override
	public View setupView()
	{
		View view = super.setupView();
		
		label = (TextView)view.findViewById(R.id.label);
		placeholder =    (String)field_conf.get("placeholder");
		label.setText(placeholder);

        calendar = new DatePicker(activity, new DatePicker.OnSelectedDateListener() {
            @Override
            public void onSelectedDate(Calendar date) {
                // The pattern is fixed to day-month-year order, and only the digits follow the
                // device locale, so the value read back later always has that field order.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.getDefault());
                Date time = date.getTime();
                label.setText(sdf.format(time));
            }
        });

        // The picker opens on the current day in the default locale.
        calendar.setStartDate(Calendar.getInstance(Locale.getDefault()));

        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.show();
            }
        });

		try
		{
	    	LinkedTreeMap<String,Object> container_style = (LinkedTreeMap<String, Object>) this.styles.get("#");
			LinkedTreeMap<String,Object> label_style = (LinkedTreeMap<String, Object>) this.styles.get("label1");
			MIAStyler.bindStyle(activity, view, Utils.parseLinkedTreeMapToHashMap(container_style));
			MIAStyler.bindStyle(activity, label, Utils.parseLinkedTreeMapToHashMap(label_style));
		}
        catch (Exception e)
		{
            Logger.logD(MIADateFormField.class.getSimpleName(),e);
		}
		
		return view;
	}

	@Override
	public Object onFieldDataRequested() 
	{
		MIADataType.DATA_TYPE data_type_val = MIADataType.DATA_TYPE.DATETIME;
		String val = new MIADataType(data_type_val, label.getText().toString()).toString();
		ArrayList<ValidatorModel> validators = new ArrayList<>();
		// The label text, as typed by MIADataType, is checked against the placeholder; if
		// validation fails, the method returns null instead of a map.
		validators.add(new ValidatorModel(MIAFieldValidator.VALIDATION_TYPE.NOT_EQUAL, placeholder, val));
		isValidForm(validators);
		
		if(!isValidForm(validators))
			return null;
			
		HashMap<String, String> dt = new HashMap<String, String>(2);
		// Only "val" passes through Utils.revertDate; the group and data type are stored as they
		// are.
		dt.put("val", Utils.revertDate(val)); 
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
