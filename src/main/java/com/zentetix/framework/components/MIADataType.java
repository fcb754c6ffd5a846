/*
 * Pairs a value with a DATA_TYPE tag and, in toString, renders the value according to that tag.
 */
package com.zentetix.framework.components;

public class MIADataType {

	
	
	public enum DATA_TYPE{
		TEXT,EMAIL,NUMBER,PASSWORD,DATETIME,BOOLEAN,TIME,LIST,TABLE,LIST_ENTRY,NULL;

		/**
		 * Instance method that matches names ignoring case and returns null when nothing matches;
		 * a null name throws NullPointerException.
		 */
		public DATA_TYPE fromName(String name) {
			
			DATA_TYPE[] types=values();
			
			for (DATA_TYPE data_TYPE : types) {
				
				if(data_TYPE.name().compareToIgnoreCase(name)==0){
					
					return data_TYPE;
				}
				
			}
			
			return null;
			
		}
		
	}
	
	
	private DATA_TYPE type;
	private Object value;
	
	public MIADataType(){
		
	}
	
	public MIADataType(DATA_TYPE type,Object value){
		this.type=type;
		this.value=value;
	}
	
	public DATA_TYPE getType() {
		return type;
	}
	public void setType(DATA_TYPE type) {
		this.type = type;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
	
    String ret="";
		
		// A null type throws here. TABLE has no case and gives "". Text-like types, LIST and
		// LIST_ENTRY cast value to String, so any other value type throws ClassCastException.
		switch (type) {
		case BOOLEAN:					
			ret=String.valueOf((Boolean)value);
			break;
		case DATETIME:
		case EMAIL:
		case NUMBER:
		case PASSWORD:
		case TEXT:		
		case TIME:	
			ret=(String) value;
			break;
		case NULL:
			ret="null";
			break;
			
		case LIST:
			ret=(String) value;
			break;
			case LIST_ENTRY:
				ret=(String) value;
			    break;
		}
		
		return ret;
	
	}
	
	
	
}
