/*
 * Lays out the days from minDate to maxDate as rows of seven cells, padding with blank cells so
 * every row runs Monday to Sunday, and tracks which days are selected or highlighted. days and
 * cells are parallel lists that hold only real days, so refreshCells can repaint every cell from
 * selectedDates, highlightedDates and the filter. A tap goes through onCellClicked, which updates
 * selectedDates, repaints and then calls the listener. init must run first; the FluentInitializer
 * it returns adds the mode, highlights and selections to the same lists. onResume and selection
 * are static, so every instance shares them.
 */
package com.melrofen.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One month as a grid of day cells, weeks starting on Monday. The screens draw the month title and
 * the weekday header themselves.
 */
public class CalendarPickerView extends LinearLayout {

	/**
	 * SINGLE replaces the selection with each tapped day; MULTIPLE toggles the tapped day, or its
	 * whole week under the weekly export.
	 */
	public enum SelectionMode {
		SINGLE, MULTIPLE
	}

	/**
	 * Both calls get the tapped day only, even when a whole week was toggled.
	 */
	public interface OnDateSelectedListener {
		void onDateSelected(Date date);

		void onDateUnselected(Date date);
	}

	/**
	 * Asked on each tap, when painting text colour and when a week is expanded in daysToToggle;
	 * with no filter set, every day is selectable.
	 */
	public interface DateSelectableFilter {
		boolean isDateSelectable(Date date);
	}

	/** Set by the four-argument init: while true, withSelectedDates restores days one by one instead of whole weeks. */
	public static boolean onResume = false;

	/** Number of days selected at present. */
	public static int selection = 0;

	/**
	 * The exportChoice value at which taps and withSelectedDates work on whole Monday-to-Sunday
	 * weeks.
	 */
	private static final int WEEKLY_EXPORT = 1;

	private static final int COLOR_NORMAL_BG = Color.WHITE;
	private static final int COLOR_HIGHLIGHT_BG = Color.parseColor("#BBDEFB");
	private static final int COLOR_SELECTED_BG = Color.parseColor("#1565C0");
	private static final int COLOR_TEXT = Color.parseColor("#333333");
	private static final int COLOR_UNSELECTABLE_TEXT = Color.parseColor("#BBBBBB");

	/**
	 * Only real days go in here, index for index with cells; blank padding cells are in neither
	 * list.
	 */
	private final List<Date> days = new ArrayList<Date>();
	private final List<TextView> cells = new ArrayList<TextView>();
	/**
	 * These hold midnight Dates and are searched with Date.equals through contains.
	 */
	private final List<Date> highlightedDates = new ArrayList<Date>();
	private final List<Date> selectedDates = new ArrayList<Date>();

	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private int exportChoice = 0;
	private OnDateSelectedListener dateListener;
	private DateSelectableFilter dateSelectableFilter;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public FluentInitializer init(Date minDate, Date maxDate) {
		return init(minDate, maxDate, 0, false);
	}

	public FluentInitializer init(Date minDate, Date maxDate, int exportChoice) {
		return init(minDate, maxDate, exportChoice, false);
	}

	/**
	 * Shows the days from minDate to maxDate, both included, and clears the selection and the
	 * highlights.
	 */
	public FluentInitializer init(Date minDate, Date maxDate, int exportChoice, boolean onResume) {
		CalendarPickerView.onResume = onResume;
		this.exportChoice = exportChoice;
		selectionMode = SelectionMode.SINGLE;
		days.clear();
		cells.clear();
		highlightedDates.clear();
		selectedDates.clear();
		selection = 0;
		// Drops the rows of any earlier init before the new grid is built.
		removeAllViews();

		Calendar cal = Calendar.getInstance();
		// Starting at midnight makes every Date stored in days equal what midnight() gives for
		// that day, and contains() in the other methods depends on that.
		cal.setTime(midnight(minDate));
		Date last = midnight(maxDate);
		// Monday = 0 ... Sunday = 6
		int offset = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		LinearLayout row = null;
		int column = 0;
		// e.g. a Wednesday start has DAY_OF_WEEK 4, so offset is (4 + 5) % 7 = 2 and two blank
		// cells come first.
		for (int i = 0; i < offset; i++) {
			row = addCell(row, column++, null);
		}
		// The loop runs while the day is not after last, so maxDate's own day is included.
		while (!cal.getTime().after(last)) {
			if (column == 7) {
				column = 0;
				row = null;
			}
			row = addCell(row, column++, cal.getTime());
			cal.add(Calendar.DATE, 1);
		}
		// Fills the last row with blanks; if the last day is a Sunday, column is already 7 and
		// none are added.
		while (column < 7) {
			row = addCell(row, column++, null);
		}
		refreshCells();
		return new FluentInitializer();
	}

