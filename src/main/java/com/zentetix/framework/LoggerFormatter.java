/*
 * Builds text log lines for beacon events, stamped with the current time both as epoch
 * milliseconds and as "yyyy-MM-dd HH:mm:ss" in the default time zone. regionLog wraps the app
 * name, region and beacon identifiers in angle-bracket tags. observableBeaconLog builds a
 * JSON-like proximity record and inserts controller_args serialized by a shared Gson instance.
 */
package com.zentetix.framework;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoggerFormatter {
	/**
	 * One Gson instance serves every call of observableBeaconLog.
	 */
	private static Gson jsonParser = new Gson();
	
	public static String regionLog(String region_name,String region_uuid,String maj,String min){
		String log = "";
		Date date = new Date();
		// A new formatter is created on each call rather than shared between calls.
		SimpleDateFormat  sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String redeable_date = sdf.format(date);
		log+="["
				+"<platform:Android>"
				+",\"Did range in region "
				+"<"
				+MainApplication.getResourceDescriptor().getApp_name()
				+" region "
				+region_name
				+"> ,"
				+" fallowing beacon(s) : ["
				+ "<timestamp : "
				+date.getTime()
				+"> , "
				+"<redeable_date : "
				+redeable_date
				+"> , "
				+"<uuid:"
				+region_uuid
				+"> , "
				+"<maj:"
				+maj
				+"> , "
				+"<min:"
				+min
				+">]"
				+",\"]";
		return log;
	}
	
	public static String observableBeaconLog(String proximity,String uuid,String maj , String min , String accuracy , String rssi,LinkedTreeMap<String, Object> controller_args){
		String log="";
		String controller_args_s="";
		Date date = new Date();
		SimpleDateFormat  sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String redeable_date = sdf.format(date);

		// A null or empty map leaves nothing after "controller_args:"; otherwise Gson writes it as
		// JSON, e.g. a map of "zone" to "A" becomes {"zone":"A"}.
		if(controller_args != null){
			if(controller_args.size() > 0){
				controller_args_s = jsonParser.toJson(controller_args);
			}
		}
		
		log = "[<platform:Android>,{\"event_type\":\"proximity\",\"summary\":{\"major\":"
				+maj
				+",\"minor\":"
				+min
				+",\"uuid\":\""
				+uuid
				+"\",\"accuracy\":"
				+accuracy
				+",\"rssi\":"
				+rssi
				+",\"proximity\":\""
				+proximity
				+"\",controller_args:"
				+controller_args_s
				+"},\"timestamp\":"
				+date.getTime()
				+",readable_date:"
				+redeable_date
				+"}]"
				+"";
		return log;
	}
}
