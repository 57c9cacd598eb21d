/*
 * Collects search conditions for trade records and returns them to the caller as one SQL fragment
 * in the "filter" extra. The fields are ID card, name, goods name, trade and upload date ranges,
 * and two yes/no spinners. Tapping a date field starts QueryDateActivity with a request code, and
 * onActivityResult writes the returned date into that field. The spinner listeners keep isProduct
 * and isSuspect current. When OK is pressed, getFilter reads every field and both flags, builds a
 * subquery on T_Goods and stores it in filter, which goes back with RESULT_OK. Cancel returns
 * RESULT_CANCELED with no filter.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braroria.android.utils.DateTime;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.publib.PublicConstant;

/**
 * 查询条件设置 可设置:交易人员证件&交易人员姓名&物品名称&交易时间&上传时间
 */
public class QueryActivity extends Activity implements OnClickListener {
	/**
	 * Kept as fields so the listener classes and getFilter can read the chosen rows later.
	 */
	private Spinner spProduct = null;
	private Spinner spSucpect = null;
	/**
	 * Row 0 of each array is a prompt and row 1 (不限) means no limit. The listeners compare the
	 * selected row's text with these same arrays, so a changed label must match the strings the
	 * listeners test.
	 */
	private String[] product = { "是否生产性金属", "不限", "非生产性金属", "生产性金属" };
	private String[] suspect = { "是否可疑物品", "不限", "非可疑物品", "可疑物品" };
	/**
	 * Hold "0", "1" or empty (no condition) for F_IsProduce and F_IsSuspect. Only the spinner
	 * listeners write them, and only getFilter reads them.
	 */
	private String isProduct = "";
	private String isSuspect = "";

