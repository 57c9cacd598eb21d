/*
 * Tests the start-up work that LoginActivity does and the buttons of HomeActivity. `startApp`
 * builds LoginActivity, waits until it has started its next screen, checks that it finishes, and
 * returns that intent. The start-up tests prepare storage or database rows beforehand and then
 * check folders, the default config values, a reported copy failure, and the removal of old
 * uploaded records. The last test presses each home button and builds the screen it starts.
 */
package com.braroria.scrapmetals.activity;

import static com.braroria.scrapmetals.TestSupport.SD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.braroria.android.utils.DateTime;
import com.braroria.scrapmetals.R;
import com.braroria.scrapmetals.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

	private static Intent startApp() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		ShadowActivity shadow = shadowOf(login.get());
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polls for; the wait ends at the
		// first non-null intent.
		TestSupport.waitUntil(() -> (next[0] = shadow.getNextStartedActivity()) != null);
		assertTrue(login.get().isFinishing());
		return next[0];
	}

	@Test
	public void startPreparesStorageAndOpensHome() {
		// Clearing storage first forces start-up to create every folder and database itself.
		TestSupport.freshStorage();

		Intent next = startApp();

		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new File(SD, "ScrapMetals/database/trade.db3").isFile());
		assertTrue(new File(SD, "ScrapMetals/database/region.db3").isFile());
		assertTrue(new File(SD, "ScrapMetals/temp").isDirectory());
		assertTrue(new File(SD, "ScrapMetals/photo/person").isDirectory());
		assertTrue(new File(SD, "ScrapMetalsBackup").isDirectory());
		SharedPreferences config = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
		// First-start defaults: 365 days are kept, and the server port is "7027".
		assertEquals(365, config.getInt("save_days", 0));
		assertEquals("7027", config.getString("server_port", ""));
	}

	@Test
	public void aDatabaseThatCannotBeCopiedIsReportedAndHomeStillOpens() throws Exception {
		TestSupport.freshStorage();
		// The copy's target leads into a folder that does not exist, as on a failing card.
		File db = new File(SD, "ScrapMetals/database/trade.db3");
		db.getParentFile().mkdirs();
		// The link points into a missing folder, so copying trade.db3 fails. The error dialog
		// names the file, and home opens anyway.
		java.nio.file.Files.createSymbolicLink(db.toPath(), new File(SD, "gone/trade.db3").toPath());

		assertEquals(HomeActivity.class.getName(), startApp().getComponent().getClassName());
		assertTrue(TestSupport.dialogMessage(), TestSupport.dialogMessage().contains("trade.db3"));
	}

	@Test
	public void startDeletesOnlyUploadedRecordsOlderThanTheKeptDays() throws Exception {
		TestSupport.freshDatabase();
		// A date 400 days back lies past the 365 days kept by default. Trade and goods times add a
		// "101010" time of day to the date, while person rows store the date only.
		String old = DateTime.addDays(DateTime.getNowShort(false), -400);
		String today = DateTime.getNowShort(false);
		SQLiteDatabase db = TestSupport.openDatabase();
		db.execSQL("INSERT INTO T_Trade (F_Id, F_TradeTime, F_IsUpload) VALUES ('oldUp', ?, '1'), ('oldNew', ?, '0'), ('newUp', ?, '1')",
				new Object[] { old + "101010", old + "101010", today + "101010" });
		db.execSQL("INSERT INTO T_Person (F_Id, F_AddTime, F_IsUpload) VALUES ('oldUp', ?, '1'), ('oldNew', ?, '0'), ('newUp', ?, '1')",
				new Object[] { old, old, today });
		db.execSQL("INSERT INTO T_Goods (F_Id, F_AddTime, F_IsUpload) VALUES ('oldUp', ?, '1'), ('oldNew', ?, '0'), ('newUp', ?, '1')",
				new Object[] { old + "101010", old + "101010", today + "101010" });
		db.close();
		new File(SD, "ScrapMetals/photo/" + old).mkdirs();
		new File(SD, "ScrapMetals/photo/" + today).mkdirs();
		new File(SD, "ScrapMetals/temp/left.jpg").createNewFile();

		startApp();

		db = TestSupport.openDatabase();
		for (String table : new String[] { "T_Trade", "T_Person", "T_Goods" }) {
			Cursor cursor = db.rawQuery("SELECT F_Id FROM " + table + " ORDER BY F_Id", null);
			StringBuilder ids = new StringBuilder();
			while (cursor.moveToNext()) {
				ids.append(cursor.getString(0)).append(' ');
			}
			cursor.close();
			// Only the old uploaded row is removed from each table; the old row not yet uploaded
			// and today's uploaded row stay, sorted here as "newUp oldNew ".
			assertEquals(table, "newUp oldNew ", ids.toString());
		}
		db.close();
		// Start-up deletes the old dated photo folder and the leftover temp file, but keeps
		// today's folder and the person folder.
		assertFalse(new File(SD, "ScrapMetals/photo/" + old).exists());
		assertTrue(new File(SD, "ScrapMetals/photo/" + today).isDirectory());
		assertTrue(new File(SD, "ScrapMetals/photo/person").isDirectory());
		assertFalse(new File(SD, "ScrapMetals/temp/left.jpg").exists());
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		TestSupport.freshStorage();
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Creating HomeActivity stores that instance in the static HomeActivity.main.
		assertSame(home, HomeActivity.main);

		int[] buttons = { R.id.imgBtnTrade, R.id.imgBtnTradeHistory, R.id.imgBtnTimeSync, R.id.imgBtnBackup, R.id.imgBtnConfig };
		List<Class<? extends Activity>> screens = Arrays.asList(BookTradeListActivity.class, HistoryPersonActivity.class, TimeSyncActivity.class,
				BackupActivity.class, ConfigActivity.class);
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
			// The screen opens with the layout it needs.
			Robolectric.buildActivity(screens.get(i), next).setup();
		}
	}
}
