/*
 * Plain stand-in for Alibaba's UTDID device-id service, which no registry here serves: answers
 * the platform's ANDROID_ID for this device.
 */
package com.ta.utdid2.device;

import android.content.Context;
import android.provider.Settings;

public class UTDevice {

	public static String getUtdid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
