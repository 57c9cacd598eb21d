package com.braroria.scrapmetals.publib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Static helpers that ask the PackageManager about installed packages, intent handlers and version
 * numbers, each turning a missing package into a default rather than an exception.
 */
public class AppUtil {
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, which is mapped to false
	 * here, so a true result means the package is installed for this user.
	 */
	public static boolean isAppInstalled(Context context, String packagename) {
		PackageInfo packageInfo;   
        try {   
              packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);   
        } catch (PackageManager.NameNotFoundException e) {   
              packageInfo = null;   
        }   
        return packageInfo != null;
	}
	
	//检测能处理IntentFilter的APP
	public static boolean isIntentApp(Context context, String action) {
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY keeps only activities whose filter includes the default category,
		// which is the set a plain startActivity could launch.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
	
	public static int getAppVersionCode(Context context, String packagename) {
		PackageInfo packageInfo;   
        // Returned unchanged when the package is not found, so an absent package and one whose
        // code is 1 give the same result.
        int versionCode = 1;
        try {
        	packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        	if(packageInfo != null)
        		versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {   
        	
        }
        return versionCode;
	}
	
	//获取当前作用的app的版本号
	public static String getVersionName(Context context) {
		String version = "";
		PackageManager manager = context.getPackageManager();
		try {
            // Reads this app's own package, so the catch only logs and leaves the result "".
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
	}
}
