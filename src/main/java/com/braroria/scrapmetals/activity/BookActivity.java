/*
 * Records one trade through three child activities hosted as tabs: the trade page, the person page
 * and the goods page. The built-in tab strip is collapsed to zero height, so three title buttons
 * switch pages, check the page before them, and mark the current page in red. Saving, from the
 * save button or the menu, checks all three pages and then runs SaveTradeTask. SaveTradeTask
 * writes trade, person and goods rows to an SQLite file on external storage in one transaction,
 * moves the photos into a folder for each day, and stores a copy of the seller. The pages share
 * data through the static App.trade, App.person and App.goodsList. This activity clears the goods
 * list on cancel, on a successful save and on destroy.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.android.utils.DateTime;
import com.braroria.android.utils.Files;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.idal.OnReloadListListener;
import com.braroria.scrapmetals.idal.OnTabActivityResultListener;
import com.braroria.scrapmetals.model.Goods;
import com.braroria.scrapmetals.publib.App;
import com.braroria.scrapmetals.publib.PubUtils;

import java.io.File;

/***
 * 登记录入窗口
 */
public class BookActivity extends TabActivity implements View.OnClickListener {
	/**
	 * Static listener told to reload after a successful save. It is not assigned in this class,
	 * and a null value or a failure inside it is swallowed by the try/catch in
	 * finishedSaveTradeTask.
	 */
	public static OnReloadListListener onReloadListListener = null;
	/**
	 * Empty for a new entry, otherwise the id of the trade being edited. It is handed to every tab
	 * page, and a new save replaces it with the generated id, which the upload screen then
	 * receives.
	 */
	private String tradeId = "";
	private boolean isEdit = false;
	private TabHost tabHost = null;
	private TabHost.TabSpec spec = null;
	private TabWidget tabWidget = null;
	/**
	 * Index of the page last selected through the buttons: 0 is trade, 1 is person and 2 is goods.
	 * setTabTextColor uses it to decide which button is red.
	 */
	private int tabIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_activity);
		// init must run before setView, because setView reads tradeId to choose the title.
		init();
		setView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理子Activity返回的结果
		Activity subActivity = this.getLocalActivityManager()
				.getCurrentActivity();
		// Activities started by a tab page report their result to this host, so the result is
		// passed on to the page currently shown when that page implements
		// OnTabActivityResultListener.
		if (subActivity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		// Request codes 1 and 2 highlight the person button, and codes 3 and 4 highlight the goods
		// button. Any other code leaves the colors unchanged.
		if (requestCode == 1 || requestCode == 2) {
			setTabTextColor(1);
		} else if (requestCode == 3 || requestCode == 4) {
			setTabTextColor(2);
		}
	}

	/**
	 * 处理单击事件
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnBookCancel: {
			new AlertDialog.Builder(this)
					.setTitle("确认提示")
					.setMessage("确定要终止本次交易吗？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Clearing the shared goods list here means the next entry
									// does not start with this trade's items.
									setResult(RESULT_CANCELED);
									if (App.goodsList != null) {
										App.goodsList.clear();
									}
									finish();
								}
							}).setNegativeButton("否", null).show();
			break;
		}
		// The pages are checked in order: trade, then person, then goods. The first one that fails
		// is shown and highlighted. The save without upload starts only when all three pass, and
		// in that case tabIndex is unchanged, so the current button is simply repainted.
		case R.id.btnBookSave:
			// 校验基本信息
			if (!BookTradeActivity.inputCheck()) {
				tabHost.setCurrentTab(0);
				tabIndex = 0;
			} else if (!BookPersonActivity.inputCheck()) {
				tabHost.setCurrentTab(1);
				tabIndex = 1;
			} else if (!BookGoodsListActivity.inputCheck()) {
				tabHost.setCurrentTab(2);
				tabIndex = 2;
			} else {
				this.executeSaveTradeTask(false);
			}
			setTabTextColor(tabIndex);
			break;
		case R.id.btnBookTrade:
			tabHost.setCurrentTab(0);
			tabIndex = 0;
			setTabTextColor(tabIndex);
			break;
		// The person page opens only when the trade page passes its check. Otherwise the current
		// tab stays and its button keeps the red color.
		case R.id.btnBookPerson:
			// 先校验交易信息，没问题再显示
			if (BookTradeActivity.inputCheck()) {
				tabHost.setCurrentTab(1);
				tabIndex = 1;
			}
			setTabTextColor(tabIndex);
			break;
		// Only the person page is checked before the goods page opens. The trade page is not
		// checked here.
		case R.id.btnBookGoods:
			// 校验交易人信息
			if (BookPersonActivity.inputCheck()) {
				tabHost.setCurrentTab(2);
				tabIndex = 2;
			}
			setTabTextColor(tabIndex);
			break;
		}
	}
	
	/**
	 * OPTION MENU
	 */
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 // onOptionsItemSelected matches these item ids: 2 saves and then uploads, and 3 only
		 // saves.
		 menu.add(0, 2, 0, "保存并上传").setIcon(android.R.drawable.ic_menu_upload);
		 menu.add(0, 3, 1, "保存").setIcon(android.R.drawable.ic_menu_save);
		 return super.onCreateOptionsMenu(menu);
	 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	         switch (item.getItemId()) {
	         // Same check chain as the save button, but passing true makes finishedSaveTradeTask
	         // open the upload screen after a successful save.
	         case 2: 	 
	     		// 校验基本信息
	     		if (!BookTradeActivity.inputCheck()) {
	     			tabHost.setCurrentTab(0);
	    			tabIndex = 0;
	    		} else if (!BookPersonActivity.inputCheck()) {
	    			tabHost.setCurrentTab(1);
	    			tabIndex = 1;
	    		} else if (!BookGoodsListActivity.inputCheck()) {
	    			tabHost.setCurrentTab(2);
	    			tabIndex = 2;
	    		} else {
	    			this.executeSaveTradeTask(true);
	    		}
	    		this.setTabTextColor(tabIndex);
	             break;            
	         case 3:
	     		// 校验基本信息
		    	if (!BookTradeActivity.inputCheck()) {
	    			tabHost.setCurrentTab(0);
	    			tabIndex = 0;
	    		} else if (!BookPersonActivity.inputCheck()) {
	    			tabHost.setCurrentTab(1);
	    			tabIndex = 1;
	    		} else if (!BookGoodsListActivity.inputCheck()) {
	    			tabHost.setCurrentTab(2);
	    			tabIndex = 2;
	    		} else {
	    			this.executeSaveTradeTask(false);
	    		}
	    		this.setTabTextColor(tabIndex);
	             break; 	    	 
	         }
	     return super.onOptionsItemSelected(item);
	 } 

	/**
	 * 销毁时清空物品列表
	 */
	@Override
	protected void onDestroy() {
		// App.goodsList is static, so without this clear its items would outlive this screen.
		if (App.goodsList != null) {
			App.goodsList.clear();
		}
		super.onDestroy();
	}

	/**
	 * 初始化页面视图
	 */
	private void setView() {
		// 设置【交易信息】按钮监听器
		TextView button = (TextView) findViewById(R.id.btnBookTrade);
		// These title TextViews serve as the tab buttons, because tabWidgetInit hides the real tab
		// indicators.
		button.setClickable(true);
		button.setFocusable(true);
		button.setOnClickListener(this);

		// 设置【交易人信息】按钮监听器
		button = (TextView) findViewById(R.id.btnBookPerson);
		button.setClickable(true);
		button.setFocusable(true);
		button.setOnClickListener(this);

		// 设置【交易物品信息】按钮监听器
		button = (TextView) findViewById(R.id.btnBookGoods);
		button.setClickable(true);
		button.setFocusable(true);
		button.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.txtBookTitle);
		if (tradeId.trim().equals("")) {
			title.setText("交易信息登记");
		} else {
			title.setText("交易信息编辑");
		}

		// 设置【取消】按钮监听器
		findViewById(R.id.btnBookCancel).setOnClickListener(this);
		// 设置【保存】按钮监听器
		findViewById(R.id.btnBookSave).setOnClickListener(this);
	}

	/**
	 * 初始化相关参数
	 */
	private void init() {
		Intent intent = getIntent();
		// getStringExtra gives null when the extra is absent, and the trim() below would then
		// throw. Callers must pass "tradeId", using an empty string for a new trade.
		tradeId = intent.getStringExtra("tradeId");
		isEdit = tradeId.trim().length() > 0;
		tabWidgetInit();
	}

	/**
	 * 初始化标签组件
	 */
	private void tabWidgetInit() {
		// 加载TabHost控件
		tabHost = this.getTabHost();
		tabWidget = tabHost.getTabWidget();

		// 创建【交易信息】选项卡
		Bundle bundle = new Bundle();
		// Every page gets the same bundle, so each one receives the id of the trade being edited.
		bundle.putString("tradeId", tradeId);
		Intent intent = new Intent(this, BookTradeActivity.class);
		intent.putExtras(bundle);
		spec = tabHost.newTabSpec("tab_trade").setIndicator("交易信息")
				.setContent(intent);
		tabHost.addTab(spec);

		// 创建【交易人信息】选项卡
		intent = new Intent(this, BookPersonActivity.class);
		intent.putExtras(bundle);
		spec = tabHost.newTabSpec("tab_person").setIndicator("交易人信息")
				.setContent(intent);
		tabHost.addTab(spec);

		// 创建【交易物品信息】选项卡
		intent = new Intent(this, BookGoodsListActivity.class);
		intent.putExtras(bundle);
		spec = tabHost.newTabSpec("tab_goods").setIndicator("交易物品信息")
				.setContent(intent);
		tabHost.addTab(spec);

		// Selecting tabs 1 and 2 before tab 0 makes the TabHost start every page activity now
		// instead of on the first visit, and leaves the trade page showing.
		tabHost.setCurrentTab(1);
		tabHost.setCurrentTab(2);
		tabHost.setCurrentTab(0);

		// Setting each indicator's height to 0 hides the tab strip. The cast assumes the
		// indicators sit in a LinearLayout.
		int count = tabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = tabWidget.getChildAt(i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			params.height = 0;
			view.setLayoutParams(params);
		}
	}

	/**
	 * 设置选择的标签按钮文字颜色
	 * 
	 * @param index
	 *            选中的标签索引
	 */
	public void setTabTextColor(int index) {
		// For index 0, 1 or 2 exactly one button turns red. Any other index leaves all three
		// black.
		TextView textView = (TextView) findViewById(R.id.btnBookTrade);
		if (index == 0)
			textView.setTextColor(Color.RED);
		else
			textView.setTextColor(Color.BLACK);

		textView = (TextView) findViewById(R.id.btnBookPerson);
		if (index == 1)
			textView.setTextColor(Color.RED);
		else
			textView.setTextColor(Color.BLACK);

		textView = (TextView) findViewById(R.id.btnBookGoods);
		if (index == 2)
			textView.setTextColor(Color.RED);
		else
			textView.setTextColor(Color.BLACK);
	}

	/**
	 * 保存交易信息
	 * 
	 * @return 处理结果
	 */
	private String saveTradeInfo(boolean isUpload, boolean isAddNew) {
		// 编辑时校验交易信息及交易人信息
		if (!isAddNew) {
			// Returns a status string: "0" success, "1" a page check failed, "2" shared data
			// missing, "3" no trade id, "4" no person id, "5" no database file, "9" an exception.
			// The goods check runs for both new and edited trades.
			if (!BookTradeActivity.inputCheck())
				return "1";
			if (!BookPersonActivity.inputCheck())
				return "1";
		}
		if (!BookGoodsListActivity.inputCheck())
			return "1";
		if (App.trade == null || App.person == null || App.goodsList == null)
			return "2";
		if (isAddNew) {
			tradeId = createTradeId();
			if (tradeId.trim().equals(""))
				return "3";
		}
		// personId stays empty on an edit. It is used only for the ids of new rows and for photo
		// file names, and both happen only when adding.
		String personId = "";
		if (isAddNew) {
			personId = createPersonId();
			if (personId.trim().equals(""))
				return "4";
		}

		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		try {
			// The existence check comes first because openOrCreateDatabase would otherwise create
			// a new, empty file at this path.
			String dbFileName = Files.getSDPath() + "ScrapMetals/database/trade.db3";
			if (!PubUtils.fileIsExist(dbFileName))
				return "5";
			db = SQLiteDatabase.openOrCreateDatabase(dbFileName, null);
			// All table writes share one transaction. If an exception occurs, the catch ends it
			// without setTransactionSuccessful, so none of the writes are kept.
			db.beginTransaction();
			// 保存交易基本信息
			setTradeValues(tradeId, isAddNew, values);
			if (isAddNew) {
				db.insert("T_Trade", null, values);
			} else {
				// On an edit, the trade row is matched by F_Id, the person row by F_TradeId, and
				// each goods row by that Goods item's own id.
				db.update("T_Trade", values, "F_Id=?", new String[] { tradeId });
			}
			// 保存交易人信息
			setPersonValues(tradeId, personId, isAddNew, values);
			if (isAddNew) {
				db.insert("T_Person", null, values);
			} else {
				db.update("T_Person", values, "F_TradeId=?", new String[] { tradeId });
			}
			// 保存交易物品信息
			int count = App.goodsList.size();
			for (int i = 0; i < count; i++) {
				setGoodsValues(tradeId, personId, i, App.goodsList.get(i),
						isAddNew, values);
				if (isAddNew) {
					db.insert("T_Goods", null, values);
				} else {
					db.update("T_Goods", values, "F_Id=?",
							new String[] { App.goodsList.get(i).getId() });
				}
			}
			// 删除T_PersonCopy中该身份证号原有的记录
			db.delete("T_PersonCopy", "F_CardId=?",
					new String[] { App.person.getCardId() });
			db.setTransactionSuccessful();
			db.endTransaction();
			// 保存人员头像照片文件
			if (isAddNew) {
				savePersonPhoto(personId);
			}
			// 保存物品照片文件
			if (isAddNew) {
				saveGoodsPhoto(personId);
			}
			// 卖家信息暂存到本地
			addOldPerson();
		} catch (Exception x) {
			// Ending without a success mark rolls back whatever was written before the exception.
			if (db != null) {
				db.endTransaction();
			}
			return "9";
		} finally {
			if (db != null) {
				db.close();
			}
			values.clear();
		}
		return "0";
	}

	/**
	 * 设置交易基本信息
	 * 
	 * @param tradeId
	 *            交易ID
	 * @param isAddNew
	 *            是否为新增
	 * @param values
	 *            参数
	 */
	private void setTradeValues(String tradeId, boolean isAddNew,
			ContentValues values) {
		// values is shared by the trade, person and goods writes, so it must be cleared first. On
		// an edit only the editable fields are set, so F_Id, F_TradeTime and the upload flags keep
		// their stored values.
		values.clear();
		if (isAddNew) {
			values.put("F_Id", tradeId);
			values.put("F_TradeTime", DateTime.getNowShort(true));
			values.put("F_PersonCount", "1");
			values.put("F_IsUpload", "0");
			values.put("F_UploadTime", "");
		}
		values.put("F_TradeType", App.trade.getTradeType());
		// F_GoodsCount is the current list size, so an edit rewrites it as well.
		values.put("F_GoodsCount", App.goodsList.size());
		values.put("F_Booker", App.trade.getBooker());
	}

	/**
	 * 设置交易人信息
	 * 
	 * @param tradeId
	 *            交易ID
	 * @param personId
	 *            交易人ID
	 * @param isAddNew
	 *            是否为新增
	 * @param values
	 *            参数
	 */
	private void setPersonValues(String tradeId, String personId,
			boolean isAddNew, ContentValues values) {
		values.clear();
		if (isAddNew) {
			values.put("F_Id", personId);
			values.put("F_TradeId", tradeId);
			values.put("F_IsUpload", "0");
			values.put("F_AddTime", DateTime.getNowShort(false));
			values.put("F_UploadTime", "");
		}
		values.put("F_Name", App.person.getName());
		values.put("F_CardId", App.person.getCardId());
		values.put("F_Sex", App.person.getSex());
		values.put("F_Nation", App.person.getNation());
		values.put("F_Birthday", App.person.getBirthday());
		values.put("F_HomeRegion", App.person.getHomeRegion());
		values.put("F_HomeAddress", App.person.getHomeAddress());
		values.put("F_NowAddress", App.person.getNowAddress());
	}

	/**
	 * 设置交易物品信息
	 * 
	 * @param tradeId
	 *            交易ID
	 * @param personId
	 *            交易人ID
	 * @param goodsId
	 *            交易物品编号ID
	 * @param goods
	 *            交易物品信息
	 * @param isAddNew
	 *            是否为新增
	 * @param values
	 *            参数
	 */
	private void setGoodsValues(String tradeId, String personId, int goodsId,
			Goods goods, boolean isAddNew, ContentValues values) {
		values.clear();
		if (isAddNew) {
			// The id is the person id followed by a three-digit index: index 5 gives personId +
			// "005". From 1000 on, %03d prints four or more digits.
			values.put("F_Id",
					String.format("%s%03d", personId, goodsId));
			values.put("F_TradeId", tradeId);
			values.put("F_TradePersonId", personId);
			values.put("F_PhotoCount", "1");
			values.put("F_IsUpload", "0");
			values.put("F_AddTime", DateTime.getNowShort(true));
			values.put("F_UploadTime", "");
		}
		values.put("F_Name", goods.getName());
		values.put("F_Weight", goods.getWeight());
		values.put("F_WeightUnit", goods.getWeightUnit());
		values.put("F_Spec", goods.getSpec());
		values.put("F_Details", goods.getDetails());
		values.put("F_IsProduce", goods.getIsProduce());
		values.put("F_ArrueUnit", goods.getArrueUnit());
		values.put("F_IsSuspect", goods.getIsSuspect());
		values.put("F_SuspectDetails", goods.getSuspectDetails());
	}

	/**
	 * 保存人员头像照片文件
	 * 
	 * @param personId
	 *            人员ID号
	 */
	private void savePersonPhoto(String personId) {
		// Runs only when the temporary photo exists. The photo is copied into ScrapMetals/photo/
		// under a folder named by DateTime.getNowShort(false), renamed to personId + ".jpg", and
		// the original is deleted. The new path is stored back in App.person, so addOldPerson
		// later copies from the moved file.
		if (PubUtils.fileIsExist(App.person.getPhoto())) {
			String fileName = String.format("%s%s%s%s", Files.getSDPath(),
					"ScrapMetals/photo/", DateTime.getNowShort(false),
					File.separator);
			// The day folder is created with mkdirs the first time it is needed.
			if (!PubUtils.fileIsExist(fileName)) {
				File file = new File(fileName);
				file.mkdirs();
			}
			fileName += personId + ".jpg";
			Files.copyFile(App.person.getPhoto(), fileName);
			Files.deleteFile(App.person.getPhoto());
			App.person.setPhoto(fileName);
		}
	}

	/**
	 * 保存物品照片文件
	 * 
	 * @param tradeId
	 *            交易人ID号,物品ID的前缀
	 */
	private void saveGoodsPhoto(String tradeId) {
		// Unlike the person photo, the goods photo paths in the list are not updated after the
		// move.
		if ( App.goodsList != null) {
			int count = App.goodsList.size();
			for (int i = 0; i < count; i++) {
				if (PubUtils.fileIsExist(App.goodsList.get(i).getPhoto())) {
					String fileName = String.format("%s%s%s%s", Files.getSDPath(),
							"ScrapMetals/photo/", DateTime.getNowShort(false),
							File.separator);
					if (!PubUtils.fileIsExist(fileName)) {
						File file = new File(fileName);
						file.mkdirs();
					}
					// The photo file name is the goods id that setGoodsValues gives the item, the
					// person id and the item index, so item 2 is saved as personId + "002.jpg" in
					// the per-day folder.
					fileName += String.format("%s%03d.jpg", tradeId, i);
					Files.copyFile(App.goodsList.get(i).getPhoto(), fileName);
					Files.deleteFile(App.goodsList.get(i).getPhoto());
				}
			}
		}
	}

	/**
	 * 新增卖家信息
	 */
	private void addOldPerson() {
		// Stores the seller's details in T_PersonCopy, keyed by card id, through its own
		// connection after the main transaction has committed. An error here shows a dialog but
		// does not change the "0" that saveTradeInfo returns.
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		try {
			String dbFileName = Files.getSDPath() + "ScrapMetals/database/trade.db3";
			if (PubUtils.fileIsExist(dbFileName)) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFileName, null);
				values.put("F_CardId", App.person.getCardId());
				values.put("F_Name", App.person.getName());
				values.put("F_Nation", App.person.getNation());
				values.put("F_HomeAddress", App.person.getHomeAddress());
				values.put("F_NowAddress", App.person.getNowAddress());
				db.insert("T_PersonCopy", null, values);
				// The photo is copied, not moved, to ScrapMetals/photo/person/ as cardId + ".jpg".
				if (PubUtils.fileIsExist(App.person.getPhoto())) {
					String fileName = String.format("%s%s%s.jpg",
							Files.getSDPath(), "ScrapMetals/photo/person/",
							App.person.getCardId());
					Files.copyFile(App.person.getPhoto(), fileName);
				}
			}
		} catch (Exception x) {
			PubUtils.errorBox(BookActivity.this, x.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			values.clear();
		}
	}

	/**
	 * 生成录入交易单号
	 */
	private String createTradeId() {
		// The id is the company id, then the first 8 characters of DateTime.getNowShort(), then a
		// four-digit counter. The counter is kept in preferences "tradeid" under key "id" and runs
		// from 1 to 9999. A stored 9999 becomes 10000, wraps to 1, and gives "0001". An empty
		// company id returns "", which saveTradeInfo turns into "3".
		String tradeId = "";
		String flag = PubUtils.getCompanyId(BookActivity.this);
		if (flag.trim().length() <= 0)
			return tradeId;
		try {
			int outInt = 0;
			// commit() writes synchronously, so the incremented counter is stored before the id is
			// built.
			SharedPreferences settings = this.getSharedPreferences("tradeid", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			outInt = settings.getInt("id", 0);
			outInt++;
			if (outInt >= 10000)
				outInt = 1;
			editor.putInt("id", outInt);
			editor.commit();
			tradeId = String.format("%s%s%04d", flag, DateTime.getNowShort()
					.substring(0, 8), outInt);
		} catch (Exception x) {
			tradeId = "";
			PubUtils.errorBox(BookActivity.this, x.getMessage());
		}
		return tradeId;
	}

	/**
	 * 生成交易人信息ID号
	 */
	private String createPersonId() {
		// Uses the same scheme with a separate "personid" counter, so the trade and person
		// sequences advance independently. An empty company id returns "", which becomes "4".
		String personId = "";
		String flag = PubUtils.getCompanyId(BookActivity.this);
		if (flag.trim().length() <= 0)
			return personId;
		try {
			int outInt = 0;
			SharedPreferences settings = this.getSharedPreferences("personid", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			outInt = settings.getInt("id", 0);
			outInt++;
			if (outInt >= 10000)
				outInt = 1;
			editor.putInt("id", outInt);
			editor.commit();
			personId = String.format("%s%s%04d", flag, DateTime.getNowShort()
					.substring(0, 8), outInt);
		} catch (Exception x) {
			personId = "";
			PubUtils.errorBox(BookActivity.this, x.getMessage());
		}
		return personId;
	}

	/**
	 * 执行保存交易信息线程任务
	 */
	private void executeSaveTradeTask(boolean isUpload) {
		// A new task is made for every save, because an AsyncTask instance can be executed only
		// once.
		SaveTradeTask task = new SaveTradeTask(BookActivity.this);
		try {
			task.execute(isUpload);
		} catch (Exception x) {
			PubUtils.errorBox(BookActivity.this, x.getMessage());
		}
	}

	/**
	 * 执行保存交易信息线程任务结束
	 * 
	 * @param isUpload
	 *            是否为保存并上传
	 * @param result
	 *            处理结果
	 */
	public void finishedSaveTradeTask(boolean isUpload, String result) {
		// Only "0" resets the pages. With upload, CommunicationActivity is started with type 1 and
		// the trade id; either way this activity then closes.
		if (result.equals("0")) {
			// The shared list is cleared and the person and goods pages are reset before the
			// activity closes.
			App.goodsList.clear();
			BookPersonActivity.reset();
			BookGoodsListActivity.reset();
			tabHost.setCurrentTab(0);
			tabIndex = 0;
			setTabTextColor(tabIndex);
			try {
				onReloadListListener.onReloadList();
			} catch (Exception x) {
			}
			if (isUpload) {
				Intent intent = new Intent();
				intent.putExtra("type", 1);
				intent.putExtra("param", tradeId);
				intent.setClass(this, CommunicationActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(BookActivity.this, "交易信息保存成功", Toast.LENGTH_SHORT)
						.show();
			}
			this.finish();
		} else if (result.equals("2")) {
			PubUtils.errorBox(BookActivity.this, "保存失败,交易信息不完整");
		} else if (result.equals("3")) {
			PubUtils.errorBox(BookActivity.this, "保存失败,未能生成交易编号");
		} else if (result.equals("4")) {
			PubUtils.errorBox(BookActivity.this, "保存失败,未能生成交易人编号");
		} else if (result.equals("5")) {
			PubUtils.errorBox(BookActivity.this, "保存失败,未找到数据库号");
		} else if (result.equals("9")) {
			PubUtils.errorBox(BookActivity.this, "交易信息保存失败");
		}
	}

	/***
	 * 保存交易线程任务
	 */
	class SaveTradeTask extends AsyncTask<Boolean, Void, String> {
		/**
		 * isUpload is captured in doInBackground so onPostExecute can pass it to
		 * finishedSaveTradeTask.
		 */
		private ProgressDialog progressDialog = null;
		private boolean isUpload = false;

		public SaveTradeTask(Context context) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(Boolean... params) {
			isUpload = params[0];
			// A new record is assumed only while tradeId is empty. An add stores the generated id
			// in tradeId; after a successful save finishedSaveTradeTask closes this activity, so
			// nothing more is saved over that trade.
			return saveTradeInfo(isUpload, tradeId.trim().equals(""));
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before the result is handled, because a successful save
			// finishes the activity.
			progressDialog.dismiss();
			finishedSaveTradeTask(isUpload, result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("正在保存交易信息...");
			progressDialog.show();
			super.onPreExecute();
		}

	}

}
