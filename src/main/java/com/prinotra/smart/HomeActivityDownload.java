/*
 * Home screen that lists example and user projects in a sectioned grid and, on first launch or
 * after an app update, extracts example content from an APK expansion zip. onCreate sets up the
 * grid, shows an optional notice popup and decides whether extraction is needed. If the expansion
 * file is absent it starts the downloader service and waits for onDownloadStateChanged to report
 * completion; otherwise it calls unZipXAPKZipFiles directly. The background unzip writes files to
 * external storage, then initProjectList rebuilds the grid from the directories on disk. Shared
 * preferences hold the state that links these steps: visibility toggles, the saved version, the
 * notice version and the current project name.
 */
package com.prinotra.smart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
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

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.prinotra.sdk.connection.ApplicationROBOTIS;
import com.prinotra.sdk.connection.BTConnection;
import com.prinotra.smart.util.CustomDownloaderService;
import com.prinotra.smart.util.CustomTitleBar;
import com.prinotra.smart.util.Dir;
import com.prinotra.stickygridheaders.StickyGridHeadersGridView;
import com.prinotra.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;
import com.prinotra.ui.connection.DeviceListActivity;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own downloader client, grid item and long-click listener and header click listener;
 * onCreate registers it for the grid events, and the downloader stub reports to it.
 */
