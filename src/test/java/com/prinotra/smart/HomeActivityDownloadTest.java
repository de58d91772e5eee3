/*
 * Tests HomeActivityDownload's own behaviour under Robolectric, with storage mounted and the
 * downloader service bound by the Screens helpers. It covers the start-up notice and its
 * do-not-show-again box, extraction from a delivered expansion file including a damaged one, and
 * what happens when the file has the wrong size.
 */
package com.prinotra.smart;

import static com.prinotra.smart.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;

import com.prinotra.smart.util.CustomDownloaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;

/** HomeActivityDownload's own jobs: the examples from Google Play's expansion file, and the notice. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityDownloadTest {
	/**
	 * The size the first expansion file must have. A delivered file of any other size counts as
	 * not delivered.
	 */
	private static final long SIZE = HomeActivityDownload.xAPKS[0].mFileSize;

	@Before
	public void setUp() {
		mountStorage();
		bindDownloaderService();
	}

	@Test
	public void noticeShowsAtStartUntilDoNotShowAgainIsTicked() throws Exception {
		HomeActivityDownload home = start(HomeActivityDownload.class);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		notice.findViewById(R.id.close).performClick();
		assertFalse(notice.isShowing());

		// Cleared so that getLatestAlertDialog only sees dialogs from the next start.
		ShadowAlertDialog.reset();
		start(HomeActivityDownload.class);
		notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		((CheckBox) notice.findViewById(R.id.displayAgain)).setChecked(true);
		notice.findViewById(R.id.close).performClick();

		ShadowAlertDialog.reset();
		start(HomeActivityDownload.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void deliveredExpansionFileIsExtracted() throws Exception {
		// A damaged file of the right size: nothing is reported installed, and the next start tries again.
		Files.write(deliverExpansionFile(SIZE).toPath(), new byte[(int) SIZE]);
		start(HomeActivityDownload.class);
		assertFalse(ShadowToast.showedToast(app().getString(R.string.project_example_loading_done)));
		assertEquals(0, pref().getInt("pref_version", 0));

		// Delivered again at the right size before the second start, which extracts from it.
		deliverExpansionFile(SIZE);
		// A user's file at a path that extraction would write, to check that extraction leaves it
		// as it is.
		write(example("example_02/" + BG), "mine");
		assertTrue(HomeActivityDownload.expansionFilesDelivered(app()));
		HomeActivityDownload home = start(HomeActivityDownload.class);

		// No downloader service is started once the file is in place.
		assertNull(shadowOf(home).getNextStartedService());
		// With the gallery setting unticked, images are extracted under a name ending in _hidden.
		assertTrue(example("example_01/" + BG + "_hidden").isFile());
		assertEquals("mine", read(example("example_02/" + BG)));
		assertFalse(example("example_02/" + BG + "_hidden").exists());
		// 18 example tiles plus the New project tile.
		assertEquals(19, tiles(home).size());
		assertEquals(966, pref().getInt("pref_version", 0));

		write(example("example_01/" + BG + "_hidden"), "changed");
		// Naming example_01 with true overwrites that example's files again, as the replaced
		// content shows.
		assertTrue(HomeActivityDownload.unZip(app(), new String[] { "example_01" }, true));
		assertNotEquals("changed", read(example("example_01/" + BG + "_hidden")));
	}

	@Test
	public void withoutTheExpansionFileTheRefusingDownloaderLeavesNoExamples() throws Exception {
		// One byte short, so the file is not delivered and unZip has nothing to extract.
		deliverExpansionFile(SIZE - 1);
		assertFalse(HomeActivityDownload.expansionFilesDelivered(app()));
		assertFalse(HomeActivityDownload.unZip(app(), null, false));

		ActivityController<HomeActivityDownload> controller = Robolectric.buildActivity(HomeActivityDownload.class)
				.setup();
		// Runs posted work, so the toast and the service start happen before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		HomeActivityDownload home = controller.get();
		assertEquals(home.getString(R.string.project_example_connecting), ShadowToast.getTextOfLatestToast());
		assertEquals(CustomDownloaderService.class.getName(), shadowOf(home).getNextStartedService().getComponent()
				.getClassName());
		// The screen stays bound to the downloader while resumed.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		assertEquals(Arrays.asList("Custom/New project"), tiles(home));
		// The examples folder exists but stays empty.
		assertEquals(0, example("").list().length);

		// Pausing releases the binding.
		controller.pause();
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
	}
}
