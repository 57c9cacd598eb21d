/*
 * Static build switches; MyDeviceUtil reads VERSION_NAME to choose its device-id source.
 */
package com.braroria.scrapmetals.publib;

public class AppConfig {
	
	public static final String VERSION_XAM = "XAM";
	public static final String VERSION_GENERAL = "General";
	
	//xam, general
	public static String VERSION_NAME = VERSION_XAM;
	public static final boolean isDebug = false;
	
	
}
