/*
 * Shows a home grid of example projects and user-made projects under two collapsible group
 * headers, and opens the one the user picks. onCreate wires the grid and builds one adapter over
 * mGridViewItemList. onResume then rebuilds that list from the storage folders through
 * initProjectList and calls checkExample, which starts a background extraction of the bundled raw
 * archive through unZip when the system folder is empty or the version code has grown. Item taps
 * set the current project folder with Dir.changeDir and the pref_project_name preference before
 * starting the next activity. Header taps flip show-flags kept as string preferences and rebuild
 * the list.
 */
package com.prinotra.smart;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.sdk.connection.BTConnection;
import com.prinotra.smart.util.CustomTitleBar;
import com.prinotra.smart.util.Dir;
import com.prinotra.smart.util.ZipResourceFileCustom;
import com.prinotra.stickygridheaders.StickyGridHeadersGridView;
import com.prinotra.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;
import com.prinotra.ui.connection.DeviceListActivity;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The grid forwards taps, long presses and header taps to this activity through the three listener
 * interfaces.
 */
public class HomeActivity extends Activity implements AdapterView.OnItemClickListener,
		StickyGridHeadersGridView.OnHeaderClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Preference key under which onPause stores the measured title bar height in pixels.
	 */
	public static String TITLEBAR_HEIGHT_PREF = "titlebarHeight";
	public static int TITLEBAR_HEIGHT_VALUE = 35;

	private GridView mGridView;
	/**
	 * Shared with the adapter built in onCreate, which is handed this same object. initProjectList
	 * therefore clears and refills it in place, and replacing the list object would leave the
	 * adapter showing the old rows.
	 */
	private List<ProjectRowModel> mGridViewItemList;
	private StickyGridHeadersSimpleArrayAdapter<?> mGridViewAdapter;

	SharedPreferences mPref;
	/**
	 * Fallback version code, used only when the package info lookup throws.
	 */
	final int APP_VERSION = 966;
	/**
	 * Compared with the stored pref_notice_version, which defaults to 0. With -1 the test -1 > 0
	 * fails, so pref_display_notice is set false and the popup is skipped. A value above the
	 * stored one would show the popup on every start until the user ticks the checkbox.
	 */
	final int NOTICE_VERSION = -1;

	/**
	 * Parallel to mExampleImages by index: addProjectsExample pairs folder i with image i, so both
	 * arrays must keep the same length (18) and order. Each folder name is also looked up as a
	 * string resource name for the row label.
	 */
	final String[] mExampleFolders = { "example_01", "example_02", "example_03", "example_04", "example_05",
			"example_06", "example_07", "example_08", "example_09", "example_10", "example_11", "example_12",
			"example_13", "example_14", "example_15", "example_16", "example_17", "example_18", };
	final int[] mExampleImages = { R.drawable.img_lesson_01, R.drawable.img_lesson_02, R.drawable.img_lesson_03,
			R.drawable.img_lesson_04, R.drawable.img_lesson_05, R.drawable.img_lesson_06, R.drawable.img_lesson_07,
			R.drawable.img_lesson_08, R.drawable.img_lesson_09, R.drawable.img_lesson_10, R.drawable.img_lesson_11,
			R.drawable.img_lesson_12, R.drawable.img_lesson_13, R.drawable.img_lesson_14, R.drawable.img_lesson_15,
			R.drawable.img_lesson_16, R.drawable.img_lesson_17, R.drawable.img_lesson_18 };

	/**
	 * Set by the first back press and cleared by mTimerHandler 2000 ms later; a second press
	 * inside that window leaves the activity.
	 */
	private boolean mIsBackKeyPressed = false;

	private int mVersionCode = 0;
	/**
	 * True when the installed version code is above the stored pref_version; reset only after a
	 * successful extraction in unZipXAPKZipFiles.
	 */
	private boolean mUpdated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new CustomTitleBar(this, R.layout.home_grid);

		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		mGridView = findViewById(R.id.asset_grid);
		((StickyGridHeadersGridView) mGridView).setOnHeaderClickListener(this);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);

		Display display = getWindowManager().getDefaultDisplay();
		// A portrait display (width < height) gets 2 columns and landscape or square gets 3, e.g.
		// 720x1280 gives 2. onResume repeats this so a rotation updates the count.
		int numColumns = display.getWidth() < display.getHeight() ? 2 : 3;
		mGridView.setNumColumns(numColumns);

		mGridViewItemList = new ArrayList<ProjectRowModel>();
		// The adapter takes a header layout and an item layout and reads rows straight from
		// mGridViewItemList.
		mGridViewAdapter = new StickyGridHeadersSimpleArrayAdapter<ProjectRowModel>(getApplicationContext(),
				mGridViewItemList, R.layout.home_header, R.layout.home_item);
		mGridView.setAdapter(mGridViewAdapter);

		// On failure the activity is told to finish, but finish does not return from onCreate, so
		// the setup below still runs.
		try {
			Dir.makeDefaultDir();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_sdcard), Toast.LENGTH_SHORT)
					.show();
			finish();
		}
		// equalsIgnoreCase returns false for a null argument, so with no saved group nothing is
		// created. Only a saved custom group leads to recreating the saved project's folder.
		if (getString(R.string.label_smart_project_custom).equalsIgnoreCase(
				mPref.getString("pref_project_group", null))) {
			makeDirectory();
		}

		TextView setting = findViewById(R.id.setting);
		setting.setVisibility(View.VISIBLE);
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
				startActivity(intent);
			}
		});

		// The help banner shows until it is tapped once; the tap stores false, so it stays hidden
		// on later starts.
		if (mPref.getBoolean("label_project_help", true)) {
			final TextView help = findViewById(R.id.help);
			help.setText(getString(R.string.label_project_description));
			help.setVisibility(View.VISIBLE);
			help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					help.setVisibility(View.GONE);
					mPref.edit().putBoolean("label_project_help", false).commit();
				}
			});
		}

		try {
			mVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			mVersionCode = APP_VERSION;
		}
		// The stored version defaults to 0, so a first run also counts as an update. pref_version
		// is written only when the unzip task succeeds, so an extraction that fails or never
		// finishes is retried on the next resume.
		if (mVersionCode > mPref.getInt("pref_version", 0))
			mUpdated = true;

		if (NOTICE_VERSION > mPref.getInt("pref_notice_version", 0)) {
			mPref.edit().putBoolean("pref_display_notice", true).commit();
		} else {
			mPref.edit().putBoolean("pref_display_notice", false).commit();
		}

		if (mPref.getBoolean("pref_display_notice", false)) {
			LayoutInflater inflater = getLayoutInflater();
			final View view = inflater.inflate(R.layout.notice_popup, null);

			CheckBox checkBox = view.findViewById(R.id.displayAgain);
			// Ticking stores NOTICE_VERSION, so the comparison above fails on the next create and
			// the popup stays off. Unticking writes nothing back.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mPref.edit().putInt("pref_notice_version", NOTICE_VERSION).commit();
					}
				}
			});

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.notice);
			builder.setView(view);
			// The flag is set after show on the returned dialog; touches outside are ignored,
			// leaving the close button or back key to dismiss it.
			final AlertDialog dialog = builder.show();
			dialog.setCanceledOnTouchOutside(false);

			Button close = view.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		// save screen dpi
		DisplayMetrics dm = new DisplayMetrics();
		// Density in dots per inch, e.g. 320 on an xhdpi screen, stored under pref_dpi on every
		// create.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDPI = dm.densityDpi;
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt("pref_dpi", densityDPI);
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Unlike onCreate, this returns after finish, so no list is built without the default
		// directories.
		try {
			Dir.makeDefaultDir();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_sdcard), Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		// Rebuilt on every resume, so project folders added or removed while away show up.
		initProjectList();

		Display display = getWindowManager().getDefaultDisplay();
		int numColumns = display.getWidth() < display.getHeight() ? 2 : 3;
		mGridView.setNumColumns(numColumns);

		// Runs after the list is built; if an extraction starts, its onPostExecute rebuilds the
		// list again.
		checkExample();
	}

	private void checkExample() {
		File exampleDir = new File(ApplicationROBOTIS.SYSTEM_DIR);
		// File.list returns null when the folder is missing or unreadable, in which case only
		// mUpdated can start extraction. An existing but empty folder, as on a fresh install,
		// starts it too.
		if ((exampleDir.list() != null && exampleDir.list().length <= 0) || mUpdated) {
			unZipXAPKZipFiles();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		try {
			// The title bar height is the content view top minus the status bar height, e.g. 110 -
			// 50 = 60 pixels. Any exception, such as a null content view, is caught and only
			// printed.
			Rect rect = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			int statusBarHeight = rect.top;
			int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
			int titlebarHeight = contentViewTop - statusBarHeight;
			mPref.edit().putInt(TITLEBAR_HEIGHT_PREF, titlebarHeight).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		if (!mIsBackKeyPressed) {
			mIsBackKeyPressed = true;
			Toast.makeText(getApplicationContext(), getString(R.string.back_button_message), Toast.LENGTH_SHORT)
					.show();
			// Queues the reset of mIsBackKeyPressed 2 seconds later.
			mTimerHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Built with no Looper argument during construction, so it binds to the thread creating the
	 * activity. Any message clears the back-press flag.
	 */
	private Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mIsBackKeyPressed = false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void makeDirectory() {
		// May be null when no project name was saved; it is passed to Dir.makeDir as is.
		String projectName = mPref.getString("pref_project_name", null);
		try {
			Dir.makeDir(getApplicationContext(), projectName);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_sdcard), Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	/**
	 * initialize robot projects.
	 */
	void unZipXAPKZipFiles() {
		// doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the
		// UI thread. The DownloadProgressInfo progress type is never published.
		AsyncTask<Object, DownloadProgressInfo, Boolean> unzipTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

			@Override
			protected void onPreExecute() {
				Toast.makeText(getApplicationContext(), getString(R.string.project_example_loading_start),
						Toast.LENGTH_SHORT).show();
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				// A null project list with overWrite false keeps existing files and adds only
				// missing ones.
				return unZip(getApplicationContext(), null, false);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					Toast.makeText(getApplicationContext(), getString(R.string.project_example_loading_done),
							Toast.LENGTH_SHORT).show();
				}
				// Set even when extraction fails, so the rebuilt list shows the example group
				// expanded.
				mPref.edit().putString("pref_show_project_example", Boolean.toString(true)).commit();
				initProjectList();
				if (mUpdated && result) {
					mPref.edit().putInt("pref_version", mVersionCode).commit();
					mUpdated = false;
				}
				super.onPostExecute(result);
			}

		};
		// The argument is ignored by doInBackground.
		unzipTask.execute(new Object());
	}

	/**
	 * Copies the bundled project archive to storage and extracts its entries into the RoboPlus directory.
	 */
	public static boolean unZip(Context context, String[] projectsToInit, boolean overWrite) {
		final int BUFF = 1024;

		File fileResource = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			int read;
			// The raw resource is first copied to a temporary file in SMART_DIR named after the
			// package, e.g. ".../com.prinotra.smart", because the zip reader is opened from a file
			// path. The copy is deleted on every exit path after this point.
			fileResource = new File(ApplicationROBOTIS.SMART_DIR + "/" + context.getPackageName());
			in = context.getResources().openRawResource(R.raw.smart);
			out = new FileOutputStream(fileResource);
			byte[] buff = new byte[BUFF];

			// read returns -1 at the end of the stream, which ends the loop.
			while ((read = in.read(buff)) > 0) {
				out.write(buff, 0, read);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The empty catches also absorb the NullPointerException raised when a stream was
			// never opened, e.g. when openRawResource threw.
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				out.close();
			} catch (Exception e) {
			}
		}

		ZipResourceFileCustom zrf;
		try {
			// If the copy failed or produced no valid archive, opening it throws IOException. The
			// temporary file is then deleted and false is returned.
			zrf = new ZipResourceFileCustom(fileResource.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
			fileResource.delete();
			return false;
		}

		try {
			try {
				Dir.makeDefaultDir();
			} catch (Exception e) {
			}

			char seperator = File.separator.charAt(0);
			// Extraction root: each entry is written under this path plus its entry name. mkdirs
			// also creates missing parents.
			File path = new File(Environment.getExternalStorageDirectory() + File.separator + "RoboPlus"
					+ File.separator);
			if (!path.exists()) {
				path.mkdirs();
			}

			List<ZipResourceFileCustom.ZipEntryRO> entryList = Arrays.asList(zrf.getAllEntries());

			// Collections.sort needs ZipEntryRO to be Comparable, and its compareTo sets
			// extraction order. That order matters because directory entries below are created
			// with mkdir, which makes one level only, so a parent must exist first.
			Collections.sort(entryList);

			// Each named project folder under SYSTEM_DIR is deleted before extraction, with
			// failures ignored, so those projects are rewritten from the archive.
			if (projectsToInit != null) {
				for (String projectToInit : projectsToInit) {
					File file = new File(ApplicationROBOTIS.SYSTEM_DIR + File.separator + projectToInit);
					try {
						Dir.deleteRecursive(file);
					} catch (Exception e) {
					}
				}
			}

			for (ZipResourceFileCustom.ZipEntryRO entry : entryList) {
				boolean unZip = false;
				String hidden = "";

				String entryFileNameNormal = entry.mFileName;
				// replace removes every "_hidden" in the name, not only the suffix, e.g.
				// "a.png_hidden" becomes "a.png".
				if (entryFileNameNormal.endsWith("_hidden")) {
					entryFileNameNormal = entryFileNameNormal.replace("_hidden", "");
				}

				// With the gallery setting off, which is the default, media entries get "_hidden"
				// appended. For example, ".../example_01/Audio/a.mp3" is stored as "a.mp3_hidden".
				if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
						context.getString(R.string.setting_image_display_in_gallery), false)) {
					if ((entry.mFileName.indexOf("/Image/Fg/") >= 0)
							|| (entry.mFileName.indexOf("/Image/Bg/") >= 0)
							|| (entry.mFileName.indexOf("/Audio/") >= 0)
							|| (entry.mFileName.indexOf("/Video/") >= 0)) {
						hidden = "_hidden";
					}
				}

				if (overWrite) {// overwrite the given projects, or everything
					if (projectsToInit != null) {
						for (String projectToInit : projectsToInit) {
							// Prefix match from index 0, e.g. "example_01" selects
							// "Smart/System/example_01/Main.xml".
							if (entry.mFileName.indexOf("Smart/System/" + projectToInit) == 0) {
								unZip = true;
								break;

							}
						}

					} else {
						unZip = true;
					}

				} else {// extract only files missing in both visible and hidden form
					// Both the hidden and visible name are checked, so switching the gallery
					// setting between runs does not extract a second copy. For example, an
					// existing "a.png" blocks writing "a.png_hidden".
					File file = new File(ApplicationROBOTIS.ROBOPLUS_DIR + seperator + entryFileNameNormal + hidden);
					if (file.getName().endsWith("_hidden")) {
						if (!file.exists()) {
							String visibleFilePath = file.getAbsolutePath();
							visibleFilePath = visibleFilePath.substring(0, visibleFilePath.length()
									- "_hidden".length());
							File visibleFile = new File(visibleFilePath);
							if (!visibleFile.exists()) {
								unZip = true;
							}
						}

					} else {
						if (!file.exists()) {
							String hiddenFilePath = file.getAbsolutePath() + "_hidden";
							File hiddenFile = new File(hiddenFilePath);
							if (!hiddenFile.exists()) {
								unZip = true;
							}
						}
					}
				}

				if (unZip) {
					OutputStream os = null;
					long size = 0;

					// A stream is opened for every selected entry, directories included, and
					// closed in the finally block.
					DataInputStream is = new DataInputStream(zrf.getInputStream(entry.mFileName));
					try {
						// The size is only logged.
						size = entry.mCompressedLength;
						Log.v("assetfilediscripter", "" + size);
						// Entries ending in the separator are directories.
						if (entry.mFileName.endsWith(File.separator)) { // directory
							File fp = new File(path + File.separator + entry.mFileName);
							fp.mkdir();
						} else {
							// FileOutputStream truncates an existing file, so overwrite mode
							// replaces content fully.
							File file = new File(path + File.separator + entryFileNameNormal
									+ hidden); // file
							os = new BufferedOutputStream(new FileOutputStream(file));

							int BUFFER_SIZE = 1024;
							byte[] buffer = new byte[BUFFER_SIZE];
							while (true) {
								int len = is.read(buffer);
								if (len == -1)
									break;
								os.write(buffer, 0, len);
							}
						}
					} catch (IOException e) {
						// A file cut short by a failed copy is removed, so the next extraction
						// writes it again.
						new File(path + File.separator + entryFileNameNormal + hidden).delete();
						// The rethrow reaches the outer catch, which stops the remaining entries,
						// deletes the temporary copy and returns false.
						throw e;
					} finally {
						is.close();
						if (os != null) {
							os.close();
							os = null;
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			fileResource.delete();
			return false;
		}

		// The temporary copy is also removed after a successful extraction.
		fileResource.delete();

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position >= 0) {
			if (this.getString(R.string.project_new).equalsIgnoreCase(
					mGridViewItemList.get(position).projectName)) {

				showAddProjectDialog();

			} else {
				try {
					String projectGroup = getString(R.string.label_smart_project_custom);

					if (getString(R.string.label_smart_project_example).equalsIgnoreCase(
							mGridViewItemList.get(position).groupName)) {
						projectGroup = getString(R.string.label_smart_project_example);
						Dir.changeDir(getApplicationContext(),
								mGridViewItemList.get(position).exampleName, projectGroup);
					} else {
						Dir.changeDir(getApplicationContext(),
								mGridViewItemList.get(position).projectName, projectGroup);
					}
					mPref.edit().putString("pref_project_name", mGridViewItemList.get(position).projectName)
							.commit();
					mGridViewAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Intent intent = null;
				if (BTConnection.isEnableBluetooth()) {
					String lastDeviceAddress = PreferenceManager.getDefaultSharedPreferences(
							getApplicationContext()).getString("extra_device_address", null);
					// With no saved device address, the device list is opened for request 1, and
					// onActivityResult starts SmartActivity on RESULT_OK.
					if (lastDeviceAddress == null) {
						Toast.makeText(
								getApplicationContext(),
								getApplicationContext().getString(R.string.no_connection_history),
								Toast.LENGTH_SHORT).show();

						Intent deviceListIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
						startActivityForResult(deviceListIntent, 1);
						return;// no device connected before
					}
					intent = new Intent(getApplicationContext(), SmartActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				} else {
					// The enable request is started with startActivity, not for a result, so
					// nothing resumes the launch; the toast asks the user to tap again.
					intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getString(R.string.enable_bluetooth_then_run_again),
							Toast.LENGTH_LONG).show();
				}
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.getString(R.string.project_new).equalsIgnoreCase(mGridViewItemList.get(position).projectName)) {
			showAddProjectDialog();
		} else {
			try {
				String projectGroup = getString(R.string.label_smart_project_custom);

				if (getString(R.string.label_smart_project_example).equalsIgnoreCase(
						mGridViewItemList.get(position).groupName)) {
					projectGroup = getString(R.string.label_smart_project_example);
					Dir.changeDir(getApplicationContext(), mGridViewItemList.get(position).exampleName,
							projectGroup);
				} else {
					Dir.changeDir(getApplicationContext(), mGridViewItemList.get(position).projectName,
							projectGroup);
				}
				mPref.edit().putString("pref_project_name", mGridViewItemList.get(position).projectName)
						.commit();
				mGridViewAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(getApplicationContext(), FunctionActivity.class);
			startActivity(intent);
		}
		return true;
	}

	@Override
	public void onHeaderClick(AdapterView<?> parent, View view, long id) {
		// The flags are stored as strings; parseBoolean reads anything other than "true" (ignoring
		// case) as false.
		boolean show_project_custom = Boolean.parseBoolean(mPref.getString("pref_show_project_custom", "true"));
		boolean show_project_example = Boolean
				.parseBoolean(mPref.getString("pref_show_project_example", "true"));

		// Header 0 toggles examples and 1 toggles custom projects, matching initProjectList adding
		// example rows before custom rows.
		if (id == 0) {
			show_project_example = !show_project_example;
			mPref.edit().putString("pref_show_project_example", Boolean.toString(show_project_example)).commit();
		} else if (id == 1) {
			show_project_custom = !show_project_custom;
			mPref.edit().putString("pref_show_project_custom", Boolean.toString(show_project_custom)).commit();
		}
		initProjectList();
	}

	private void showAddProjectDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_single_edittext, null);
		final EditText editText = view.findViewById(R.id.text);
		editText.setWidth(getWindowManager().getDefaultDisplay().getWidth());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.project_new));
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		// The project is created on any dismissal that leaves non-empty trimmed text: Enter, back,
		// or a touch outside. Empty text creates nothing.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				String newScenarioName = editText.getText().toString().trim();
				if (newScenarioName.length() > 0) {
					try {
						// check if directory already exist.
						ArrayList<String> projectList = new ArrayList<String>();
						File customDir = new File(ApplicationROBOTIS.CUSTOM_DIR);
						// listFiles returns null when CUSTOM_DIR is missing; the resulting
						// NullPointerException is caught below and shown as the error toast.
						for (File folder : customDir.listFiles()) {
							if (folder.isDirectory()) {
								projectList.add(folder.getName());
							}
						}
						// The match is exact and case-sensitive, e.g. "Robot" and "robot" both
						// pass this check.
						if (projectList.contains(newScenarioName)) {
							// exist
							Toast.makeText(getApplicationContext(), getString(R.string.project_exist),
									Toast.LENGTH_SHORT).show();
						} else {
							Dir.makeDir(getApplicationContext(), newScenarioName);
							Toast.makeText(getApplicationContext(), getString(R.string.project_added),
									Toast.LENGTH_SHORT).show();

							initProjectList();
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), getString(R.string.error_project_new),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key up is consumed; dismissing here triggers the creation in onDismiss.
				if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});

		dialog.show();
	}

	/**
	 * initialize project list. displays title(custom projects, robot projects), and items.
	 */
	public void initProjectList() {
		if (mGridViewAdapter != null) {
			mGridViewItemList.clear();

			boolean show_project_custom = Boolean.parseBoolean(mPref.getString("pref_show_project_custom",
					"true"));
			boolean show_project_example = Boolean.parseBoolean(mPref.getString("pref_show_project_example",
					"true"));

			int exampleCount = 0;
			if (show_project_example) {
				exampleCount = addProjectsExample();
			}

			// With examples hidden or none found on disk, two rows carrying only the group label
			// keep the example group in the grid, so its header can still be tapped.
			if (exampleCount <= 0) {
				mGridViewItemList.add(new ProjectRowModel(-1, getString(R.string.label_smart_project_example)
						+ "/", false, false));
				mGridViewItemList.add(new ProjectRowModel(-1, getString(R.string.label_smart_project_example)
						+ "/", false, false));
			}

			// When custom projects are hidden, the same two label-only rows keep that group's
			// header in place.
			if (show_project_custom) {
				addProjectsCustom();
			} else {
				mGridViewItemList.add(new ProjectRowModel(-1, getString(R.string.label_smart_project_custom)
						+ "/", false, false));
				mGridViewItemList.add(new ProjectRowModel(-1, getString(R.string.label_smart_project_custom)
						+ "/", false, false));
			}

			mGridViewAdapter.notifyDataSetChanged();
		}
	}

	private void addProjectsCustom() {
		ArrayList<String> projectNames = new ArrayList<String>();
		File dir = new File(ApplicationROBOTIS.CUSTOM_DIR);
		// Only subdirectories count as projects, sorted by String order, where uppercase comes
		// before lowercase. A missing CUSTOM_DIR makes listFiles null, and this loop then throws.
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				projectNames.add(file.getName());
			}
		}
		Collections.sort(projectNames);

		for (String name : projectNames) {
			mGridViewItemList.add(new ProjectRowModel(R.drawable.img_lesson_custom,
					getString(R.string.label_smart_project_custom) + "/" + name, true, true));
		}
		// The new-project tile is placed before the first custom project at size minus project
		// count, e.g. 20 rows with 3 projects gives index 17.
		mGridViewItemList.add(mGridViewItemList.size() - projectNames.size(), new ProjectRowModel(
				R.drawable.img_lesson_custom, getString(R.string.label_smart_project_custom) + "/"
						+ getString(R.string.project_new), false, true));
	}

	private int addProjectsExample() {
		int count = 0;
		// Only folders present on disk are listed. The label comes from the string resource named
		// like the folder, e.g. "example_03". If that resource is absent, getIdentifier returns 0,
		// getString throws, and the row is skipped and not counted.
		for (int i = 0; i < mExampleFolders.length; i++) {
			File dir = new File(ApplicationROBOTIS.SYSTEM_DIR + "/" + mExampleFolders[i]);
			if (dir.exists()) {
				try {
					// The folder name is passed as the fifth argument and is later read back as
					// exampleName by the click handlers.
					mGridViewItemList.add(new ProjectRowModel(
							mExampleImages[i],
							getString(R.string.label_smart_project_example)
									+ "/"
									+ getString(getResources().getIdentifier(mExampleFolders[i], "string",
											getPackageName())), mExampleFolders[i], false, true));
					count++;
				} catch (Exception e) {
				}
			}
		}
		return count;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request 1 is the device list started from onItemClick; other result codes are ignored.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(getApplicationContext(), SmartActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
