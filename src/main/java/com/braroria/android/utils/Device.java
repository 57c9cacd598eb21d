/*
 * Reads telephony details (device ID, network type, phone type, SIM state and SIM serial number)
 * from the TelephonyManager obtained through a Context, and checks external storage through
 * Environment. Each telephony method returns "" or 0 for a null context without touching the
 * system service.
 */
package com.braroria.android.utils;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

public class Device
{
	/**
	 * <b>功能：获取手机设备ID(IMEI)</b>
	 * <p>通过 TelephonyManager 获取设备ID</p>
	 * @param context 用于获取 TELEPHONY_SERVICE 服务
	 * @return 返回手机设备ID，如context为null则返回空字符串
	 */
	public static String getDeviceId(Context context)
	{
		String deviceID = "";
		
		if(context == null) return deviceID;
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Android guards this call and getSimSerialNumber behind the READ_PHONE_STATE permission,
		// and getDeviceId can return null, for example on a device without telephony.
		deviceID = telephonyManager.getDeviceId();
		
		return deviceID;
	}	
	
	/**
	 * <b>功能：获取当前的网络类型</b>
	 * <p>获取当前的网络类型，返回int型的值，请参照NETWORK_TYPE_XXX的常量</p>
	 * @param context 用于获取 TELEPHONY_SERVICE 服务
	 * @return 返回当前的网络类型，请参照NETWORK_TYPE_XXX的常量
	 */
	public static int getNetworkType(Context context)
	{
		// The null-context fallback 0 equals TelephonyManager.NETWORK_TYPE_UNKNOWN, so callers
		// cannot tell the two cases apart.
		int mNetworkType = 0;
		
		if(context == null) return mNetworkType;
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    mNetworkType = telephonyManager.getNetworkType();
	    return mNetworkType;
	}	
	
	/**
	 * <b>功能：获取手机类型</b>
	 * <p>获取手机类型，返回int型的值，请参照PHONE_TYPE_XXX的常量</p>
	 * @param context 用于获取 TELEPHONY_SERVICE 服务
	 * @return 返回手机类型，请参照PHONE_TYPE_XXX的常量
	 */
	public static int getPhoneType(Context context)
	{
		// The fallback 0 is the same value as TelephonyManager.PHONE_TYPE_NONE.
		int mPhoneType = 0;
		
		if(context == null) return mPhoneType;
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    mPhoneType = telephonyManager.getPhoneType();
	    return mPhoneType;
	}
	
	/**
	 * <b>功能：获取系统SIM卡的状态</b>
	 * <p>获取系统SIM卡的状态，返回int型的值，请参照SIM_STATE_XXX的常量</p>
	 * @param context 用于获取 TELEPHONY_SERVICE 服务
	 * @return 返回系统SIM卡的状态，请参照SIM_STATE_XXX的常量
	 */
	public static int getSimSate(Context context)
	{
		// The fallback 0 is the same value as TelephonyManager.SIM_STATE_UNKNOWN.
		int mSimState = 0;
		
		if(context == null) return mSimState;
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mSimState = telephonyManager.getSimState();
	    return mSimState;
	}

	/**
	 * <b>功能：获取系统SIM卡的序列号</b>
	 * <p>获取系统SIM卡的序列号，仅当SIM卡状态在PIN_REQUIRED到READY之间时才获取</p>
	 * @param context 用于获取 TELEPHONY_SERVICE 服务
	 * @return 系统SIM卡的序列号，如context为null或SIM卡状态不满足则返回空字符串
	 */
	public static String getSimSerialNumber(Context context)
	{
		String mSimSerialNumber = "";
		
		if(context == null) return mSimSerialNumber;
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();
		
		// The range relies on the constant values: PIN_REQUIRED (2), PUK_REQUIRED (3),
		// NETWORK_LOCKED (4) and READY (5) pass, while UNKNOWN (0) and ABSENT (1) leave the serial
		// as "".
		if(simState >= TelephonyManager.SIM_STATE_PIN_REQUIRED && simState <= TelephonyManager.SIM_STATE_READY)
		{
			mSimSerialNumber = telephonyManager.getSimSerialNumber();
		}
		
	    return mSimSerialNumber;
	}
	
	/**
	 * <b>功能：检查SD卡是否存在</b>
	 * <p>检查SD卡是否存在,并具有可读写的操作权限</p>
	 * @return 如果SD卡存在且具有可读写的操作权限，则返回true,否则返回false
	 */
	public static boolean isExistSD()
	{
		// Only MEDIA_MOUNTED counts; a card mounted read-only reports MEDIA_MOUNTED_READ_ONLY and
		// gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * <b>功能：获取外部存储设备的名字</b>
	 * <p>如SDCard这个名字</p>
	 * @return 外部存储设备的名字
	 */
	public static String getSDName()
	{
		// Returns only the last path segment of the external storage directory.
		return Environment.getExternalStorageDirectory().getName();
	}
}
