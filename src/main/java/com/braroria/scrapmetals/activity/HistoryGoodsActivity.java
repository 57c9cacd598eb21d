/*
 * Shows the goods recorded under one trade as a searchable list, read from a local SQLite
 * database. onCreate reads the "tradeId" extra and calls getDataList, which loads the matching
 * T_Goods rows into gListVo once, highest F_Id first, and writes the row count into the title.
 * Each change to the search box installs a new adapter. An empty box gives an adapter over gListVo
 * itself, and any other text gives one over a new list of the goods whose name contains that text.
 * Tapping a row opens GoodsDetailActivity with the row's id as "goodsId".
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.model.Goods;
import com.braroria.scrapmetals.publib.PubUtils;
import com.braroria.scrapmetals.publib.PublicConstant;

import java.util.ArrayList;
import java.util.List;

public class HistoryGoodsActivity extends Activity {
	/**
	 * Taken from the launching intent. It is the only value bound to the query's F_TradeId filter.
	 */
	private String tradeId = null;
	/**
	 * Holds every loaded row for the life of the activity. The unfiltered adapter uses this same
	 * list, and each filtered adapter builds its own subset from it.
	 */
	private List<Goods> gListVo = new ArrayList<Goods>();
	/**
	 * Holds the row being filled in getDataList. Each cursor row gets a new instance before it is
	 * added to gListVo.
	 */
	private Goods gVo = null;
	private InputMethodManager inputMethodManager = null;// 输入法管理
	private ListView listView = null;
	private TextView textViewListTitle = null;// 列表标题
	private EditText editTextFind = null;
	private ImageButton imgbtnClear = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_list);

		try {// 初始化本Activity中的所有对象
			Intent intent = this.getIntent();
			Bundle bundle = intent.getExtras();
			// With no extras or no tradeId key, nothing below runs, so no list, search box or
			// listeners are set up.
			if (bundle != null) {
				if (bundle.containsKey("tradeId")) {
					tradeId = bundle.getString("tradeId");
					textViewListTitle = (TextView) findViewById(R.id.textViewListTitle);
					// The title view must be looked up first, because the finally block in
					// getDataList writes the record count into it.
					this.getDataList();// 获取信息
					this.findViewById(R.id.relativeLayout_title).setVisibility(
							View.GONE);
					listView = (ListView) findViewById(R.id.listHistory);
					listView.setAdapter(new GoodsListAdapter(this));
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Child 0 of the row layout is txtKey, which getView fills with the
							// goods' F_Id, so that id is what gets passed on.
							TextView mText = (TextView) ((RelativeLayout) view)
									.getChildAt(0);
							Bundle bundle = new Bundle();
							bundle.putString("goodsId", mText.getText()
									.toString());
							startActivity(new Intent(HistoryGoodsActivity.this,
									GoodsDetailActivity.class).putExtras(bundle));
						}
					});

					editTextFind = (EditText) findViewById(R.id.edtFind);
					imgbtnClear = (ImageButton) findViewById(R.id.imgBtnClear);
					editTextFind.setHint(R.string.history_goods_tips);
					editTextFind.addTextChangedListener(new TextWatcher() {
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
						}

						public void afterTextChanged(Editable s) {
							// An empty box restores the full list and hides the clear button.
							// Typing "steel" builds an adapter holding only goods whose name
							// contains "steel", such as "scrap steel", and shows the button.
							if ((s == null) || s.toString().equals("")) {
								listView.setAdapter(new GoodsListAdapter(
										HistoryGoodsActivity.this));
								imgbtnClear.setVisibility(View.GONE);
							} else {
								listView.setAdapter(new GoodsListAdapter(
										HistoryGoodsActivity.this, s.toString()));
								imgbtnClear.setVisibility(View.VISIBLE);
							}
						}
					});

					imgbtnClear.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The keyboard is hidden first. Clearing the text then fires
							// afterTextChanged, which restores the full list and hides this
							// button.
							hideInputMethod(v);
							editTextFind.setText("");
						}
					});

					inputMethodManager = (InputMethodManager) this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Keeps the soft keyboard from opening on entry even though the screen holds
					// an edit box.
					this.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		} catch (Exception e) {
			// Any exception during setup ends in this single message, and the setup steps after
			// the failing one do not run.
			PubUtils.errorBox(this, "物品记录初始化失败");
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the loaded rows and view references before the framework finishes destroying the
		// activity.
		if (gListVo != null)
			gListVo.clear();
		gListVo = null;
		gVo = null;
		listView = null;
		editTextFind = null;
		imgbtnClear = null;
		super.onDestroy();
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false skips the Activity's default key-up handling for the back key and
		// reports it as not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * 隐藏输入法
	 * 
	 */
	private void hideInputMethod(View v) {
		// With HIDE_NOT_ALWAYS, the keyboard stays open if it was shown with SHOW_FORCED.
		inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 获取列表值
	 * 
	 */
	private void getDataList() {
		SQLiteDatabase db = null;// 创建数据库对象
		Cursor cursor = null;// 创建游标结果集，用来存放结果
		try {// 操作数据库并处理异常
			// The fixed path is appended straight onto SDPath, so SDPath must end with a
			// separator.
			String dbfile = PublicConstant.SDPath + "ScrapMetals/database/"
					+ "trade.db3";// 数据库所在路径
			// If the file is missing, an empty database is created. The query below then fails for
			// lack of a T_Goods table, and the error box reports it.
			db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);// 打开数据库
			// 取出数据，放入数据数组
			String[] columns = new String[] { "F_Id", "F_TradeId",
					"F_TradePersonId", "F_Name", "F_Weight", "F_WeightUnit",
					"F_Spec", "F_Details", "F_PhotoCount", "F_IsProduce",
					"F_ArrueUnit", "F_IsSuspect", "F_SuspectDetails",
					"F_IsUpload", "F_AddTime", "F_UploadTime" };
			String whereClause = "F_TradeId=?";
			String[] whereArgs = new String[] { tradeId };
			String orderBy = "F_Id DESC";
			// tradeId is bound to the ? placeholder rather than joined into the SQL text.
			cursor = db.query("T_Goods", columns, whereClause, whereArgs,
					null, null, orderBy);

			if ((cursor != null) && (cursor.getCount() > 0)) {
				// The cursor starts before the first row, so the first moveToNext lands on row 0
				// and the loop ends after the last row.
				for (; cursor.moveToNext();) {
					gVo = new Goods();
					// getColumnIndexOrThrow throws if a column is absent. That abandons the loop,
					// but rows already added stay in gListVo.
					gVo.setId(cursor.getString(cursor.getColumnIndexOrThrow("F_Id")));
					gVo.setTradeId(cursor.getString(cursor.getColumnIndexOrThrow("F_TradeId")));
					gVo.setTradePersonId(cursor.getString(cursor.getColumnIndexOrThrow("F_TradePersonId")));
					gVo.setName(cursor.getString(cursor.getColumnIndexOrThrow("F_Name")));
					gVo.setWeight(cursor.getString(cursor.getColumnIndexOrThrow("F_Weight")));
					gVo.setWeightUnit(cursor.getString(cursor.getColumnIndexOrThrow("F_WeightUnit")));
					gVo.setSpec(cursor.getString(cursor.getColumnIndexOrThrow("F_Spec")));
					gVo.setDetails(cursor.getString(cursor.getColumnIndexOrThrow("F_Details")));
					gVo.setPhotoCount(cursor.getString(cursor.getColumnIndexOrThrow("F_PhotoCount")));
					gVo.setIsProduce(cursor.getString(cursor.getColumnIndexOrThrow("F_IsProduce")));
					gVo.setArrueUnit(cursor.getString(cursor.getColumnIndexOrThrow("F_ArrueUnit")));
					gVo.setIsSuspect(cursor.getString(cursor.getColumnIndexOrThrow("F_IsSuspect")));
					gVo.setSuspectDetails(cursor.getString(cursor.getColumnIndexOrThrow("F_SuspectDetails")));
					gVo.setIsUpload(cursor.getString(cursor.getColumnIndexOrThrow("F_IsUpload")));
					gVo.setAddTime(cursor.getString(cursor.getColumnIndexOrThrow("F_AddTime")));
					gVo.setUploadTime(cursor.getString(cursor.getColumnIndexOrThrow("F_UploadTime")));
					gListVo.add(gVo);
				}
			}
		} catch (Exception e) {
			PubUtils.errorBox(this, getString(R.string.error_database));
		} finally {// 子程序执行完后，都会走到这一步。关闭数据库和游标。
			// The cursor is closed before the database it reads from.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}

			// This runs even after a failure, so the title shows however many rows were added
			// before it, for example 0 when the database could not be opened.
			if (gListVo != null) {
				textViewListTitle.setText("共有 " + gListVo.size() + " 条历史交易记录");
			} else {
				textViewListTitle.setText("共有 0 条历史交易记录");
			}
		}
	}

	// =============================物品条目适配器===================================
	private class GoodsListAdapter extends BaseAdapter {
		private LayoutInflater flater = null;
		private List<Goods> filterList = null;

		/**
		 * Unfiltered adapter. filterList is gListVo itself, not a copy.
		 */
		public GoodsListAdapter(Context context) {
			flater = LayoutInflater.from(context);
			filterList = gListVo;
		}

		/**
		 * Filtered adapter. It keeps goods whose name contains filter anywhere, compared
		 * case-sensitively, in gListVo's order.
		 */
		public GoodsListAdapter(Context context, String filter) {
			flater = LayoutInflater.from(context);
			if (gListVo != null) {
				filterList = new ArrayList<Goods>();

				for (int i = 0; i < gListVo.size(); i++) {
					Goods tVo = gListVo.get(i);
					String goodsName = tVo.getName();
					if (goodsName.indexOf(filter) >= 0) {
						filterList.add(tVo);
					}
				}
			}
		}

		public int getCount() {
			return filterList.size();
		}

		/**
		 * Returns the position rather than the Goods object. The click handler reads the id from
		 * the row view instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not used.
			View view = flater.inflate(R.layout.history_list_row, null);
			ImageView img = (ImageView) view.findViewById(R.id.imgLeft);
			img.setBackgroundResource(R.drawable.goods_list);

			TextView id = (TextView) view.findViewById(R.id.txtKey);
			id.setText(filterList.get(position).getId());

			TextView title = (TextView) view.findViewById(R.id.txtBold);
			title.setText(filterList.get(position).getName());

			TextView bottom = (TextView) view.findViewById(R.id.txtNormal);
			// Shows "无" when the details are null or empty.
			String details = "无";
			if (filterList.get(position).getDetails() != null
					&& !filterList.get(position).getDetails().equals("")) {
				details = filterList.get(position).getDetails();
			}
			bottom.setText("描述：" + details);

			return view;
		}
	}
}
