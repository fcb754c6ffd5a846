/*
 * Text input whose keyboard and value type follow data_type: "password", "email" and "number", in
 * any case, set the matching input type, and anything else stays TEXT. On a data request, the text
 * is typed, hashed with Md5Encoder if it is a password, and returned with the group and data type
 * unless the check against the placeholder fails.
 */
package com.zentetix.framework.components.formfields;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.google.gson.internal.LinkedTreeMap;
import com.zentetix.framework.Md5Encoder;
import com.zentetix.framework.R;
import com.zentetix.framework.ValidatorModel;
import com.zentetix.framework.components.MIADataType;
import com.zentetix.framework.components.MIAFieldValidator;
import com.zentetix.framework.components.listeners.OnMessageDispatcherListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MIATextFormField extends MIABaseFormField
{
	private EditText textInput;
	private String placeholder;
	private MIADataType.DATA_TYPE data_type_enum;

	public MIATextFormField() {
	}

	public MIATextFormField(LinkedTreeMap<String, Object> field_conf, LinkedTreeMap<String, Object> actions, Activity activity, OnMessageDispatcherListener omdl) {
		super(field_conf, actions, activity, omdl);
	}

	@Override
	public View setupView()
	{
		View view = super.setupView();
		
		textInput = (EditText)view.findViewById(R.id.label1);
		placeholder =    (String)field_conf.get("placeholder");
		textInput.setHint(placeholder);
		
		data_type_enum = MIADataType.DATA_TYPE.TEXT;
		
		// The three tests match distinct strings, so at most one branch runs. The "null" string
		// the base class uses for a missing type leaves TEXT in place.
		if(data_type != null && data_type.compareToIgnoreCase("password") == 0)
		{
			data_type_enum = MIADataType.DATA_TYPE.PASSWORD;
			textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		if(data_type !=null && data_type.compareToIgnoreCase("email") == 0)
		{
			data_type_enum = MIADataType.DATA_TYPE.EMAIL;		
			textInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		if(data_type != null && data_type.compareToIgnoreCase("number") == 0)
		{
			data_type_enum = MIADataType.DATA_TYPE.NUMBER;
			textInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		return view;
	}

	@Override
	public void onDataLoading(HashMap<String, Object> data) 
	{
		//not applicable
	}

	@Override
	public Object onFieldDataRequested() 
	{
		String val = new MIADataType(data_type_enum, textInput.getText().toString()).toString();
		
		if(data_type_enum==MIADataType.DATA_TYPE.PASSWORD)
		{
			// The hash is taken over the typed value's string form, so the placeholder comparison
			// below sees the hash, not the raw text.
			val = Md5Encoder.encode(val);
		}
		
		HashMap<String, String> dt = new HashMap<String, String>(2);
		dt.put("val", val); 
		dt.put("group_name", group_name);
		dt.put("data_type",data_type);

		ArrayList<ValidatorModel> validators = new ArrayList<>();
		validators.add(new ValidatorModel(MIAFieldValidator.VALIDATION_TYPE.NOT_EQUAL, placeholder, val));
		isValidForm(validators);
		
		// The map is built before validation but returned only when validation passes; otherwise
		// the method returns null.
		return !isValidForm(validators) ? null : dt;
	}
	
	@Override
	public String onSerializedData(String serializedData) 
	{
		return null;
	}

}