	private LinearLayout addCell(LinearLayout row, int column, final Date day) {
		// A new row starts at column 0; the row is returned so the caller passes it back for the
		// next cell.
		if (row == null || column == 0) {
			row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		TextView cell = new TextView(getContext());
		// 44 dp in pixels, e.g. 88 at density 2.0.
		int height = (int) (44 * getResources().getDisplayMetrics().density);
		// Zero width with weight 1 gives seven equal columns.
		LayoutParams params = new LayoutParams(0, height, 1);
		params.setMargins(1, 1, 1, 1);
		cell.setGravity(Gravity.CENTER);
		row.addView(cell, params);
		if (day != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(day);
			cell.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
			days.add(day);
			cells.add(cell);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onCellClicked(day);
				}
			});
		}
		return row;
	}

	private boolean isSelectable(Date day) {
		return dateSelectableFilter == null || dateSelectableFilter.isDateSelectable(day);
	}

	private void onCellClicked(Date day) {
		if (!isSelectable(day)) {
			return;
		}
		boolean selected;
		// In SINGLE mode the week is not expanded, and tapping the selected day keeps it selected.
		if (selectionMode == SelectionMode.SINGLE) {
			selectedDates.clear();
			selectedDates.add(day);
			selected = true;
		} else if (selectedDates.contains(day)) {
			// Removes the whole set from daysToToggle, so under the weekly export, tapping any
			// selected day clears its entire week.
			for (Date d : daysToToggle(day)) {
				selectedDates.remove(d);
			}
			selected = false;
		} else {
			for (Date d : daysToToggle(day)) {
				if (!selectedDates.contains(d)) {
					selectedDates.add(d);
				}
			}
			selected = true;
		}
		selection = selectedDates.size();
		refreshCells();
		if (dateListener != null) {
			if (selected) {
				dateListener.onDateSelected(day);
			} else {
				dateListener.onDateUnselected(day);
			}
		}
	}

	/**
	 * The tapped day, or for the weekly export every selectable day shown in its week.
	 */
	private List<Date> daysToToggle(Date day) {
		List<Date> result = new ArrayList<Date>();
		if (exportChoice != WEEKLY_EXPORT) {
			result.add(day);
			return result;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		// Steps back to Monday; e.g. Thursday is DAY_OF_WEEK 5, (5 + 5) % 7 = 3, so three days
		// back.
		cal.add(Calendar.DATE, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		for (int i = 0; i < 7; i++) {
			Date d = cal.getTime();
			// Days of the week outside the grid or rejected by the filter are left out, so a week
			// cut off by minDate yields fewer days.
			if (days.contains(d) && isSelectable(d)) {
				result.add(d);
			}
			cal.add(Calendar.DATE, 1);
		}
		return result;
	}

	private void refreshCells() {
		for (int i = 0; i < cells.size(); i++) {
			Date day = days.get(i);
			TextView cell = cells.get(i);
			// Selection wins over highlight and is painted whether or not the filter allows the
			// day.
			if (selectedDates.contains(day)) {
				cell.setBackgroundColor(COLOR_SELECTED_BG);
				cell.setTextColor(Color.WHITE);
			} else {
				cell.setBackgroundColor(highlightedDates.contains(day) ? COLOR_HIGHLIGHT_BG : COLOR_NORMAL_BG);
				cell.setTextColor(isSelectable(day) ? COLOR_TEXT : COLOR_UNSELECTABLE_TEXT);
			}
		}
	}

	private static Date midnight(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Clears the time in the default time zone of Calendar.getInstance().
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		dateListener = listener;
	}

	public void setDateSelectableFilter(DateSelectableFilter filter) {
		dateSelectableFilter = filter;
		refreshCells();
	}

	/** The selected days at midnight, in date order. */
	public List<Date> getSelectedDates() {
		// A sorted copy; selectedDates itself stays in tap order.
		List<Date> result = new ArrayList<Date>(selectedDates);
		Collections.sort(result);
		return result;
	}

	public class FluentInitializer {

		public FluentInitializer inMode(SelectionMode mode) {
			// Changes only how later taps behave; the current selection is kept.
			selectionMode = mode;
			return this;
		}

		/** Days outside the shown month are left out. */
		public FluentInitializer withHighlightedDates(Collection<Date> dates) {
			for (Date date : dates) {
				Date day = midnight(date);
				if (days.contains(day)) {
					highlightedDates.add(day);
				}
			}
			refreshCells();
			return this;
		}

		public FluentInitializer withSelectedDates(Collection<Date> dates) {
			for (Date date : dates) {
				Date day = midnight(date);
				if (!days.contains(day)) {
					continue;
				}
				// With onResume false, each day goes through daysToToggle, which expands it to its
				// week under the weekly export in either mode; duplicates are skipped.
				for (Date d : onResume ? Collections.singletonList(day) : daysToToggle(day)) {
					if (!selectedDates.contains(d)) {
						selectedDates.add(d);
					}
				}
			}
			// Keeps the static count in step with the restored selection.
			selection = selectedDates.size();
			refreshCells();
			return this;
		}
	}
}
