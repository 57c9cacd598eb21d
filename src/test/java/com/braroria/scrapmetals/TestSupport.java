package com.braroria.scrapmetals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Storage, database and waiting shared by the tests. */
public final class TestSupport {
	/** One external-storage folder for the whole run: PublicConstant.SDPath is read only once. */
	public static final File SD = new File("target/sdcard").getAbsoluteFile();
	public static final String DB = SD + "/ScrapMetals/database/trade.db3";

	private TestSupport() {
	}

	/** Mounts an empty external storage. */
	public static void freshStorage() {
		com.braroria.android.utils.Files.deleteFolder(SD.getPath());
		SD.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(SD.toPath());
	}

	/** Mounts an empty external storage holding the app's empty trade database, as start-up leaves it. */
	public static void freshDatabase() throws IOException {
		freshStorage();
		new File(SD, "ScrapMetals/database").mkdirs();
		new File(SD, "ScrapMetals/photo/person").mkdirs();
		new File(SD, "ScrapMetals/temp").mkdirs();
		Files.copy(new File("src/main/assets/trade.db3").toPath(), new File(DB).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static SQLiteDatabase openDatabase() {
		return SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/** Runs the main looper, letting background work finish, until done holds (at most 20 s). */
	public static void waitUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void execSQL(String sql, Object... args) {
		SQLiteDatabase db = openDatabase();
		try {
			db.execSQL(sql, args);
		} finally {
			db.close();
		}
	}

	/** The rows of a query, each row's columns joined by '|', rows by ';'. */
	public static String rows(String sql, String... args) {
		SQLiteDatabase db = openDatabase();
		try (Cursor cursor = db.rawQuery(sql, args)) {
			StringBuilder rows = new StringBuilder();
			while (cursor.moveToNext()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					rows.append(i > 0 ? "|" : "").append(cursor.getString(i));
				}
				rows.append(';');
			}
			return rows.toString();
		} finally {
			db.close();
		}
	}

	/** A small real JPEG, as a camera hands it over. */
	public static byte[] jpeg() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	public static void writeJpeg(String path) throws IOException {
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), jpeg());
	}

	/** The next activity started by any activity of the app. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The message of the latest dialog shown. */
	public static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** Presses the positive button (是, 确定) of the latest dialog. */
	public static void confirmDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
