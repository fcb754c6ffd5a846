/*
 * Holds one result set: an array of BinderModel bindings, an array of row maps and a next string,
 * with getters that guard against missing data.
 */
package com.zentetix.framework;

import com.zentetix.framework.components.BinderModel;

import java.util.HashMap;

public class DataModel {
	private BinderModel[] bindings;
	private HashMap<String, Object>[] data;
	private String next="";

	public DataModel() {
		
	}
	public DataModel(BinderModel[] bindings,HashMap<String, Object>[] data,String next) {
		this.bindings = bindings;
		this.data = data;
		this.next = next;
	}

	public BinderModel[] getBindings() {
		return bindings;
	}

	public void setBindings(BinderModel[] bindings) {
		this.bindings = bindings;
	}

	public HashMap<String, Object>[] getData() {
		return data;
	}
	/**
	 * Returns null when data is null or empty or position is negative. It throws
	 * ArrayIndexOutOfBoundsException with both numbers when position is at or past the end, e.g.
	 * position 3 with 3 rows.
	 */
	public HashMap<String, Object> getDataByPosition(int position){
		HashMap<String, Object> model = null;
		if(data != null && data.length > 0 && position >= 0){
			if(position>=data.length){
				throw new ArrayIndexOutOfBoundsException("position : "+position + " array size : "+data.length);
			}
			model = data[position];
		}
		return model;
	}

	public void setData(HashMap<String, Object>[] data) {
		this.data = data;
	}
	
	/**
	 * A null next is reported as an empty string.
	 */
	public String getNext() {
		if(this.next == null)
			return "";
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

}
