/*
 * Drives MealListActivity and CalendarActivity under Robolectric, with meals written straight into
 * the database through the shared helpers. Each test logs meals under keys from day(), starts the
 * list, and lays out rows with row() to read their labels and the drawable resource behind each
 * row's icon. Taps go through tap(), which waits out the screens' double-tap guards, and the
 * screens a tap starts are checked and answered through next() and giveBack().
 */
package com.melrofen.meallog;

import static com.melrofen.meallog.MealLogScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.db.MealsDatasource;
import com.melrofen.utils.PINUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The day's meals, moving between days and picking one in the calendar. */
@RunWith(RobolectricTestRunner.class)
public class MealListTest {

	/**
	 * Opened fresh in setUp and closed in tearDown, so each test writes through its own
	 * connection.
	 */
	private MealsDatasource db;

	@Before
	public void setUp() {
		// The flag is static and so outlives a single test, which is why it is cleared before each
		// one.
		PINUtils.isPINCodeActive = false;
		db = db();
	}

	@After
	public void tearDown() {
		db.close();
	}

	private static int star(ListView list, int position) {
		// The shadow gives the resource id the background drawable was created from, so rows are
		// compared by R.drawable ids rather than by drawable objects.
		return shadowOf(((ImageView) row(list, position).findViewById(R.id.meal_icon)).getBackground()).getCreatedFromResId();
	}

