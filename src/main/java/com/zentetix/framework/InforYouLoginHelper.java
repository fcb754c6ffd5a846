/*
 * Decides whether the login integration is on: a stored preference of "1" or "0" decides outright,
 * any other non-empty value gives false, and only an empty preference falls back to the app
 * setting, which must equal "yes" ignoring case.
 */
package com.zentetix.framework;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;

public class InforYouLoginHelper {

	public static boolean hasInForYouLogin(Context context){

		if(context != null){
			String inforYouIntegration = AppPreference.getInstance(context).getString("in4u_integration");

			if(StringUtils.isNotEmpty(inforYouIntegration)){
				if(inforYouIntegration.equals("1")){
					return true;
				}
				else if(inforYouIntegration.equals("0")){
					return false;
				}
			}
			else if (IPConstants.app_settings != null && 
					IPConstants.app_settings.size() > 0 &&
					IPConstants.app_settings.containsKey("app_has_inforyou_login")) {

				String s = IPConstants.app_settings.get("app_has_inforyou_login");
				if (StringUtils.isNotEmpty(s)) {
					return s.equalsIgnoreCase("yes");
				}
			}
		}

		return false;
	}
}
