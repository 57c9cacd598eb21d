package com.braroria.scrapmetals.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Drives BookActivity and its three tabs as a user does. */
final class Booking {
	static final String COMPANY = "4401010000001";
	final BookActivity book;
	private ShadowActivity.IntentForResult pending;

	Booking(String tradeId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookActivity.class).putExtra("tradeId", tradeId);
		book = Robolectric.buildActivity(BookActivity.class, intent).setup().get();
	}

	/** Stores the company id that device activation would store. */
	static void activated() {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("company_id", COMPANY).commit();
	}

	ShadowActivity shadow() {
		return Shadow.extract(book);
	}

	Activity trade() {
		return book.getLocalActivityManager().getActivity("tab_trade");
	}

	Activity person() {
		return book.getLocalActivityManager().getActivity("tab_person");
	}

	Activity goods() {
		return book.getLocalActivityManager().getActivity("tab_goods");
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	void click(int id) {
		book.findViewById(id).performClick();
	}

	/** Hands the result of the activity that the next request started back to BookActivity. */
	ShadowActivity.IntentForResult answer(int resultCode, Intent data) {
		ShadowActivity.IntentForResult request = shadow().getNextStartedActivityForResult();
		shadow().receiveResult(request.intent, resultCode, data);
		return request;
	}

	/** Enters the ID number on CardIdActivity's keypad, started from the seller tab. */
	void enterCardId(String cardId) {
		person().findViewById(R.id.edtCardId).performClick();
		ShadowActivity.IntentForResult request = shadow().getNextStartedActivityForResult();
		CardIdActivity keypad = Robolectric.buildActivity(CardIdActivity.class, request.intent).setup().get();
		int[] digits = { R.id.buttonNum0, R.id.buttonNum1, R.id.buttonNum2, R.id.buttonNum3, R.id.buttonNum4,
				R.id.buttonNum5, R.id.buttonNum6, R.id.buttonNum7, R.id.buttonNum8, R.id.buttonNum9 };
		for (char c : cardId.toCharArray()) {
			keypad.findViewById(c == 'X' ? R.id.buttonX : digits[c - '0']).performClick();
		}
		keypad.findViewById(R.id.buttonOK).performClick();
		shadow().receiveResult(request.intent, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
	}

	/** Fills the trade and seller tabs and leaves the goods tab in front. */
	void fillTradeAndSeller(String booker, String cardId, String name, String address) {
		type(trade(), R.id.edtBooker, booker);
		click(R.id.btnBookPerson);
		enterCardId(cardId);
		type(person(), R.id.edtName, name);
		type(person(), R.id.edtNowAddress, address);
		click(R.id.btnBookGoods);
	}

	/** Opens BookGoodsActivity from the goods tab (添加) and fills it; the caller presses OK. */
	BookGoodsActivity openNewGoods(String name, String weight, String details) {
		goods().findViewById(R.id.btnAddGoods).performClick();
		ShadowActivity.IntentForResult request = shadow().getNextStartedActivityForResult();
		BookGoodsActivity form = Robolectric.buildActivity(BookGoodsActivity.class, request.intent).setup().get();
		pending = request;
		type(form, R.id.edtGoodsName, name);
		type(form, R.id.edtGoodsWeight, weight);
		type(form, R.id.edtGoodsComment, details);
		return form;
	}

	/** Takes the goods photo: the camera screen saves a JPEG where it was told to. */
	static void takeGoodsPhoto(BookGoodsActivity form) throws Exception {
		// Photos are named by the second they are taken at.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		form.findViewById(R.id.btnCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		TestSupport.writeJpeg(camera.intent.getStringExtra("src"));
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}

	/** Presses OK on the goods form and hands its result to the goods tab. */
	void confirmGoods(BookGoodsActivity form) {
		form.findViewById(R.id.btnGoodsAddOk).performClick();
		shadow().receiveResult(pending.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	void addGoods(String name, String weight, String details) throws Exception {
		BookGoodsActivity form = openNewGoods(name, weight, details);
		takeGoodsPhoto(form);
		confirmGoods(form);
	}

	/** Presses 保存 and waits for the save to end. */
	void save() {
		click(R.id.btnBookSave);
		TestSupport.waitUntil(book::isFinishing);
	}
}
