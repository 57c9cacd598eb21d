package com.braroria.scrapmetals.publib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.activity.ImageViewActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static UI and file helpers: an image viewer launcher, JPEG resizing, a file-exists check,
 * reading the saved company id, and three alert dialogs that differ only in icon and title.
 */
public class PubUtils {
	
	public static void imageView(Context context, String imgFileName) {
		Intent intent = new Intent();
		// ImageViewActivity receives the file name under the "img" extra.
		intent.putExtra("img", imgFileName);
		intent.setClass(context, ImageViewActivity.class);
		context.startActivity(intent);
	}
	
	public static void compressPhoto(String srcPhoto, String desPhoto, int width, int height, int quality) {
		Bitmap bmp = null;
		File file = null;
		
		try {
			// Scales to exactly width by height without keeping the aspect ratio, and with no
			// filtering, since the last argument is false.
			bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(srcPhoto), width, height, false);
			file = new File(desPhoto);
			
			//压缩图片，并写入图片资源
			try (FileOutputStream out = new FileOutputStream(file)) {
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean fileIsExist(String fileName) {
		boolean flag = false;
		
		// Blank or whitespace-only names count as absent; a null name throws a
		// NullPointerException at trim.
		if(fileName.trim().equals("")) {
			flag = false;
		} else {
			File file = new File(fileName);
			flag = file.exists();
		}
		
		return flag;
	}
	
	/**
	 * 获取保存的公司ID
	 * @param context
	 * @return
	 */
	public static String getCompanyId(Context context) {
		String companyId = "";
        
		try {
			// Uses the same "config" preferences file as Settings, under the key "company_id"; ""
			// means no id has been saved.
			SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
			
			companyId = sp.getString("company_id", "");
			
		} catch (Exception ex) {
			companyId = "";
		}
		
		return companyId;
	}
	
	public static void messageBox(Context context, String str) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		
		alertDialog.setIcon(R.drawable.message);
		alertDialog.setTitle("提示");
		alertDialog.setMessage(str);
		// A null listener means the button only dismisses the dialog.
		alertDialog.setPositiveButton("确 定", null);
		alertDialog.show();
	}
	
	public static void warningBox(Context context, String str) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		
		alertDialog.setIcon(R.drawable.warning);
		alertDialog.setTitle("注意");
		alertDialog.setMessage(str);
		alertDialog.setPositiveButton("确 定", null);
		alertDialog.show();
	}
	
	/**
	 * Uses a platform icon, unlike the other two dialogs, which use app drawables.
	 */
	public static void errorBox(Context context, String str) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		
		alertDialog.setIcon(android.R.drawable.ic_delete);
		alertDialog.setTitle("错误");
		alertDialog.setMessage(str);
		alertDialog.setPositiveButton("确 定", null);
		alertDialog.show();
	}
}
