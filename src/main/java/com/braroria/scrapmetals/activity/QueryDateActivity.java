/*
 * Lets the user pick a date and returns it to the caller as a yyyy-MM-dd string in the "date"
 * extra with RESULT_OK. Cancel returns RESULT_CANCELED without a date. QueryActivity puts the
 * returned text straight into the date field that launched the picker.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;

import com.braroria.scrapmetals.R;

/**
 * 日期选取
 */
public class QueryDateActivity extends Activity implements OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_date_activity);

		setTitle("日期时间选取");

		((Button) findViewById(R.id.btnOK)).setOnClickListener(this);
		((Button) findViewById(R.id.btnCancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// -- 保存 --
		case R.id.btnOK:
			DatePicker dpDatePicker = (DatePicker) findViewById(R.id.dpDate);
			int year = dpDatePicker.getYear();
			// DatePicker months are 0-based, hence the +1. The format below pads month and day to
			// two digits, so month index 2 and day 5 become "03" and "05".
			int month = dpDatePicker.getMonth() + 1;
			int day = dpDatePicker.getDayOfMonth();

			String date = String.format("%s-%s-%s", year + "",
					month < 10 ? "0" + month : "" + month, day < 10 ? "0" + day
							: "" + day);

			Intent intent = new Intent();
			intent.putExtra("date", date);
			setResult(RESULT_OK, intent);
			finish();
			break;
		// -- 取消 --
		case R.id.btnCancel:
			setResult(RESULT_CANCELED, new Intent());
			finish();
			break;
		}
	}
}
