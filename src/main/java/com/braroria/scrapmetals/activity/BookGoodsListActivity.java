/*
 * Shows and edits the goods of a booked scrap trade, kept in the shared App.goodsList and shown in
 * a single-choice ListView. onCreate reads an optional tradeId; when one is given it hides the add
 * button and loads that trade's rows from the SQLite file on external storage into App.goodsList.
 * Delete and modify act on selectedIndex, which item taps set, while add and modify open
 * BookGoodsActivity through the parent activity and rebind the list when onTabActivityResult
 * reports RESULT_OK. The static methods reach the latest instance through the static view field,
 * so they work only after onCreate has assigned it.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.braroria.android.utils.Files;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.idal.OnTabActivityResultListener;
import com.braroria.scrapmetals.model.Goods;
import com.braroria.scrapmetals.publib.App;
import com.braroria.scrapmetals.publib.PubUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 预约泄废交易物品列表
 * 
 */
public class BookGoodsListActivity extends Activity implements View.OnClickListener,
		OnTabActivityResultListener {
	// 当前界面句柄
	private static BookGoodsListActivity view = null;
	// 泄废交易ID
	private String tradeId = "";
	// 物品列表中当前选中项
	private int selectedIndex = -1;
	// 添加泄废交易物品请求代码
	private final int REQ_CODE_ADDGOODS = 3;
	// 修改泄废交易物品请求代码
	private final int REQ_CODE_UPDGOODS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_goods_list);
		// 获取传入的参数
		Intent it = getIntent();
		Bundle bundle = it.getExtras();
		if (bundle != null && bundle.containsKey("tradeId")) {
			this.tradeId = bundle.getString("tradeId");
		}
		// Item clicks are wired here, before any data is bound, so the first tap on a loaded row
		// already updates selectedIndex.
		setView();
		// Must be assigned before setDetails, because setDetails calls the static bindGoodsList,
		// which dereferences view.
		view = this;
		// A non-blank tradeId means an already stored trade; the hidden layoutAddGoods then also
		// serves as the flag that deleteGoods and delGoodsFromDB check.
		if (!this.tradeId.trim().equals("")) {
			findViewById(R.id.layoutAddGoods)
					.setVisibility(View.GONE);// 隐藏添加物品按钮
			setDetails();
		}
		// 删除缓存里的物品照片文件
		Files.deleteFolder(Files.getSDPath() + "ScrapMetals/temp/" + "goods/");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back does not close the screen directly: only choosing 是 sets RESULT_CANCELED,
			// empties the shared goods list and finishes; 否 just dismisses the dialog.
			new AlertDialog.Builder(this).setTitle("确认提示")
					.setMessage("确定要终止本次交易吗？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							BookGoodsListActivity.this.setResult(RESULT_CANCELED);
							if (App.goodsList != null) {
								App.goodsList.clear();
							}
							BookGoodsListActivity.this.finish();
						}
					}).setNegativeButton("否", null).show();
			// 由对话框决定是否终止交易,返回键不再关闭界面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDelGoods:// 删除物品按钮
			deleteGoods();
			break;
		case R.id.btnModifyGoods:// 修改物品按钮
			modifyGoods();
			break;
		case R.id.btnAddGoods:// 添加物品按钮
			insertGoods();
			break;
		}
	}

	/**
	 * Both request codes behave the same: the list is rebuilt from App.goodsList only on
	 * RESULT_OK, so a cancelled edit leaves the displayed rows unchanged.
	 */
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_ADDGOODS:// 添加泄废交易物品
			if (resultCode == RESULT_OK) {
				bindGoodsList();
			}
			break;
		case REQ_CODE_UPDGOODS:// 修改泄废交易物品
			if (resultCode == RESULT_OK) {
				bindGoodsList();
			}
			break;
		}
	}

	/**
	 * 界面设置
	 */
	private void setView() {
		findViewById(R.id.btnDelGoods).setOnClickListener(this);
		findViewById(R.id.btnAddGoods).setOnClickListener(this);
		findViewById(R.id.btnModifyGoods).setOnClickListener(this);
		ListView listGoods = (ListView) findViewById(R.id.listGoods);
		listGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped position is kept until reset, a successful delete or setDetails sets
				// it back to -1; a rebind after add or edit does not clear it.
				BookGoodsListActivity.this.selectedIndex = position;
			}
		});
	}

	/**
	 * 输入校验
	 * 
	 * @return true,校验通过;false,校验失败
	 */
	public static boolean inputCheck() {
		boolean result = true;
		// 校验交易物品
		ListView listGoods = (ListView) view.findViewById(R.id.listGoods);
		// The check counts the adapter's rows, not App.goodsList, so it reflects the last bind;
		// the warning is shown on the parent activity.
		if (listGoods.getCount() <= 0) {
			PubUtils.warningBox(view.getParent(), "您还没有添加交易物品");
			result = false;
		}
		return result;
	}

	/**
	 * 重置
	 */
	public static void reset() {
		// Clears the shared list, binds the now empty list and drops the selection, so later
		// delete and modify calls report that nothing is selected.
		App.goodsList.clear();
		BookGoodsListActivity.bindGoodsList();
		view.selectedIndex = -1;
	}

	/**
	 * 填充物品列表控件
	 */
	public static void bindGoodsList() {
		// Each row is name, weight and unit; for example name "Copper", weight "12", unit "1"
		// gives "Copper 12千克", and any unit value other than "1" is shown as 吨.
		List<String> arr = new ArrayList<String>();
		int itemCount = App.goodsList.size();
		for (int i = 0; i < itemCount; i++) {
			// 名称 重量 单位
			arr.add(String.format("%s %s%s", App.goodsList.get(i).getName(),
					App.goodsList.get(i).getWeight(),
					App.goodsList.get(i).getWeightUnit().equals("1") ? "千克" : "吨"));
		}
		ListView listGoods = (ListView) view.findViewById(R.id.listGoods);
		listGoods.setAdapter(new ArrayAdapter<String>(view,
				android.R.layout.select_dialog_singlechoice, arr));
		// Single-choice mode lets the radio mark from select_dialog_singlechoice follow the tapped
		// row.
		listGoods.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * 设置物品信息
	 */
	private void setDetails() {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		// The list is cleared first so rows left from an earlier trade or an earlier load are not
		// mixed in.
		App.goodsList.clear();
		selectedIndex = -1;
		try {
			// 获取交易物品信息
			String db_file = Files.getSDPath() + "ScrapMetals/database/trade.db3";
			if (PubUtils.fileIsExist(db_file)) {
				database = SQLiteDatabase.openOrCreateDatabase(db_file, null);
				// The column order here fixes the indexes 0 to 9 read below; adding or reordering
				// columns requires changing both places.
				cursor = database.query("T_Goods", new String[] { "F_Id", "F_Name",
						"F_Weight", "F_WeightUnit", "F_Spec", "F_Details",
						"F_IsProduce", "F_ArrueUnit", "F_IsSuspect",
						"F_SuspectDetails" }, "F_TradeId=?", new String[] { tradeId },
						null, null, null);
				// With no matching rows the list is not rebound, so the screen keeps whatever
				// adapter it had.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int itemCount = cursor.getCount();
					for (int i = 0; i < itemCount; i++) {
						Goods goods = new Goods();
						goods.setId(cursor.getString(0));
						goods.setName(cursor.getString(1));
						goods.setWeight(cursor.getString(2));
						goods.setWeightUnit(cursor.getString(3));
						goods.setSpec(cursor.getString(4));
						goods.setDetails(cursor.getString(5));
						goods.setIsProduce(cursor.getString(6));
						goods.setArrueUnit(cursor.getString(7));
						goods.setIsSuspect(cursor.getString(8));
						goods.setSuspectDetails(cursor.getString(9));
						App.goodsList.add(goods);
						cursor.moveToNext();
					}
					bindGoodsList();
				}
			} else {
				PubUtils.errorBox(getParent(), "获取物品信息失败,未找到数据库");
			}
		} catch (Exception ex) {
			PubUtils.errorBox(getParent(), ex.getMessage());
		} finally {
			// The cursor is closed before its database, and both are closed even when the query
			// throws.
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				if (database.isOpen()) {
					database.close();
				}
			}
		}
	}

	/**
	 * 删除交易物品记录
	 */
	private void deleteGoods() {
		// 列表项个数
		ListView listGoods = (ListView) findViewById(R.id.listGoods);
		int itemCount = listGoods.getCount();
		// Checks run in order: nothing to delete, then the last row of a stored trade (which must
		// keep at least one item), then an out-of-range selection.
		if (itemCount <= 0) {
			Toast.makeText(this, "没有物品信息可删除", Toast.LENGTH_SHORT).show();
		} else if (itemCount == 1
				&& findViewById(R.id.layoutAddGoods)
						.getVisibility() == View.GONE) {
			Toast.makeText(this, "最后一条物品信息不能删除", Toast.LENGTH_SHORT).show();
		} else if (this.selectedIndex < 0 || this.selectedIndex >= itemCount) {
			Toast.makeText(this, "请选择要删除的物品", Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(this).setTitle("确认提示")
					.setMessage("确定要删除吗？删除后将无法恢复！")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The item leaves memory and the list only when delGoodsFromDB returns
							// true, so a failed database delete keeps it visible.
							if (delGoodsFromDB(
									App.goodsList.get(BookGoodsListActivity.this.selectedIndex)
											.getId(),
									App.goodsList.get(
											BookGoodsListActivity.this.selectedIndex)
											.getPhoto())) {
								App.goodsList
										.remove(BookGoodsListActivity.this.selectedIndex);
								BookGoodsListActivity.this.selectedIndex = -1;
								bindGoodsList();
							}
						}
					}).setNegativeButton("否", null).show();
		}
	}

	/**
	 * 删除本地储存的交易物品记录
	 * 
	 * @param goodsId 交易物品ID
	 * @param photo 物品照片
	 * @return 是否删除成功
	 */
	private boolean delGoodsFromDB(String goodsId, String photo) {
		boolean result = true;
		// For a new trade (add button visible) nothing is stored yet, so the method returns true
		// without touching the database; a stored trade starts at false and returns false if the
		// database file is missing.
		if (findViewById(R.id.layoutAddGoods).getVisibility() == View.GONE) {
			result = false;
			SQLiteDatabase database = null;
			try {
				// 从SQLite数据库删除
				String db_file = Files.getSDPath() + "ScrapMetals/database/trade.db3";
				if (PubUtils.fileIsExist(db_file)) {
					database = SQLiteDatabase.openOrCreateDatabase(db_file, null);
					// 删除交易物品
					database.delete("T_Goods", "F_Id=?", new String[] { goodsId });
					// 删除物品照片
					String photoFile = Files.getSDPath() + "ScrapMetals/photo/"
							+ goodsId.substring(13, 21) + File.separator + goodsId
							+ ".jpg";
					if (PubUtils.fileIsExist(photoFile)) {
						Files.deleteFile(photoFile);
					}
					result = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				result = false;
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
		return result;
	}

	/**
	 * 添加泄废交易物品
	 */
	private void insertGoods() {
		// Clears the shared photo name and passes an empty goodsId so the opened screen starts a
		// new item.
		App.goodsPhotoName = "";
		Intent it = new Intent();
		it.putExtra("goodsId", "");
		it.setClass(this, BookGoodsActivity.class);
		getParent().startActivityForResult(it, REQ_CODE_ADDGOODS);
	}

	/**
	 * 修改交易物品记录
	 */
	private void modifyGoods() {
		// 列表项个数
		ListView listGoods = (ListView) findViewById(R.id.listGoods);
		int itemCount = listGoods.getCount();
		if (itemCount <= 0) {
			Toast.makeText(this, "没有物品信息可编辑", Toast.LENGTH_SHORT).show();
		} else if (this.selectedIndex < 0 || this.selectedIndex >= itemCount) {
			Toast.makeText(this, "请选择要编辑的物品", Toast.LENGTH_SHORT).show();
		} else {
			Intent it = new Intent();
			// Passes both the stored id and the list position so the edit screen can find the item
			// to replace in App.goodsList.
			it.putExtra("goodsId", App.goodsList.get(this.selectedIndex).getId());
			it.putExtra("editItemId", this.selectedIndex);
			it.setClass(this, BookGoodsActivity.class);
			getParent().startActivityForResult(it, REQ_CODE_ADDGOODS);
		}
	}
}
