/*
 * Tests the calendar screen that opens, with request code 14, when the check-in main screen's day
 * label is tapped. It logs an emotion for the 10th of last month, steps the calendar back a month
 * and expects that day highlighted. When picked, the day is returned as its midnight and shown on
 * the main screen with its comment. Picking a day in a later month returns the current time
 * instead, and the main screen shows Today. cell and background also serve CalendarPickerViewTest.
 */
package com.melrofen.checkin;

import static com.melrofen.checkin.Flow.click;
import static com.melrofen.checkin.Flow.db;
import static com.melrofen.checkin.Flow.deliver;
import static com.melrofen.checkin.Flow.follow;
import static com.melrofen.checkin.Flow.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.calendar.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CheckInCalendarActivityTest {

	/** The cell showing a day of the month. */
	static TextView cell(CalendarPickerView view, int day) {
		// Rows and their cells are scanned in order for text equal to the day number. Blank
		// padding cells never match, and a missing day fails the test.
		for (int r = 0; r < view.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) view.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				TextView cell = (TextView) row.getChildAt(i);
				if (String.valueOf(day).equals(cell.getText().toString())) {
					return cell;
				}
			}
		}
		throw new AssertionError("no cell for day " + day);
	}

	static int background(View v) {
		// Cells must have a plain ColorDrawable background, otherwise the cast throws.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	/** Logged days are highlighted, months change, a past day opens, a future one opens as today. */
	@Test
	public void pickADayOnTheCalendar() {
		Calendar previous = Calendar.getInstance();
		// The month is stepped back before the day is set to 10. On the 31st of a month whose
		// previous month is shorter, the add clamps to that month's last day, and the set then
		// moves it to the 10th of the same month.
		previous.add(Calendar.MONTH, -1);
		previous.set(Calendar.DAY_OF_MONTH, 10);
		db().createLoggedEmotion(key(previous.getTime()), "calm", 30, "noted");

		CheckInMainActivity main = Robolectric.buildActivity(CheckInMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView dayTv = (TextView) main.findViewById(R.id.day_tv);
		click(dayTv);
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		CheckInCalendarActivity cal = follow(main, 14, CheckInCalendarActivity.class, req).get();
		TextView month = (TextView) cal.findViewById(R.id.month_tv);
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy");
		// Month titles use the full month name and the year in the default locale, and the
		// calendar opens on the current month.
		assertEquals(monthFormat.format(new Date()), month.getText().toString());

		click(cal.findViewById(R.id.previous_month));
		assertEquals(monthFormat.format(previous.getTime()), month.getText().toString());
		CalendarPickerView view = (CalendarPickerView) cal.findViewById(R.id.calendar_view);
		// The logged 10th is highlighted, so its background differs from the 11th's.
		assertNotEquals(background(cell(view, 11)), background(cell(view, 10)));
		click(cell(view, 10));
		deliver(main, req[0], cal);
		// The result is the picked day at midnight, not at the current time of day.
		Calendar midnight = (Calendar) previous.clone();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		assertEquals(midnight.getTimeInMillis(), shadowOf(cal).getResultIntent().getLongExtra("INPUT", -1));
		assertEquals(main.getCurrentFormattedDate(previous), dayTv.getText().toString());
		assertEquals("noted", CheckInMainActivity.emotionsItems.get(0).getComments());

		click(dayTv);
		cal = follow(main, 14, CheckInCalendarActivity.class, req).get();
		// Two steps forward land on a month after the current one, so the 1st there lies in the
		// future.
		click(cal.findViewById(R.id.next_month));
		click(cal.findViewById(R.id.next_month));
		view = (CalendarPickerView) cal.findViewById(R.id.calendar_view);
		// A future day is returned as the current time, so the value must fall between the
		// timestamps taken around the click. The main screen then reads Today.
		long before = System.currentTimeMillis();
		click(cell(view, 1));
		long picked = shadowOf(cal).getResultIntent().getLongExtra("INPUT", -1);
		assertTrue(picked >= before && picked <= System.currentTimeMillis());
		deliver(main, req[0], cal);
		assertEquals("Today", dayTv.getText().toString());
	}
}
