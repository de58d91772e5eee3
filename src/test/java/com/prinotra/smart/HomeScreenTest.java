/*
 * Runs every home-screen behaviour the two screens share against both HomeActivity and
 * HomeActivityDownload, the latter with a correctly sized expansion file delivered first. The
 * tests drive the real grid through Screens helpers such as start, tiles, headers, click and
 * longClick. They check results through preferences, toasts, started intents and folders under the
 * project paths. Together they cover tile order and grouping, header taps, new projects, opening
 * projects with and without Bluetooth, the help banner, double Back, the current project's folder
 * and the title-bar height.
 */
package com.prinotra.smart;

import static com.prinotra.smart.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.smart.util.Dir;
import com.prinotra.ui.connection.DeviceListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** The jobs both home screens do, each through the real activity. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * name = "{0}" labels each run with the activity class under test.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> variants() {
		return Arrays.asList(new Object[][] { { HomeActivity.class }, { HomeActivityDownload.class } });
	}

	/**
	 * The home screen class this run starts.
	 */
	private final Class<? extends Activity> mVariant;

	public HomeScreenTest(Class<? extends Activity> variant) {
		mVariant = variant;
	}

	@Before
	public void setUp() throws Exception {
		mountStorage();
		// Only the download variant needs the expansion file in place before it starts.
		if (mVariant == HomeActivityDownload.class) {
			deliverExpansionFile(HomeActivityDownload.xAPKS[0].mFileSize);
		}
	}

	/**
	 * Tile labels of the 18 examples in grid order, written as group/name the way ProjectRowModel
	 * splits them.
	 */
	private static List<String> examples() {
		List<String> examples = new ArrayList<String>();
		for (int i = 1; i <= 18; i++) {
			examples.add("Examples/Lesson " + i);
		}
		return examples;
	}

	@Test
	public void startListsTheExamplesThenNewProjectAndTheUsersProjects() throws Exception {
		// Created out of order, b before a, to show that the user's projects are listed sorted.
		new File(ApplicationROBOTIS.CUSTOM_DIR, "b").mkdirs();
		new File(ApplicationROBOTIS.CUSTOM_DIR, "a").mkdirs();
		Activity home = start(mVariant);

		List<String> expected = examples();
		expected.addAll(Arrays.asList("Custom/New project", "Custom/a", "Custom/b"));
		assertEquals(expected, tiles(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.setting).getVisibility());
		assertEquals(2, grid(home).getNumColumns());
		// In two columns the headers sit at cells 0 and 20: the header and its blank take cells 0
		// and 1, and the 18 example tiles fill cells 2 to 19.
		assertEquals(Arrays.asList(0, 20), headers(home));
		// The first row of tiles starts below the header row.
		assertTrue(grid(home).getChildAt(2).getTop() >= grid(home).getChildAt(0).getBottom());
		assertEquals(160, pref().getInt("pref_dpi", 0));

		// Wider than tall: 3 columns, and each group still starts a grid row of its own.
		RuntimeEnvironment.setQualifiers("+land");
		home = start(mVariant);
		assertEquals(3, grid(home).getNumColumns());
		// In three columns the first header is padded by two blanks and the 18 tiles fill cells 3
		// to 20, so the next header lands at 21.
		assertEquals(Arrays.asList(0, 21), headers(home));
	}

	@Test
	public void withoutExternalStorageTheScreenCloses() throws Exception {
		// With storage removed before create, the screen must finish itself and show the sdcard
		// error toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity home = Robolectric.buildActivity(mVariant).create().get();
		assertTrue(home.isFinishing());
		assertTrue(ShadowToast.showedToast(home.getString(R.string.error_sdcard)));

		// Removed while the screen is paused: resuming it doesn't crash.
		mountStorage();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(mVariant).setup();
		// Lets start-up work complete first, so only the resume meets the missing storage.
		finishBackgroundWork();
		controller.pause();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The whole RoboPlus tree is deleted as well as unmounted.
		Dir.deleteRecursive(new File(ApplicationROBOTIS.ROBOPLUS_DIR));
		controller.resume();
	}

	@Test
	public void headerTapsHideAndShowTheirGroup() throws Exception {
		Activity home = start(mVariant);

		// Tapping the examples header hides their tiles, stores the string "false", and leaves
		// both headers in place.
		clickCell(home, headers(home).get(0));
		assertEquals("false", pref().getString("pref_show_project_example", null));
		assertEquals(Arrays.asList("Custom/New project"), tiles(home));
		assertEquals(2, headers(home).size());

		// The custom header is the second header. Tapping it leaves no tiles at all.
		clickCell(home, headers(home).get(1));
		assertEquals("false", pref().getString("pref_show_project_custom", null));
		assertEquals(Arrays.asList(), tiles(home));

		// Tapping both headers again brings back all 19 tiles.
		clickCell(home, headers(home).get(0));
		clickCell(home, headers(home).get(1));
		assertEquals(19, tiles(home).size());

		// Scrolled into the examples, their header is pinned at the top, and a tap on it hides them.
		GridView grid = grid(home);
		// Selecting cell 10 scrolls into the examples, so their header is no longer the first
		// visible cell.
		grid.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		// Drawing once runs dispatchDraw, which pins the header and records the bottom edge that
		// touch handling needs.
		grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		// y = 2 lies inside the pinned header, so the down and up events go to the header listener
		// and not to the grid.
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 2, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 2, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("false", pref().getString("pref_show_project_example", null));
	}

	/**
	 * Opens the New project dialog, types the name, then submits it either with Enter on the text
	 * field or by pressing Back on the dialog. It then runs posted work so the result is visible.
	 */
	private static void submit(Activity home, String name, boolean byEnter) {
		click(home, "Custom/New project");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText text = dialog.findViewById(R.id.text);
		text.setText(name);
		if (byEnter) {
			text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		} else {
			dialog.onBackPressed();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newProjectTileMakesAProjectOfANewName() throws Exception {
		Activity home = start(mVariant);

		// Spaces around the name are trimmed, so the folder is named robot.
		submit(home, " robot ", true);
		assertTrue(new File(ApplicationROBOTIS.CUSTOM_DIR, "robot").isDirectory());
		assertEquals(ShadowToast.getTextOfLatestToast(), home.getString(R.string.project_added));
		// After the 18 examples, New project stays first in the custom group and the new project
		// follows it.
		assertEquals(Arrays.asList("Custom/New project", "Custom/robot"), tiles(home).subList(18, 20));

		// Submitting a name that already exists shows project_exist.
		submit(home, "robot", false);
		assertEquals(ShadowToast.getTextOfLatestToast(), home.getString(R.string.project_exist));

		// A blank name is ignored: no toast is shown and no tile is added.
		int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
		submit(home, "  ", true);
		assertEquals(toasts, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
		assertEquals(20, tiles(home).size());
	}

	@Test
	public void tapMakesTheProjectCurrentAndOpensItOverBluetooth() throws Exception {
		new File(ApplicationROBOTIS.CUSTOM_DIR, "mine").mkdirs();
		Activity home = start(mVariant);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

		// With Bluetooth off, a tap still records the project as current, asks to enable Bluetooth
		// and shows a hint.
		shadowOf(bluetooth).setEnabled(false);
		click(home, "Examples/Lesson 1");
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivity().getAction());
		assertEquals(home.getString(R.string.enable_bluetooth_then_run_again), ShadowToast.getTextOfLatestToast());
		assertEquals("Lesson 1", pref().getString("pref_project_name", null));
		assertEquals("Examples", pref().getString("pref_project_group", null));

		shadowOf(bluetooth).setEnabled(true);
		// With Bluetooth on and no remembered device, the device list opens.
		click(home, "Custom/mine");
		assertEquals("Custom", pref().getString("pref_project_group", null));
		assertEquals(home.getString(R.string.no_connection_history), ShadowToast.getTextOfLatestToast());
		Intent deviceList = shadowOf(home).getNextStartedActivity();
		assertEquals(DeviceListActivity.class.getName(), deviceList.getComponent().getClassName());
		// A cancelled device pick starts nothing, and a successful one starts SmartActivity.
		shadowOf(home).receiveResult(deviceList, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(home).getNextStartedActivity());
		shadowOf(home).receiveResult(deviceList, Activity.RESULT_OK, null);
		assertEquals(SmartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent()
				.getClassName());

		// With an address remembered, a tap goes straight to SmartActivity, which shows the
		// project name, its folder under System and the address.
		pref().edit().putString("extra_device_address", "00:11:22:33:44:55").commit();
		click(home, "Examples/Lesson 2");
		Intent smart = shadowOf(home).getNextStartedActivity();
		String shown = ((TextView) Robolectric.buildActivity(SmartActivity.class, smart).setup().get()
				.findViewById(R.id.project)).getText().toString();
		assertTrue(shown, shown.contains("Lesson 2") && shown.contains("System/example_02")
				&& shown.contains("00:11:22:33:44:55"));
	}

	@Test
	public void longPressOpensTheProjectWithoutBluetooth() throws Exception {
		Activity home = start(mVariant);
		// Bluetooth being off does not stop a long press, which opens FunctionActivity directly.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

		longClick(home, "Examples/Lesson 3");
		Intent function = shadowOf(home).getNextStartedActivity();
		String shown = ((TextView) Robolectric.buildActivity(FunctionActivity.class, function).setup().get()
				.findViewById(R.id.project)).getText().toString();
		assertTrue(shown, shown.contains("Lesson 3") && shown.contains("System/example_03"));
	}

	@Test
	public void helpBannerShowsUntilTapped() throws Exception {
		Activity home = start(mVariant);
		TextView help = home.findViewById(R.id.help);
		assertEquals(View.VISIBLE, help.getVisibility());
		assertEquals(home.getString(R.string.label_project_description), help.getText().toString());

		help.performClick();
		assertEquals(View.GONE, help.getVisibility());
		// The banner stays hidden on the next start.
		assertEquals(View.GONE, start(mVariant).findViewById(R.id.help).getVisibility());
	}

	@Test
	public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
		Activity home = start(mVariant);
		home.onBackPressed();
		assertEquals(home.getString(R.string.back_button_message), ShadowToast.getTextOfLatestToast());
		// Waiting two seconds ends the window, so the second press only warns again, and the
		// third, pressed right after, closes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void startMakesTheCurrentCustomProjectsFolderAgain() throws Exception {
		// A current custom project whose folder is missing gets its folder created again on start.
		pref().edit().putString("pref_project_group", "Custom").putString("pref_project_name", "lost").commit();
		start(mVariant);
		assertTrue(new File(ApplicationROBOTIS.CUSTOM_DIR, "lost").isDirectory());
	}

	@Test
	public void pauseSavesTheTitleBarHeight() throws Exception {
		ActivityController<? extends Activity> home = Robolectric.buildActivity(mVariant).setup();
		// While resumed, the content view's top equals the title bar's height.
		int titleBar = home.get().getWindow().findViewById(android.R.id.content).getTop();
		home.pause();
		assertTrue(titleBar > 0);
		// Pausing stores that height under HomeActivity.TITLEBAR_HEIGHT_PREF.
		assertEquals(titleBar, pref().getInt(HomeActivity.TITLEBAR_HEIGHT_PREF, -1));
	}
}
