/*
 * Builds CalendarPickerView directly on the application context and checks its month grid,
 * highlights, single and multiple selection, the selectable-day filter and re-initialisation. Each
 * view gets a listener that writes selections as + and removals as -, followed by the date's
 * milliseconds, into events. Tests can then check both which callbacks fired and their order. cell
 * and background come from CheckInCalendarActivityTest.
 */
package com.melrofen.checkin;

import static com.melrofen.checkin.CheckInCalendarActivityTest.background;
import static com.melrofen.checkin.CheckInCalendarActivityTest.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.melrofen.calendar.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarPickerViewTest {

	private static Date day(int year, int month, int day, int hour) {
		// clear() first zeroes every field, so no minutes, seconds or milliseconds carry over from
		// the current time and the given hour is the only time of day.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, 0);
		return c.getTime();
	}

	private static Date june(int d) {
		return day(2025, Calendar.JUNE, d, 0);
	}

	/**
	 * JUnit makes a new test instance for every test method, so each test starts with an empty
	 * log.
	 */
	private final List<String> events = new ArrayList<String>();

	private CalendarPickerView view() {
		CalendarPickerView view = new CalendarPickerView(RuntimeEnvironment.getApplication(), null);
		view.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date date) {
				events.add("+" + date.getTime());
			}

			@Override
			public void onDateUnselected(Date date) {
				events.add("-" + date.getTime());
			}
		});
		return view;
	}

	/** Weeks start on Monday, the last day (given at any time of day) is shown and selectable, highlights outside the month are left out and init starts afresh. */
	@Test
	public void monthGrid_mondayFirst_lastDayIncluded_highlightsAndReinit() {
		CalendarPickerView view = view();
		// 1 June 2025 is a Sunday: six empty cells come first.
		view.init(day(2025, Calendar.JUNE, 1, 15), day(2025, Calendar.JUNE, 30, 15))
				.withHighlightedDates(Arrays.asList(june(10), day(2025, Calendar.JULY, 10, 0), day(2024, Calendar.JUNE, 11, 0)))
				.inMode(CalendarPickerView.SelectionMode.SINGLE);
		// The first child is the first week row, with Monday at index 0. A month that starts on a
		// Sunday therefore has blanks at indexes 0 to 5 and the 1st at index 6.
		ViewGroup firstWeek = (ViewGroup) view.getChildAt(0);
		assertEquals(7, firstWeek.getChildCount());
		assertEquals("", ((TextView) firstWeek.getChildAt(5)).getText().toString());
		assertEquals("1", ((TextView) firstWeek.getChildAt(6)).getText().toString());
		// The 11th is the plain reference. A date with day number 11 a year earlier and a July
		// date with day number 10 both lie outside the month, so only the 10th, which lies inside
		// it, takes the highlight colour.
		int plain = background(cell(view, 11));
		assertNotEquals(plain, background(cell(view, 10)));

		// The range end was given at 15:00, yet the 30th can still be clicked, and both the
		// callback and getSelectedDates report midnight of the 30th. A selected cell's colour
		// differs from both the plain colour and the highlight colour.
		cell(view, 30).performClick();
		assertEquals(Arrays.asList("+" + june(30).getTime()), events);
		assertEquals(Arrays.asList(june(30)), view.getSelectedDates());
		assertNotEquals(plain, background(cell(view, 30)));
		assertNotEquals(background(cell(view, 10)), background(cell(view, 30)));

		// A second init with no highlights and no selection mode brings back plain cells and an
		// empty selection.
		view.init(june(1), june(30)).withHighlightedDates(new ArrayList<Date>());
		assertEquals(plain, background(cell(view, 10)));
		assertEquals(plain, background(cell(view, 30)));
		assertEquals(0, view.getSelectedDates().size());
	}

	/** Only days the filter allows can be picked; several days in date order; the weekly export picks whole weeks and restores days as given. */
	@Test
	public void multipleSelection_filter_weeklyAndRestore() {
		final List<Date> allowed = Arrays.asList(june(2), june(3), june(5), june(20));
		CalendarPickerView view = view();
		view.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
			@Override
			public boolean isDateSelectable(Date date) {
				return allowed.contains(date);
			}
		});
		view.init(june(1), june(30), 0).withHighlightedDates(allowed).inMode(CalendarPickerView.SelectionMode.MULTIPLE);
		// Days the filter rejects are drawn in a different text colour from allowed days, as the
		// 4th and the 3rd show.
		assertNotEquals(cell(view, 4).getCurrentTextColor(), cell(view, 3).getCurrentTextColor());
		// The 4th is rejected and fires no event. The 20th and then the 3rd are picked:
		// getSelectedDates lists them in date order, while events keeps click order. Clicking the
		// 20th again removes it with a - event.
		cell(view, 4).performClick();
		cell(view, 20).performClick();
		cell(view, 3).performClick();
		assertEquals(Arrays.asList(june(3), june(20)), view.getSelectedDates());
		cell(view, 20).performClick();
		assertEquals(Arrays.asList(june(3)), view.getSelectedDates());
		assertEquals(Arrays.asList("+" + june(20).getTime(), "+" + june(3).getTime(), "-" + june(20).getTime()), events);

		// With 1 as the third argument, clicking the 3rd selects the allowed days of its
		// Monday-to-Sunday week. The 2nd to the 8th contain allowed days 2, 3 and 5, and the
		// static selection field reads 3. Clicking the 5th, in the same week, clears all three.
		view.init(june(1), june(30), 1).withHighlightedDates(allowed).inMode(CalendarPickerView.SelectionMode.MULTIPLE);
		cell(view, 3).performClick();
		assertEquals(Arrays.asList(june(2), june(3), june(5)), view.getSelectedDates());
		assertEquals(3, CalendarPickerView.selection);
		cell(view, 5).performClick();
		assertEquals(0, view.getSelectedDates().size());

		// With the extra true argument, the given selected day stays alone instead of being
		// widened to its week.
		view.init(june(1), june(30), 1, true).withHighlightedDates(allowed).inMode(CalendarPickerView.SelectionMode.MULTIPLE)
				.withSelectedDates(Arrays.asList(june(3)));
		assertEquals(Arrays.asList(june(3)), view.getSelectedDates());
	}
}
