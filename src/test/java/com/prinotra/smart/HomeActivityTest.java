/*
 * Tests HomeActivity's extraction of the examples from the raw resource under Robolectric. It
 * covers the first start, skipping an up-to-date copy, extracting again into an emptied folder,
 * resetting chosen examples, and the gallery setting that decides whether images keep their names.
 */
package com.prinotra.smart;

import static com.prinotra.smart.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.prinotra.smart.util.Dir;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** HomeActivity's own jobs: the examples shipped as res/raw/smart, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() {
		mountStorage();
	}

	@Test
	public void firstStartExtractsTheShippedExamplesWithMediaHidden() throws Exception {
		// Written before the first start, to show that extraction leaves a user's existing file
		// alone.
		write(example("example_02/" + BG), "mine");
		HomeActivity home = start(HomeActivity.class);

		assertTrue(ShadowToast.showedToast(home.getString(R.string.project_example_loading_start)));
		assertTrue(ShadowToast.showedToast(home.getString(R.string.project_example_loading_done)));
		assertTrue(example("example_01/" + BG + "_hidden").isFile());
		assertFalse(example("example_01/" + BG).exists());
		assertEquals("mine", read(example("example_02/" + BG)));
		assertFalse(example("example_02/" + BG + "_hidden").exists());
		// One folder per example, 18 in all.
		assertEquals(18, example("").list().length);
		assertEquals(966, pref().getInt("pref_version", 0));
		assertEquals(19, tiles(home).size());
		// HomeActivity shows no notice dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Up to date and in place: nothing to extract. Emptied: extracted again.
		ShadowToast.reset();
		start(HomeActivity.class);
		assertFalse(ShadowToast.showedToast(home.getString(R.string.project_example_loading_start)));
		// Deleting every example folder while pref_version stays set must still trigger extraction
		// on the next start.
		for (File dir : example("").listFiles()) {
			Dir.deleteRecursive(dir);
		}
		assertEquals(19, tiles(start(HomeActivity.class)).size());
	}

	@Test
	public void unZipReinitialisesTheNamedExamplesOrEverything() throws Exception {
		start(HomeActivity.class);
		File bg1 = example("example_01/" + BG + "_hidden");
		File bg2 = example("example_02/" + BG + "_hidden");
		File extra = example("example_01/extra");
		write(bg1, "changed");
		write(bg2, "changed");
		write(extra, "mine");

		// Naming example_01 restores its files and removes files that extraction did not create,
		// while example_02 stays as it was.
		assertTrue(HomeActivity.unZip(app(), new String[] { "example_01" }, true));
		assertNotEquals("changed", read(bg1));
		assertFalse(extra.exists());
		assertEquals("changed", read(bg2));

		// null stands for every example.
		assertTrue(HomeActivity.unZip(app(), null, true));
		assertNotEquals("changed", read(bg2));
	}

	@Test
	public void settingsLinkOpensTheGallerySettingThatExtractionFollows() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		// The title bar's settings link opens SettingActivity.
		home.findViewById(R.id.setting).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		// Lets the preference list attach its rows before one is tapped.
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = settings.getListView();
		// Row 0 is the gallery checkbox, and one tap ticks it and stores true.
		list.performItemClick(list.getChildAt(0), 0, 0);
		String key = home.getString(R.string.setting_image_display_in_gallery);
		assertTrue(((CheckBoxPreference) settings.findPreference(key)).isChecked());
		assertTrue(pref().getBoolean(key, false));

		// With the box ticked, extraction writes images under their own names.
		assertTrue(HomeActivity.unZip(app(), new String[] { "example_01" }, true));
		assertTrue(example("example_01/" + BG).isFile());
		assertFalse(example("example_01/" + BG + "_hidden").exists());
	}
}
