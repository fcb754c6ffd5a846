/*
 * Resolves dot-separated expressions that start with "$mia" into strings. get handles
 * "$mia.res.string.<name>", a string resource looked up by name, and "$mia.app_settings.<key>",
 * which gives the session token for "token" and otherwise the global app settings. getContext
 * handles "$mia.context.<key>" against a value map, read optionally from an activity's intent.
 * Malformed expressions are logged and resolve to "", and every keyword comparison ignores case.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.zentetix.framework.IPConstants;
import com.zentetix.framework.Logger;
import com.zentetix.framework.SessionProvider;
import com.zentetix.framework.Utils;
import com.zentetix.framework.exceptions.MIASquidException;

import java.util.HashMap;

public class MIASquid {
	
	public static String get(Context context , String squid_exp){		
		String ret = "";
		String[] parse_exp = parse_exp(squid_exp);
		
		// The exception is thrown and caught at once only to log it with the expression.
		if(parse_exp == null || parse_exp.length < 2) {
			try {
				throw new MIASquidException(squid_exp, "invalid exp");
			} catch (MIASquidException e) {
				Logger.logD(MIASquid.class.getSimpleName(), e);
				return ret = "";
			}
		}
		
		if(parse_exp[0].compareToIgnoreCase("$mia") != 0) {
			try {
				throw new MIASquidException(squid_exp, "invalid first param exp");
			} catch (MIASquidException e) {
				Logger.logD(MIASquid.class.getSimpleName(), e);
				return ret = "";
			}
		}
		
		// "$mia.res.string.app_name" splits into four parts, and the fourth, "app_name", is looked
		// up as a string resource in the app's own package.
		if(parse_exp[1].compareToIgnoreCase("res") == 0 && parse_exp.length > 2 && parse_exp[2].compareToIgnoreCase("string") == 0){
			
			// A three-part expression is only logged; ret stays "" and the app_settings check
			// below cannot match.
			if(parse_exp.length < 4) {
				try {
					throw new MIASquidException(squid_exp, "invalid res string");
				} catch (MIASquidException e) {
					Logger.logD(MIASquid.class.getSimpleName(), e);
				}			
			}else{				
				String value = parse_exp[3];
				
				try {
					// An unknown name gives identifier 0, getString then throws NotFoundException,
					// and the result stays "".
					int res_id = context.getResources().getIdentifier(value, "string", context.getPackageName());
					ret = context.getResources().getString(res_id);
				}catch (android.content.res.Resources.NotFoundException e) {
					Logger.logD(MIASquid.class.getSimpleName(), e);
				}
			}
			
		}
		
		if(parse_exp[1].compareToIgnoreCase("app_settings") == 0) {
			
			if(parse_exp.length < 3) {
				try {
					throw new MIASquidException(squid_exp, "invalid setting");
				} catch (MIASquidException e) {
					Logger.logD(MIASquid.class.getSimpleName(), e);
				}			
			}
			else if(parse_exp[2].compareToIgnoreCase("token") == 0){
				ret = SessionProvider.getSessionToken(context);
			}else{
				// A missing setting resolves to "" rather than null.
				if(IPConstants.app_settings.get(parse_exp[2]) == null) {
					ret = "";
				}else {
					ret = IPConstants.app_settings.get(parse_exp[2]);
				}	
			}			
		}
		
		return ret;
	}
	
	public static String getContext(Activity activity,String squid_exp){
		HashMap<String,Object>  context = Utils.getIntentValues(activity);
		return getContext(context,squid_exp);
	}
	
	/**
	 * Parts after the third are ignored, so "$mia.context.user.id" looks up the key "user".
	 */
	public static String getContext(HashMap<String,Object>  context,String squid_exp){
		String ret = "";
		String[] parse_exp = parse_exp(squid_exp);
		
		if(parse_exp == null || parse_exp.length < 2) {
			try {
				throw new MIASquidException(squid_exp, "invalid exp");
			} catch (MIASquidException e) {
				Logger.logD(MIASquid.class.getSimpleName(), e);
				return ret = "";
			}
		}
		
		if(parse_exp[0].compareToIgnoreCase("$mia") != 0) {
			try {
				throw new MIASquidException(squid_exp, "invalid first param exp");
			} catch (MIASquidException e) {
				Logger.logD(MIASquid.class.getSimpleName(), e);
				return ret = "";
			}
		}

		if(parse_exp[1].compareToIgnoreCase("context") == 0) {		
			
			if(parse_exp.length < 3) {
				try {
					throw new MIASquidException(squid_exp, "invalid setting");
				} catch (MIASquidException e) {
					Logger.logD(MIASquid.class.getSimpleName(), e);
				}			
			}
			// A missing key segment looks up the empty key instead of failing.
			String s = parse_exp.length < 3 || parse_exp[2] == null ? "" : parse_exp[2];
			String val = "";
			
			Object object = context.get(s);
			
			// Numbers keep Java's string form, so 3.0 becomes "3.0" and 3 becomes "3"; a missing
			// key or any other type gives "".
			if (object instanceof Double) {
				val = String.valueOf((Double)object);
			}
			if (object instanceof Integer) {
				val = String.valueOf((Integer)object);
			}
			if (object instanceof Float) {
				val = String.valueOf((Float)object);
			}		
			if (object instanceof String) {
				val = (String)object;
			}
			ret = val;
		}		
		
		return ret;
	}
	
	/**
	 * Only the leading character is checked, so any "$"-prefixed string counts, even one that get
	 * later rejects.
	 */
	public static boolean isSquid(String string) {
		return string.startsWith("$");
	}
	
	private static String[] parse_exp(String squid_exp) {
		// The split is on literal dots, since split takes a regular expression.
		return squid_exp.split("\\.");
	}
}
