/*
 * Holds data rows as string-keyed maps, together with a next value, styles, bindings and two extra
 * maps. getData folds a non-empty data_detail map into data as a single row, replacing whatever
 * array was there. When a detail map may be present, call getData before getDataSize or
 * getDataByPosition.
 */
package com.zentetix.framework.components;

import java.util.HashMap;

public class DataModel {

	private HashMap<String, Object>[] data;
	private String next = "";
	private HashMap<String, Object>[] styles;
    private BinderModel[] bindings;
	private HashMap<String,Object> data_detail;
	private HashMap<String,Object> loyalty_center;
	public DataModel() {

	}

	public HashMap<String, Object> getLoyalty_center()
	{
		return loyalty_center;
	}

	public void setLoyalty_center(HashMap<String, Object> notification_center)
	{
		this.loyalty_center=notification_center;
	}

	/**
	 * Reads the field directly rather than through getData. With data null and a non-empty
	 * data_detail it returns 0 until getData has run, then 1.
	 */
	public int getDataSize() {
		int ret = 0;
		ret = data == null ? 0 : data.length;
		return ret;
	}

	public HashMap<String, Object>[] getStyles() {
		return this.styles;
	}

	public void setStyles(HashMap<String, Object>[] styles) {
		this.styles = styles;
	}

    public BinderModel[] getBindings() {
        return this.bindings;
    }

    public void setBindings(BinderModel[] bindings) {
        this.bindings = bindings;
    }

    public HashMap<String, Object>[] getData() {
		if (this.data_detail != null && this.data_detail.size() > 0) {
			this.data = new HashMap[1];
			this.data[0] = this.data_detail;
		}
		return data;
	}

	/**
	 * Returns an empty map when there are no rows. A position at or past the end throws
	 * ArrayIndexOutOfBoundsException naming both numbers, and a negative position throws the same
	 * type from the array access.
	 */
	public HashMap<String, Object> getDataByPosition(int position) {
		HashMap<String, Object> model = new HashMap<String, Object>(0);

		if (data != null && data.length > 0) {
			if (position >= data.length) {
				throw new ArrayIndexOutOfBoundsException("position : " + position + " array size : " + data.length);
			} else {
				model = data[position];
			}
		}

		return model;
	}

	public void setDataByPosition(HashMap<String, Object> item, int position) {
		data[position] = item;
	}

	public void setData(HashMap<String, Object>[] data) {
		this.data = data;
	}

	public String getNext() {
		return next == null ? "" : next;
	}

	public void setNext(String next) {
		this.next = next;
	}

}
