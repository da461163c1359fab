/*
 * Groups stateless Android helpers. Several share one path: getResId finds a static int field by
 * name on a given class through reflection and returns -1 on any failure, and the string and
 * drawable lookups treat that -1 as the signal to fall back. The rest each take a Context or View
 * and work alone: searching a view tree, building a letter index strip, querying connectivity and
 * the version name, and re-scheduling saved reminders.
 */
package com.melrofen.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.extras.ExtrasRemindersActivity;
import com.melrofen.extras.Reminder;

import java.lang.reflect.Field;

public class Utils {

	/**
	 * Reads a static int field of c by name, so getResId("x", R.string.class) yields R.string.x;
	 * only fields declared directly on c count, and any failure, including a missing name or an
	 * instance field, is printed and returns -1.
	 */
	public static int getResId(final String variableName, final Class<?> c) {
		final int res;
		try {
			final Field idField = c.getDeclaredField(variableName);
			// For a static field the object argument is ignored, so passing the Field itself still
			// reads the value.
			res = idField.getInt(idField);
		} catch (final Exception ex) {
			ex.printStackTrace();
			return -1;
		}
		return res;
	}

	public static String getString(final Context ctx, final String variableName, final Class<?> c) {
		final int resId = getResId(variableName, c);

		if (resId != -1) {
			return ctx.getResources().getString(resId);
		} else {
			// With no matching field, the raw name itself becomes the returned text.
			return variableName;
		}
	}

	public static Drawable getDrawable(final Context ctx, final String variableName, final Class<?> c) {
		final int resId = getResId(variableName, c);

		if (resId != -1) {
			return ctx.getResources().getDrawable(resId);
		} else {
			// Missing names fall back to this fixed drawable rather than null.
			return ctx.getResources().getDrawable(R.drawable.blue_plus_btn);
		}
	}

	public static Drawable getDrawable(final Context ctx, final String variableName, final Class<?> c, final Drawable defaultValue) {
		final int resId = getResId(variableName, c);

		if (resId != -1) {
			return ctx.getResources().getDrawable(resId);
		} else {
			// Unlike the three-argument form, the fallback is the caller's value, which may be
			// null.
			return defaultValue;
		}
	}

	/**
	 * Depth-first: returns the first descendant in child order that is not a ViewGroup, or the
	 * view itself when it is not a group.
	 */
	public static View getLeafView(final View view) {
		View leafView;
		if (view instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				final View chview = vg.getChildAt(i);
				leafView = getLeafView(chview);
				if (leafView != null) {
					return leafView;
				}
			}
			// Reached when the group has no children or every child branch ends in an empty
			// ViewGroup, so callers must handle null.
			return null;
		} else {
			leafView = view;
		}
		return leafView;
	}

	public static ViewGroup createAlphabetTrack(final Context ctx) {
		final LinearLayout layout = new LinearLayout(ctx);
		// Width is 30 dp, e.g. 60 px at density 2. The BELOW rule takes effect only inside a
		// RelativeLayout holding feeling_search_ll.
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (30 * ctx.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.BELOW, R.id.feeling_search_ll);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(ctx.getResources().getColor(R.color.white));

		// With weight 1 each letter gets an equal share of the height.
		final LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textparams.weight = 1;

		final int iterate;
		// At 1024 px height or more every letter a to z gets a row, 26 in all; below that, step 2
		// keeps a, c, e ... y, 13 rows, and the weight sum matches the row count.
		if (ctx.getResources().getDisplayMetrics().heightPixels >= 1024) {
			iterate = 1;
			layout.setWeightSum(26);
		} else {
			iterate = 2;
			layout.setWeightSum(13);
		}

		// The compound += narrows the int step back to char without a cast; after 'y' plus 2 the
		// value passes 'z' and the loop ends.
		for (char character = 'a'; character <= 'z'; character += iterate) {
			final TextView textview = new TextView(ctx);
			// One LayoutParams instance is shared by every TextView, so changing it later changes
			// all rows.
			textview.setLayoutParams(textparams);
			textview.setGravity(Gravity.CENTER_HORIZONTAL);
			textview.setText(Character.toString(character));
			layout.addView(textview);
		}

		return layout;
	}

	public static boolean isOnline(final Context ctx) {
		final ConnectivityManager cm =
				(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online; no active network gives false.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public static String getAppVersion(final Context ctx) {
		final PackageInfo pinfo;
		String appVersion = "unknown version";
		try {
			pinfo = ctx.getPackageManager().getPackageInfo(ctx.getApplicationContext().getPackageName(), 0);
			// The result stays "unknown version" only when the package lookup throws.
			appVersion = pinfo.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appVersion;
	}

	/**
	 * Walks seven fixed preference keys in order; a key with no saved reminder is skipped here,
	 * not cancelled.
	 */
	public static void refreshReminders(final Context ctx) {
		// each stored reminder gets its own alarm id (20..26)
		Reminder r = ExtrasRemindersActivity.readReminder("reminders_check_in_title", ctx);
		if (r != null) {
			ExtrasRemindersActivity.addAlarm(r, 20, ctx);
		}

		r = ExtrasRemindersActivity.readReminder("reminders_breakfast", ctx);
		if (r != null) {
			ExtrasRemindersActivity.addAlarm(r, 21, ctx);
		}

		r = ExtrasRemindersActivity.readReminder("reminders_morning_snack", ctx);
		if (r != null) {
			ExtrasRemindersActivity.addAlarm(r, 22, ctx);
		}

		r = ExtrasRemindersActivity.readReminder("reminders_lunch", ctx);
		if (r != null) {
			ExtrasRemindersActivity.addAlarm(r, 23, ctx);
		}

		r = ExtrasRemindersActivity.readReminder("reminders_afternoon_snack", ctx);
		if (r != null) {
			ExtrasRemindersActivity.addAlarm(r, 24, ctx);
		}

		r = ExtrasRemindersActivity.readReminder("reminders_dinner", ctx);
		if (r != null) {
			ExtrasRemindersActivity.addAlarm(r, 25, ctx);
		}

		r = ExtrasRemindersActivity.readReminder("reminders_evening_snack", ctx);
		if (r != null) {
			ExtrasRemindersActivity.addAlarm(r, 26, ctx);
		}
	}
}
