/*
 * Form field hooks: give its value, transform serialized data, load given data.
 */
package com.zentetix.framework.components.listeners;

import java.util.HashMap;

public interface OnFormFieldListener {

	public Object onFieldDataRequested();

	public String onSerializedData(String serializedData);

	public void onDataLoading(HashMap<String, Object> data);
}
