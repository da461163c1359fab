/*
 * Shows one day's meals as a list: one row per predefined meal name from resources, then an
 * add-snack row, then any extra meals stored for that date, with states and ids taken from the
 * database. The day arrows step the date by one day, and tapping the header opens CalendarActivity
 * to pick a day; each change resets the header through getDateHeader and reloads rows through
 * refreshMealListView. The datasource is opened in onCreate, onResume and after a calendar result,
 * and closed in onPause. onActivityResult handles request 167, which updates one row, and request
 * 12, which moves the shown date.
 */
package com.melrofen.meallog;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.db.Meal;
import com.melrofen.db.MealsDatasource;
import com.melrofen.meallog.list.MealListArrayAdapter;
import com.melrofen.meallog.list.MealListItem;
import com.melrofen.utils.PINUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MealListActivity extends RiseUpParentActivity {

	public static final String TAG = "MealListActivity";

	public static final String EXTRA_MONTH = "EXTRA_MONTH";

	// Currently displayed day.
	public Calendar currentDate;

	/**
	 * Its length splits the row indexes: indexes below it are predefined rows, the index equal to
	 * it is the add-snack row, and higher indexes are extra meals.
	 */
	public String[] predefinedMeals;

	/**
	 * getDateHeader dims this arrow when the shown day is today, so it must be assigned before the
	 * first header update.
	 */
	private ImageView nextDayIv;

	private TextView dayTv;

	private MealsDatasource datasource;

	private MealListArrayAdapter adapter;

	/**
	 * Used only by the date header; the day arrows debounce against the adapter's own timestamp
	 * instead.
	 */
	private long mLastClickTime = 0;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_meal_list);

		datasource = new MealsDatasource(this);

		// The datasource must be open before the first query, a few lines below.
		datasource.open();

		mContext = this;

		// set up action bar
		final Activity activity = this;
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back);

		// setting header font
		ab.setDisplayShowCustomEnabled(true);
		TextView mTabTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
		mTabTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());

		// back button
		ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.back_btn);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});

		currentDate = Calendar.getInstance();
		Date initDate = new Date();
		currentDate.setTime(initDate);
		// Dates are stored as keys of two-digit day, two-digit month and four-digit year separated
		// by spaces; refreshMealListView builds the same key.
		SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");

		// Initial list with predefined meals
		List<Meal> meals = datasource.getAllMealsByDate(formatter
				.format(currentDate.getTime()));
		predefinedMeals = getResources().getStringArray(R.array.predefined_meals);

		// Each predefined row starts in state 0; rows from the database are merged in afterwards
		// by index.
		ArrayList<MealListItem> items = new ArrayList<MealListItem>();
		for (String item : predefinedMeals) {
			items.add(new MealListItem(item, 0));
		}
		// The add-snack row always sits at index predefinedMeals.length, right after the
		// predefined rows.
		items.add(new MealListItem(getResources().getString(R.string.add_snack_label), 1));

		// Sync initial with the database
		syncMealListView(meals, items);

		ListView mealList = (ListView) findViewById(R.id.meal_list);
		adapter = new MealListArrayAdapter(this, R.layout.row_meal_list, items);
		mealList.setAdapter(adapter);

		LinearLayout previousDayBtn = (LinearLayout) findViewById(R.id.previous_day);
		LinearLayout nextDayBtn = (LinearLayout) findViewById(R.id.next_day);
		nextDayIv = (ImageView) findViewById(R.id.next_day_iv);

		previousDayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignores the tap if the adapter recorded a click in the last 1000 ms, so a recent
				// tap on a meal row also blocks a day change.
				if (SystemClock.elapsedRealtime() - adapter.mMealLastClickTime < 1000){
					return;
				}
				currentDate.add(Calendar.DAY_OF_YEAR, -1);
				dayTv.setText(getDateHeader());
				refreshMealListView();
			}
		});

		nextDayBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - adapter.mMealLastClickTime < 1000){
					return;
				}
				// don't go to tomorrow or later days
				if (dayTv.getText().equals(activity.getResources().getString(R.string.today_date_header))){
					return;
				}
				// Moving forward is only allowed when the header is not the today label, which
				// getDateHeader sets, so the list never goes past today.
				currentDate.add(Calendar.DAY_OF_YEAR, 1);
				dayTv.setText(getDateHeader());
				refreshMealListView();
			}
		});

		// Assigned after the arrow listeners, which read it only when clicked, and before the
		// first getDateHeader call, which needs nextDayIv from above.
		dayTv = (TextView) findViewById(R.id.day_tv);
		dayTv.setTypeface(RurApplication.getInstance().getAvenirMediumFont());

		dayTv.setText(getDateHeader());

		dayTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// keep track of multiple quick clicks
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				Intent intent = new Intent(activity,
						CalendarActivity.class);
				intent.putExtra(EXTRA_MONTH, currentDate.getTimeInMillis());
				// Request code 12 is matched in onActivityResult to apply the picked date.
				activity.startActivityForResult(intent, 12);
			}
		});

	}

	/**
	 * Rows with an index below predefinedMeals.length are updated in place; higher indexes are
	 * appended as new rows. With 3 predefined meals, mealIndex 1 updates data[1] and mealIndex 5
	 * is added after the snack row. A skip flag of "D" gives state 1 and any other value gives 0;
	 * the flag must not be null.
	 */
	private void syncMealListView(List<Meal> meals, List<MealListItem> data) {
		// sync with the database
		for (Meal meal : meals) {
			if (meal.getMealIndex() < predefinedMeals.length) {
				data.get(meal.getMealIndex()).setState(
						(meal.getSkipFlag().equals("D") ? 1 : 0));
				data.get(meal.getMealIndex()).setId(meal.getId());
			} else {
				MealListItem item = new MealListItem(meal.getMealName(), 0);
				item.setState(meal.getSkipFlag().equals("D") ? 1 : 0);
				item.setId(meal.getId());
				data.add(item);
			}
		}

	}

	/**
	 * Reloads the shown day into the adapter's existing rows, so it relies on those rows already
	 * being built in onCreate.
	 */
	private void refreshMealListView() {

		// Sync initial with the database
		SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");
		List<Meal> meals = datasource.getAllMealsByDate(formatter
				.format(currentDate.getTime()));

		System.out.println("All meals for : "
				+ formatter.format(currentDate.getTime()) + "-> " + meals);

		// Drops extra meal rows left from the previous day. With 4 predefined meals, a list of 7
		// rows is cut to the first 5.
		if (adapter.data.size() > predefinedMeals.length + 1) {
			adapter.data = adapter.data.subList(0, predefinedMeals.length + 1);
		}

		// Every kept row is reset to state 2 before syncing, so a row with no stored meal for this
		// date does not keep the previous day's state.
		for (MealListItem item : adapter.data) {
			item.setState(2);
		}

		if (!meals.isEmpty()) {
			syncMealListView(meals, adapter.data);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * For Spanish in Spain a fixed pattern is used. Otherwise the DateUtils string is used, and
	 * where it holds the full month, the text from "de" through the month to "de" is replaced with
	 * the abbreviated month. The replace text is treated as a regular expression.
	 */
	public String getCurrentFormattedDate(Calendar date) {
		String dateStr;
		
		// display non-US formatted date based off of the user's locale
		if (Locale.getDefault().getISO3Language().equals("spa") && Locale.getDefault().getISO3Country().equals("ESP")) {
			// format date - e.g. Fri 18 Jul, 2014
			SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM, yyyy");
			dateStr = sdf.format(date.getTime());
		} else {
			// get current date
			dateStr = DateUtils.formatDateTime(mContext, date.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
			// get full month from current date
			String fullMonth = DateUtils.formatDateTime(mContext, date.getTimeInMillis(), DateUtils.FORMAT_NO_MONTH_DAY);
			// get abbreviated month from current date 
			String abbrevMonth = DateUtils.formatDateTime(mContext, date.getTimeInMillis(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_MONTH_DAY);
			// if the date contains the full month - shorten it into a "square" date
			if (dateStr.contains(fullMonth)) {
				dateStr = dateStr.replaceAll("de " + fullMonth + " de", abbrevMonth);
			}
		}
		
		return dateStr;
	}

	/**
	 * Same formatting as the Calendar overload; getDateHeader compares the output of both to
	 * detect today.
	 */
	private String getCurrentFormattedDate(Date date) {
		String dateStr;
		
		// display non-US formatted date based off of the user's locale
		if (Locale.getDefault().getISO3Language().equals("spa") && Locale.getDefault().getISO3Country().equals("ESP")) {
			// format date - e.g. Fri 18 Jul, 2014
			SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM, yyyy");
			dateStr = sdf.format(date.getTime());
		} else {
			// get current date
			dateStr = DateUtils.formatDateTime(mContext, date.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
			// get full month from current date
			String fullMonth = DateUtils.formatDateTime(mContext, date.getTime(), DateUtils.FORMAT_NO_MONTH_DAY);
			// get abbreviated month from current date 
			String abbrevMonth = DateUtils.formatDateTime(mContext, date.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_MONTH_DAY);	
			// if the date contains the full month - shorten it into a "square" date
			if (dateStr.contains(fullMonth)) {
				dateStr = dateStr.replaceAll("de " + fullMonth + " de", abbrevMonth);
			}
		}
		
		return dateStr;
	}
	
	/**
	 * Compares formatted strings rather than instants, so any time on the same calendar day counts
	 * as today. Alpha is 110 for today and 255 otherwise.
	 */
	private String getDateHeader() {
		String currentDateStr = getCurrentFormattedDate(currentDate);
		Date today = new Date();
		String todayStr = getCurrentFormattedDate(today);
		
		if(currentDateStr.equals(todayStr)) {
			nextDayIv.setAlpha(110);
			currentDateStr = getResources().getString(R.string.today_date_header);
		}else{
			nextDayIv.setAlpha(255);
		}
		
		return currentDateStr;
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// If the result is coming back from the meal logging page
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 167) {

			if (data.hasExtra("INPUT")) {
				// For request 167 the extra holds a row index. A predefined row is reset to state
				// 2 and any other row is removed; with 3 predefined meals, index 1 is reset and
				// index 4 is removed.
				int index = data.getIntExtra("INPUT", -1);
				if (index != -1) {
					if (index < predefinedMeals.length) {
						adapter.data.get(index).setState(2);
					} else {
						adapter.data.remove(index);
					}
					adapter.notifyDataSetChanged();
				}
			}

		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == 12) {

			// show selected date
			if (data.hasExtra("INPUT")) {

				// A missing value gives -1, which leaves initDate at the current time.
				long timeStamp = data.getLongExtra("INPUT", -1);

				Date initDate = new Date();
				if (timeStamp != -1)
					initDate.setTime(timeStamp);
				currentDate.setTime(initDate);
				// Check whether the date is today or previous date to populate
				// the label
				dayTv.setText(getDateHeader());

				// The datasource is reopened before the query that follows.
				datasource.open();
				refreshMealListView();

			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {

		// Opened here and closed in onPause, so each resume queries with an open datasource.
		datasource.open();
		// Reload the shown day, so a meal saved from the card (through the affirmation) shows.
		refreshMealListView();

		// only prompt PIN on resume if the last stopped Activity is this
		// one or none
		if (RurApplication.getNameOfLastStoppedActivity().equals(this.getClass().getName()) || RurApplication.getNameOfLastStoppedActivity().equals("")) {
			// Prompts only when no PIN prompt is already active and the last stopped activity was
			// this one or none was recorded.
			if (!PINUtils.isPINCodeActive)
				PINUtils.promptPINCode(this);

		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		datasource.close();
		// save name of current activity
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Records the name again on stop, in addition to onPause.
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}

}