	private static String label(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.meal)).getText().toString();
	}

	@Test
	public void showsTheDaysMealsWithTheirStars() {
		// Skip "N" is expected to show the gold star and "D" the grey one; index 7 follows meal
		// rows 0 to 5 and the plus row at 6, and yesterday's dinner must not show on today's list.
		logMeal(db, "Breakfast", "N", day(0), 0);
		logMeal(db, "Lunch", "D", day(0), 2);
		logMeal(db, "extra_snack_label 10:00", "N", day(0), 7);
		logMeal(db, "Dinner", "N", day(-1), 4);

		MealListActivity activity = start(MealListActivity.class, new Intent());
		ListView list = (ListView) activity.findViewById(R.id.meal_list);
		// Eight rows: meal rows 0 to 5, the plus row at 6 and the logged snack at 7.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("Breakfast", label(list, 0));
		assertEquals(R.drawable.star_gold, star(list, 0));
		assertEquals(R.drawable.star_unselected, star(list, 1));
		assertEquals(R.drawable.star_grey, star(list, 2));
		assertEquals(R.drawable.star_unselected, star(list, 4));
		assertEquals(activity.getString(R.string.add_snack_label), label(list, 6));
		assertEquals(R.drawable.blue_plus_btn, star(list, 6));
		// The stored name keeps the resource key, and the row replaces that key with the localised
		// string while keeping the time after it.
		assertEquals(activity.getString(R.string.extra_snack_label) + " 10:00", label(list, 7));
		assertEquals(R.drawable.star_gold, star(list, 7));

		// an unlogged meal opens an empty card, a logged one its record
		tap(row(list, 1));
		// Started intents are taken off in order, so each one is read right after the tap that
		// started it.
		Intent card = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("Morning snack", card.getStringExtra("LABEL"));
		assertEquals(day(0), card.getStringExtra("DATE"));
		assertFalse(card.hasExtra("MEAL_ID"));
		tap(row(list, 0));
		assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getLongExtra("MEAL_ID", -1) > 0);

		// yesterday: its dinner, no snack row; then back to today, and no further
		TextView dayTv = (TextView) activity.findViewById(R.id.day_tv);
		assertEquals(activity.getString(R.string.today_date_header), dayTv.getText().toString());
		tap(activity.findViewById(R.id.previous_day));
		assertNotEquals(activity.getString(R.string.today_date_header), dayTv.getText().toString());
		// Yesterday has no logged snack, so one row fewer shows; its dinner at index 4 is gold and
		// breakfast at 0 stays unlogged.
		assertEquals(7, list.getAdapter().getCount());
		assertEquals(R.drawable.star_gold, star(list, 4));
		assertEquals(R.drawable.star_unselected, star(list, 0));
		tap(activity.findViewById(R.id.next_day));
		// The first tap comes back to today, and this second one must leave the list on today
		// rather than move to tomorrow.
		tap(activity.findViewById(R.id.next_day));
		assertEquals(activity.getString(R.string.today_date_header), dayTv.getText().toString());
		assertEquals(8, list.getAdapter().getCount());
	}

	/** The calendar's cell for a day of the shown month. */
	private static TextView cell(View view, String dayOfMonth) {
		// Searches depth-first and casts every leaf to TextView; returns the first leaf in child
		// order whose text matches, or null when none does.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = cell(((ViewGroup) view).getChildAt(i), dayOfMonth);
				if (found != null)
					return found;
			}
		} else if (dayOfMonth.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		return null;
	}

	private static int background(TextView cell) {
		// The cell's background must be a plain ColorDrawable, as it is cast to one.
		return ((ColorDrawable) cell.getBackground()).getColor();
	}

	@Test
	public void calendarShowsLoggedDaysAndOpensThePickedOne() {
		Calendar first = Calendar.getInstance();
		// The 1st of the current month is always today or earlier, and the key uses the same
		// pattern as day().
		first.set(Calendar.DAY_OF_MONTH, 1);
		String firstKey = new SimpleDateFormat("dd MM yyyy").format(first.getTime());
		logMeal(db, "Breakfast", "N", firstKey, 0);

		MealListActivity list = start(MealListActivity.class, new Intent());
		tap(list.findViewById(R.id.day_tv));
		// Tapping the date header must start the calendar with request code 12.
		CalendarActivity calendar = next(list, CalendarActivity.class, 12);
		View grid = calendar.findViewById(R.id.calendar_view);
		// A day with a logged meal must be coloured differently from one without: the 1st has the
		// breakfast and the 2nd has none.
		assertNotEquals(background(cell(grid, "2")), background(cell(grid, "1")));

		tap(cell(grid, "1"));
		giveBack(list, calendar);
		String shown = ((TextView) list.findViewById(R.id.day_tv)).getText().toString();
		// When the tests run on the 1st, the picked day is today and the header shows the today
		// string; on any other day it shows a date that contains the year.
		assertTrue(shown.equals(list.getString(R.string.today_date_header)) || shown.contains(new SimpleDateFormat("yyyy").format(first.getTime())));
		assertEquals(firstKey, new SimpleDateFormat("dd MM yyyy").format(list.currentDate.getTime()));
		assertEquals(R.drawable.star_gold, star((ListView) list.findViewById(R.id.meal_list), 0));
	}

	@Test
	public void calendarGivesNowForAFutureDayAndNothingOnBack() {
		// EXTRA_MONTH is given as epoch milliseconds, and now puts the calendar on the current
		// month; next_month then moves it so that its 1st lies in the future.
		Intent request = new Intent().putExtra("EXTRA_MONTH", System.currentTimeMillis());
		CalendarActivity calendar = start(CalendarActivity.class, request);
		tap(calendar.findViewById(R.id.next_month));
		// Taken after the month change, so the returned time must fall between this reading and
		// the clock reading in the check.
		long before = System.currentTimeMillis();
		tap(cell(calendar.findViewById(R.id.calendar_view), "1"));
		assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
		long picked = shadowOf(calendar).getResultIntent().getLongExtra("INPUT", -1);
		assertTrue(picked >= before && picked <= System.currentTimeMillis());

		calendar = start(CalendarActivity.class, request);
		// A fresh calendar left with back must finish with RESULT_CANCELED and no pick.
		calendar.onBackPressed();
		assertTrue(calendar.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(calendar).getResultCode());
	}
}
