/*
 * Runs one Robolectric test from a plain main method and turns its outcome into the exit code.
 * main hands FirstScreen to JUnitCore with pre-instrumented jars turned off, prints the stack
 * trace of each failure, then exits. The test resolves the package's launcher activity through the
 * package manager and builds it through setup. It then lets the main looper run, walks the
 * selected tab's page for its texts and renders the window's decor view into a PNG.
 */
package com.melrofen;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a user would, on the host under Robolectric: the launcher activity of the
 * manifest, with the manifest's application and theme. Prints what the first screen shows and saves
 * a picture of it to target/start.png. Run: mvn -B -q test-compile exec:java@start
 */
public class StartApp {

	public static void main(String[] args) {
		// Set before runClasses, so the value is already in place when the Robolectric runner
		// starts.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(FirstScreen.class);
		// A failed run prints one stack trace per failure to standard error; the exit status below
		// is 1 if any test failed and 0 otherwise.
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// Robolectric keeps a non-daemon looper thread alive, so the run ends here.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Native graphics mode makes draw() paint real pixels into the bitmap. The qualifiers fix a
	 * 360 by 640 dp screen at mdpi, where one dp is one pixel.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	public static class FirstScreen {

		@Test
		public void launch() throws Exception {
			Context context = RuntimeEnvironment.getApplication();
			// The MAIN/LAUNCHER query is limited to this package so it picks the manifest's
			// launcher activity. If none is declared, info is null and the next line throws,
			// failing the test.
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName());
			ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
			// The resolved class name is copied onto the intent, so the activity is built with an
			// explicit launch intent.
			launcher.setClassName(context, info.activityInfo.name);
			Class<? extends Activity> launcherClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

			Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
			// Idling the main looper runs the work posted during setup before the screen is read.
			shadowOf(Looper.getMainLooper()).idle();

			System.out.println("Application: " + activity.getApplication().getClass().getName());
			System.out.println("Screen: " + launcherClass.getName());
			ActionBar bar = activity.getActionBar();
			// The navigation index is zero-based and is printed plus one, so the first tab reads
			// as 1. The action bar's custom view must hold a header_title text view.
			int selected = bar.getSelectedNavigationIndex();
			TextView title = (TextView) bar.getCustomView().findViewById(R.id.header_title);
			System.out.println("Tabs: " + bar.getTabCount() + ", selected: " + (selected + 1) + " \"" + title.getText() + "\"");
			System.out.println("Texts on the tab:");
			// The tag has the android:switcher:<pager id>:<position> form that
			// FragmentPagerAdapter gives its pages, so this finds the selected tab's fragment. The
			// activity must be a support FragmentActivity.
			View page = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + selected).getView();
			printTexts(page);

			View root = activity.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size, so the picture covers the whole
			// window at the configured screen size.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			File file = new File("target", "start.png");
			// mkdirs creates target when it is missing. The quality argument has no effect on
			// lossless PNG output.
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: " + file.getAbsolutePath());
		}

		/**
		 * Prints texts depth first, each parent before its children and the children in index
		 * order. A view that is not shown ends the walk for its whole subtree. EditText input is
		 * left out, but buttons and other TextView subclasses that have text are printed.
		 */
		private static void printTexts(View view) {
			if (!view.isShown()) {
				return;
			}
			if (view instanceof TextView && !(view instanceof EditText)) {
				CharSequence text = ((TextView) view).getText();
				if (text.length() > 0) {
					System.out.println("  " + text);
				}
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					printTexts(group.getChildAt(i));
				}
			}
		}
	}
}
