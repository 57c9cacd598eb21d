package com.braroria.scrapmetals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** Storage, database and waiting shared by the tests. */
public final class TestSupport {
	/** One external-storage folder for the whole run: PublicConstant.SDPath is read only once. */
	public static final File SD = new File("target/sdcard").getAbsoluteFile();
	public static final String DB = SD + "/ScrapMetals/database/trade.db3";

	private TestSupport() {
	}

	/** Mounts an empty external storage. */
	public static void freshStorage() {
		deleteTree(SD);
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

	public static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