	/**
	 * Only getFilter writes this, and it appends rather than assigns. It starts empty and the
	 * activity finishes right after OK, so the returned value holds the one clause built then.
	 */
	private String filter = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must come before setContentView, because window features cannot be requested once
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.query_activity);

		((TextView) findViewById(R.id.txtTitle))
				.setText(getString(R.string.query_title));

		// 是否生产性金属
		spProduct = (Spinner) findViewById(R.id.spinnerProduct);
		ArrayAdapter<String> tradeDateAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, product);
		tradeDateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spProduct.setAdapter(tradeDateAdapter);
		spProduct.setOnItemSelectedListener(new SpProductSelectedListener());

		// 是否可疑物品
		spSucpect = (Spinner) findViewById(R.id.spinnerSuspect);
		ArrayAdapter<String> uploadDateAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, suspect);
		uploadDateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSucpect.setAdapter(uploadDateAdapter);
		spSucpect.setOnItemSelectedListener(new SpSuspectSelectedListener());

		((EditText) findViewById(R.id.edtTradeDateMin))
				.setOnClickListener(this);
		((EditText) findViewById(R.id.edtTradeDateMax))
				.setOnClickListener(this);
		((EditText) findViewById(R.id.edtUploadDateMin))
				.setOnClickListener(this);
		((EditText) findViewById(R.id.edtUploadDateMax))
				.setOnClickListener(this);
		((Button) findViewById(R.id.btnOK)).setOnClickListener(this);
		((Button) findViewById(R.id.btnCancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The PublicConstant.Query_* request codes tie each date field to its branch in
		// onActivityResult.
		switch (v.getId()) {
		// -- 保存 --
		case R.id.btnOK:
			// This must run before the extra is put, since getFilter is what fills filter from the
			// current field values.
			getFilter();
			Intent intent = new Intent();
			intent.putExtra("filter", filter);
			setResult(RESULT_OK, intent);
			finish();
			break;
		// -- 取消 --
		case R.id.btnCancel:
			// The caller gets no filter on this path, so it has to check the result code before
			// reading the extra.
			setResult(RESULT_CANCELED, new Intent());
			finish();
			break;
		// 交易时间 From
		case R.id.edtTradeDateMin:
			startActivityForResult(new Intent(this, QueryDateActivity.class),
					PublicConstant.Query_Trade_MinDate);
			break;
		// 交易时间 To
		case R.id.edtTradeDateMax:
			startActivityForResult(new Intent(this, QueryDateActivity.class),
					PublicConstant.Query_Trade_MaxDate);
			break;
		// 上传时间 From
		case R.id.edtUploadDateMin:
			startActivityForResult(new Intent(this, QueryDateActivity.class),
					PublicConstant.Query_Upload_MinDate);
			break;
		// 上传时间 To
		case R.id.edtUploadDateMax:
			startActivityForResult(new Intent(this, QueryDateActivity.class),
					PublicConstant.Query_Upload_MaxDate);
			break;
		}
	}

	/**
	 * 获取子查询结果返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// If the picker was cancelled, the field keeps its current text. Any request code not
		// listed here goes straight to super.
		switch (requestCode) {
		case PublicConstant.Query_Trade_MinDate:
			if (resultCode == RESULT_OK) {
				// 交易时间 返回值
				((EditText) findViewById(R.id.edtTradeDateMin)).setText(intent
						.getStringExtra("date"));
			}
			break;
		case PublicConstant.Query_Trade_MaxDate:
			if (resultCode == RESULT_OK) {
				// 交易时间 返回值
				((EditText) findViewById(R.id.edtTradeDateMax)).setText(intent
						.getStringExtra("date"));
			}
			break;
		case PublicConstant.Query_Upload_MinDate:
			if (resultCode == RESULT_OK) {
				// 上传时间 返回值
				((EditText) findViewById(R.id.edtUploadDateMin)).setText(intent
						.getStringExtra("date"));
			}
			break;
		case PublicConstant.Query_Upload_MaxDate:
			if (resultCode == RESULT_OK) {
				// 上传时间 返回值
				((EditText) findViewById(R.id.edtUploadDateMax)).setText(intent
						.getStringExtra("date"));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 根据输入条件生成查询条件
	 */
	private void getFilter() {
		// The WHERE 1=1 lets every optional condition below begin with AND, so any mix of filled
		// fields, including none, still gives valid SQL.
		StringBuffer stringBuffer = new StringBuffer(
				"SELECT F_TradeId FROM T_Goods WHERE 1=1");

		// 交易人员证件
		EditText edtPersonCardId = (EditText) findViewById(R.id.edtTradePersonCardId);
		// Emptiness is tested on the raw text, but the value put into SQL is trimmed and has each
		// single quote doubled.
		if (!edtPersonCardId.getText().toString().equals("")) {
			// 单引号转义,防止SQL注入
			stringBuffer.append(" AND T2.F_CardId='"
					+ edtPersonCardId.getText().toString().trim().replace("'", "''") + "'");
		}

		// 交易人员姓名
		EditText edtPersonName = (EditText) findViewById(R.id.edtTradePersonName);
		if (!edtPersonName.getText().toString().equals("")) {
			// The %…% pattern matches the typed name anywhere in F_Name. For example, 张 matches
			// any name that contains it.
			stringBuffer.append(" AND T2.F_Name LIKE '%"
					+ edtPersonName.getText().toString().trim().replace("'", "''") + "%'");
		}

		// 物品名称
		EditText edtGoodsName = (EditText) findViewById(R.id.edtTradeGoodsName);
		if (!edtGoodsName.getText().toString().equals("")) {
			stringBuffer.append(" AND F_Name LIKE '%"
					+ edtGoodsName.getText().toString().trim().replace("'", "''") + "%'");
		}

		// 交易时间
		EditText edtMinDate = (EditText) findViewById(R.id.edtTradeDateMin);
		EditText edtMaxDate = (EditText) findViewById(R.id.edtTradeDateMax);
		// There are three cases: only the start date gives a >= bound, only the end date gives a
		// <= bound, and both give a bracketed range. If neither is filled, no trade-time condition
		// is added.
		if (!edtMinDate.getText().toString().equals("")
				&& edtMaxDate.getText().toString().equals("")) {
			// Digits 000000 are appended to the lower bound and 235959 to the upper one. With both
			// ends on the same day, the string comparison then still takes in that whole day's
			// times, read as hour-minute-second.
			stringBuffer.append(" AND T1.F_TradeTime>='"
					+ DateTime.toShort(edtMinDate.getText().toString().trim()) + "000000'");
		} else if (edtMinDate.getText().toString().equals("")
				&& !edtMaxDate.getText().toString().equals("")) {
			stringBuffer.append(" AND T1.F_TradeTime<='"
					+ DateTime.toShort(edtMaxDate.getText().toString().trim()) + "235959'");
		} else if (!edtMinDate.getText().toString().equals("") && !edtMaxDate.getText().toString().equals("")) {
			stringBuffer.append(" AND (T1.F_TradeTime>='"
					+ DateTime.toShort(edtMinDate.getText().toString().trim()) + "000000' AND T1.F_TradeTime<='"
					+ DateTime.toShort(edtMaxDate.getText().toString().trim())+ "235959')");
		}

		// 上传时间
		edtMinDate = (EditText) findViewById(R.id.edtUploadDateMin);
		edtMaxDate = (EditText) findViewById(R.id.edtUploadDateMax);
		// Same three-case handling as the trade dates, applied to F_UploadTime.
		if (!edtMinDate.getText().toString().equals("")
				&& edtMaxDate.getText().toString().equals("")) {
			stringBuffer.append(" AND T1.F_UploadTime>='"
					+ DateTime.toShort(edtMinDate.getText().toString().trim())
					+ "000000'");
		} else if (edtMinDate.getText().toString().equals("")
				&& !edtMaxDate.getText().toString().equals("")) {
			stringBuffer.append(" AND T1.F_UploadTime<='"
					+ DateTime.toShort(edtMaxDate.getText().toString().trim())
					+ "235959'");
		} else if (!edtMinDate.getText().toString().equals("")
				&& !edtMaxDate.getText().toString().equals("")) {
			stringBuffer.append(" AND (T1.F_UploadTime>='"
					+ DateTime.toShort(edtMinDate.getText().toString().trim()) + "000000' AND T1.F_UploadTime<='"
					+ DateTime.toShort(edtMaxDate.getText().toString().trim()) + "235959')");
		}

		// 是否生产性金属
		if (!isProduct.equals("")) {
			// isProduct is empty unless the spinner now shows one of the two recognised rows.
			stringBuffer.append(" AND F_IsProduce='" + isProduct + "'");
		}

		// 是否可疑物品
		if (!isSuspect.equals("")) {
			stringBuffer.append(" AND F_IsSuspect='" + isSuspect + "'");
		}

		// Example: with only goods name 铜 filled in, filter becomes " AND T1.F_Id IN (SELECT
		// F_TradeId FROM T_Goods WHERE 1=1 AND F_Name LIKE '%铜%')". The fragment names T1, so the
		// query it is appended to needs a table with that alias.
		this.filter += " AND T1.F_Id IN (" + stringBuffer + ")";
	}

	// 是否生产性金属
	class SpProductSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Matched by row text, so this stays in step with the product array however it is
			// ordered. Any other row (the prompt, 不限) leaves the flag out of the query.
			isProduct = "";
			if (product[position].equals("非生产性金属")) {
				isProduct = "0";
			} else if (product[position].equals("生产性金属")) {
				isProduct = "1";
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	// 是否可疑物品
	class SpSuspectSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Same mapping as the product listener: 非可疑物品 gives "0", 可疑物品 gives "1", and any other
			// row clears the flag.
			isSuspect = "";
			if (suspect[position].equals("非可疑物品")) {
				isSuspect = "0";
			} else if (suspect[position].equals("可疑物品")) {
				isSuspect = "1";
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
