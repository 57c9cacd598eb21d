/*
 * Robolectric tests of the trade list screen and the screens it opens. Each test starts from
 * setUp, which writes four trades with their sellers, goods and photo files straight into a fresh
 * database: three not uploaded, and D uploaded. The tests read the list's adapter rows as maps and
 * drive the long-press context menu, the options menu and the query screens. Robolectric only
 * records activities that are started, so the tests build each one from its intent and pass every
 * activity result back by hand through the shadows. Deletion is checked against database rows and
 * files, and the seller history adds a fifth, uploaded trade.
 */
package com.braroria.scrapmetals.activity;

import static com.braroria.scrapmetals.TestSupport.SD;
import static com.braroria.scrapmetals.TestSupport.rows;
import static com.braroria.scrapmetals.activity.Booking.COMPANY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TradeListTest {
	/**
	 * Each id is COMPANY, then a yyyyMMdd day, then a four-digit number. insertTrade takes the day
	 * from characters 13 to 21, so the photo folders the tests assert (A under 20150302, B under
	 * 20150305) hold only while COMPANY has 13 characters.
	 */
	static final String A = COMPANY + "201503020001";
	static final String B = COMPANY + "201503050002";
	static final String C = COMPANY + "201504010003";
	/**
	 * D is the oldest trade, and it is the only one setUp gives an upload time, so it is the only
	 * uploaded one.
	 */
	static final String D = COMPANY + "201502010004";

	/** Writes a trade, its seller and its goods (name, produce flag, suspect flag) as the app's save does. */
	static void insertTrade(String id, String type, String time, String name, String card, String uploadTime, String[]... goods)
			throws Exception {
		// An empty upload time means not uploaded. The same flag goes on the trade, its seller and
		// every goods row, so all rows of one trade carry the same state.
		String uploaded = uploadTime.isEmpty() ? "0" : "1";
		String day = id.substring(13, 21);
		// The values are positional, so they must follow the column order of T_Trade as
		// freshDatabase creates it; the goods count stored is goods.length.
		TestSupport.execSQL("INSERT INTO T_Trade VALUES (?, ?, ?, '1', ?, '王五', ?, ?)", id, type, time, goods.length, uploaded, uploadTime);
		// The trade id is given twice, filling both the seller row's id and the F_TradeId that the
		// delete test queries, so each trade has one seller row.
		TestSupport.execSQL("INSERT INTO T_Person VALUES (?, ?, ?, ?, '男', '01', '19900307', '320106', '南京', '广州', ?, ?, ?)",
				id, id, name, card, uploaded, day, uploadTime);
		// The seller photo goes to photo/<day>/<trade id>.jpg, the path the detail and delete
		// tests check.
		TestSupport.writeJpeg(SD + "/ScrapMetals/photo/" + day + "/" + id + ".jpg");
		for (int i = 0; i < goods.length; i++) {
			// A goods id appends a three-digit index to the trade id, so B's second goods is B +
			// "001", the id the goods detail test expects; an index of 1000 or more would lengthen
			// the suffix.
			String goodsId = String.format("%s%03d", id, i);
			// Each goods array is {name, produce flag, suspect flag}. The description is the name
			// plus a fixed suffix, and the time and upload fields repeat the trade's.
			TestSupport.execSQL("INSERT INTO T_Goods VALUES (?, ?, ?, ?, '3', '1', '', ?, '1', ?, '', ?, '', ?, ?, ?)", goodsId, id, id,
					goods[i][0], goods[i][0] + "描述", goods[i][1], goods[i][2], uploaded, time, uploadTime);
			TestSupport.writeJpeg(SD + "/ScrapMetals/photo/" + day + "/" + goodsId + ".jpg");
		}
	}

	/**
	 * A fresh database for every test. A, B and C are not uploaded, and B is a sale with two
	 * goods. Only B has a suspect-flagged goods, while A and D have produce-flagged goods. A and D
	 * share one card number, and B and C share another.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.freshDatabase();
		// The sellers of A and C share the character that the quick-search test types.
		insertTrade(A, "1", "20150302101010", "李四", "11010519491231002X", "", new String[] { "废铜", "1", "0" });
		insertTrade(B, "2", "20150305101010", "王大", "320106199003071234", "", new String[] { "废铁", "0", "1" }, new String[] { "铜线", "0", "0" });
		insertTrade(C, "1", "20150401101010", "李小", "320106199003071234", "", new String[] { "铝材", "0", "0" });
		insertTrade(D, "1", "20150201101010", "赵六", "11010519491231002X", "20150202101010", new String[] { "废铜", "1", "0" });
	}

	/**
	 * setup() takes the activity through create, start and resume, so the list is loaded when this
	 * returns.
	 */
	private static BookTradeListActivity openList() {
		return Robolectric.buildActivity(BookTradeListActivity.class).setup().get();
	}

	/**
	 * Joins the tradeId of every adapter row, in adapter order, with single spaces; an empty list
	 * gives "". Reading the adapter needs no layout pass.
	 */
	private static String shown(BookTradeListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.listBookTrade);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < view.getCount(); i++) {
			ids.append(((Map<?, ?>) view.getAdapter().getItem(i)).get("tradeId")).append(' ');
		}
		return ids.toString().trim();
	}

	/** Long-presses the row of the trade, then picks the context menu item. */
	private static void pick(BookTradeListActivity list, String tradeId, int item) {
		ListView view = (ListView) list.findViewById(R.id.listBookTrade);
		for (int i = 0; i < view.getCount(); i++) {
			// A row view is built for each position so that its shown id can be matched; the
			// position is also passed to the listener as the item id.
			View row = view.getAdapter().getView(i, null, view);
			if (((TextView) row.findViewById(R.id.txtTradeId)).getText().toString().equals(tradeId)) {
				view.getOnItemLongClickListener().onItemLongClick(view, row, i, i);
				// The menu item is picked after the long press, the order Android uses. As used
				// below, item 0 opens the details and item 2 deletes.
				list.onContextItemSelected(new RoboMenuItem(item));
				return;
			}
		}
		throw new AssertionError("no row " + tradeId);
	}

	@Test
	public void listShowsTradesNotUploadedNewestFirstAndFiltersByName() {
		BookTradeListActivity list = openList();

		// The list is newest first: C (2015-04-01), B (03-05), then A (03-02). D is uploaded and
		// left out, so the title counts 3.
		assertEquals(C + " " + B + " " + A, shown(list));
		assertEquals("共有 3 条交易信息", ((TextView) list.findViewById(R.id.txtListTitle)).getText().toString());
		// Position 1 is B. Its type "2" is shown as a sale to its seller, and the booker and the
		// trade time, reformatted from yyyyMMddHHmmss, form the comment line.
		Map<?, ?> row = (Map<?, ?>) ((ListView) list.findViewById(R.id.listBookTrade)).getAdapter().getItem(1);
		assertEquals("出售给 王大 物品", row.get("tradeName"));
		assertEquals("王五 2015-03-05 10:10:10 登记", row.get("TradeComment"));

		((EditText) list.findViewById(R.id.edtTradeFastQuery)).setText("李");
		assertEquals(C + " " + A, shown(list));
		assertEquals(View.VISIBLE, list.findViewById(R.id.btnClearFastQuery).getVisibility());
		// Clearing empties the query, lists all three trades again and hides the button.
		list.findViewById(R.id.btnClearFastQuery).performClick();
		assertEquals(C + " " + B + " " + A, shown(list));
		assertEquals(View.GONE, list.findViewById(R.id.btnClearFastQuery).getVisibility());
	}

	@Test
	public void listWithoutDatabaseSaysSo() {
		// Storage is reset after setUp has filled the database, so the list opens without one and
		// shows the no-database toast.
		TestSupport.freshStorage();
		BookTradeListActivity list = openList();
		assertEquals("未找到数据库", ShadowToast.getTextOfLatestToast());
		// The quick search then finds nothing.
		((EditText) list.findViewById(R.id.edtTradeFastQuery)).setText("李");
		// The filter and its clearing both run against no data, and the title then counts 0.
		list.findViewById(R.id.btnClearFastQuery).performClick();
		assertEquals("共有 0 条交易信息", ((TextView) list.findViewById(R.id.txtListTitle)).getText().toString());
	}

	/** Opens QueryActivity from the list's menu (高级查询). */
	private static QueryActivity openQuery(BookTradeListActivity list) {
		// Options item 2 starts QueryActivity for a result. Only the intent is recorded, so it is
		// used to build a live QueryActivity.
		list.onOptionsItemSelected(new RoboMenuItem(2));
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(QueryActivity.class, intent).setup().get();
	}

	/** Picks a date on QueryDateActivity for one of the query's date fields. */
	private static void pickDate(QueryActivity query, int field, int year, int month, int day) {
		// Clicking a date field starts QueryDateActivity for a result, which is recorded here and
		// replayed by hand.
		query.findViewById(field).performClick();
		ShadowActivity.IntentForResult request = shadowOf(query).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(QueryDateActivity.class, request.intent).setup().get();
		((DatePicker) picker.findViewById(R.id.dpDate)).updateDate(year, month - 1, day);
		picker.findViewById(R.id.btnOK).performClick();
		// Hands the picker's result code and data back to the query, as Android would deliver
		// them.
		shadowOf(query).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void answer(BookTradeListActivity list, Activity query) {
		// The list's pending request is named by a new intent for QueryActivity, and the query's
		// result code and data go back to the list.
		shadowOf(list).receiveResult(new Intent(list, QueryActivity.class), shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());
	}

	@Test
	public void advancedQueryFiltersBySellerGoodsDatesAndFlags() {
		BookTradeListActivity list = openList();

		QueryActivity query = openQuery(list);
		// The minimum date 2015-03-05 is inclusive: B, traded that day at 10:10:10, stays, and A
		// drops out.
		pickDate(query, R.id.edtTradeDateMin, 2015, 3, 5);
		assertEquals("2015-03-05", ((EditText) query.findViewById(R.id.edtTradeDateMin)).getText().toString());
		query.findViewById(R.id.btnOK).performClick();
		answer(list, query);
		assertEquals(C + " " + B, shown(list));

		query = openQuery(list);
		pickDate(query, R.id.edtTradeDateMin, 2015, 3, 1);
		// The range 03-01 to 03-05 is inclusive at the top as well, keeping A and B. The goods
		// name matches a goods of each of them, so C is excluded both by date and by goods.
		pickDate(query, R.id.edtTradeDateMax, 2015, 3, 5);
		((EditText) query.findViewById(R.id.edtTradeGoodsName)).setText("铜");
		query.findViewById(R.id.btnOK).performClick();
		answer(list, query);
		assertEquals(B + " " + A, shown(list));

		query = openQuery(list);
		((Spinner) query.findViewById(R.id.spinnerProduct)).setSelection(3);
		// The condition holds at once, so the call serves only for whatever waitUntil does before
		// checking. It is used here so that the spinner's selection reaches the query before OK is
		// pressed.
		TestSupport.waitUntil(() -> true);
		query.findViewById(R.id.btnOK).performClick();
		answer(list, query);
		// Position 3 of the produce spinner keeps trades that have a produce-flagged goods; of the
		// three listed trades, only A does.
		assertEquals(A, shown(list));

		// A flag set back to 不限 is left out of the query again.
		query = openQuery(list);
		Spinner product = (Spinner) query.findViewById(R.id.spinnerProduct);
		product.setSelection(3);
		TestSupport.waitUntil(() -> true);
		product.setSelection(1);
		TestSupport.waitUntil(() -> true);
		query.findViewById(R.id.btnOK).performClick();
		answer(list, query);
		assertEquals(C + " " + B + " " + A, shown(list));

		query = openQuery(list);
		((Spinner) query.findViewById(R.id.spinnerSuspect)).setSelection(3);
		((EditText) query.findViewById(R.id.edtTradePersonCardId)).setText("320106199003071234");
		((EditText) query.findViewById(R.id.edtTradePersonName)).setText("王");
		TestSupport.waitUntil(() -> true);
		query.findViewById(R.id.btnOK).performClick();
		answer(list, query);
		// B is the only trade that meets all three conditions. C shares its card number but has no
		// suspect goods and a different seller name.
		assertEquals(B, shown(list));

		// Only trades not yet uploaded are listed, and none of them has an upload time.
		query = openQuery(list);
		pickDate(query, R.id.edtUploadDateMin, 2015, 1, 1);
		query.findViewById(R.id.btnOK).performClick();
		answer(list, query);
		assertEquals("", shown(list));

		query = openQuery(list);
		// Cancel sets RESULT_CANCELED. Answering with it leaves the list as the last query left
		// it, which is still empty.
		query.findViewById(R.id.btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(query).getResultCode());
		answer(list, query);
		assertEquals("", shown(list));
	}

	@Test
	public void detailsShowTradeSellerAndGoodsWithTheirPhotos() {
		BookTradeListActivity list = openList();
		// Context item 0 on B starts TabDetailActivity, which is recorded and then built live from
		// that intent.
		pick(list, B, 0);
		Intent intent = TestSupport.nextStarted();
		assertEquals(TabDetailActivity.class.getName(), intent.getComponent().getClassName());
		TabDetailActivity detail = Robolectric.buildActivity(TabDetailActivity.class, intent).setup().get();

		// Each tab is a child activity that the LocalActivityManager holds under its tag;
		// tab_trade is the one open first.
		Activity trade = detail.getLocalActivityManager().getActivity("tab_trade");
		assertEquals("交易类型：出售", ((TextView) trade.findViewById(R.id.txtTradetype)).getText().toString());
		assertEquals("交易时间：2015-03-05 10:10:10", ((TextView) trade.findViewById(R.id.txtTradeTime)).getText().toString());

		// The person tab's activity is fetched only after its button is clicked, which switches to
		// that tab.
		detail.findViewById(R.id.imgBtnPerson).performClick();
		Activity person = detail.getLocalActivityManager().getActivity("tab_person");
		assertEquals("姓　　名：王大", ((TextView) person.findViewById(R.id.txtName)).getText().toString());
		person.findViewById(R.id.imgPersonPhoto).performClick();
		assertOpensPhoto(SD + "/ScrapMetals/photo/20150305/" + B + ".jpg");

		detail.findViewById(R.id.imgBtnGoods).performClick();
		Activity goods = detail.getLocalActivityManager().getActivity("tab_goods");
		ListView rows = (ListView) goods.findViewById(R.id.listHistory);
		assertEquals(2, rows.getCount());
		((EditText) goods.findViewById(R.id.edtFind)).setText("铜");
		// Filtering B's two goods by the character leaves one row, the wire goods, whose id ends
		// in 001.
		assertEquals(1, rows.getCount());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent goodsIntent = TestSupport.nextStarted();
		assertEquals(B + "001", goodsIntent.getStringExtra("goodsId"));
		Activity goodsDetail = Robolectric.buildActivity(GoodsDetailActivity.class, goodsIntent).setup().get();
		assertEquals("物品名称：铜线", ((TextView) goodsDetail.findViewById(R.id.txtName)).getText().toString());
		assertEquals("物品重量：3千克（公斤）", ((TextView) goodsDetail.findViewById(R.id.txtWeight)).getText().toString());
		goodsDetail.findViewById(R.id.imgGoodsPhoto).performClick();
		assertOpensPhoto(SD + "/ScrapMetals/photo/20150305/" + B + "001.jpg");
	}

	/**
	 * The next started intent must carry the photo path in "img", and ImageViewActivity must load
	 * it into a drawable, which needs the file that insertTrade wrote.
	 */
	private static void assertOpensPhoto(String photo) {
		Intent intent = TestSupport.nextStarted();
		assertEquals(photo, intent.getStringExtra("img"));
		Activity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
		assertNotNull(((ImageView) viewer.findViewById(R.id.imageView)).getDrawable());
	}

	@Test
	public void deleteRemovesTheTradeItsRowsAndPhotos() {
		BookTradeListActivity list = openList();
		// Context item 2 asks for confirmation. The deletion is done once the success message
		// appears, so the checks wait for it.
		pick(list, B, 2);
		TestSupport.confirmDialog();
		TestSupport.waitUntil(() -> "交易信息删除成功".equals(TestSupport.dialogMessage()));

		assertEquals(C + " " + A, shown(list));
		// rows gives "" when the query returns nothing, so B's trade, seller and goods rows are
		// all gone.
		assertEquals("", rows("SELECT F_Id FROM T_Trade WHERE F_Id=?", B));
		assertEquals("", rows("SELECT F_Id FROM T_Person WHERE F_TradeId=?", B));
		assertEquals("", rows("SELECT F_Id FROM T_Goods WHERE F_TradeId=?", B));
		assertFalse(new File(SD, "ScrapMetals/photo/20150305/" + B + ".jpg").exists());
		assertFalse(new File(SD, "ScrapMetals/photo/20150305/" + B + "000.jpg").exists());
		assertFalse(new File(SD, "ScrapMetals/photo/20150305/" + B + "001.jpg").exists());
		// A's photo stays, so only the deleted trade's files are removed.
		assertTrue(new File(SD, "ScrapMetals/photo/20150302/" + A + ".jpg").exists());
	}

	@Test
	public void personHistoryListsUploadedSellersAndOpensTheSellerTab() throws Exception {
		// Adds a fifth trade, uploaded and dated 2015-02-03, with the same card number as B.
		insertTrade(COMPANY + "201502030005", "1", "20150203101010", "钱七", "320106199003071234", "20150204101010",
				new String[] { "铝材", "0", "0" });
		Activity history = Robolectric.buildActivity(HistoryPersonActivity.class).setup().get();
		ListView rows = (ListView) history.findViewById(R.id.listHistory);
		// The history lists sellers of uploaded trades only, so the new trade and D make two rows.
		// The new trade comes first, being newer by both trade time and upload time.
		assertEquals(2, rows.getCount());
		assertEquals("钱七", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtBold)).getText().toString());

		((EditText) history.findViewById(R.id.edtFind)).setText("11010519491231002X");
		assertEquals(1, rows.getCount());
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

		Intent intent = TestSupport.nextStarted();
		assertEquals(TabDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The click opens D's details, and the next assertion checks that they open on the person
		// tab.
		assertEquals(D, intent.getStringExtra("tradeId"));
		TabDetailActivity detail = Robolectric.buildActivity(TabDetailActivity.class, intent).setup().get();
		assertEquals("tab_person", detail.getTabHost().getCurrentTabTag());
		Activity person = detail.getLocalActivityManager().getActivity("tab_person");
		assertEquals("姓　　名：赵六", ((TextView) person.findViewById(R.id.txtName)).getText().toString());
		// The field's hint is still the history tips string after the search.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.history_person_tips),
				((EditText) history.findViewById(R.id.edtFind)).getHint().toString());
	}
}
