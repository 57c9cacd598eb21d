/*
 * Runs the app's server screens against a local SmbsServer. Each test gets a fresh database and a
 * server that knows one registered phone, and the "config" preferences point the app at that
 * server. The tests cover refused and saved network settings, company phone checks and device
 * activation, trade upload and its failure messages, time sync, and the settings list.
 * `communicate` runs whichever CommunicationActivity a test started and returns its final message,
 * and `freePort` supplies a port with no listener to stand for an unreachable server.
 */
package com.braroria.scrapmetals.activity;

import static com.braroria.scrapmetals.TestSupport.rows;
import static com.braroria.scrapmetals.activity.Booking.COMPANY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.android.utils.DateTime;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;

import smbs.SmbsServer;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	/**
	 * Registered with the server in setUp and saved as company_sim, so activation and upload
	 * identify the device by this number unless a test changes it.
	 */
	private static final String PHONE = "13800138000";
	/**
	 * Trade ids begin with the company id; goods ids append a three-digit index to the trade id,
	 * as the TRADE + "001" lookups below show.
	 */
	private static final String TRADE = COMPANY + "201503050001";
	private SmbsServer server;
	private SharedPreferences config;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshDatabase();
		// Port 0 lets the server bind any free port, which getPort then reports to the app's
		// config.
		server = new SmbsServer(0);
		server.register(PHONE, COMPANY, "示例回收站");
		server.start();
		config = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		// The 5 second timeout bounds every call, so the unreachable-server cases end instead of
		// hanging the test.
		config.edit().putString("server_ip", "127.0.0.1").putString("server_port", String.valueOf(server.getPort()))
				.putInt("server_timeout", 5).putString("company_sim", PHONE).commit();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs CommunicationActivity as started and returns its final message. */
	private static String communicate(Intent intent) {
		// Checking the target first makes a wrong screen fail here with a clear message rather
		// than somewhere inside setup.
		assertEquals(CommunicationActivity.class.getName(), intent.getComponent().getClassName());
		Activity com = Robolectric.buildActivity(CommunicationActivity.class, intent).setup().get();
		// The OK button turns visible only once the exchange has finished, so this wait makes
		// txtMsg hold the final message rather than a progress text.
		TestSupport.waitUntil(() -> com.findViewById(R.id.btnOK).getVisibility() == View.VISIBLE);
		return ((TextView) com.findViewById(R.id.txtMsg)).getText().toString();
	}

	@Test
	public void networkSettingsAreSavedAndWrongFieldsRefused() {
		Activity net = Robolectric.buildActivity(ConfigNetActivity.class).setup().get();
		EditText ip = (EditText) net.findViewById(R.id.edtIP);
		EditText port = (EditText) net.findViewById(R.id.edtPort);
		EditText timeout = (EditText) net.findViewById(R.id.edtTimeout);
		// Each row holds the IP, port, timeout and the expected error; fields[i] is the field that
		// should show row i's error. Port and timeout appear twice because each has an empty case
		// and a malformed case ("8a", "-9").
		String[][] cases = { { "", "80", "9", "请输入服务器IP地址！" }, { "10.1.1.1", "", "9", "请输入服务器端口号！" },
				{ "10.1.1.1", "8a", "9", "服务器端口号只能为数字！" }, { "10.1.1.1", "80", "", "请输入网络连接超时时间！" },
				{ "10.1.1.1", "80", "-9", "网络连接超时时间只能为数字！" } };
		EditText[] fields = { ip, port, port, timeout, timeout };
		for (int i = 0; i < cases.length; i++) {
			ip.setText(cases[i][0]);
			port.setText(cases[i][1]);
			timeout.setText(cases[i][2]);
			net.findViewById(R.id.btnOK).performClick();
			assertEquals(cases[i][3], fields[i].getError().toString());
		}
		// server_ip still holds the setUp value, so none of the five refused presses saved
		// anything.
		assertEquals("127.0.0.1", config.getString("server_ip", ""));

		ip.setText("10.1.1.1");
		port.setText("8009");
		timeout.setText("15");
		net.findViewById(R.id.btnOK).performClick();
		assertEquals("网络连接设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("10.1.1.1", config.getString("server_ip", ""));
		assertEquals("8009", config.getString("server_port", ""));
		assertEquals(15, config.getInt("server_timeout", 0));
		// A successful save also closes the screen.
		assertTrue(net.isFinishing());
	}

	@Test
	public void companyPhoneIsRequiredAndActivationStoresTheCompany() {
		Activity company = Robolectric.buildActivity(ConfigCompanyActivity.class).setup().get();
		EditText phone = (EditText) company.findViewById(R.id.edtDeviceSim);
		// An empty number is refused on the activate button itself, before any request is made.
		phone.setText("");
		company.findViewById(R.id.btnDeviceActive).performClick();
		assertEquals("手机号码不能为空", phone.getError().toString());

		phone.setText("13900000000");
		company.findViewById(R.id.btnOK).performClick();
		assertEquals("企业信息设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13900000000", config.getString("company_sim", ""));
		// A rebuilt screen loads the saved, unregistered number, so activation reaches the server
		// and is refused, and no company id is stored.
		company = Robolectric.buildActivity(ConfigCompanyActivity.class).setup().get();
		company.findViewById(R.id.btnDeviceActive).performClick();
		assertEquals("设备激活失败或未注册", communicate(TestSupport.nextStarted()));
		assertEquals("", config.getString("company_id", ""));

		((EditText) company.findViewById(R.id.edtDeviceSim)).setText(PHONE);
		company.findViewById(R.id.btnDeviceActive).performClick();
		Intent activation = TestSupport.nextStarted();
		// Type 2 is the extra that makes CommunicationActivity perform activation.
		assertEquals(2, activation.getIntExtra("type", 0));
		assertEquals("设备激活成功", communicate(activation));
		assertEquals(COMPANY, config.getString("company_id", ""));
		assertEquals("示例回收站", config.getString("company_name", ""));
		// Reopening the screen after activation leaves company_sim as the number that was
		// activated.
		Robolectric.buildActivity(ConfigCompanyActivity.class).setup();
		assertEquals(PHONE, config.getString("company_sim", ""));
	}

	@Test
	public void uploadSendsSellerAndGoodsAndMarksTheTradeUploaded() throws Exception {
		// Stores the company id directly, as a finished activation would.
		config.edit().putString("company_id", COMPANY).commit();
		TradeListTest.insertTrade(TRADE, "1", "20150305101010", "李四", "11010519491231002X", "",
				new String[] { "废铜", "1", "0" }, new String[] { "铜线", "0", "1" });
		BookTradeListActivity list = Robolectric.buildActivity(BookTradeListActivity.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.listBookTrade);
		// The long press picks row 0 as the context row; menu item 3 and the confirm dialog then
		// start the upload intent, which carries the trade id as "param".
		view.getOnItemLongClickListener().onItemLongClick(view, view.getAdapter().getView(0, null, view), 0, 0);
		list.onContextItemSelected(new RoboMenuItem(3));
		TestSupport.confirmDialog();
		Intent upload = TestSupport.nextStarted();
		assertEquals(TRADE, upload.getStringExtra("param"));

		assertEquals("本次交易信息上传成功", communicate(upload));

		// The seller and both goods rows are flagged uploaded, and the upload count becomes 1.
		assertEquals("1;", rows("SELECT F_IsUpload FROM T_Person"));
		assertEquals("1;1;", rows("SELECT F_IsUpload FROM T_Goods"));
		assertEquals("1|1;", rows("SELECT T_Trade.F_IsUpload, F_HistoryCount FROM T_Trade, T_UploadStat"));
		String uploaded = rows("SELECT F_UploadTime FROM T_Trade");
		// Only the date part of the upload time is checked, since the seconds cannot be predicted.
		assertTrue(uploaded, uploaded.startsWith(DateTime.getNowShort(false)));
		// An uploaded trade leaves the booking list and shows up in history.
		assertEquals(0, view.getCount());
		Activity history = Robolectric.buildActivity(HistoryPersonActivity.class).setup().get();
		assertEquals(1, ((ListView) history.findViewById(R.id.listHistory)).getCount());

		Map<String, String> person = server.persons.get(TRADE);
		assertEquals("李四", person.get("Name"));
		assertEquals("11010519491231002X", person.get("CardId"));
		// The photo reaches the server as a string; a length above 100 only shows that real image
		// data was sent.
		assertTrue(person.get("Photo").length() > 100);
		assertEquals("铜线", server.goods.get(TRADE + "001").get("Name"));
		assertEquals("1", server.goods.get(TRADE + "001").get("IsSuspect"));
		assertEquals("王五", server.goods.get(TRADE + "000").get("Booker"));
		// Exactly the two goods of this trade reached the server.
		assertEquals(2, server.goods.size());
	}

	@Test
	public void uploadReportsUnreachableUnregisteredAndDisabledDevices() throws Exception {
		config.edit().putString("company_id", COMPANY).commit();
		TradeListTest.insertTrade(TRADE, "1", "20150305101010", "李四", "11010519491231002X", "", new String[] { "废铜", "1", "0" });
		// Type 1 with the trade id as "param" is the upload call. The same intent is reused, and
		// each `communicate` builds a new screen from it.
		Intent upload = new Intent(RuntimeEnvironment.getApplication(), CommunicationActivity.class).putExtra("type", 1).putExtra("param", TRADE);

		// The cases go from the narrowest failure to the widest: a disabled device, then an
		// unknown one, then no server at all.
		server.devices.get(PHONE).enabled = false;
		assertEquals("软件已停用", communicate(upload));
		server.devices.remove(PHONE);
		assertEquals("软件未注册", communicate(upload));
		config.edit().putString("server_port", String.valueOf(freePort())).commit();
		assertEquals("交易人信息上传失败，请重新尝试", communicate(upload));
		// After three failed uploads the trade is still flagged not uploaded.
		assertEquals("0;", rows("SELECT F_IsUpload FROM T_Trade"));
	}

	private static int freePort() throws IOException {
		// The socket closes before the port is returned, so nothing listens on it when the app
		// connects.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void timeSyncShowsServerTimeAndOpensDateSettings() throws Exception {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.imgBtnTimeSync).performClick();
		Activity sync = Robolectric.buildActivity(TimeSyncActivity.class, TestSupport.nextStarted()).setup().get();
		TestSupport.waitUntil(() -> sync.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);

		String shown = ((TextView) sync.findViewById(R.id.txtServiceTime)).getText().toString();
		// The server time is shown as yyyy-MM-dd HH:mm.
		assertTrue(shown, shown.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		assertTrue(((TextView) sync.findViewById(R.id.txtLocalTime)).getText().length() > 0);
		sync.findViewById(R.id.btnOK).performClick();
		assertEquals(Settings.ACTION_DATE_SETTINGS, TestSupport.nextStarted().getAction());

		// With no server, the time sync screen closes itself and shows the network error dialog.
		config.edit().putString("server_port", String.valueOf(freePort())).commit();
		Activity failed = Robolectric.buildActivity(TimeSyncActivity.class).setup().get();
		TestSupport.waitUntil(failed::isFinishing);
		assertEquals(home.getString(R.string.timesync_net_conn_error_tips), TestSupport.dialogMessage());
		// The date sync of the communication screen reports the failed call as a failed sync.
		assertEquals("日期时间同步失败", communicate(new Intent(home, CommunicationActivity.class).putExtra("type", 3)));
	}

	@Test
	public void settingsRowsOpenTheirScreens() {
		Activity settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();
		ListView rows = (ListView) settings.findViewById(R.id.listConfig);
		// The list order must match this array; the count check makes any extra or missing row
		// fail.
		Class<?>[] screens = { ConfigCompanyActivity.class, ConfigNetActivity.class, ConfigOtherActivity.class,
				ConfigOnLineLevelUpActivity.class };
		assertEquals(screens.length, rows.getCount());
		for (int i = 0; i < screens.length; i++) {
			// A null view is enough here, because the handler only needs the position.
			rows.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), TestSupport.nextStarted().getComponent().getClassName());
		}
	}
}
