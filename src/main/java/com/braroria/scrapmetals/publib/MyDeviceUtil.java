package com.braroria.scrapmetals.publib;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ta.utdid2.device.UTDevice;

/**
 * Picks a device identifier according to AppConfig.VERSION_NAME, either a stored phone number or a
 * telephony or UTDevice-derived id.
 */
public class MyDeviceUtil {
	
	public static String getDeviceId(Context context) {
		String mDeviceId = "";
		
		if (context == null)
			return "";

		// In the XAM build the identifier is the phone number saved through Settings, "" when none
		// is saved.
		if(AppConfig.VERSION_NAME.equals(AppConfig.VERSION_XAM)) {
			mDeviceId = Settings.getActivePhone(context);
		} else {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			
			mDeviceId = tm.getDeviceId();
			
			// Covers both null and empty telephony ids; the fallback is the 16-character MD5 of
			// the UTDevice id.
			if(TextUtils.isEmpty(mDeviceId)){
				try {
					mDeviceId = MD5Utils.encrypt16(UTDevice.getUtdid(context));
				} catch (Exception e) {
					// On failure the telephony value, possibly null, is returned unchanged.
					Log.e("MyDevice->getDeviceId()", e.getMessage());
				}
			}
			
		}
		
		return mDeviceId;
	}
		
}
