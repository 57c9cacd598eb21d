/*
 * Shows trade records that have not been uploaded, read from a SQLite file on the SD card, with a
 * quick search by name, an advanced-query filter, and long-press actions to view, edit, delete or
 * upload a record. bindList either reloads rows through getTradeList, which adds the filter to the
 * SQL WHERE clause and caches the rows in tradeList, or filters that cache in memory for the quick
 * search. A long press stores the row's id in tradeId, which the context menu actions and the
 * delete helpers then read. Deletion runs deleteTradeInfo on an AsyncTask after the user confirms
 * and reports back through finishedDeleteTask. setView registers this activity as the reload
 * listener of CommunicationActivity and BookActivity, and onDestroy unregisters it.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.android.utils.DateTime;
import com.braroria.android.utils.Files;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.idal.OnReloadListListener;
import com.braroria.scrapmetals.publib.App;
import com.braroria.scrapmetals.publib.PubUtils;
import com.braroria.scrapmetals.publib.PublicConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 交易信息列表窗体类,继承于Activity
 * </p>
 * 
 * */
public class BookTradeListActivity extends Activity implements
		View.OnClickListener, OnReloadListListener {
	private TextView txtListTitle;
	private ImageButton btnClearFastQuery;
	private EditText edtTradeFastQuery;
	private ListView listBookTrade;

	// 交易信息ID
	private String tradeId = "";
	// 上次选中的列表项
	private int selection = 0;
	// 高级查询保存的过滤条件
	private String filter = "";
	// 交易信息列表
	private List<Map<String, String>> tradeList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setView must run before bindList, because bindList writes to listBookTrade and
		// txtListTitle.
		setContentView(R.layout.book_trade_list);
		setView();
		// An empty filter leaves only the join and the upload-flag condition, so every record not
		// yet uploaded is listed.
		this.bindList("", false);
	}

	// 当activity返回时候执行操作
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PublicConstant.Query:
			if (resultCode == RESULT_OK) {
				// The filter returned by QueryActivity is kept so that onReloadList and a refresh
				// after a delete reuse it.
				filter = data.getStringExtra("filter");
				this.bindList(filter, false);
				// Rebinding replaces the adapter, so the first visible row recorded by the scroll
				// listener is applied again.
				this.listBookTrade.setSelection(this.selection);
			}
			break;
		case 1:
			PubUtils.messageBox(this, data.getStringExtra("result"));
			break;
		}
	}

	// 当施加按钮点击事件时执行操作
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnClearFastQuery:
			this.edtTradeFastQuery.setText("");
			break;
		case R.id.btnAddNew:
			// The shared photo names are cleared and an empty tradeId is passed to BookActivity,
			// as the options-menu item 3 also does.
			App.personPhotoName = "";
			App.goodsPhotoName = "";
			Intent intent = new Intent();
			intent.putExtra("tradeId", "");
			intent.setClass(this, BookActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 当右键菜单项选择时执行操作
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 0 to 3 match onCreateContextMenu, and every action uses tradeId as set by the
		// long-press listener just before the menu opens.
		switch (item.getItemId()) {
		case 0:
			Intent intentDetail = new Intent();
			intentDetail.putExtra("tradeId", this.tradeId);
			intentDetail.putExtra("currentTab", 0);
			intentDetail.setClass(this, TabDetailActivity.class);
			startActivity(intentDetail);
			break;
		case 1:
			Intent intentEdit = new Intent();
			intentEdit.putExtra("tradeId", this.tradeId);
			intentEdit.setClass(this, BookActivity.class);
			startActivity(intentEdit);
			break;
		case 2:
			this.executeDeleteTask();
			break;
		case 3:
			// Upload asks for confirmation first, then starts CommunicationActivity with type 1
			// and the current tradeId as param.
			new AlertDialog.Builder(this)
					.setTitle("确认提示")
					.setMessage("确定要上传该交易信息吗？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intentUpload = new Intent();
									intentUpload.putExtra("type", 1);
									intentUpload.putExtra("param",
											BookTradeListActivity.this.tradeId);
									intentUpload.setClass(
											BookTradeListActivity.this,
											CommunicationActivity.class);
									startActivity(intentUpload);
								}
							}).setNegativeButton("否", null).show();
			break;
		default:
			return super.onContextItemSelected(item);
		}
		// Handled ids return true, so the selection is consumed here.
		return true;
	}

	// 交易信息列表项,长按时产生的右键菜单项
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// All items share order 0, so they are shown in the order they are added.
		menu.add(0, 0, 0, "详    情");
		menu.add(0, 1, 0, "编    辑");
		menu.add(0, 2, 0, "删    除");
		menu.add(0, 3, 0, "上    传");
	}

	// 当按下menu按钮时执行操作
	public boolean onCreateOptionsMenu(Menu menu) {
		// These ids 2 and 3 reuse the context-menu numbers, but they are handled in
		// onOptionsItemSelected, not onContextItemSelected.
		menu.add(0, 2, 0, "高级查询").setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, 3, 1, "交易登记").setIcon(android.R.drawable.ic_menu_add);
		return super.onCreateOptionsMenu(menu);
	}

	// 当menu项点击时执行操作
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			// The chosen filter comes back in onActivityResult under the request code
			// PublicConstant.Query.
			startActivityForResult(new Intent(this, QueryActivity.class), PublicConstant.Query);
			break;
		case 3:
			App.personPhotoName = "";
			App.goodsPhotoName = "";
			Intent intent = new Intent();
			intent.putExtra("tradeId", "");
			intent.setClass(this, BookActivity.class);
			startActivity(intent);
			break;
		}
		// The result from super is returned even when the item was handled above.
		return super.onOptionsItemSelected(item);
	}

	// 当Activity销毁时执行操作
	protected void onDestroy() {
		if (this.tradeList != null) {
			this.tradeList.clear();
			this.tradeList = null;
		}
		// 注销静态的重新加载监听器,不再持有已关闭的界面
		CommunicationActivity.setOnReloadListListener(null);
		// The BookActivity listener is cleared only if it still points at this instance, so a
		// listener registered later by another instance stays in place.
		if (BookActivity.onReloadListListener == this)
			BookActivity.onReloadListListener = null;
		super.onDestroy();
	}

	// 由回调接口调用,重新加载交易信息列表
	public void onReloadList() {
		// A reload applies the saved advanced filter, not the text in the quick-search box.
		this.bindList(this.filter, false);
		this.listBookTrade.setSelection(selection);
	}

	// 设置控件等信息
	private void setView() {
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnAddNew).setOnClickListener(this);
		this.txtListTitle = (TextView) this.findViewById(R.id.txtListTitle);
		this.btnClearFastQuery = (ImageButton) findViewById(R.id.btnClearFastQuery);
		this.edtTradeFastQuery = (EditText) this
				.findViewById(R.id.edtTradeFastQuery);
		this.listBookTrade = (ListView) this.findViewById(R.id.listBookTrade);
		this.btnClearFastQuery.setOnClickListener(this);
		CommunicationActivity
				.setOnReloadListListener(this);
		// Every edit filters the cached tradeList in memory without going to the database; empty
		// text restores the whole cache and hides the clear button.
		this.edtTradeFastQuery.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				if (s != null && !s.toString().equals("")) {
					bindList(s.toString(), true);
					btnClearFastQuery.setVisibility(View.VISIBLE);
				} else {
					bindList("", true);
					btnClearFastQuery.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});
		this.listBookTrade.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Each scroll records the first visible row, which later rebinds use to restore
				// the position.
				selection = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
		// 设置列表项的长按事件
		this.listBookTrade
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The row root must be a RelativeLayout whose child at index 1 is the
						// trade-id TextView from book_trade_list_item; changing that layout breaks
						// this cast.
						RelativeLayout relative = (RelativeLayout) view;
						TextView txtTradeId = (TextView) relative
								.getChildAt(1);
						tradeId = txtTradeId.getText().toString();
						listBookTrade.showContextMenu();
						return true;
					}
				});
		this.registerForContextMenu(listBookTrade);
		BookActivity.onReloadListListener = this;
	}

	// 从数据库得到交易信息ListItem数据
	private List<Map<String, String>> getTradeList(String filter) {
		String dbFile = String.format("%s%s",
				Files.getSDPath(),
				"ScrapMetals/database/trade.db3");
		File file = new File(dbFile);
		// Without the database file a toast is shown and null is returned, and bindList then shows
		// an empty list.
		if (!file.exists()) {
			Toast.makeText(this, R.string.msg_no_db, Toast.LENGTH_SHORT).show();
			return null;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Map<String, String>> tradeList = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			// T_Trade is joined to T_Person and only rows with F_IsUpload 0 are read, newest
			// F_TradeTime first. The filter text is pasted raw between the join and the upload
			// condition, so a non-empty filter has to supply its own leading connector such as
			// AND.
			cursor = db.query("T_Trade T1,T_Person T2", new String[] {
					"T1.F_Id", "F_TradeType", "F_TradeTime", "F_Booker",
					"F_Name", "F_CardId" }, "T1.F_Id=T2.F_TradeId " + filter
					+ " AND T1.F_IsUpload=?", new String[] { "0" }, null, null,
					"F_TradeTime DESC");
			if (cursor != null) {
				// Column indexes follow the projection: 0 id, 1 trade type, 2 time, 3 booker, 4
				// name; F_CardId at 5 is not read.
				cursor.moveToFirst();
				int length = cursor.getCount();
				Map<String, String> item = null;
				tradeList = new ArrayList<Map<String, String>>();
				for (int i = 0; i < length; i++) {
					item = new HashMap<String, String>();
					item.put("tradeId", cursor.getString(0));
					item.put("tradePersonName", cursor.getString(4));
					// A trade type of "2" produces "出售给 <name> 物品", and any other value produces
					// "收购 <name> 物品".
					item.put(
							"tradeName",
							String.format("%s %s 物品",
									cursor.getString(1).equals("2") ? "出售给"
											: "收购", cursor.getString(4)));
					item.put(
							"TradeComment",
							String.format("%s %s 登记",
									cursor.getString(3),
									DateTime.toLong(cursor.getString(2))));
					tradeList.add(item);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// On a failure the list built so far is returned, which is null if the failure
			// happened before the list was created.
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			// 读取中途出错时返回已读取的部分
			return tradeList;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return tradeList;
	}

	// 将交易信息ListItem数据bind到listBookTrade上
	private void bindList(String filter, boolean isFastQuery) {
		// targetList starts as an empty list, so the adapter never receives null.
		List<Map<String, String>> targetList = new ArrayList<Map<String, String>>();
		// Without a database tradeList is null, and the quick search then shows an empty list.
		if (isFastQuery && tradeList != null) {
			// A blank filter shows the cached list itself. Otherwise rows match by substring of
			// the person name, so with cached names 张三 and 李四, the filter 张 keeps one row.
			if (filter == null || filter.trim().equals(""))
				targetList = tradeList;
			else {
				for (Map<String, String> entry : tradeList) {
					String name = entry.get("tradePersonName");
					if (name.contains(filter))
						targetList.add(entry);
				}
			}
		} else if (!isFastQuery) {
			// A full reload replaces the cache, so later quick searches filter this new result.
			tradeList = getTradeList(filter);
			if (tradeList != null)
				targetList = tradeList;
		}
		SimpleAdapter adapter = new SimpleAdapter(this, targetList,
				R.layout.book_trade_list_item, new String[] { "tradeId",
						"tradeName", "TradeComment" }, new int[] {
						R.id.txtTradeId, R.id.txtTradeName,
						R.id.txtTradeComment });
		this.listBookTrade.setAdapter(adapter);
		// The title counts the rows shown, so after a quick search it counts only the matches.
		this.txtListTitle.setText("共有 " + adapter.getCount() + " 条交易信息");
	}

	// 删除交易信息
	private int deleteTradeInfo() {
		SQLiteDatabase db = null;
		// Photo paths are read before the delete, because they are built from the T_Person and
		// T_Goods rows that the transaction removes.
		List<String> goodsImgList = this.getGoodsPhoto();
		String personImgName = this.getPersonPhoto();
		try {
			String dbFile = String.format("%s%s",
					Files.getSDPath(),
					"ScrapMetals/database/trade.db3");
			if (PubUtils.fileIsExist(dbFile)) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				// Return codes are 0 on success, 1 when the database file is missing and 2 on an
				// exception; finishedDeleteTask turns these into messages.
				db.beginTransaction();
				db.delete("T_Trade", "F_Id=?", new String[] { this.tradeId });
				db.delete("T_Person", "F_TradeId=?",
						new String[] { this.tradeId });
				db.delete("T_Goods", "F_TradeId=?",
						new String[] { this.tradeId });
				db.setTransactionSuccessful();
				db.endTransaction();

				// Photo files are deleted only after the three row deletes have been committed.
				if (!personImgName.trim().equals(""))
					if (PubUtils.fileIsExist(personImgName))
						Files.deleteFile(personImgName);

				if (goodsImgList != null) {
					for (int i = 0, length = goodsImgList.size(); i < length; i++)
						if (PubUtils.fileIsExist(goodsImgList.get(i)))
							Files.deleteFile(goodsImgList
									.get(i));
				}

				return 0;
			} else
				return 1;
		} catch (Exception e) {
			// Ending the transaction without marking it successful rolls back any deletes already
			// made in it.
			if (db != null)
				db.endTransaction();
			return 2;
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	// 得到个人信息照片位置
	private String getPersonPhoto() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String imgName = "";
		try {
			String dbFile = String.format("%s%s",
					Files.getSDPath(),
					"ScrapMetals/database/trade.db3");
			if (PubUtils.fileIsExist(dbFile)) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				cursor = db.query("T_Person", new String[] { "F_Id",
						"F_AddTime" }, "F_TradeId=?",
						new String[] { this.tradeId }, null, null, null);
				// Only the first T_Person row of the trade is used. A missing file, no rows or an
				// exception all return an empty string, which deleteTradeInfo skips.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// The path is the SD path plus ScrapMetals/photo/, then the first eight
					// characters of F_AddTime as a folder, then the row's F_Id with .jpg;
					// F_AddTime ABCDEFGHxx with id 7 gives .../ScrapMetals/photo/ABCDEFGH/7.jpg.
					imgName = String.format("%s%s%s%s%s%s",
							Files.getSDPath(),
							"ScrapMetals/photo/",
							cursor.getString(1).substring(0, 8), File.separator,
							cursor.getString(0), ".jpg");
					return imgName;
				} else {
					imgName = "";
					return imgName;
				}
			} else {
				imgName = "";
				return imgName;
			}
		} catch (Exception e) {
			return imgName;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
	}

	// 得到交易物品照片位置
	private List<String> getGoodsPhoto() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<String> imgNameList = new ArrayList<String>();
		try {
			String dbFile = String.format("%s%s",
					Files.getSDPath(),
					"ScrapMetals/database/trade.db3");
			if (PubUtils.fileIsExist(dbFile)) {
				db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				cursor = db.query("T_Goods", new String[] { "F_Id",
						"F_AddTime" }, "F_TradeId=?",
						new String[] { this.tradeId }, null, null, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					for (int i = 0, length = cursor.getCount(); i < length; i++) {
						// One path is built per goods row, in the same layout as getPersonPhoto.
						String imgName = String.format("%s%s%s%s%s%s",
								Files.getSDPath(),
								"ScrapMetals/photo/",
								cursor.getString(1).substring(0, 8),
								File.separator, cursor.getString(0), ".jpg");
						imgNameList.add(imgName);
						cursor.moveToNext();
					}
					return imgNameList;
				} else
					return null;
			} else
				return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
	}

	// 执行删除任务
	private void executeDeleteTask() {
		// A new task is built for every menu selection, because an AsyncTask can run only once. It
		// runs only if the user confirms.
		final DeleteTask deleteTask = new DeleteTask(this);
		new AlertDialog.Builder(this).setTitle("确认提示")
				.setMessage("确定要删除该交易信息吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteTask.execute();
					}
				}).setNegativeButton("否", null).show();
	}

	// 当删除任务完成时执行操作
	public void finishedDeleteTask(Integer result) {
		// Success rebinds with the saved advanced filter and restores the scroll position before
		// showing the message.
		if (result == 0) {
			this.bindList(this.filter, false);
			this.listBookTrade.setSelection(selection);

			PubUtils.messageBox(this, "交易信息删除成功");
		} else if (result == 1) {
			PubUtils.errorBox(this, "交易信息删除失败,未找到数据库");
		} else {
			PubUtils.errorBox(this, "交易信息删除失败");
		}
	}

	// 删除交易信息Task类
	class DeleteTask extends AsyncTask<Void, Void, Integer> {

		private ProgressDialog progressDialog = null;

		public DeleteTask(Context context) {
			// The spinner cannot be cancelled, so it stays up until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
		}

		protected Integer doInBackground(Void... params) {
			// This runs off the UI thread and reads tradeId as it stands at that moment.
			return BookTradeListActivity.this.deleteTradeInfo();
		}

		protected void onPostExecute(Integer result) {
			progressDialog.dismiss();
			// This runs on the UI thread after the background work, so finishedDeleteTask may
			// update the list.
			BookTradeListActivity.this.finishedDeleteTask(result);
		}

		protected void onPreExecute() {
			progressDialog.setMessage("正在删除交易信息...");
			progressDialog.show();
		}
	}
}
