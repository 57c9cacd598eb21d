/*
 * Shows one stored trade read-only, chosen by the "tradeId" string extra of the launching Intent.
 * onCreate stores the id, calls getDataList to load the matching T_Trade row into gVo, then fills
 * four labelled text views through TabDetailActivity.formatStr. The order matters: getDataList
 * reads tradeId, and the views are filled only when it left gVo non-null. Database and display
 * errors each end in an error dialog rather than a crash.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.braroria.android.utils.DateTime;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.model.Trade;
import com.braroria.scrapmetals.publib.PubUtils;
import com.braroria.scrapmetals.publib.PublicConstant;

public class TradeDetailActivity extends Activity {
	/**
	 * Set from the Intent before getDataList runs; the query binds it as its only argument.
	 */
	private String tradeId = null;
	
	/**
	 * Stays null when the extras lack "tradeId" or no row matches, so the screen keeps its layout
	 * defaults.
	 */
	private Trade gVo = null;
	private TextView tradeType = null;
	private TextView booker = null;
	private TextView tradeTime = null;
	private TextView uploadTime = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_detail_activity);
        
        try {
	        Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			
			// With no extras or no "tradeId" key, nothing is loaded and no dialog appears.
			if(bundle != null) {
				if(bundle.containsKey("tradeId")) {
					tradeId = bundle.getString("tradeId");
					
					getDataList();
					
					if(gVo != null) {
						tradeType = (TextView)findViewById(R.id.txtTradetype);
						booker = (TextView)findViewById(R.id.txtBooker);
						tradeTime = (TextView)findViewById(R.id.txtTradeTime);
						uploadTime = (TextView)findViewById(R.id.txtUploadTime);
						
						// Type "1" shows the purchase label; any other value, including an empty
						// one, shows the sale label; a null type throws into the catch below.
						tradeType.setText(
								TabDetailActivity.formatStr("交易类型", (gVo.getTradeType().equals("1") ? "收购" : "出售") ));
						booker.setText(
								TabDetailActivity.formatStr("登记人员", gVo.getBooker()) );
						tradeTime.setText(
								TabDetailActivity.formatStr("交易时间", DateTime.toLong(gVo.getTradeTime())) );
						uploadTime.setText(
								TabDetailActivity.formatStr("上传时间", DateTime.toLong(gVo.getUploadTime())) );
					}
					
				}
			}
        } catch(Exception ex) {
        	// Any exception in this block, from a null field or a missing view, is shown as one
        	// generic initialisation error.
        	PubUtils.errorBox(this, "交易详情初始化失败");
        }
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back key releases return false without reaching the default handling; every other key
		// goes to super.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		else
			return super.onKeyUp(keyCode, event);
	}
	
	private void getDataList () {
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			// The path is the storage root from PublicConstant.SDPath plus the relative trade
			// database path; openOrCreate makes an empty file if none exists, and the query then
			// fails into the catch.
			db = SQLiteDatabase.openOrCreateDatabase(PublicConstant.SDPath + PublicConstant.DBTrade, null);
			
			// tradeId is passed as a bound argument for "F_Id=?", not spliced into the SQL; if
			// several rows match, only the first is read.
			c = db.query("T_Trade",new String[]{"F_Id", "F_TradeType",
					"F_TradeTime", "F_PersonCount", "F_GoodsCount", "F_Booker", "F_IsUpload", "F_UploadTime"},
							"F_Id=?", new String[]{tradeId}, null, null, null);
			if(c != null && c.getCount() > 0) {
				if(c.moveToFirst()) {
					gVo = new Trade();
					gVo.setId(c.getString(c.getColumnIndexOrThrow("F_Id")));
					gVo.setTradeType(c.getString(c.getColumnIndexOrThrow("F_TradeType")));
					gVo.setTradeTime(c.getString(c.getColumnIndexOrThrow("F_TradeTime")));
					gVo.setPersonCount(c.getString(c.getColumnIndexOrThrow("F_PersonCount")));
					gVo.setGoodsCount(c.getString(c.getColumnIndexOrThrow("F_GoodsCount")));
					gVo.setBooker(c.getString(c.getColumnIndexOrThrow("F_Booker")));
					gVo.setIsUpload(c.getString(c.getColumnIndexOrThrow("F_IsUpload")));
					gVo.setUploadTime(c.getString(c.getColumnIndexOrThrow("F_UploadTime")));
				}
			}
			
		} catch (Exception ex) {
			PubUtils.errorBox(this, getString(R.string.error_database));
		} finally {
			// The cursor is closed before its database, and both are closed even when the query
			// throws.
			if(c != null)
				c.close();
			
			if(db != null)
				if(db.isOpen())
					db.close();
		}
		
	}
	
}
