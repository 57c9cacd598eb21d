/*
 * Application subclass that keeps process-wide static state: the trade, person and goods list
 * being registered, plus the photo file names. onCreate creates fresh empty instances and records
 * the application object, which the static context and version helpers depend on.
 */
package com.braroria.scrapmetals.publib;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.braroria.scrapmetals.model.Goods;
import com.braroria.scrapmetals.model.Person;
import com.braroria.scrapmetals.model.Trade;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
	
	public static String personPhotoName = "";		//人员截取头像保存的文件名
	public static String goodsPhotoName = "";		//货品截图保存的文件名
	
	public static Trade trade = null;				//[系统缓存]登记的交易
	public static Person person = null;				//[系统缓存]登记的人员
	public static List<Goods> goodsList = null;		//[系统缓存]登记的货品
	
	/**
	 * Set only in onCreate; getAppContext and getVersion dereference it, so calling them earlier
	 * throws a NullPointerException.
	 */
	private static App myApp = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		trade = new Trade();
		person = new Person();
		goodsList = new ArrayList<Goods>();
		
		myApp = this;
	}
	
	@Override
	public void onLowMemory() {
		// Only the goods list is emptied; the cached trade and person survive low-memory
		// callbacks.
		goodsList.clear();
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		// After these assignments any code still reading the static caches sees null.
		trade = null;
		person = null;
		goodsList = null;
		super.onTerminate();
	}
	
	public static Context getAppContext() {
		return myApp.getApplicationContext();
	}
	
	public static String getVersion() {
	    String version = "";
	    try {
	        // Falls back to "" when the platform reports this package's own name as unknown.
	        version = myApp.getApplicationContext().getPackageManager().getPackageInfo(myApp.getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return version;
	}

}
