package com.braroria.scrapmetals.publib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the saved phone number in the "config" preferences file that
 * PubUtils.getCompanyId also uses.
 */
public class Settings {
	private static final String SPNAME = "config";
	private static final String ACTIVE_PHONE = "company_sim";

	public static String getActivePhone(Context context) {
		SharedPreferences spConfig = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		
		// Returns "" when nothing has been saved; MyDeviceUtil uses this value as the device id in
		// the XAM build.
		return spConfig.getString(ACTIVE_PHONE, "");
	}
	
	public static void setActivePhone(Context context, String phone) {
		SharedPreferences spConfig = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editConfig = spConfig.edit();
		
		editConfig.putString(ACTIVE_PHONE, phone);
		// commit writes synchronously and returns a success flag, which this method ignores.
		editConfig.commit();
	}
}
