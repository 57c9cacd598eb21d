/*
 * Activity screen for entering or editing one goods item of a trade: name, weight with a kg or t
 * unit, spec, description, an optional origin unit, an optional suspicion note and one photo. The
 * launch extras pick the mode. An empty goodsId means a new item. A goodsId of exactly three
 * characters means an entry already in App.goodsList at index editItemId. Any other id is loaded
 * from the T_Goods table of a SQLite file on the SD card through LoadDetailsTask. The photo path
 * lives in the static App.goodsPhotoName, which shooting and loading set and which validation and
 * saving read.
 */
package com.braroria.scrapmetals.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.braroria.android.utils.DateTime;
import com.braroria.android.utils.Device;
import com.braroria.android.utils.Files;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.model.Goods;
import com.braroria.scrapmetals.publib.App;
import com.braroria.scrapmetals.publib.PubUtils;
import com.braroria.widgets.MyCameraPic;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * 交易录入-物品信息录入界面
 */
public class BookGoodsActivity extends Activity implements View.OnClickListener {
	/**
	 * 拍照、裁剪的请求代码
	 */
	private final int REQ_CODE_CAMERA = 1;
	/**
	 * Only the image preview is redrawn for this code in onActivityResult; unlike a camera result,
	 * no compression is applied.
	 */
	private final int REQ_CODE_CROP = 2;

	private CheckBox cbIsProduce;       // 是否可证明生产出处            
	private CheckBox cbIsSuspect;        // 是否可疑                        
	private EditText edtGoodsName;        // 物品名称                
	private EditText edtGoodsWeight;      // 物品重量                
	private EditText edtGoodsSpec;        // 物品型号/规格                
	private EditText edtGoodsComment;     // 物品描述                
	private EditText edtUnitName;         // 可证明生长出处单位名称        
	private EditText edtSuspect;          // 可疑描述                     
	private ImageView imgPhoto;           // 查看照片        
	/**
	 * These two buttons map to weight unit codes "1" (kg) and "2" (t), both when loading and when
	 * saving.
	 */
	private RadioButton rbtnKg;
	private RadioButton rbtnT;
	
	
	// 要操作的物品的ID
	private String goodsId = "";

	/**
	 * Index into App.goodsList with a default of 0. It is used to load an entry when goodsId has
	 * three characters, and saveGoodsInfo writes into this index whenever goodsId is non-empty.
	 */
	private int editItemId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置界面标题
		setTitle("物品信息");

