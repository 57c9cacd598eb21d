/*
 * Robolectric tests for booking a trade, run through the trade, seller and goods tabs via the
 * Booking helper. Saves are checked against the T_Trade, T_Person, T_Goods and T_PersonCopy tables
 * and the photo folders. Other cases cover the camera, card reader and recognition apps, editing
 * goods and saved trades, cancel, and save-and-upload. setUp gives each test an empty database,
 * and the tests whose save should succeed call Booking.activated first. Several assertions read
 * the shared App fields goodsList, person, personPhotoName and goodsPhotoName.
 */
package com.braroria.scrapmetals.activity;

import static com.braroria.scrapmetals.TestSupport.SD;
import static com.braroria.scrapmetals.TestSupport.rows;
import static com.braroria.scrapmetals.activity.Booking.COMPANY;
import static com.braroria.scrapmetals.activity.Booking.text;
import static com.braroria.scrapmetals.activity.Booking.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braroria.android.utils.DateTime;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.TestSupport;
import com.braroria.scrapmetals.publib.App;
import com.braroria.scrapmetals.publib.MD5Utils;
import com.braroria.scrapmetals.shadows.ShadowJpegCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class BookTradeTest {
	/**
	 * A valid number with check code X and the even sequence digit 2, so the saved seller reads 女,
	 * 19491231 and region 110105.
	 */
	private static final String CARD = "11010519491231002X";
	private String today;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDatabase();
		// Today's yyyyMMdd date, part of trade ids and photo folder names.
		today = DateTime.getNowShort(false);
	}

	/** A trade whose seller has one goods item, saved through the app. */
	static String saveOneTrade(String name) throws Exception {
		// An empty trade id opens a new trade, as the list's add button does.
		Booking booking = new Booking("");
		booking.fillTradeAndSeller("王五", CARD, name, "广州市天河路1号");
		booking.addGoods("废铜", "12.5", "电线");
		booking.save();
		// Newest row by trade time, then by id. rows() ends each row with ';', which is stripped
		// to leave the bare id.
		return rows("SELECT F_Id FROM T_Trade ORDER BY F_TradeTime DESC, F_Id DESC LIMIT 1").replace(";", "");
	}

	@Test
	public void newTradeFromTheListIsSavedWithSellerGoodsAndPhotos() throws Exception {
		Booking.activated();
		BookTradeListActivity list = Robolectric.buildActivity(BookTradeListActivity.class).setup().get();
		list.findViewById(R.id.btnAddNew).performClick();
		Intent open = TestSupport.nextStarted();
		// A new trade is opened with an empty tradeId extra.
		assertEquals("", open.getStringExtra("tradeId"));
		Booking booking = new Booking("");

		type(booking.trade(), R.id.edtBooker, "王五");
		booking.click(R.id.btnBookPerson);
		booking.enterCardId(CARD);
		assertEquals(CARD, text(booking.person(), R.id.edtCardId));
		type(booking.person(), R.id.edtName, "李四");
		type(booking.person(), R.id.edtNowAddress, "广州市天河路1号");
		booking.person().findViewById(R.id.btnCamera).performClick();
		ShadowActivity.IntentForResult camera = booking.shadow().getNextStartedActivityForResult();
		// The camera request names the target file in its src extra. A JPEG written there and a
		// RESULT_OK reply complete the seller photo.
		TestSupport.writeJpeg(camera.intent.getStringExtra("src"));
		booking.shadow().receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		booking.click(R.id.btnBookGoods);
		booking.addGoods("废铜", "12.5", "电线");
		// Checking rbtnT on this second item saves it with F_WeightUnit 2, against 1 for the first
		// item.
		BookGoodsActivity second = booking.openNewGoods("废铁", "2", "钢筋");
		((RadioButton) second.findViewById(R.id.rbtnT)).setChecked(true);
		Booking.takeGoodsPhoto(second);
		booking.confirmGoods(second);
		assertEquals(2, ((ListView) booking.goods().findViewById(R.id.listGoods)).getCount());

		booking.save();

		// First trade of the day, so the counter part is 0001.
		String id = COMPANY + today + "0001";
		assertEquals("交易信息保存成功", ShadowToast.getTextOfLatestToast());
		// Default trade type 1, two goods, the booker, and 0 for not yet uploaded.
		assertEquals(id + "|1|2|王五|0;", rows("SELECT F_Id, F_TradeType, F_GoodsCount, F_Booker, F_IsUpload FROM T_Trade"));
		// Sex, birthday and region come from the card number; here the person id equals the trade
		// id.
		assertEquals(id + "|" + id + "|李四|" + CARD + "|女|19491231|110105|广州市天河路1号|0;",
				rows("SELECT F_Id, F_TradeId, F_Name, F_CardId, F_Sex, F_Birthday, F_HomeRegion, F_NowAddress, F_IsUpload FROM T_Person"));
		// Each goods id is the trade id plus a three-digit index, 000 then 001, and
		// F_TradePersonId holds the trade id.
		assertEquals(id + "000|" + id + "|废铜|12.5|1|电线|0|0;" + id + "001|" + id + "|废铁|2|2|钢筋|0|0;",
				rows("SELECT F_Id, F_TradePersonId, F_Name, F_Weight, F_WeightUnit, F_Details, F_IsProduce, F_IsSuspect FROM T_Goods ORDER BY F_Id"));
		// The seller is also kept in T_PersonCopy, the table the find button searches by card
		// number.
		assertEquals(CARD + "|李四|广州市天河路1号;", rows("SELECT F_CardId, F_Name, F_NowAddress FROM T_PersonCopy"));
		String photos = SD + "/ScrapMetals/photo/";
		// Trade and goods photos go into today's folder, named by their ids. The seller photo is
		// also filed under person/ by card number, and the temp copy is gone.
		assertTrue(new File(photos + today + "/" + id + ".jpg").isFile());
		assertTrue(new File(photos + today + "/" + id + "000.jpg").isFile());
		assertTrue(new File(photos + today + "/" + id + "001.jpg").isFile());
		assertTrue(new File(photos + "person/" + CARD + ".jpg").isFile());
		assertFalse(new File(SD, "ScrapMetals/temp/person.jpg").exists());
		// Saving empties the shared goods list and updates the list screen that was opened before.
		assertTrue(App.goodsList.isEmpty());
		assertEquals("共有 1 条交易信息", ((TextView) list.findViewById(R.id.txtListTitle)).getText().toString());
	}

	@Test
	public void formChecksStopTheSaveWithTheirMessages() throws Exception {
		Booking booking = new Booking("");
		booking.click(R.id.btnBookSave);
		// The save checks stop at the first failure, in this order: booker, card number given,
		// card number valid, name, current address, then goods.
		assertEquals("请填写登记人姓名", ((EditText) booking.trade().findViewById(R.id.edtBooker)).getError().toString());

		type(booking.trade(), R.id.edtBooker, "王五");
		booking.click(R.id.btnBookSave);
		assertEquals("请填写身份证号码", ShadowToast.getTextOfLatestToast());
		// Same body as CARD but ending in 1, which is a wrong check code.
		type(booking.person(), R.id.edtCardId, "110105194912310021");
		booking.click(R.id.btnBookSave);
		assertEquals("请填写正确的身份证号码", ShadowToast.getTextOfLatestToast());
		type(booking.person(), R.id.edtCardId, CARD);
		booking.click(R.id.btnBookSave);
		assertEquals("请填写姓名", ((EditText) booking.person().findViewById(R.id.edtName)).getError().toString());
		type(booking.person(), R.id.edtName, "李四");
		booking.click(R.id.btnBookSave);
		assertEquals("请填写现住址", ((EditText) booking.person().findViewById(R.id.edtNowAddress)).getError().toString());
		type(booking.person(), R.id.edtNowAddress, "广州");
		booking.click(R.id.btnBookSave);
		assertEquals("您还没有添加交易物品", TestSupport.dialogMessage());

		// Blank goods form: each OK click flags the next empty field, which is then filled with 1.
		BookGoodsActivity form = booking.openNewGoods("", "", "");
		int[] fields = { R.id.edtGoodsName, R.id.edtGoodsWeight, R.id.edtGoodsComment };
		String[] errors = { "请填写物品名称", "请填写物品重量", "请填写物品描述" };
		for (int i = 0; i < fields.length; i++) {
			form.findViewById(R.id.btnGoodsAddOk).performClick();
			assertEquals(errors[i], ((EditText) form.findViewById(fields[i])).getError().toString());
			type(form, fields[i], "1");
		}
		// Ticking cbIsProduce calls for a unit name and cbIsSuspect for a description. The photo
		// is checked last, and the form stays open throughout.
		form.findViewById(R.id.cbIsProduce).performClick();
		form.findViewById(R.id.btnGoodsAddOk).performClick();
		assertEquals("请填写证明单位名称", ((EditText) form.findViewById(R.id.edtUnitName)).getError().toString());
		type(form, R.id.edtUnitName, "某厂");
		form.findViewById(R.id.cbIsSuspect).performClick();
		form.findViewById(R.id.btnGoodsAddOk).performClick();
		assertEquals("请填写可疑情况描述", ((EditText) form.findViewById(R.id.edtSuspect)).getError().toString());
		type(form, R.id.edtSuspect, "无来源");
		form.findViewById(R.id.btnGoodsAddOk).performClick();
		assertEquals("请给物品拍照", TestSupport.dialogMessage());
		assertFalse(form.isFinishing());

		// With every field right, a device that was never activated has no company id for the trade id.
		Booking.takeGoodsPhoto(form);
		booking.confirmGoods(form);
		booking.click(R.id.btnBookSave);
		// The failure comes back in a dialog after background work, hence the wait, and no trade
		// row is written.
		TestSupport.waitUntil(() -> "保存失败,未能生成交易编号".equals(TestSupport.dialogMessage()));
		assertEquals("", rows("SELECT F_Id FROM T_Trade"));
	}

	@Test
	public void changeBookerStoresTheBookerForTheNextTrade() {
		Booking booking = new Booking("");
		type(booking.trade(), R.id.edtBooker, "赵六");
		// Saved under 'booker' in the config preferences, so the next new booking starts with this
		// name.
		booking.trade().findViewById(R.id.btnChangeBooker).performClick();

		assertEquals("已将登记人更换为:赵六", TestSupport.dialogMessage());
		assertEquals("赵六", RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("booker", ""));
		assertEquals("赵六", text(new Booking("").trade(), R.id.edtBooker));
	}

	@Test
	public void findFillsAKnownSellerWithTheStoredPhoto() throws Exception {
		// A known seller: a T_PersonCopy row for CARD and an archived photo named by the card
		// number.
		TestSupport.execSQL("INSERT INTO T_PersonCopy VALUES (?, '李四', '01', '北京', '广州市天河路1号')", CARD);
		String photo = SD + "/ScrapMetals/photo/person/" + CARD + ".jpg";
		TestSupport.writeJpeg(photo);
		Booking booking = new Booking("");
		Activity person = booking.person();

		type(person, R.id.edtCardId, "320106199003071234");
		person.findViewById(R.id.btnFindPerson).performClick();
		// A valid number with no stored row ends in the not-found toast, which arrives only after
		// waiting.
		TestSupport.waitUntil(() -> "未找到交易人员信息".equals(ShadowToast.getTextOfLatestToast()));

		// A lowercase x still matches, and the field then shows the number in upper case.
		type(person, R.id.edtCardId, CARD.toLowerCase());
		person.findViewById(R.id.btnFindPerson).performClick();
		TestSupport.waitUntil(() -> text(person, R.id.edtName).equals("李四"));
		assertEquals(CARD, text(person, R.id.edtCardId));
		assertEquals("广州市天河路1号", text(person, R.id.edtNowAddress));
		// The seller photo points at the archived file, not a temp copy.
		assertEquals(photo, App.personPhotoName);
		// Taking a new photo keeps the archived one.
		person.findViewById(R.id.btnCamera).performClick();
		assertTrue(new File(photo).isFile());
	}

	/**
	 * Runs with ShadowJpegCamera, under which MyCameraPic writes a non-empty file at the src path,
	 * as takePicture asserts.
	 */
	@Test
	@Config(shadows = ShadowJpegCamera.class)
	public void photosAreTakenLookedAtAndCleared() throws Exception {
		Booking booking = new Booking("");
		type(booking.trade(), R.id.edtBooker, "王五");
		booking.click(R.id.btnBookPerson);
		Activity person = booking.person();
		person.findViewById(R.id.btnCamera).performClick();
		ShadowActivity.IntentForResult request = booking.shadow().getNextStartedActivityForResult();
		booking.shadow().receiveResult(request.intent, Activity.RESULT_OK, takePicture(request.intent, false));

		// The seller photo is taken into temp/person.jpg.
		String personPhoto = SD + "/ScrapMetals/temp/person.jpg";
		assertEquals(personPhoto, App.personPhotoName);
		assertTrue(new File(personPhoto).length() > 0);
		person.findViewById(R.id.imgPhoto).performClick();
		assertLooksAt(personPhoto);
		// Clearing sets the path to "", after which tapping the image gives the 暂无照片 toast.
		person.findViewById(R.id.btnClearImg).performClick();
		assertEquals("", App.personPhotoName);
		person.findViewById(R.id.imgPhoto).performClick();
		assertEquals("暂无照片", ShadowToast.getTextOfLatestToast());

		booking.click(R.id.btnBookGoods);
		BookGoodsActivity form = booking.openNewGoods("废铜", "1", "电线");
		// The goods camera runs with leaveAndReturn, so the shot is taken after its screen was
		// stopped and restarted.
		form.findViewById(R.id.btnCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, takePicture(camera.intent, true));
		assertTrue(new File(App.goodsPhotoName).length() > 0);
		form.findViewById(R.id.btnLookImg).performClick();
		assertLooksAt(App.goodsPhotoName);
	}

	/** Runs MyCameraPic as the user does: 拍照, then 保存; first leaving the screen and coming back if asked. */
	private static Intent takePicture(Intent intent, boolean leaveAndReturn) throws InterruptedException {
		ActivityController<com.braroria.widgets.MyCameraPic> controller = Robolectric.buildActivity(com.braroria.widgets.MyCameraPic.class, intent).setup();
		Activity camera = controller.get();
		// The camera opens 200 ms after the screen, which ignores a second tap within 800 ms.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		if (leaveAndReturn) {
			controller.pause().stop().restart().start().resume();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		// Each 850 ms pause clears the 800 ms guard, once before 拍照 and once between 拍照 and 保存.
		Thread.sleep(850);
		camera.findViewById(R.id.tvShoot).performClick();
		// 拍照 already writes the picture at the src path, before 保存.
		assertTrue(new File(intent.getStringExtra("src")).length() > 0);
		Thread.sleep(850);
		camera.findViewById(R.id.tvSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// This result intent is what the caller hands to receiveResult.
		return shadowOf(camera).getResultIntent();
	}

	/**
	 * The latest start must be ImageViewActivity with the photo path in the img extra, and the
	 * viewer must decode that file into a drawable.
	 */
	private static void assertLooksAt(String photo) {
		Intent view = TestSupport.nextStarted();
		assertEquals(ImageViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(photo, view.getStringExtra("img"));
		Activity viewer = Robolectric.buildActivity(ImageViewActivity.class, view).setup().get();
		assertNotNull(((ImageView) viewer.findViewById(R.id.imageView)).getDrawable());
	}

	@Test
	public void cardReaderAndRecognitionFillTheSeller() throws Exception {
		Booking booking = new Booking("");
		type(booking.trade(), R.id.edtBooker, "王五");
		booking.click(R.id.btnBookPerson);
		Activity person = booking.person();
		String cardPhoto = SD + "/reader/head.jpg";
		// The card reader reports this head photo. After the fill, the file is gone and
		// App.personPhotoName names a file that exists.
		TestSupport.writeJpeg(cardPhoto);

		person.findViewById(R.id.btnReader).performClick();
		String json = "{\"id\":\"" + CARD + "\",\"name\":\"李四\",\"address\":\"北京市西城区\",\"nationCode\":\"02\",\"photoPath\":\"" + cardPhoto + "\"}";
		// answer returns the pending request, whose action tells which app was called.
		assertEquals("com.braroria.action.CVR", booking.answer(Activity.RESULT_OK, new Intent().putExtra("idcard", json)).intent.getAction());
		assertEquals(CARD, text(person, R.id.edtCardId));
		assertEquals("李四", text(person, R.id.edtName));
		assertEquals("北京市西城区", text(person, R.id.edtNowAddress));
		assertTrue(new File(App.personPhotoName).isFile());
		assertFalse(new File(cardPhoto).exists());
		assertTrue(BookPersonActivity.inputCheck());
		// The card address lands in HomeAddress and in the current-address field, and nationCode
		// in Nation.
		assertEquals("02|北京市西城区", App.person.getNation() + "|" + App.person.getHomeAddress());

		// The recognition app newer than version 10 sends name and number encrypted.
		PackageInfo app = new PackageInfo();
		app.packageName = "com.hdic.ci.v2.extend";
		app.versionCode = 11;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		// The AES key is the 16-character MD5Utils.encrypt16 result of this fixed phrase, and it
		// encrypts the id and name below.
		String key = MD5Utils.encrypt16("CertificateRecognition");
		person.findViewById(R.id.btnIdCardReco).performClick();
		json = "{\"id\":\"" + encrypt("320106199003071234", key) + "\",\"name\":\"" + encrypt("张三", key)
				+ "\",\"address\":\"汕头市\",\"nationCode\":\"01\"}";
		assertEquals("com.braroria.action.CI", booking.answer(Activity.RESULT_OK, new Intent().putExtra("idcard", json)).intent.getAction());
		assertEquals("320106199003071234", text(person, R.id.edtCardId));
		assertEquals("张三", text(person, R.id.edtName));
		assertTrue(BookPersonActivity.inputCheck());
		assertEquals("01", App.person.getNation());
		assertEquals("汕头市", App.person.getHomeAddress());
		// 男 follows from sequence digit 3 of the decrypted number.
		assertEquals("男", App.person.getSex());

		// Without a reader app installed, the device refuses the intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		person.findViewById(R.id.btnReader).performClick();
		assertEquals("未安装读卡器", TestSupport.dialogMessage());
		person.findViewById(R.id.btnIdCardReco).performClick();
		assertEquals("未安装身份证识别", TestSupport.dialogMessage());
	}

	/**
	 * Inverse of AESUtil.Decrypt: AES/ECB/PKCS5 over UTF-8 bytes, with Base64 text out.
	 */
	private static String encrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void goodsAreModifiedAndDeletedBeforeTheSave() throws Exception {
		Booking.activated();
		Booking booking = new Booking("");
		booking.fillTradeAndSeller("王五", CARD, "李四", "广州");
		booking.addGoods("废铜", "1", "电线");
		booking.addGoods("废铁", "2", "钢筋");
		Activity goods = booking.goods();
		ListView list = (ListView) goods.findViewById(R.id.listGoods);

		goods.findViewById(R.id.btnDelGoods).performClick();
		// With nothing selected, delete only shows a toast.
		assertEquals("请选择要删除的物品", ShadowToast.getTextOfLatestToast());
		// Selects the second item, 废铁, at position 1.
		list.performItemClick(null, 1, 1);
		goods.findViewById(R.id.btnModifyGoods).performClick();
		ShadowActivity.IntentForResult request = booking.shadow().getNextStartedActivityForResult();
		// Modify opens BookGoodsActivity for the selected item, with its fields filled in.
		BookGoodsActivity form = Robolectric.buildActivity(BookGoodsActivity.class, request.intent).setup().get();
		assertEquals("废铁", text(form, R.id.edtGoodsName));
		type(form, R.id.edtGoodsWeight, "9");
		Booking.takeGoodsPhoto(form);
		form.findViewById(R.id.btnGoodsAddOk).performClick();
		// The form's result code is passed back by hand, and the row then reads name, space,
		// weight and 千克.
		booking.shadow().receiveResult(request.intent, shadowOf(form).getResultCode(), null);
		assertEquals("废铁 9千克", list.getAdapter().getItem(1));

		list.performItemClick(null, 0, 0);
		goods.findViewById(R.id.btnDelGoods).performClick();
		// Deleting asks first; after confirming, the remaining item moves to position 0.
		TestSupport.confirmDialog();
		assertEquals(1, list.getCount());
		assertEquals("废铁 9千克", list.getAdapter().getItem(0));

		// The retaken photo is the one saved with the item.
		booking.save();
		// The one item left was saved with index 000, together with its retaken photo.
		assertTrue(new File(SD + "/ScrapMetals/photo/" + today + "/" + COMPANY + today + "0001000.jpg").isFile());
	}

	@Test
	public void savedTradeIsEditedButKeepsItsLastGoods() throws Exception {
		Booking.activated();
		String id = saveOneTrade("李四");

		// A saved trade id loads that trade into the tabs.
		Booking booking = new Booking(id);
		assertEquals("王五", text(booking.trade(), R.id.edtBooker));
		assertEquals("李四", text(booking.person(), R.id.edtName));
		booking.click(R.id.btnBookGoods);
		Activity goods = booking.goods();
		ListView list = (ListView) goods.findViewById(R.id.listGoods);
		assertEquals("废铜 12.5千克", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		goods.findViewById(R.id.btnDelGoods).performClick();
		// A saved trade has to keep at least one goods item.
		assertEquals("最后一条物品信息不能删除", ShadowToast.getTextOfLatestToast());

		((RadioButton) booking.trade().findViewById(R.id.rbtnSale)).setChecked(true);
		type(booking.person(), R.id.edtName, "李四光");
		booking.save();

		// rbtnSale changes F_TradeType from 1 to 2, and the save updates the same row instead of
		// adding one.
		assertEquals(id + "|2;", rows("SELECT F_Id, F_TradeType FROM T_Trade"));
		assertEquals("李四光;", rows("SELECT F_Name FROM T_Person WHERE F_TradeId=?", id));
		// Still a single goods row after the edit.
		assertEquals("1;", rows("SELECT COUNT(*) FROM T_Goods"));
	}

	@Test
	public void cancelWritesNothingAndEmptiesTheGoods() throws Exception {
		Booking.activated();
		Booking booking = new Booking("");
		booking.fillTradeAndSeller("王五", CARD, "李四", "广州");
		booking.addGoods("废铜", "1", "电线");

		// The back key on the seller and goods tabs asks first too.
		for (Activity tab : new Activity[] { booking.person(), booking.goods() }) {
			tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Down then up, as a real key press sends.
			tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals("确定要终止本次交易吗？", TestSupport.dialogMessage());
			// A tab that finishes takes BookActivity with it.
			assertFalse(tab.isFinishing());
		}
		booking.click(R.id.btnBookCancel);
		TestSupport.confirmDialog();

		// A confirmed cancel finishes BookActivity, empties the shared goods list and writes no
		// row.
		assertTrue(booking.book.isFinishing());
		assertTrue(App.goodsList.isEmpty());
		assertEquals("", rows("SELECT F_Id FROM T_Trade"));
	}

	@Test
	public void saveAndUploadStartsTheUploadOfTheNewTrade() throws Exception {
		Booking.activated();
		// The counters wrap from 9999 to 1; ids are company id, date and a four-digit counter.
		RuntimeEnvironment.getApplication().getSharedPreferences("tradeid", 0).edit().putInt("id", 9999).commit();
		// With these counters, the trade id ends in 0001 after the wrap and the person id in 0042.
		RuntimeEnvironment.getApplication().getSharedPreferences("personid", 0).edit().putInt("id", 41).commit();
		Booking booking = new Booking("");
		booking.fillTradeAndSeller("王五", CARD, "李四", "广州");
		booking.addGoods("废铜", "1", "电线");

		// Only what the save starts is looked for, not the screens that filled the form.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Menu item 2 is the save-and-upload action.
		booking.book.onOptionsItemSelected(new RoboMenuItem(2));
		Intent[] upload = new Intent[1];
		// A one-element array lets the lambda store the started intent.
		TestSupport.waitUntil(() -> (upload[0] = TestSupport.nextStarted()) != null);

		String id = COMPANY + today + "0001";
		assertEquals(CommunicationActivity.class.getName(), upload[0].getComponent().getClassName());
		// Upload request: type 1, with the new trade id as param.
		assertEquals(1, upload[0].getIntExtra("type", 0));
		assertEquals(id, upload[0].getStringExtra("param"));
		assertEquals(id + ";", rows("SELECT F_Id FROM T_Trade"));
		assertEquals(COMPANY + today + "0042" + "|" + id + ";", rows("SELECT F_Id, F_TradeId FROM T_Person"));
		// No 保存成功 toast is shown on this path.
		assertNull(ShadowToast.getTextOfLatestToast());
		// Nothing more can be saved over the trade just saved.
		assertTrue(booking.book.isFinishing());
	}
}