public class HomeActivityDownload
		extends Activity
		implements IDownloaderClient, AdapterView.OnItemClickListener,
		StickyGridHeadersGridView.OnHeaderClickListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * Expansion files the app expects. expansionFilesDelivered and unZip both walk this array and
	 * return false at the first entry that is absent or whose byte size differs.
	 */
	public static final XAPKFile[] xAPKS = {
			new XAPKFile(
					true, // true: main, false: patch
					922, // the version of the APK that the file was uploaded against
					16882406L // the length of the file in bytes
			)
	};
	
	public static String TITLEBAR_HEIGHT_PREF = "titlebarHeight";
	public static int TITLEBAR_HEIGHT_VALUE = 35; // default; the measured height is saved to preferences in onPause()
	
	SharedPreferences mPref;
	/**
	 * Set only when onCreate starts a download, and null otherwise; onResume and onPause check it
	 * for null before connecting or disconnecting.
	 */
	IStub mDownloaderClientStub;
	
	private GridView mGridView;
	/**
	 * Backing list shared with the adapter. initProjectList clears and refills it, and the click
	 * handlers index into it by grid position.
	 */
	private List<ProjectRowModel> mGridViewItemList;
	private StickyGridHeadersSimpleArrayAdapter<?> mGridViewAdapter;
	/**
	 * APP_VERSION is used only if the package lookup fails. NOTICE_VERSION is compared with the
	 * stored notice version to decide whether the notice popup shows.
	 */
	final int APP_VERSION = 925;
	final int NOTICE_VERSION = 926;
	
	/**
	 * Paired by index with mExampleImages, so both arrays must keep the same length and order;
	 * each folder name is also looked up as a string resource for the example's label.
	 */
	final String[] mExampleFolders = {
			"example_01", "example_02", "example_03", "example_04", "example_05", "example_06", "example_07",
			"example_08", "example_09", "example_10", "example_11", "example_12", "example_13", "example_14",
			"example_15", "example_16", "example_17", "example_18"
	};
	
	final int[] mExampleImages = {
			R.drawable.img_lesson_01, R.drawable.img_lesson_02, R.drawable.img_lesson_03, R.drawable.img_lesson_04,
			R.drawable.img_lesson_05, R.drawable.img_lesson_06, R.drawable.img_lesson_07, R.drawable.img_lesson_08,
			R.drawable.img_lesson_09, R.drawable.img_lesson_10, R.drawable.img_lesson_11, R.drawable.img_lesson_12,
			R.drawable.img_lesson_13, R.drawable.img_lesson_14, R.drawable.img_lesson_15, R.drawable.img_lesson_16,
			R.drawable.img_lesson_17, R.drawable.img_lesson_18
	};
	
	/**
	 * Set by the first back press and cleared by mTimerHandler 2000 ms later; a second press while
	 * it is set leaves the activity.
	 */
	private boolean mIsBackKeyPressed = false;
	/**
	 * Holds the installed version code, or APP_VERSION if the lookup fails; mUpdated records that
	 * it is newer than pref_version.
	 */
	private int mVersionCode = 0;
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
		
		// Portrait gets two columns and landscape three, judged from the raw display size: 720 by
		// 1280 gives 2. onResume repeats this so a rotation is picked up.
		Display display = getWindowManager().getDefaultDisplay();
		int numColumns;
		if (display.getWidth() < display.getHeight()) {
			numColumns = 2;
		} else {
			numColumns = 3;
		}
		mGridView.setNumColumns(numColumns);
		
		mGridViewItemList = new ArrayList<ProjectRowModel>();
		mGridViewAdapter = new StickyGridHeadersSimpleArrayAdapter<ProjectRowModel>(
				getApplicationContext(), mGridViewItemList, R.layout.home_header, R.layout.home_item);
		mGridView.setAdapter(mGridViewAdapter);
		
		// The default directories are created before anything below reads them. On failure a toast
		// is shown and finish() is requested.
		try {
			Dir.makeDefaultDir();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_sdcard), Toast.LENGTH_SHORT).show();
			finish();
		}
		
		// When the saved group is the custom group, makeDirectory creates the directory for the
		// saved project name.
		if (getString(R.string.label_smart_project_custom).equalsIgnoreCase(
				mPref.getString("pref_project_group", null))) {
			makeDirectory();
		}

		final TextView setting = findViewById(R.id.setting);
		setting.setVisibility(View.VISIBLE);
		setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
				startActivity(intent);
			}
		});

		// The help banner shows until it is tapped once; the stored false flag then keeps it
		// hidden on later launches.
		if (mPref.getBoolean("label_project_help", true)) {
			final TextView help = findViewById(R.id.help);
			help.setText(getString(R.string.label_project_description));
			help.setVisibility(View.VISIBLE);
			help.setOnClickListener(new View.OnClickListener() {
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
		// pref_version is written only when the unzip task succeeds, so mUpdated stays true on
		// every launch until that task has succeeded once for this version code.
		if (mVersionCode > mPref.getInt("pref_version", 0)) {
			mUpdated = true;
		}
		// The notice shows while the stored notice version is below NOTICE_VERSION: a stored 0
		// against 926 sets pref_display_notice to true.
		if (NOTICE_VERSION > mPref.getInt("pref_notice_version", 0)) {
			mPref.edit().putBoolean("pref_display_notice", true).commit();
		}
		else {
			mPref.edit().putBoolean("pref_display_notice", false).commit();
		}
		
		if (mPref.getBoolean("pref_display_notice", false)) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.notice_popup, null);
			CheckBox checkBox = view.findViewById(R.id.displayAgain);
			// Checking the box stores NOTICE_VERSION, so on the next onCreate the test 926 > 926
			// fails and the notice stays hidden. Unchecking it afterwards does not undo that
			// write.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean bChecked) {
					if (bChecked) {
						mPref.edit().putInt("pref_notice_version", NOTICE_VERSION).commit();
					}
				}
			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.notice);
			builder.setView(view);
			// builder.show() creates and displays the dialog in one step. Outside touches are
			// ignored, so only the close button in the custom view dismisses it.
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
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int densityDpi = dm.densityDpi;
		// The screen density is written to pref_dpi on every create.
		mPref.edit().putInt("pref_dpi", densityDpi).commit();
		
		// if System directory is empty, init or try to reinit.
		File exampleDir = new File(ApplicationROBOTIS.SYSTEM_DIR);
		// Returns early when the directory cannot be listed or already has content, unless
		// mUpdated is set. Extraction therefore goes ahead when the directory is empty or after a
		// version change.
		if ((exampleDir.list() == null || exampleDir.list().length > 0) && !mUpdated) {
			return;
		}
		
		// When the expansion file is absent or has the wrong size, the downloader service is asked
		// to fetch it; otherwise extraction starts at once.
		if (!expansionFilesDelivered(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), getString(R.string.project_example_connecting), Toast.LENGTH_LONG)
					.show();
			
			try {
				Intent launchIntent = getIntent();
				// The notification intent relaunches this activity with the launch intent's action
				// and categories. CLEAR_TOP reuses an instance already on the stack.
				Intent intentToLaunchThisActivityFromNotification = new Intent(this, getClass());
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
				
				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						intentToLaunchThisActivityFromNotification.addCategory(category);
					}
				}
				// Build PendingIntent used to open this activity from Notification
				PendingIntent pendingIntent =
						PendingIntent.getActivity(this,
								0, intentToLaunchThisActivityFromNotification,
								PendingIntent.FLAG_UPDATE_CURRENT);
				
				// Request to start the download
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
						pendingIntent, CustomDownloaderService.class);
				
				// When a download starts, the stub is created and onCreate stops here. onResume
				// then connects the stub, and the completed state triggers extraction. If no
				// download is required, nothing more happens in this call.
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					// The DownloaderService has started downloading the files
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
							CustomDownloaderService.class);
					return;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			unZipXAPKZipFiles();
		}
	}
	
	@Override
	public void onServiceConnected(Messenger m) {
		// Runs once the stub has connected. Passing the stub's messenger lets the service send
		// state and progress callbacks to this activity.
		IDownloaderService downloaderService = DownloaderServiceMarshaller.CreateProxy(m);
		downloaderService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}
	
	@Override
	public void onDownloadStateChanged(int newState) {
		// Only two states are handled: downloading shows a toast and completed starts the unzip
		// task. Every other state, failures included, is ignored here.
		switch (newState) {
			case IDownloaderClient.STATE_DOWNLOADING:
				Toast.makeText(getApplicationContext(), getString(R.string.project_example_download_start),
						Toast.LENGTH_SHORT).show();
				break;
			case IDownloaderClient.STATE_COMPLETED:
				unZipXAPKZipFiles();
				break;
		}
	}
	
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The grid is rebuilt on every resume, so projects added or removed while away appear on
		// return.
		initProjectList();
		Display display = getWindowManager().getDefaultDisplay();
		int numColumns;
		if (display.getWidth() < display.getHeight()) {
			numColumns = 2;
		} else {
			numColumns = 3;
		}
		mGridView.setNumColumns(numColumns);
		
		// Reconnects the downloader stub so callbacks resume; onPause disconnects it.
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Title bar height is the content view's top minus the status bar height from the
			// visible frame: a frame top of 24 and a content top of 80 saves 56. Any failure is
			// only logged.
			Rect rect = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			int statusBarHeight = rect.top;
			int contentViewTop =
					window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
			int titleBarHeight = contentViewTop - statusBarHeight;
			mPref.edit().putInt(TITLEBAR_HEIGHT_PREF, titleBarHeight).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// cancel all notifications
		NotificationManager nm = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		
		if (mDownloaderClientStub != null) {
			try {
				mDownloaderClientStub.disconnect(this);
			} catch (Exception e) {
				// Nothing to do.
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// A first press only shows a hint and arms a 2000 ms timer. A second press before the
		// timer clears the flag performs the normal back action.
		if (!mIsBackKeyPressed) {
			mIsBackKeyPressed = true;
			Toast.makeText(getApplicationContext(), getString(R.string.back_button_message), Toast.LENGTH_SHORT).show();
			mTimerHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Creates the directory for the saved project name through Dir.makeDir. On failure it shows
	 * the storage error and finishes the activity.
	 */
	private void makeDirectory() {
		try {
			Dir.makeDir(getApplicationContext(),
					mPref.getString("pref_project_name", null));
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_sdcard), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Any message clears the back-press flag. onBackPressed posts the only message, delayed by
	 * 2000 ms.
	 */
	Handler mTimerHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			mIsBackKeyPressed = false;
		}
	};
	
	/**
	 * Describes one expansion file: main or patch, the version code it was uploaded against, and
	 * the exact byte length used by the existence check.
	 */
	public static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;
		
		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}
	
	/**
	 * Returns true only when each entry in xAPKS resolves to a file that exists with exactly the
	 * expected size. Passing false to doesFileExist keeps a file of the wrong size on disk.
	 */
	public static boolean expansionFilesDelivered(Context context) {
		for (XAPKFile xf : xAPKS) {
			String fileName =
					Helpers.getExpansionAPKFileName(context, xf.mIsMain,
							xf.mFileVersion);
			if (!Helpers.doesFileExist(context, fileName, xf.mFileSize, false)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Runs unZip on a background thread, with no project filter and no overwriting, then updates
	 * the UI on the main thread.
	 */
	void unZipXAPKZipFiles() {
		AsyncTask<Object, DownloadProgressInfo, Boolean> unzipTask =
				new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
					
					@Override
					protected void onPreExecute() {
						Toast.makeText(getApplicationContext(), getString(R.string.project_example_loading_start),
								Toast.LENGTH_SHORT)
								.show();
						super.onPreExecute();
					}
					
					@Override
					protected Boolean doInBackground(Object... params) {
						return unZip(getApplicationContext(), null, false);
					}
					
					@Override
					protected void onPostExecute(Boolean success) {
						if (success) {
							Toast.makeText(getApplicationContext(), getString(R.string.project_example_loading_done),
									Toast.LENGTH_SHORT)
									.show();
						}
						// Example visibility is turned on whether or not extraction succeeded, and
						// the grid is rebuilt from whatever is on disk.
						mPref.edit().putString("pref_show_project_example", Boolean.toString(true))
								.commit();
						initProjectList();
						// The saved version advances only once the unzip task has succeeded, which
						// stops the unzip from running on later launches.
						if (mUpdated && success) {
							mPref.edit().putInt("pref_version", mVersionCode).commit();
						}
						super.onPostExecute(success);
					}
				};
		unzipTask.execute(new Object());
	}
	
	/**
	 * Extracts each expansion zip into a fixed folder on external storage. Given projectsToInit,
	 * those project directories under SYSTEM_DIR are deleted first. With bOverwrite, entries of
	 * the listed projects are written, or every entry when there is no list. Without it, an entry
	 * is written only if neither its plain nor its _hidden name exists. Returns false when a file
	 * is missing or on any I/O error.
	 */
	public static boolean unZip(Context context, String[] projectsToInit, boolean bOverwrite) {
		for (XAPKFile xf : xAPKS) {
			String fileName =
					Helpers.getExpansionAPKFileName(context, xf.mIsMain,
							xf.mFileVersion);
			if (!Helpers.doesFileExist(context, fileName, xf.mFileSize, false)) {
				return false;
			}
			
			Helpers.generateSaveFileName(context, fileName);
			try {
				// Opens the zip for this version code as the main file, with patch version 0.
				ZipResourceFile zrf = APKExpansionSupport.getAPKExpansionZipFile(context, xf.mFileVersion, 0);
				try {
					Dir.makeDefaultDir();
				} catch (Exception e) {
					//ignore
				}
				// Root folder for all extracted entries, created if absent.
				File path =
						new File(Environment.getExternalStorageDirectory() + File.separator + "RoboPlus" +
								File.separator);
				if (!path.exists())
					path.mkdirs();
				
				/**
				 * 입력한 명칭과 이미 전개된 압축파일의 명칭을 비교하여 매칭되는 명칭이 없는 경우만 압축을 푼다. 주의 : APK가 갖고 있는 Assets의 파일명칭은 Byte
				 * Order로 정렬되어 있다. 즉, 대소문자 구분하여 ASC 정렬되는 것을 의미한다.
				 * "Ac" < "a" 이런 결과가 나온다 !!!
				 */
				List<ZipResourceFile.ZipEntryRO> entryList = Arrays.asList(zrf.getAllEntries());
				Collections.sort(entryList);
				if (projectsToInit != null) {
					for (String projectName : projectsToInit) {
						// project 디렉토리를 지운다.
						File file =
								new File(ApplicationROBOTIS.SYSTEM_DIR + File.separator + projectName);
						try {
							Dir.deleteRecursive(file);
						} catch (Exception e) {
							//ignore
						}
					}
				}
				for (ZipResourceFile.ZipEntryRO entry : entryList) {
					boolean bNeedUnzip = false;
					
					// 엔트리 명칭의 _hidden 접미사를 제거한다.
					String entryFileNameNormal = entry.mFileName;
					// A stored _hidden suffix is removed first so the name is decided afresh
					// below.
					if (entryFileNameNormal.endsWith("_hidden")) {
						entryFileNameNormal = entryFileNameNormal.replace("_hidden", "");
					}
					
					// With the gallery setting off, foreground and background images, audio and
					// video get a _hidden suffix: an entry ending in /Audio/beep.wav is written as
					// beep.wav_hidden. With the setting on, those names stay plain.
					if (!PreferenceManager.getDefaultSharedPreferences(context)
							.getBoolean(context.getString(R.string.setting_image_display_in_gallery), false)) {
						if (entry.mFileName.indexOf("/Image/Fg/") >= 0 || entry.mFileName.indexOf("/Image/Bg/") >= 0
								|| entry.mFileName.indexOf("/Audio/") >= 0 || entry.mFileName.indexOf("/Video/") >= 0) {
							entryFileNameNormal += "_hidden";
						}
					}
					
					// With projectsToInit {"example_03"}, only entries whose names begin with
					// Smart/System/example_03 are written; all other entries are skipped.
					if (bOverwrite) {
						if (projectsToInit != null) {
							for (String projectName : projectsToInit) {
								// 입력된 프로젝트 명칭을 비교한다.
								if (entry.mFileName.indexOf("Smart/System/" + projectName) == 0) {
									bNeedUnzip = true;
									break;
								}
							}
						} else {
							bNeedUnzip = true;
						}
					} else {
						// overwite false 설치 시, hidden 대응
						File checkingFile =
								new File(ApplicationROBOTIS.ROBOPLUS_DIR + File.separator + entryFileNameNormal);
						
						// Either form of a file counts as present, so changing the gallery setting
						// between runs does not yield both a plain and a _hidden copy.
						if (checkingFile.getName().endsWith("_hidden")) {
							if (!checkingFile.exists()) {
								// hidden 로 처리할 경우 original name 하에 동일 이름으로 파일이 없을 시만 추가로 처리.
								String originalFileName = checkingFile.getAbsolutePath();
								originalFileName =
										originalFileName.substring(0,
												originalFileName.length() - "_hidden".length());
								File checkingOriginalFile = new File(originalFileName);
								
								if (!checkingOriginalFile.exists()) {
									bNeedUnzip = true;
								}
							}
							//  original로 처리할 경우 _hidden 하에 동일 이름으로 파일이 없을 시만 추가로 처리.
						} else {
							if (!checkingFile.exists()) {
								String hiddenFileName = checkingFile.getAbsolutePath() + "_hidden";
								File checkingHiddenFile = new File(hiddenFileName);
								
								if (!checkingHiddenFile.exists()) {
									bNeedUnzip = true;
								}
							}
						}
					}
					
					if (bNeedUnzip) {
						// unzip
						DataInputStream dis = new DataInputStream(zrf.getInputStream(entry.mFileName));
						long fileLength = entry.mCompressedLength;
						Log.v("assetfilediscripter", fileLength + "");
						OutputStream out = null;
						try {
							// A directory entry only creates the folder. The continue still passes
							// through finally, which closes the entry stream.
							if (entry.mFileName.endsWith(File.separator)) {
								File f = new File(path + File.separator + entry.mFileName);
								f.mkdir();
								continue;
							}
							
							// Files are written under the possibly suffixed name; directory
							// entries above use the raw entry name.
							out = new BufferedOutputStream(
									new FileOutputStream(path + File.separator + entryFileNameNormal));
							
							// Copies in 1024-byte chunks until read returns -1 at the end of the
							// entry.
							int bufferSize = 1024;
							byte[] buffer = new byte[bufferSize];
							int len;
							while ((len = dis.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
						} catch (IOException e) {
							// A file cut short by a failed copy is removed, so the next extraction
							// writes it again.
							new File(path + File.separator + entryFileNameNormal).delete();
							// Rethrowing reaches the outer catch, which stops extraction and
							// returns false.
							throw e;
						} finally {
							dis.close();
							if (out != null) {
								out.close();
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0)
			return;
		
		// The new-project row is recognised by its name, compared without regard to case.
		if (getString(R.string.project_new).equalsIgnoreCase(mGridViewItemList.get(position).projectName)) {
			showAddProjectDialog();
			
		} else {
			try {
				// change project directory
				String groupName = getString(R.string.label_smart_project_custom);
				if (getString(R.string.label_smart_project_example).equalsIgnoreCase(
						mGridViewItemList.get(position).groupName)) {
					groupName = getString(R.string.label_smart_project_example);
					Dir.changeDir(getApplicationContext(), mGridViewItemList.get(position).exampleName, groupName);
				} else {
					Dir.changeDir(getApplicationContext(), mGridViewItemList.get(position).projectName, groupName);
				}
				mPref.edit()
						.putString("pref_project_name", mGridViewItemList.get(position).projectName)
						.commit();
				mGridViewAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				// Errors while switching are only logged, and the navigation below still runs.
				e.printStackTrace();
			}
			
			Intent intent;
			// With Bluetooth on and a saved device address, SmartActivity opens. With no address,
			// the device list opens for a result with request code 1. With Bluetooth off, the
			// system enable request is shown and the project must be tapped again.
			if (BTConnection.isEnableBluetooth()) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				
				String address = pref.getString("extra_device_address", null);
				
				if (address == null) {
					Toast.makeText(getApplicationContext(),
							getApplicationContext().getString(R.string.no_connection_history), Toast.LENGTH_SHORT)
							.show();
					
					intent = new Intent(getApplicationContext(), DeviceListActivity.class);
					startActivityForResult(intent, 1);
					
					return;
				}
				
				intent = new Intent(getApplicationContext(), SmartActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
			} else {
				intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				Toast.makeText(getApplicationContext(),
						getApplicationContext().getString(R.string.enable_bluetooth_then_run_again), Toast.LENGTH_LONG)
						.show();
				
			}
			
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (getString(R.string.project_new).equalsIgnoreCase(mGridViewItemList.get(position).projectName)) {
			showAddProjectDialog();
			
		} else {
			try {
				// change project directory
				String groupName = getString(R.string.label_smart_project_custom);
				if (getString(R.string.label_smart_project_example).equalsIgnoreCase(
						mGridViewItemList.get(position).groupName)) {
					groupName = getString(R.string.label_smart_project_example);
					Dir.changeDir(getApplicationContext(), mGridViewItemList.get(position).exampleName, groupName);
				} else {
					Dir.changeDir(getApplicationContext(), mGridViewItemList.get(position).projectName, groupName);
				}
				mPref.edit()
						.putString("pref_project_name", mGridViewItemList.get(position).projectName)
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
		// Visibility flags are stored as strings with a default of "true". Header id 0 toggles
		// examples, id 1 toggles custom projects, and any other id only rebuilds the list.
		boolean bShowCustom = Boolean.parseBoolean(mPref.getString("pref_show_project_custom", "true"));
		boolean bShowExample = Boolean.parseBoolean(mPref.getString("pref_show_project_example", "true"));
		
		if (id == 0) {
			mPref.edit().putString("pref_show_project_example", Boolean.toString(!bShowExample)).commit();
			
		} else if (id == 1) {
			mPref.edit().putString("pref_show_project_custom", Boolean.toString(!bShowCustom)).commit();
		}
		
		initProjectList();
	}
	
	/**
	 * The project is created when the dialog is dismissed, whether by an Enter key-up, an outside
	 * touch or back. A name that is empty after trimming does nothing.
	 */
	private void showAddProjectDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_single_edittext,
				null);
		final EditText editText = layout.findViewById(R.id.text);
		editText.setWidth(getWindowManager().getDefaultDisplay().getWidth());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.project_new));
		builder.setView(layout);
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				String projectName = editText.getText().toString().trim();
				
				if (projectName.length() > 0) {
					try {
						ArrayList<String> names = new ArrayList<String>();
						final File path = new File(ApplicationROBOTIS.CUSTOM_DIR);
						final File[] dirs = path.listFiles();
						for (File dir : dirs) {
							if (dir.isDirectory()) {
								names.add(dir.getName());
							}
						}
						// contains is case-sensitive, so a name that differs from an existing
						// directory only in case is not treated as a duplicate.
						if (names.contains(projectName)) {
							Toast.makeText(getApplicationContext(), getString(R.string.project_exist),
									Toast.LENGTH_SHORT).show();
						} else {
							Dir.makeDir(getApplicationContext(), projectName);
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
				// If the event is a key-up event on the "enter" button
				if ((KeyEvent.KEYCODE_ENTER == keyCode) &&
						(KeyEvent.ACTION_UP == event.getAction())) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}

	/**
	 * Rebuilds the grid from disk: the example rows, or two placeholders when none were added,
	 * then the custom rows, or two placeholders when that section is hidden. Returns early if
	 * called before onCreate has built the adapter.
	 */
	public void initProjectList() {
		if (mGridViewAdapter == null)
			return;
		
		mGridViewItemList.clear();
		boolean bShowCustom = Boolean.parseBoolean(mPref.getString("pref_show_project_custom", "true"));
		boolean bShowExample = Boolean.parseBoolean(mPref.getString("pref_show_project_example", "true"));
		int numberOfProjectExamples = 0;
		
		if (bShowExample) {
			numberOfProjectExamples = addProjectsExample();
		}
		
		if (numberOfProjectExamples <= 0) {
			// 예제프로젝트가 없다면 좀 보기 그렇다...
			mGridViewItemList.add(new ProjectRowModel(-1,
					getString(R.string.label_smart_project_example) + "/", false, false));
			mGridViewItemList.add(new ProjectRowModel(-1,
					getString(R.string.label_smart_project_example) + "/", false,
					false));
		}
		
		if (bShowCustom) {
			addProjectsCustom();
		} else {
			// 추가된 프로젝트가 없다면 좀 보기 그렇다...
			mGridViewItemList.add(new ProjectRowModel(-1,
					getString(R.string.label_smart_project_custom) + "/", false, false));
			mGridViewItemList.add(new ProjectRowModel(-1,
					getString(R.string.label_smart_project_custom) + "/", false,
					false));
		}
		
		mGridViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds each subdirectory of CUSTOM_DIR as a custom row, sorted by name, plus the new-project
	 * row.
	 */
	private void addProjectsCustom() {
		ArrayList<String> projectNames = new ArrayList<String>();
		final File path = new File(ApplicationROBOTIS.CUSTOM_DIR);
		final File[] dirs = path.listFiles();
		// listFiles returns null while external storage is unavailable: no projects are listed then.
		if (dirs != null) {
			for (File f : dirs) {
				if (f.isDirectory()) {
					projectNames.add(f.getName());
				}
			}
		}
		Collections.sort(projectNames);
		
		for (String projectName : projectNames) {
			mGridViewItemList.add(new ProjectRowModel(R.drawable.img_lesson_custom,
					getString(R.string.label_smart_project_custom) + "/" + projectName, true, true));
		}
		
		// insert the "new project" item in front of the listed custom projects
		mGridViewItemList.add(mGridViewItemList.size() - projectNames.size(), new ProjectRowModel(
				R.drawable.img_lesson_custom,
				getString(R.string.label_smart_project_custom) + "/" +
						getString(R.string.project_new),
				false, true));
	}

	/**
	 * Adds a row for each example folder that exists under SYSTEM_DIR, using the image at the same
	 * index and the string resource named after the folder. If that resource is missing,
	 * getIdentifier returns 0, getString throws and the folder is skipped. Returns the number of
	 * rows added.
	 */
	private int addProjectsExample() {
		int nAdded = 0;
		for (int i = 0; i < mExampleFolders.length; ++i) {
			File file = new File(ApplicationROBOTIS.SYSTEM_DIR + "/" + mExampleFolders[i]);
			
			if (file.exists()) {
				try {
					mGridViewItemList.add(new ProjectRowModel(mExampleImages[i],
							getString(R.string.label_smart_project_example) + "/" +
									getString(getResources().
											getIdentifier(mExampleFolders[i], "string",
													getPackageName())),
							mExampleFolders[i], false, true));
					++nAdded;
				} catch (Exception e) {
					//continue.
				}
			}
		}
		return nAdded;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the device list started from onItemClick, and only a RESULT_OK reply
		// opens SmartActivity.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// 성공했으면 Smart Activity를 호출한다.
				Intent intent = new Intent(getApplicationContext(), SmartActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
