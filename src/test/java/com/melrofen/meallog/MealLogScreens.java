package com.melrofen.meallog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.melrofen.db.MealsDatasource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** Shared steps of the meal-log tests: taps, screen hand-overs and the day's DB key. */
final class MealLogScreens {

	private MealLogScreens() {
	}

	static MealsDatasource db() {
		MealsDatasource datasource = new MealsDatasource(RuntimeEnvironment.getApplication());
		datasource.open();
		return datasource;
	}

	/** "dd MM yyyy" of today moved by the given number of days. */
	static String day(int offset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat("dd MM yyyy").format(cal.getTime());
	}

	static void logMeal(MealsDatasource db, String name, String skip, String date, int index) {
		db.createMeal(name, skip, "08:00", date, "-1", "-1", "", new ArrayList<String>(), new ArrayList<String>(), "", index);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap as a user makes it, after the screens' double-tap guards have run out. */
	static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(view.performClick());
		idle();
	}

	/** The row at an adapter position, laid out by the list. */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Turns a wheel to a value as a drag does, telling its listener. */
	static void turn(NumberPicker wheel, int value) {
		try {
			Method setValue = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
			setValue.setAccessible(true);
			setValue.invoke(wheel, value, true);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		idle();
	}

	/** A view in the screen's action bar header. */
	static View header(Activity activity, int id) {
		return activity.getActionBar().getCustomView().findViewById(id);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the screen the given one asked for with this request code. */
	static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return start(type, started.intent);
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void giveBack(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}
}
