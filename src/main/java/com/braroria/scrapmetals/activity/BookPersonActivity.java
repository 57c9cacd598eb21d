/*
 * Collects the seller for a scrap-metal trade: ID number, name, current address, nation code,
 * household address and a photo. The data can be typed in or edited on CardIdActivity, filled from
 * a card-reader or ID-recognition app, looked up by ID in T_PersonCopy, or, for an existing trade,
 * loaded read-only from T_Person. Sub-screens are started through getParent(), and their results
 * are handled in onTabActivityResult by request code. The photo path is shared through
 * App.personPhotoName by the camera, clear, reader, lookup and view-photo flows. Other screens
 * call the static inputCheck, which copies the screen into App.person only when every check
 * passes, and reset.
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
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.braroria.android.utils.DateTime;
import com.braroria.android.utils.Device;
import com.braroria.android.utils.Files;
import com.braroria.android.utils.IDCard;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.idal.OnTabActivityResultListener;
import com.braroria.scrapmetals.model.IDCardInfo;
import com.braroria.scrapmetals.publib.AESUtil;
import com.braroria.scrapmetals.publib.App;
import com.braroria.scrapmetals.publib.AppUtil;
import com.braroria.scrapmetals.publib.MD5Utils;
import com.braroria.scrapmetals.publib.PubUtils;
import com.braroria.widgets.MyCameraPic;

import java.io.File;

public class BookPersonActivity extends Activity implements View.OnClickListener, OnTabActivityResultListener {
	/**
	 * Holds the most recently created instance so the static inputCheck, setValues and reset can
	 * reach its views and fields; onCreate sets it before setView, which also reads views through
	 * it.
	 */
	private static BookPersonActivity view = null;		//当前界面
	/**
	 * Empty means a new trade. A non-empty id switches the screen to read-only detail mode and
	 * stops setValues from stamping a new add time.
	 */
	private String tradeId = "";					//交易流水id
	/**
	 * nation and homeAddress have no input fields: only a card read, recognition, lookup or the
	 * stored record fills them, and setValues copies them into App.person.
	 */
	private String nation = "";						//民族
	private String homeAddress = "";				//住址
	
	private EditText edtCardId = null;
	private EditText edtName = null;
	private EditText edtNowAddress = null;
	private ImageView img = null;
	private Button btnReader = null;
	private Button btnIdCardReco = null;
	
	private final int REQ_CODE_CAMERA = 1;
	private final int REQ_CODE_CROP = 2;
	private final int REQ_CODE_CARDID = 5;
	private final int REQ_CODE_READCARD = 6;
	private final int REQ_CODE_OCR_IDCARD = 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_person_activity);
		
		// 获取界面传进来的交易流水id
	    Intent intent = this.getIntent();
	    Bundle bundle = intent.getExtras();
	    // When the extras or the key are missing, tradeId stays "" and the screen opens for a new
	    // entry.
	    if(bundle != null) {
	    	if(bundle.containsKey("tradeId"))
	    		tradeId = bundle.getString("tradeId");
	    }
	    
		// Must come before setView, because setView finds edtName and edtNowAddress through the
		// static view.
		view = this;
		setView();
		
		// 如果是详情界面
		if(!tradeId.trim().equals("")) {
			// In detail mode the photo cannot be retaken or cleared and both ID input buttons are
			// hidden; setDetails then fills the fields from the database.
			findViewById(R.id.btnCamera).setEnabled(false);		
			findViewById(R.id.btnClearImg).setEnabled(false);
			btnReader.setVisibility(View.GONE);
			btnIdCardReco.setVisibility(View.GONE);
			setDetails();
		}
	}
	
	/**
	 * 后退键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(BookPersonActivity.this)
			.setTitle("确认提示")
			.setMessage("确定要终止本次交易吗？")
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming cancels the result and empties the shared goods list, so the
					// abandoned trade's goods are not carried into the next one.
					BookPersonActivity.this.setResult(RESULT_CANCELED);
					if(App.goodsList != null) {
						App.goodsList.clear();
					}
					BookPersonActivity.this.finish();
				}
			})
			.setNegativeButton("否", null)
			.show();
			// 由对话框决定是否终止交易,返回键不再关闭界面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgPhoto:	// 看照片
			lookPhoto();
			break;
		case R.id.btnCamera:	// 拍照
			shootPhoto();
			break;
		case R.id.edtCardId:	// 身份证号码(到处理身份证号码界面)
			Intent intentCardId = new Intent();
			intentCardId.putExtra("cardid", edtCardId.getText().toString());
			intentCardId.setClass(this, CardIdActivity.class);
			// Started through the parent activity; the edited number comes back under
			// REQ_CODE_CARDID in onTabActivityResult.
			getParent().startActivityForResult(intentCardId, REQ_CODE_CARDID);
			break;
		case R.id.btnFindPerson:	// 查找人员
			executeFindPersonTask();
			break;
		case R.id.btnClearImg:
        	// Only the shared path is blanked and the default picture restored; the photo file is
        	// not deleted here.
        	App.personPhotoName = "";
			ImageView img = (ImageView)view.findViewById(R.id.imgPhoto);
			img.setImageBitmap(BitmapFactory.decodeResource(view.getResources(), R.drawable.photo_default));
        	break;
        case R.id.btnReader:
	        // If no app handles the action, starting it throws, and the catch reports that the
	        // reader is not installed.
	        try {
				Intent intentReadCard = new Intent("com.braroria.action.CVR");
				intentReadCard.putExtra("save", false);
				getParent().startActivityForResult(intentReadCard, REQ_CODE_READCARD);
			} catch (Exception e) {
				PubUtils.messageBox(this, "未安装读卡器");
			}
        	break;
        case R.id.btnIdCardReco:
        	try {
    			Intent intentReadCard = new Intent("com.braroria.action.CI");
    			intentReadCard.putExtra("save", false);
    			getParent().startActivityForResult(intentReadCard, REQ_CODE_OCR_IDCARD);
    		} catch (Exception e) {
    			PubUtils.messageBox(this, "未安装身份证识别");
    		}
        	break;
		default:
			break;
		}
	}
	
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_CODE_CAMERA:		// 拍照后
				// The camera wrote tempperson.jpg, the path passed in shootPhoto. It is compressed
				// into person.jpg and then deleted, so after a shot App.personPhotoName names
				// person.jpg.
				if(resultCode == RESULT_OK) {
					String sdpath = Files.getSDPath();
					String tempPhoto = sdpath + "ScrapMetals/temp/" + "tempperson.jpg";
					App.personPhotoName = sdpath + "ScrapMetals/temp/" + "person.jpg";
					PubUtils.compressPhoto(tempPhoto, App.personPhotoName, 320, 240, 65);
					// 删除temp文件
					Files.deleteFile(tempPhoto);
					
					// 显示圖片
					ImageView imgPhoto = (ImageView)view.findViewById(R.id.imgPhoto);
					imgPhoto.setVisibility(View.VISIBLE);
					imgPhoto.setImageBitmap(BitmapFactory.decodeFile(App.personPhotoName));
				}
				break;
			case REQ_CODE_CROP:		// 裁剪后
				if(resultCode == RESULT_OK) {
					// 显示圖片
					ImageView imgPhoto = (ImageView)view.findViewById(R.id.imgPhoto);
					imgPhoto.setImageBitmap(BitmapFactory.decodeFile(App.personPhotoName));
				}
				break;
			case REQ_CODE_CARDID:
				if(resultCode == RESULT_OK) {
					// On RESULT_OK the returned intent is expected to carry the "cardid" extra.
					edtCardId.setText(data.getExtras().getString("cardid"));
				}
				break;
			case REQ_CODE_READCARD:
				
				
				// Any result other than RESULT_CANCELED counts as success; the card comes back as
				// a JSON string in the "idcard" extra and is parsed into IDCardInfo with Gson.
				if(resultCode == RESULT_CANCELED) {
					
				} else {
					String jsonidcard = data.getStringExtra("idcard");
					if(jsonidcard != null && jsonidcard.trim().length() > 0) {
						// 将json字符串转换为json对象
						Gson gsonPerson = new Gson();
						IDCardInfo idcard = gsonPerson.fromJson(jsonidcard, IDCardInfo.class);
						// The record is used only when its id is non-blank. The address fills both
						// the current-address field and the household address.
						if(idcard != null && idcard.id.trim().length() > 0) {
							// 显示身份证信息
							edtCardId.setText(idcard.id);						// 身份证号码
							edtName.setText(idcard.name);						// 姓名
							edtNowAddress.setText(idcard.address);				// 现住址
							nation = idcard.nationCode;							// 民族编码,F_Nation
							homeAddress = idcard.address;						// 户籍住址,F_HomeAddress
							// A photo from the reader gets a new time-based name under the temp
							// folder, and any file with that name is removed first. It is shown
							// from its original path before moveFile, because afterwards that path
							// no longer holds the file.
							if(PubUtils.fileIsExist(idcard.photoPath)) {
								// 更改App.personPhotoName属性值
								App.personPhotoName = Files.getSDPath() + "ScrapMetals/temp/" + DateTime.getNowShort(true) + ".jpg";
								// 删除同名文件
								Files.deleteFile(App.personPhotoName);
								// 显示最新的图片
								img.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
								// 照片改名移动
								Files.moveFile(idcard.photoPath, App.personPhotoName);
							}
						}
					}
				}
				break;
			case REQ_CODE_OCR_IDCARD:
				// Same flow as the card reader, except that the name and id may arrive encrypted.
				if(resultCode == RESULT_CANCELED) {
					
				} else {
					String jsonidcard = data.getStringExtra("idcard");
					if(jsonidcard != null && jsonidcard.trim().length() > 0) {
						// 将json字符串转换为json对象
						Gson gsonPerson = new Gson();
						IDCardInfo idcard = gsonPerson.fromJson(jsonidcard, IDCardInfo.class);
						if(idcard != null && idcard.id.trim().length() > 0) {
							String szPackageName = "com.hdic.ci.v2.extend";
							String name = "";
							String id = "";
							try {
								// 识别程序版本大于10时姓名和号码是加密的
								if(AppUtil.isAppInstalled(this, szPackageName) && (AppUtil.getAppVersionCode(this, szPackageName) > 10)) {
									name = AESUtil.Decrypt(idcard.name, MD5Utils.encrypt16("CertificateRecognition"));
									id = AESUtil.Decrypt(idcard.id, MD5Utils.encrypt16("CertificateRecognition"));
								} else {
									name = idcard.name;
									id = idcard.id;
								}
							}catch (Exception e) {
								e.printStackTrace();
							}
							
							// 显示身份证信息
							edtCardId.setText(id);						// 身份证号码
							edtName.setText(name);						// 姓名
							edtNowAddress.setText(idcard.address);		// 现住址
							nation = idcard.nationCode;					// 民族编码,F_Nation
							homeAddress = idcard.address;				// 户籍住址,F_HomeAddress
							if(PubUtils.fileIsExist(idcard.photoPath)) {
								// 更改App.personPhotoName属性值
								App.personPhotoName = Files.getSDPath() + "ScrapMetals/temp/" + DateTime.getNowShort(true) + ".jpg";
								// 删除同名文件
								Files.deleteFile(App.personPhotoName);
								// 显示最新的图片
								img.setImageBitmap(BitmapFactory.decodeFile(idcard.photoPath));
								// 照片改名移动方式
								Files.moveFile(idcard.photoPath, App.personPhotoName);
							}
						}
					}
				}
				break;
		  default:
		    break;
		}
  }
	
	/**
	 * 设置界面
	 */
	private void setView() {
		findViewById(R.id.btnFindPerson).setOnClickListener(this);
		findViewById(R.id.btnCamera).setOnClickListener(this);
		findViewById(R.id.btnClearImg).setOnClickListener(this);
		btnReader = (Button)findViewById(R.id.btnReader);
		btnIdCardReco = (Button)findViewById(R.id.btnIdCardReco);
		btnReader.setOnClickListener(this);
		btnIdCardReco.setOnClickListener(this);
				
		findViewById(R.id.imgPhoto).setOnClickListener(this);
		edtCardId = (EditText)findViewById(R.id.edtCardId);
		edtCardId.setOnClickListener(this);
		// Found through the static view, which onCreate set to this instance just before calling
		// setView.
		edtName = (EditText)view.findViewById(R.id.edtName);
		edtNowAddress = (EditText)view.findViewById(R.id.edtNowAddress);
		img = (ImageView) findViewById(R.id.imgPhoto);
		// 默认照片
		img.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.photo_default));
	}
	
	/**
	 * 检查个人信息录入是否正确
	 */
	public static boolean inputCheck() {
		// Works on the last created instance. It checks the ID, then the name, then the current
		// address, and stops at the first failure. The ID must be non-blank and pass IDCard.check
		// at level HIG; ID errors show as toasts, the others as field errors.
		EditText edtCardId = (EditText)view.findViewById(R.id.edtCardId);
		if(edtCardId.getText().toString().trim().equals("")) {
			Toast.makeText(view, "请填写身份证号码", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if(!(IDCard.check(edtCardId.getText().toString().trim(), IDCard.CheckLevel.HIG))) {
				Toast.makeText(view, "请填写正确的身份证号码", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		EditText edtName = (EditText)view.findViewById(R.id.edtName);
		if(edtName.getText().toString().trim().equals("")) {
			edtName.setError("请填写姓名");
			return false;
		}
		
		EditText edtNowAddress = (EditText)view.findViewById(R.id.edtNowAddress);
		if(edtNowAddress.getText().toString().trim().equals("")) {
			edtNowAddress.setError("请填写现住址");
			return false;
		}

		// App.person is filled only when every check passes, so a true return means App.person
		// holds the screen's values.
		setValues();
		return true;
	}
	
	/**
	 * 设置交易人员对象
	 */
	private static void setValues() {
		// The trimmed ID is parsed by IDCard.parser to derive sex, birthday and region, so it
		// relies on inputCheck having validated it. The name and current address are stored
		// untrimmed.
		App.person.setTradeId(view.tradeId);						// 交易id
		App.person.setName(((EditText)view.findViewById(R.id.edtName)).getText().toString());					// 姓名
		App.person.setCardId(((EditText)view.findViewById(R.id.edtCardId)).getText().toString().trim());				// 身份证号码
		IDCard.ParseResult parseResult = IDCard.parser(App.person.getCardId());
		App.person.setSex(parseResult.sex);												// 性别
		App.person.setBirthday(parseResult.birthday);									// 生日
		App.person.setHomeRegion(parseResult.region);									// 地区
		App.person.setNation(view.nation);												// 名族
		App.person.setHomeAddress(view.homeAddress);									// 户籍住址
		App.person.setNowAddress(((EditText)view.findViewById(R.id.edtNowAddress)).getText().toString());		// 现住址
		App.person.setPhoto(App.personPhotoName);										// 现场照片
		// The add time is set only for a new trade; in detail mode App.person keeps whatever add
		// time it already had.
		if(view.tradeId.trim().equals("")) {
			App.person.setAddTime(DateTime.getNowShort(true));		  // 添加时间
		}
	}
	
	/**
	 * 重置
	 */
	public static void reset() {
		((EditText)view.findViewById(R.id.edtCardId)).setText("");				
		((EditText)view.findViewById(R.id.edtName)).setText("");							
		((EditText)view.findViewById(R.id.edtNowAddress)).setText("");
		
		// Clears the three fields and restores the default picture, but leaves
		// App.personPhotoName, nation and homeAddress unchanged.
		ImageView img = (ImageView)view.findViewById(R.id.imgPhoto);
		img.setImageBitmap(BitmapFactory.decodeResource(view.getResources(), R.drawable.photo_default));
	}
	
	/**
	 * 设置卖家详细信息
	 */
	private void setDetails() {
		// Loads the first T_Person row for tradeId from trade.db3 under the SD path. If the file
		// is missing, it shows an error and returns with the fields left empty.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			String dbFilef = Files.getSDPath() + "ScrapMetals/database/trade.db3";
			if(!PubUtils.fileIsExist(dbFilef)) {
				PubUtils.errorBox(getParent(), "获取详情失败,未找到数据库");
				return;
			}
			db = SQLiteDatabase.openOrCreateDatabase(dbFilef, null);
			cursor = db.query("T_Person",
				new String[]{"F_Id", "F_Name", "F_CardId", "F_NowAddress", "F_Nation", "F_HomeAddress"},
				"F_TradeId=?",
				new String[]{tradeId}, null, null, null);
			if(cursor != null && cursor.getCount()>0) {
				cursor.moveToFirst();
				((EditText)view.findViewById(R.id.edtName)).setText(cursor.getString(1));
				((EditText)view.findViewById(R.id.edtCardId)).setText(cursor.getString(2));
				((EditText)view.findViewById(R.id.edtNowAddress)).setText(cursor.getString(3));
				nation = cursor.getString(4);
				homeAddress = cursor.getString(5);
				
				// The archived photo sits in a subfolder of the photo folder named by characters
				// 13 to 20 of F_Id, in the file F_Id + ".jpg". If that file does not exist, the
				// path is reset to "" so lookPhoto reports that there is no photo.
				App.personPhotoName = Files.getSDPath() + "ScrapMetals/photo/" + cursor.getString(0).substring(13, 21) + File.separator + cursor.getString(0) + ".jpg";
				// 存在图片就显示其图片,不存在则使用默认图片
				if(PubUtils.fileIsExist(App.personPhotoName)) {
					ImageView img = (ImageView)view.findViewById(R.id.imgPhoto);
					img.setImageBitmap(BitmapFactory.decodeFile(App.personPhotoName));
				} else {
					App.personPhotoName = "";
				}
			}
		} catch (Exception e) {
			// Any failure is shown in an error box; the finally block closes the cursor and
			// database in every case.
			PubUtils.errorBox(getParent(), e.getMessage());
		} finally {
			if(cursor != null)
				cursor.close();
			if(db != null && db.isOpen())
				db.close();
		}
	}
	
	/**
	 * 看照片
	 */
	private void lookPhoto() {
		// An empty path means there is no photo. A non-empty path whose file is gone does nothing.
		if(App.personPhotoName.equals(""))
			Toast.makeText(this, "暂无照片", Toast.LENGTH_SHORT).show();
		else {
			if(PubUtils.fileIsExist(App.personPhotoName)) {
				PubUtils.imageView(this, App.personPhotoName);
			}
		}
	}
	
	/**
	 * 拍照
	 */
	private void shootPhoto() {
		// 检测SD卡是否存在
		if(!Device.isExistSD()) {  // 不存在
			PubUtils.warningBox(this, "请插入SD卡");
		} else {  // 存在
			String sdpath = Files.getSDPath();					
			if(!Files.isExistPath(sdpath + "ScrapMetals/temp/"))
				Files.createDirectory(sdpath + "ScrapMetals/temp/");
			// 删除历史照片
			String tempPhoto = sdpath + "ScrapMetals/temp/" + "tempperson.jpg";
			// The old temp file and the current photo, when it is a temp file, are removed before the
			// camera opens; a found seller's archived photo is kept. The camera writes to tempPhoto,
			// which is compressed into person.jpg on return.
			Files.deleteFile(tempPhoto);
			if(App.personPhotoName.startsWith(sdpath + "ScrapMetals/temp/"))
				Files.deleteFile(App.personPhotoName);			
			// 拍照
			Intent intent = new Intent(this, MyCameraPic.class);
			intent.putExtra("src", tempPhoto);
			getParent().startActivityForResult(intent, REQ_CODE_CAMERA);
		}
	}
	
	/**
	 * 执行查找任务
	 */
	private void executeFindPersonTask() {
		EditText edtCardId = (EditText)findViewById(R.id.edtCardId);
		// The ID is trimmed and upper-cased before both the validity check and the database
		// lookup.
		String cardid = edtCardId.getText().toString().trim().toUpperCase();
		if(cardid == null || cardid.equals(""))
			Toast.makeText(this, "请填写身份证号码", Toast.LENGTH_SHORT).show();
		else {
			if(!(IDCard.check(cardid, IDCard.CheckLevel.HIG))) {
				Toast.makeText(this, "您填写的身份证号码有误", Toast.LENGTH_SHORT).show();
			} else {
				// Validation runs on the UI thread, and only a valid ID starts the background
				// lookup.
				FindPersonTask findSellerTask = new FindPersonTask(this, cardid);
				findSellerTask.execute();
			}
		}
	}
	
	/**
	 * 完成查找任务
	 * @param result - 任务执行结果
	 */
	private void finishedFindPersonTask(String result) {
		// Result protocol: a string starting with "R" is a hit, formatted as
		// "R<id>$<name>$<address>"; any other text is a message shown as a toast. For example,
		// "RA$B$C" splits into ["RA","B","C"], and the ID field gets "A".
		if(result.trim().equals("")) 
			Toast.makeText(this, "没有查找该人员", Toast.LENGTH_SHORT).show();
		else {
			if(result.substring(0, 1).equals("R")) {
				// "[$]" is a character class, so $ is matched literally and not as an end-of-input
				// anchor.
				String[] data = result.split("[$]");
				if(data.length >= 1)
					((EditText)view.findViewById(R.id.edtCardId)).setText(data[0].substring(1));
				if(data.length >= 2)
					((EditText)view.findViewById(R.id.edtName)).setText(data[1]);
				if(data.length >= 3)
					((EditText)view.findViewById(R.id.edtNowAddress)).setText(data[2]);
				
				// 存在图片就显示其图片
				if(!App.personPhotoName.equals("")) {
					ImageView img = (ImageView)view.findViewById(R.id.imgPhoto);
					img.setImageBitmap(BitmapFactory.decodeFile(App.personPhotoName));
				}
			} else
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 查找交易人员
	 */
	class FindPersonTask extends AsyncTask<Void, Void, String> {
		/**
		 * A spinner is shown before the query and dismissed after it. The dialog is cancelable,
		 * but dismissing it does not stop the task, and onPostExecute still fills the fields.
		 */
		private ProgressDialog progressDialog = null;
		private String cardid = "";
		
		/**
		 * 构造方法
		 * @param context - 上下文容器
		 */
		public FindPersonTask(Context context, String cardid) {
			this.cardid = cardid;
			this.progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
		}
		
		/**
		 * 让任务执行前做的工作
		 */
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("正在查找...");
	        progressDialog.show();
		}
		

		/**
		 * 执行任务
		 */
		@Override
		protected String doInBackground(Void... params) {
			String ret = "";
			
			// 数据库
			String dbFilef = Files.getSDPath() + "ScrapMetals/database/trade.db3";
			if(!PubUtils.fileIsExist(dbFilef)) {
				ret = "查找失败,未找到数据库";
			} else {
				SQLiteDatabase db = null;
				Cursor cursor = null;
				try{
					db = SQLiteDatabase.openOrCreateDatabase(dbFilef, null);
					// Looks up T_PersonCopy by exact card ID and uses the first row. Besides
					// building the result string, it writes nation, homeAddress and
					// App.personPhotoName directly; finishedFindPersonTask and setValues read them
					// later. The photo is expected at photo/person/<cardid>.jpg.
					cursor = db.query("T_PersonCopy",
							new String[]{"F_CardId", "F_Name", "F_Nation", "F_HomeAddress", "F_NowAddress"},
							"F_CardId=?",
							new String[]{cardid}, null, null, null);
					if(cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						// R:身份证号码$姓名$现住址
						ret = String.format("R%s$%s$%s",
								cursor.getString(0),	// 身份证号码
								cursor.getString(1),	// 姓名
								cursor.getString(4)		// 现住址
								);
						// 民族,F_Nation
						nation = cursor.getString(2);
						// 地址,F_HomeAddress
						homeAddress = cursor.getString(3);

						// 图片
						App.personPhotoName = Files.getSDPath() + "ScrapMetals/photo/person/" + cursor.getString(0) + ".jpg";
						// 不存在任何图片
						if(!PubUtils.fileIsExist(App.personPhotoName)) {
							App.personPhotoName = "";
						}
					} else {
						ret = "未找到交易人员信息";
					}
				} catch (Exception e) {
					// Any exception yields the generic failure message; the finally block closes
					// the cursor and database either way.
					ret = "查找失败";
				} finally {
					if(cursor != null)
						cursor.close();
					if(db != null && db.isOpen())
						db.close();
				}
			}
			
			return ret;
		}

		/**
		 * 完成任务后做的工作
		 */
		@Override
		protected void onPostExecute(String result) {
			// The fields are filled before the progress dialog is dismissed.
			finishedFindPersonTask(result);
			progressDialog.dismiss();
		}	
	}
}
