/*
 * Helpers the Robolectric tests use to act as the device and the user on the home screens.
 * mountStorage and bindDownloaderService stand in for the device and should run before start, so
 * the activity's first background work sees mounted storage and a service to bind. start and
 * finishBackgroundWork drain the queued AsyncTasks and then the main looper, so the screens can be
 * inspected right away. Grid tiles are addressed by "group/name" keys that are matched against the
 * adapter's rows. deliverExpansionFile builds a zip from res/raw/smart, padded to an exact size,
 * and caches it in sExpansionFile between calls.
 */
package com.prinotra.smart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.google.android.vending.expansion.downloader.Helpers;
import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart.util.CustomDownloaderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** What the tests do on the home screens as a user and a device would. */
class Screens {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences pref() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The device's part in binding: it hands over the downloader service's binder. */
	static void bindDownloaderService() {
		Application app = RuntimeEnvironment.getApplication();
		// Any bind to CustomDownloaderService now gets the binder of a freshly set-up service, so
		// the app's bindService calls connect under Robolectric instead of never answering.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app,
				CustomDownloaderService.class), Robolectric.setupService(CustomDownloaderService.class).onBind(null));
	}

	static <T extends Activity> T start(Class<T> activity) throws InterruptedException {
		// setup() takes the activity through create, start and resume, so tasks started there are
		// already queued when finishBackgroundWork runs.
		T started = Robolectric.buildActivity(activity).setup().get();
		finishBackgroundWork();
		return started;
	}

	/** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
	static void finishBackgroundWork() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in submission order, so this latch task
		// runs only after every task queued before it on that executor. Tasks queued later, for
		// example from onPostExecute, are not waited for.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		done.await();
		// Runs the results the finished tasks posted to the main thread, such as onPostExecute.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static final String BG = "Image/Bg/bg.png";

	/** A file or folder of the examples. */
	static File example(String name) {
		return new File(ApplicationROBOTIS.SYSTEM_DIR, name);
	}

	static GridView grid(Activity home) {
		return home.findViewById(R.id.asset_grid);
	}

	/** "group/name" of each tile the grid shows, in order. */
	static List<String> tiles(Activity home) {
		ListAdapter adapter = grid(home).getAdapter();
		List<String> tiles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ProjectRowModel row = (ProjectRowModel) adapter.getItem(i);
			// Null items and rows whose enabled flag is false are left out, so an index in this
			// list is not a grid position.
			if (row != null && row.enabled) {
				tiles.add(row.groupName + "/" + row.projectName);
			}
		}
		return tiles;
	}

	/** The grid positions of the group headers. */
	static List<Integer> headers(Activity home) {
		ListAdapter adapter = grid(home).getAdapter();
		List<Integer> headers = new ArrayList<Integer>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only null items that the adapter reports as enabled count as headers; other null
			// cells are skipped.
			if (adapter.getItem(i) == null && adapter.isEnabled(i)) {
				headers.add(i);
			}
		}
		return headers;
	}

	static void clickCell(Activity home, int position) {
		GridView grid = grid(home);
		// getChildAt counts only the children on screen, so the adapter position is shifted by the
		// first visible position. For example, position 7 with first visible 4 gives child 3.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity home, String tile) {
		clickCell(home, position(home, tile));
	}

	static void longClick(Activity home, String tile) {
		GridView grid = grid(home);
		int position = position(home, tile);
		// The listener is called directly with no view, so it must not rely on its view argument.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int position(Activity home, String tile) {
		ListAdapter adapter = grid(home).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ProjectRowModel row = (ProjectRowModel) adapter.getItem(i);
			// The first row with that key wins, and unlike tiles() this also finds rows whose
			// enabled flag is false.
			if (row != null && tile.equals(row.groupName + "/" + row.projectName)) {
				return i;
			}
		}
		throw new AssertionError("no tile " + tile);
	}

	/**
	 * The last zip built. Its length equals the size asked for, so the length alone tells whether
	 * it can be reused.
	 */
	private static byte[] sExpansionFile;

	/**
	 * Puts the expansion file with the shipped examples where Google Play delivers it, padded to
	 * the size given, and returns it.
	 */
	static File deliverExpansionFile(long size) throws IOException {
		if (sExpansionFile == null || sExpansionFile.length != size) {
			// expansionZip(0) has an empty padding entry, and each zero byte of stored padding
			// adds exactly one byte. For example, if the base zip is 5000 bytes and size is 8000,
			// 3000 zeros are added. size must not be below the base length, and the padding must
			// fit in an int.
			sExpansionFile = expansionZip(size - expansionZip(0).length);
		}
		// This is the same path Helpers and APKExpansionSupport open for the main file of the
		// first xAPKS version.
		File file = new File(Helpers.generateSaveFileName(app(), Helpers.getExpansionAPKFileName(app(), true,
				HomeActivityDownload.xAPKS[0].mFileVersion)));
		// The obb folder does not exist on freshly mounted storage, so FileOutputStream would fail
		// without it.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(sExpansionFile);
		}
		return file;
	}

	/** res/raw/smart's entries and a stored entry of zeros, which makes the file grow byte for byte. */
	private static byte[] expansionZip(long padding) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipInputStream in = new ZipInputStream(app().getResources().openRawResource(R.raw.smart));
				ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				// A fresh entry with only the name copied lets ZipOutputStream deflate it again.
				// transferTo copies the current entry's uncompressed bytes up to its end.
				out.putNextEntry(new ZipEntry(entry.getName()));
				in.transferTo(out);
			}
			byte[] zeros = new byte[(int) padding];
			CRC32 crc = new CRC32();
			crc.update(zeros);
			ZipEntry pad = new ZipEntry("padding");
			// A STORED entry must have its size and CRC set before putNextEntry, or
			// ZipOutputStream throws. Being uncompressed, it grows the file byte for byte.
			pad.setMethod(ZipEntry.STORED);
			pad.setSize(padding);
			pad.setCrc(crc.getValue());
			out.putNextEntry(pad);
			out.write(zeros);
		}
		return bytes.toByteArray();
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}
}
