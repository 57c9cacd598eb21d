package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braroria.scrapmetals.R;

/**
 * Main screen, opened by LoginActivity once start-up is done. Its buttons open the trade list,
 * the person history, time sync, backup and the settings.
 */
public class HomeActivity extends Activity implements View.OnClickListener {
	/**
	 * The running Home screen, on which other screens show their dialogs after they close.
	 */
	public static Context main = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		main = this;

		findViewById(R.id.imgBtnTrade).setOnClickListener(this);
		findViewById(R.id.imgBtnTradeHistory).setOnClickListener(this);
		findViewById(R.id.imgBtnTimeSync).setOnClickListener(this);
		findViewById(R.id.imgBtnBackup).setOnClickListener(this);
		findViewById(R.id.imgBtnConfig).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnTrade:			// 交易登记
			startActivity(new Intent(this, BookTradeListActivity.class));
			break;
		case R.id.imgBtnTradeHistory:	// 历史记录
			startActivity(new Intent(this, HistoryPersonActivity.class));
			break;
		case R.id.imgBtnTimeSync:		// 时间同步
			startActivity(new Intent(this, TimeSyncActivity.class));
			break;
		case R.id.imgBtnBackup:			// 数据备份
			startActivity(new Intent(this, BackupActivity.class));
			break;
		case R.id.imgBtnConfig:			// 系统设置
			startActivity(new Intent(this, ConfigActivity.class));
			break;
		}
	}
}