		// The layout must be inflated before setView, because every findViewById there depends on
		// it.
		setContentView(R.layout.book_goods_activity);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("goodsId")) {
				// 如果存在就获取它传进来的物品ID
				goodsId = bundle.getString("goodsId");
			}
			
			if (bundle.containsKey("editItemId")) {
				// 如果存在传进来的索引
				editItemId = bundle.getInt("editItemId");
			}
		}

		// 设置界面的属性
		setView();

		// Mode example: "" leaves a blank form for a new item; "002", the id saveGoodsInfo gives
		// the third new item, loads list entry editItemId; a longer id reads the database with the
		// camera button disabled.
		if (!goodsId.trim().equals("")) {
			
			if (goodsId.trim().length() == 3) {
				// 判断传进来的物品参数，如果是3位的，就不是ID，而是索引
				// 从App的单据集合中去获取要编辑的物品信息
				loadDetailsFormList(editItemId);
			} else {
				// 从数据库中加载的物品信息，不可以重新拍照
				findViewById(R.id.btnCamera).setEnabled(false);
				
				// 执行获取物品信息详情的线程方法
				executeLoadDetailsTask();	
			}
			
			
		}
	}

	/**
	 * Only delegates to the superclass; no key is handled here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hiding a field does not clear it; saveGoodsInfo still reads the text of hidden fields.
		case R.id.cbIsProduce:
			if (cbIsProduce.isChecked())
				edtUnitName.setVisibility(View.VISIBLE);
			else
				edtUnitName.setVisibility(View.GONE);
			break;
		case R.id.cbIsSuspect:
			if (cbIsSuspect.isChecked())
				edtSuspect.setVisibility(View.VISIBLE);
			else
				edtSuspect.setVisibility(View.GONE);
			break;
		case R.id.btnCamera: // "拍照"按钮的事件处理
			shootPhoto();
			break;
		case R.id.btnLookImg:// "查看照片"按钮的事件处理
			lookPhoto();
			break;
		case R.id.btnGoodsAddOk: // "确定"按钮的事件处理
			// On failed validation the screen stays open with the first error shown.
			if (inputCheck()) {
				// 保存物品信息
				saveGoodsInfo();

				// No data is returned; the caller reads the result from App.goodsList.
				setResult(RESULT_OK);
				finish();
			}
			break;
		case R.id.btnGoodsAddCancel: // "取消"按钮的事件处理
			// App.goodsList is left unchanged, but App.goodsPhotoName keeps any photo taken on
			// this screen.
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_CAMERA: // 拍照
			// On success the captured file is overwritten by its compressed copy, since source and
			// target are the same path. On cancel the path is cleared, so inputCheck will ask for
			// a photo again.
			if (resultCode == RESULT_OK) {
				// 压缩图片
				PubUtils.compressPhoto(App.goodsPhotoName, App.goodsPhotoName,
						320, 240, 60);
				imgPhoto.setImageBitmap(BitmapFactory
						.decodeFile(App.goodsPhotoName));
			} else
				App.goodsPhotoName = "";
			break;
		case REQ_CODE_CROP:// 裁剪
			if (resultCode == RESULT_OK) {
				imgPhoto.setImageBitmap(BitmapFactory
						.decodeFile(App.goodsPhotoName));
			}
			break;
		}
	}

	// 设置界面的属性
	private void setView() {
		// Both checkboxes also route through onClick, so that onClick can show or hide their
		// dependent text fields.
		findViewById(R.id.btnCamera).setOnClickListener(this);
		findViewById(R.id.btnLookImg).setOnClickListener(this);
		findViewById(R.id.btnGoodsAddOk).setOnClickListener(this);
		findViewById(R.id.btnGoodsAddCancel).setOnClickListener(this);

		cbIsProduce = (CheckBox) findViewById(R.id.cbIsProduce);
		cbIsProduce.setOnClickListener(this);

		cbIsSuspect = (CheckBox) findViewById(R.id.cbIsSuspect);
		cbIsSuspect.setOnClickListener(this);

		edtGoodsName = (EditText) findViewById(R.id.edtGoodsName);
		edtGoodsWeight = (EditText) findViewById(R.id.edtGoodsWeight);
		edtGoodsSpec = (EditText) findViewById(R.id.edtGoodsSpec);
		edtGoodsComment = (EditText) findViewById(R.id.edtGoodsComment);

		edtUnitName = (EditText) findViewById(R.id.edtUnitName);
		// The dependent fields start hidden; onClick or a loader makes them visible.
		edtUnitName.setVisibility(View.GONE);

		edtSuspect = (EditText) findViewById(R.id.edtSuspect);
		edtSuspect.setVisibility(View.GONE);

		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		
		rbtnKg = (RadioButton)findViewById(R.id.rbtnKg);
		rbtnT = (RadioButton)findViewById(R.id.rbtnT);
	}

	// 检查录入的数据是否正确
	public boolean inputCheck() {
		// Checks run in a fixed order and stop at the first failure, so only one error is shown at
		// a time. Each text check only tests for blank text after trim. The last check requires a
		// non-blank photo path.
		boolean ret = false;

		if (edtGoodsName.getText().toString().trim().equals("")) {
			edtGoodsName.setError("请填写物品名称");
		} else if (edtGoodsWeight.getText().toString().trim().equals("")) {
			edtGoodsWeight.setError("请填写物品重量");
		} else if (edtGoodsComment.getText().toString().trim().equals("")) {
			edtGoodsComment.setError("请填写物品描述");
		} else if (cbIsProduce.isChecked()
				&& edtUnitName.getText().toString().trim().equals("")) {
			edtUnitName.setError("请填写证明单位名称");
		} else if (cbIsSuspect.isChecked()
				&& edtSuspect.getText().toString().trim().equals("")) {
			edtSuspect.setError("请填写可疑情况描述");
		} else if (App.goodsPhotoName.trim().equals("")) {
			// 如果没有拍照，提示
			PubUtils.warningBox(this, "请给物品拍照");
		} else {
			ret = true;
		}

		return ret;
	}

	/**
	 * 查看拍照的照片
	 */
	private void lookPhoto() {
		// If a path is set but its file is missing, nothing is shown and no message appears.
		if (App.goodsPhotoName.equals("")) {
			Toast.makeText(this, "暂无照片", Toast.LENGTH_SHORT).show();
		} else {
			if (PubUtils.fileIsExist(App.goodsPhotoName)) {
				imgPhoto.setImageBitmap(BitmapFactory
						.decodeFile(App.goodsPhotoName));

				// 调用自定义类的方法, 查看大图
				PubUtils.imageView(this, App.goodsPhotoName);
			}
		}
	}

	/**
	 * 拍照
	 */
	private void shootPhoto() {
		// 判断是否有SD卡
		if (!Device.isExistSD()) {
			PubUtils.warningBox(this, "请插入SD卡");
		} else {
			// Example path: the SD path + "ScrapMetals/temp/goods/" + DateTime.getNowShort(true) +
			// ".jpg". The folder is created first if it does not exist.
			String sdcardPath = Files.getSDPath();

			// 创建照片存放的路径文件夹
			if (!Files
					.isExistPath(sdcardPath + "ScrapMetals/temp/" + "goods/")) {
				Files.createDirectory(sdcardPath + "ScrapMetals/temp/"
						+ "goods/");
			}

			// 删除之前拍的照片
			Files.deleteFile(App.goodsPhotoName);
			// The previous photo file is deleted before the new name is assigned, even if the
			// camera is then cancelled.
			App.goodsPhotoName = sdcardPath + "ScrapMetals/temp/" + "goods/"
					+ DateTime.getNowShort(true) + ".jpg";

			// MyCameraPic receives the target path in the "src" extra, and its result returns
			// through REQ_CODE_CAMERA.
			Intent intent = new Intent(this, MyCameraPic.class);

			// 传入照片名称
			intent.putExtra("src", App.goodsPhotoName);

			startActivityForResult(intent, REQ_CODE_CAMERA);
		}
	}

	/**
	 * 将物品的详细信息保存到App的物品集合中去
	 */
	private void saveGoodsInfo() {
		// An empty goodsId appends a new Goods. Otherwise the entry at editItemId is overwritten
		// field by field, which keeps its photo count and add time.
		if (goodsId.trim().equals("")) {
			// 新物品
			Goods goods = new Goods();
			goods.setArrueUnit(edtUnitName.getText().toString());
			goods.setDetails(edtGoodsComment.getText().toString());
			goods.setIsProduce(cbIsProduce.isChecked()?"1":"0");
			goods.setIsSuspect(cbIsSuspect.isChecked()?"1":"0");
			goods.setName(edtGoodsName.getText().toString());
			goods.setPhotoCount("1");   // 照片的数量只能有1张
			goods.setSpec(edtGoodsSpec.getText().toString());
			goods.setSuspectDetails(edtSuspect.getText().toString());
			goods.setWeight(edtGoodsWeight.getText().toString());
			// The unit is "2" only when t is checked; in every other case, including neither
			// button checked, it is "1".
			goods.setWeightUnit(rbtnT.isChecked()?"2":"1");
			goods.setPhoto(App.goodsPhotoName);
			// The id is the list size before the add, padded to three digits. For example, a list
			// of 2 entries gives "002", which onCreate later treats as a list entry.
			goods.setId(String.format("%03d",App.goodsList.size()));// 用流水号做物品对象的ID
			goods.setAddTime(DateTime.getNowShort(true));

			App.goodsList.add(goods);

		} else {
			// 查看、修改
			App.goodsList.get(editItemId).setArrueUnit(edtUnitName.getText().toString());
			App.goodsList.get(editItemId).setDetails(edtGoodsComment.getText().toString());
			App.goodsList.get(editItemId).setIsProduce(cbIsProduce.isChecked()?"1":"0");
			App.goodsList.get(editItemId).setIsSuspect(cbIsSuspect.isChecked()?"1":"0");
			App.goodsList.get(editItemId).setName(edtGoodsName.getText().toString());
			App.goodsList.get(editItemId).setSpec(edtGoodsSpec.getText().toString());
			App.goodsList.get(editItemId).setSuspectDetails(edtSuspect.getText().toString());
			App.goodsList.get(editItemId).setWeight(edtGoodsWeight.getText().toString());
			App.goodsList.get(editItemId).setWeightUnit(rbtnT.isChecked()?"2":"1");
			App.goodsList.get(editItemId).setPhoto(App.goodsPhotoName);
			// For list edits goodsId was read from the entry itself, so the entry keeps the same
			// id.
			App.goodsList.get(editItemId).setId(goodsId);
		}
	}
	/**
	 * 从交易的物品集合中获得要编辑的物品
	 * @param itemId 要编辑的物品的索引值
	 */
	private void loadDetailsFormList(int itemId) {
		// An out-of-range index leaves the form blank while goodsId keeps its three-character
		// value.
		if (App.goodsList != null &&App.goodsList.size() > itemId && itemId >= 0) {
			Goods goods = App.goodsList.get(itemId);
			
			// goodsId is replaced by the entry's own id so that saving preserves it.
			goodsId = goods.getId();
			// 物品名称
			edtGoodsName.setText(goods.getName());
			// 物品重量
			edtGoodsWeight.setText(goods.getWeight());
			// A unit code other than "1" or "2" leaves both buttons unchecked.
			rbtnKg.setChecked(goods.getWeightUnit().equals("1"));
			rbtnT.setChecked(goods.getWeightUnit().equals("2"));
			// 物品型号/规格
			edtGoodsSpec.setText(goods.getSpec());
			// 物品描述
			edtGoodsComment.setText(goods.getDetails());
			
			// 是否可证明生产出处
			cbIsProduce.setChecked(goods.getIsProduce().equals("1"));
			if (cbIsProduce.isChecked()) {
				edtUnitName.setVisibility(View.VISIBLE);
				// 可证明生长出处单位名称
				edtUnitName.setText(goods.getArrueUnit());
			} else
				edtUnitName.setVisibility(View.GONE);

			// 是否可疑
			cbIsSuspect.setChecked(goods.getIsSuspect().equals("1"));
			if (cbIsSuspect.isChecked()) {
				edtSuspect.setVisibility(View.VISIBLE);
				// 可疑描述
				edtSuspect.setText(goods.getSuspectDetails());
			} else
				edtSuspect.setVisibility(View.GONE);
			
			// 设置照片地址
			App.goodsPhotoName = goods.getPhoto();
			// The shared photo path now points to the entry's file, so inputCheck passes even
			// without a new photo; the preview is only drawn if the file exists.
			if (PubUtils.fileIsExist(App.goodsPhotoName)) {
				imgPhoto.setImageBitmap(BitmapFactory
						.decodeFile(App.goodsPhotoName));
			} 
		}	
	}

	/**
	 * 执行物品信息详情的获取
	 */
	private void executeLoadDetailsTask() {
		// get() blocks this thread until doInBackground returns. onPostExecute is delivered later
		// through the main thread, so error boxes appear before the fields are filled.
		LoadDetailsTask loadDetailsTask = new LoadDetailsTask();

		loadDetailsTask.execute();

		try {
			int ret = loadDetailsTask.get();

			// Result codes: 0 means the query ran, even if it found no row; 1 means the database
			// file is missing; 2 means an exception was thrown.
			if (ret == 1) {
				PubUtils.errorBox(BookGoodsActivity.this, "获取物品详情失败,未找到数据库");
			} else if (ret == 2) {
				PubUtils.errorBox(BookGoodsActivity.this, "获取物品信息详情失败");
			}
		} catch (InterruptedException ie) {
			PubUtils.errorBox(BookGoodsActivity.this, ie.getMessage());
		} catch (ExecutionException ee) {
			PubUtils.errorBox(BookGoodsActivity.this, ee.getMessage());
		}
	}

	/**
	 * 获取物品信息详情的异步类
	 * 
	 */
	class LoadDetailsTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * These are kept as fields so that onPostExecute can read the rows and close both after
		 * the background query.
		 */
		private Cursor cursor = null;
		private SQLiteDatabase db = null;

		// 线程执行前准备工作
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 从数据库中获取物品详情
		@Override
		protected Integer doInBackground(Void... params) {
			int ret = 0;
			try {
				String dbFile = Files.getSDPath() + "ScrapMetals/database/trade.db3";

				if (!PubUtils.fileIsExist(dbFile)) {
					// ret=1，未找到数据库
					ret = 1;
				} else {
					// Only reached when the file exists, so this opens the existing trade
					// database.
					db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);

					// onPostExecute reads these ten columns by position 0 to 9, so this list and
					// those getString indices must change together.
					cursor = db.query(
							"T_Goods",
							new String[] { "F_Id", "F_Name", "F_Weight",
									"F_WeightUnit", "F_Spec",
									"F_Details", "F_IsProduce",
									"F_ArrueUnit", "F_IsSuspect",
									"F_SuspectDetails" }, "F_Id=?",
							new String[] { goodsId }, null, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();

				// ret=2,获取物品信息详情失败
				ret = 2;
			}

			return ret;
		}

		// 线程执行后更新物品信息
		@Override
		protected void onPostExecute(Integer ret) {
			// A null cursor (from the error paths) or an empty one leaves the form blank; both are
			// still closed below.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				// 物品ID
				goodsId = cursor.getString(0);
				// 物品名称
				edtGoodsName.setText(cursor.getString(1));
				// 物品重量
				edtGoodsWeight.setText(cursor.getString(2));
				rbtnKg.setChecked(cursor.getString(3).equals("1"));
				rbtnT.setChecked(cursor.getString(3).equals("2"));
				// 物品型号/规格
				edtGoodsSpec.setText(cursor.getString(4));
				// 物品描述
				edtGoodsComment.setText(cursor.getString(5));
				
				// 是否可证明生产出处
				cbIsProduce.setChecked(cursor.getString(6).equals("1"));
				if (cbIsProduce.isChecked()) {
					edtUnitName.setVisibility(View.VISIBLE);
					// 可证明生长出处单位名称
					edtUnitName.setText(cursor.getString(7));
				} else
					edtUnitName.setVisibility(View.GONE);

				// 是否可疑
				cbIsSuspect.setChecked(cursor.getString(8).equals("1"));
				if (cbIsSuspect.isChecked()) {
					edtSuspect.setVisibility(View.VISIBLE);
					// 可疑描述
					edtSuspect.setText(cursor.getString(9));
				} else
					edtSuspect.setVisibility(View.GONE);

				// 根据id的第14到21位，获取照片的存储路径
				App.goodsPhotoName = Files.getSDPath() + "ScrapMetals/photo/"
						+ goodsId.substring(13, 21) + File.separator + goodsId
						+ ".jpg";
				
				if (PubUtils.fileIsExist(App.goodsPhotoName)) {
					imgPhoto.setImageBitmap(BitmapFactory
							.decodeFile(App.goodsPhotoName));
				} 
			}

			// The cursor is closed before its database, and both fields are nulled so a second
			// pass closes nothing twice.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}
			super.onPostExecute(ret);
		}
	}
}
