/*
 * Robolectric tests for three areas: the other-settings screen and how start-up uses its values,
 * backup and restore of the database and photos, and the ActivityUtils buttons. The first two
 * tests start from TestSupport.freshDatabase, which gives empty storage holding the app's empty
 * trade database.
 */
package com.braroria.scrapmetals.activity;

import static com.braroria.scrapmetals.TestSupport.SD;
import static com.braroria.scrapmetals.TestSupport.rows;
import static com.braroria.scrapmetals.activity.Booking.COMPANY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.braroria.android.utils.ActivityUtils;
import com.braroria.android.utils.DateTime;
import com.braroria.android.utils.Files;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.TestSupport;
import com.braroria.widgets.MyCameraPic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupAndSettingsTest {
	/**
	 * Company id, then date 20150305 and counter 0001; the backup files this trade's goods photo
	 * under photo/20150305.
	 */
	private static final String TRADE = COMPANY + "201503050001";

	@Test
	public void otherSettingsAreSavedWithinTheirBoundsAndDriveTheCleanupAtStart() throws Exception {
		TestSupport.freshDatabase();
		SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		Activity other = Robolectric.buildActivity(ConfigOtherActivity.class).setup().get();
		EditText booker = (EditText) other.findViewById(R.id.edtBooker);
		EditText days = (EditText) other.findViewById(R.id.edtSaveDays);
		// Each case gives the booker, the days and the expected error. The error sits on the
		// booker field when the booker is empty and on the days field otherwise; 366 is one past
		// the 365-day limit.
		String[][] cases = { { "", "30", "请输入登记人姓名！" }, { "王五", "", "请输入记录保存天数！" }, { "王五", "3o", "记录保存天数只能为数字！" },
				{ "王五", "366", "记录保存天数为 0 至 365天！" } };
		for (String[] c : cases) {
			booker.setText(c[0]);
			days.setText(c[1]);
			other.findViewById(R.id.btnOK).performClick();
			assertEquals(c[2], (c[0].isEmpty() ? booker : days).getError().toString());
		}
		booker.setText("王五");
		days.setText("30");
		other.findViewById(R.id.btnOK).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("王五", config.getString("booker", ""));
		assertEquals(30, config.getInt("save_days", 0));

		// Start seeds the settings only while the device holds no settings file of the app.
		File settingsFile = new File("/data/data/com.braroria.scrapmetals/shared_prefs/config.xml");
		File made = settingsFile.getParentFile();
		// Climbs to the topmost missing folder, so the finally block removes only what this test
		// created.
		while (!made.getParentFile().exists()) {
			made = made.getParentFile();
		}
		boolean created = !made.exists();
		settingsFile.getParentFile().mkdirs();
		assertTrue(settingsFile.createNewFile());
		try {
			// Both rows are 40 days old, past the 30 days saved above. Start-up removes the
			// uploaded row ('1') and keeps the one still flagged '0'.
			String old = DateTime.addDays(DateTime.getNowShort(false), -40);
			TestSupport.execSQL("INSERT INTO T_Person (F_Id, F_AddTime, F_IsUpload) VALUES ('kept', ?, '0'), ('gone', ?, '1')", old, old);
			Robolectric.buildActivity(LoginActivity.class).setup();
			// Start-up ends by starting the next screen, so a started intent means the cleanup has
			// run.
			TestSupport.waitUntil(() -> TestSupport.nextStarted() != null);
		} finally {
			settingsFile.delete();
			if (created) {
				Files.deleteFolder(made.getPath());
			}
		}
		// Still 30: with a settings file present, start-up left the saved value alone.
		assertEquals(30, config.getInt("save_days", 0));
		assertEquals("kept;", rows("SELECT F_Id FROM T_Person"));
	}

	@Test
	public void backupCopiesDataAndRestoreBringsADeletedTradeBack() throws Exception {
		TestSupport.freshDatabase();
		ActivityController<BackupActivity> screen = Robolectric.buildActivity(BackupActivity.class).setup();
		Activity backup = screen.get();
		// The condition is already true, so this runs the main looper once and lets the screen
		// finish loading.
		TestSupport.waitUntil(() -> true);
		Spinner dates = (Spinner) backup.findViewById(R.id.spinnerDate);
		assertEquals("暂无备份", dates.getSelectedItem());
		assertEquals(backup.getString(R.string.backup_nofile_tip), TestSupport.dialogMessage());

		// One trade with one goods item, so the backup has a row and the TRADE000.jpg photo to
		// copy.
		TradeListTest.insertTrade(TRADE, "1", "20150305101010", "李四", "11010519491231002X", "", new String[] { "废铜", "1", "0" });
		backup.findViewById(R.id.btnBackup).performClick();
		TestSupport.confirmDialog();
		// The device is turned while the backup runs; the screen that started it stays and reports the end.
		Configuration turned = new Configuration(backup.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		screen.configurationChange(turned);
		TestSupport.waitUntil(() -> "数据备份完毕".equals(TestSupport.dialogMessage()));
		assertSame(backup, screen.get());
		// Backup folders are named by the yyyyMMdd day, and the spinner selects the new one.
		String day = DateTime.getNowShort(false);
		assertTrue(new File(SD, "ScrapMetalsBackup/" + day + "/database/trade.db3").isFile());
		assertTrue(new File(SD, "ScrapMetalsBackup/" + day + "/photo/20150305/" + TRADE + "000.jpg").isFile());
		assertEquals(day, dates.getSelectedItem());

		// Removes the trade rows and that day's photos, so the restore must bring both back.
		TestSupport.execSQL("DELETE FROM T_Trade");
		Files.deleteFolder(new File(SD, "ScrapMetals/photo/20150305").getPath());
		backup.findViewById(R.id.btnRecover).performClick();
		// The prompt shows the folder date through DateTime.toLong, turning yyyyMMdd into
		// yyyy-MM-dd.
		assertEquals("确定要将数据恢复至" + DateTime.toLong(day) + "时的状态吗？", TestSupport.dialogMessage());
		TestSupport.confirmDialog();
		TestSupport.waitUntil(() -> "数据恢复完毕".equals(TestSupport.dialogMessage()));

		assertEquals(TRADE + ";", rows("SELECT F_Id FROM T_Trade"));
		assertTrue(new File(SD, "ScrapMetals/photo/20150305/" + TRADE + "000.jpg").isFile());
		Activity list = Robolectric.buildActivity(BookTradeListActivity.class).setup().get();
		// A new list screen reads the restored database and lists the one trade.
		assertEquals(1, ((ListView) list.findViewById(R.id.listBookTrade)).getCount());
	}

	@Test
	public void activityUtilsOpensCameraNetworkSettingsAndKeypad() {
		TestSupport.freshStorage();
		Activity utils = Robolectric.buildActivity(ActivityUtils.class).setup().get();
		int[] views = { R.color.black, R.color.white, R.color.red };
		Class<?>[] screens = { MyCameraPic.class, ConfigNetActivity.class, CardIdActivity.class };
		Intent next = null;
		for (int i = 0; i < views.length; i++) {
			// In the ActivityUtils layout, the views with ids R.color.black, white and red each
			// start the screen at the same index in screens.
			utils.findViewById(views[i]).performClick();
			next = TestSupport.nextStarted();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// The last intent opens the keypad, where button 1 types 1 into the card id field.
		Activity keypad = Robolectric.buildActivity(CardIdActivity.class, next).setup().get();
		keypad.findViewById(R.id.buttonNum1).performClick();
		assertEquals("1", ((EditText) keypad.findViewById(R.id.editTextCardId)).getText().toString());
	}
}
