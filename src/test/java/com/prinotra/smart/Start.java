/*
 * Each run targets the package's launch activity, or the class named by the activity property. It
 * first sets up the device, then builds and settles the activity, then dumps its state.
 * GraphicsMode NATIVE makes decor.draw paint real pixels into the bitmap.
 */
package com.prinotra.smart;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: mvn -q test -Dtest=Start [-Dactivity=HomeActivityDownload].
 * It does the device's part (external storage mounted, the downloader service bound), starts the
 * launcher activity or the one named, lets its background work finish, prints the texts the
 * screen shows and saves the window as target/<activity>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Screens.mountStorage();
		// Both are done before the activity is built, so its onCreate sees mounted storage and its
		// bind to the downloader connects.
		Screens.bindDownloaderService();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String name = System.getProperty("activity");
		if (name != null && !name.isEmpty()) {
			// A name without a dot is taken from this package: "HomeActivityDownload" becomes
			// com.prinotra.smart.HomeActivityDownload.
			intent.setClassName(app, name.contains(".") ? name : "com.prinotra.smart." + name);
		}
		Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		Screens.finishBackgroundWork();

		System.out.println("== " + activityClass.getSimpleName());
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is printed, and only while it is still showing.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
		System.out.println("== last toast: " + ShadowToast.getTextOfLatestToast());

		View decor = activity.getWindow().getDecorView();
		// The size comes from the layout done in setup(); createBitmap rejects a width or height
		// of zero.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream does not create a
		// missing target folder.
		File png = new File("target", activityClass.getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved " + png.getAbsolutePath());
	}

	private static void print(View view) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Any TextView subclass, such as a Button, is printed too; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
