package com.melrofen.checkin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrofen.db.MealsDatasource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/** Steps the check-in tests share: clicks past the screens' debounce, started screens and their results. */
final class Flow {

	private Flow() {
	}

	/** Lets the debounce windows (up to 1500 ms) pass. */
	static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void click(View v) {
		tick();
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View header(Activity a, int id) {
		return a.getActionBar().getCustomView().findViewById(id);
	}

	static String key(Date d) {
		return new SimpleDateFormat("dd MM yyyy").format(d);
	}

	static Date daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -days);
		return c.getTime();
	}

	static MealsDatasource db() {
		MealsDatasource ds = new MealsDatasource(RuntimeEnvironment.getApplication());
		ds.open();
		return ds;
	}

	/** The screen the caller started for a result, checked by request code and started from its intent. */
	static <T extends Activity> ActivityController<T> follow(Activity caller, int requestCode, Class<T> cls,
			ShadowActivity.IntentForResult[] request) {
		ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(requestCode, r.requestCode);
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		request[0] = r;
		ActivityController<T> c = Robolectric.buildActivity(cls, r.intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** Hands the finished callee's result back to the caller. */
	static void deliver(Activity caller, ShadowActivity.IntentForResult request, Activity callee) {
		assertEquals(true, callee.isFinishing());
		Intent data = shadowOf(callee).getResultIntent();
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a list filter, which runs on its own thread. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(true, done.call());
	}

	/** The laid-out row at a list position, scrolled into view first. */
	static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void touch(ViewGroup target, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		target.dispatchTouchEvent(e);
		e.recycle();
	}
}
