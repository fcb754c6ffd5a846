/*
 * Static wrappers over android.util.Log that write only when the application's resource descriptor
 * reports debug mode, except logV, which always logs. The exception and error overloads log a
 * fixed text when getMessage returns null. logS sends a message to the server logger for the
 * beacon channel, with the server log URL and the local path of ibeacon.log.
 */
package com.zentetix.framework;

import android.content.Context;
import android.util.Log;

public class Logger {

	public enum LOG_CHANNELS{
		BEACON_CHANNEL
	};
	
	public static void logE(String msgLabel,String msgDescription){
		if(MainApplication.getResourceDescriptor().isInDebug_mode()){
			Log.e(msgLabel, msgDescription);
		}
	}
	public static void logE(String pTAG,Exception pExep){
		if(MainApplication.getResourceDescriptor().isInDebug_mode()){
			Log.e(pTAG,pExep.getMessage()==null?"Unknow exception message":pExep.getMessage());
		}
	}
	
	public static void logD(String pTAG,String message){
		if(MainApplication.getResourceDescriptor().isInDebug_mode()){
			
				// A null message is skipped here, while logE and logI pass theirs straight to Log.
				if ( message != null ) Log.d(pTAG,message);
		}
	}
	public static void logD(String pTAG,Exception pExep){
		if(MainApplication.getResourceDescriptor().isInDebug_mode()){
			Log.d(pTAG,pExep.getMessage()==null?"Unknow exception message":pExep.getMessage());
		}
	}
	public static void logD(String pTAG,Error pExep){
		if(MainApplication.getResourceDescriptor().isInDebug_mode()){
			Log.d(pTAG,pExep.getMessage()==null?"Unknow exception message":pExep.getMessage());
		}
	}
	
	public static void logI(String msgLabel,String msgDescription){
		if(MainApplication.getResourceDescriptor().isInDebug_mode()){
			Log.i(msgLabel, msgDescription);
		}
	}
	/**
	 * Not gated by debug mode, unlike the other levels.
	 */
	public static void logV(String msgLabel,String msgDescription){
		Log.v(msgLabel, msgDescription);
	}
	
	/**
	 * Sends a message to the server log of the given channel.
	 * @param context
	 * @param message
	 * @param channel
	 */
	public static void logS(Context context,String message,LOG_CHANNELS channel){

		// BEACON_CHANNEL is the only channel, and any other value does nothing.
		if(channel == LOG_CHANNELS.BEACON_CHANNEL)
			ServerLogger.getInstance().logS(message, UrlsFactory.getServerLog(),PathManager.getInstance(context).getPathFileLog("ibeacon.log"));
	}
}
