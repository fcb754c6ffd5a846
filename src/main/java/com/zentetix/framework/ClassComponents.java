package com.zentetix.framework;

/**
 * this class list all known system classes names
 *  
 */
public interface ClassComponents {

	/*
	 * LIST OF SECIONS : 
	 */
	
	String NEWS = "news";
	
	/**
	 * Interface fields are implicitly public static final, so ClassUtils uses them unqualified.
	 */
	String STAFFS = "staffs";
	
	String VOUCHER = "voucher";
	
	String PRODUCTS = "products";
	
	String SERVICES = "services";
	
	String EVENTS = "events";
	
	String GALLER = "galler";
	
	String VIDEOS = "videos";
	
	String LOCATIONS = "locations";
	
	String BOOK = "book";
	
	String CATEGORY = "category";
	
	String FAVORITES = "favorites";
	
	String COURSES = "courses";
	
}
