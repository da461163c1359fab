/*
 * Shows one month of a calendar with the days that have logged meals highlighted, lets the user
 * step between months, and returns a tapped day to the caller. The starting month comes from the
 * long extra "EXTRA_MONTH" when present, otherwise from today. currentDate is the shared state:
 * the month buttons mutate it, and the title, the buttons and onResume all rebuild the picker from
 * it, spanning the first to last day of its month. The datasource is opened in onCreate and
 * onResume and closed in onPause. The backPressed flag decides whether finish reports a result.
 */
package com.melrofen.meallog;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.calendar.CalendarPickerView;
import com.melrofen.db.MealsDatasource;
import com.melrofen.utils.CalendarUtils;
import com.melrofen.utils.PINUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarActivity extends RiseUpParentActivity {

	private CalendarPickerView calendar;
	private MealsDatasource datasource;
	private TextView monthTv;
	public final static String EXTRA_DATE = "GO_TO_DATE";

	/**
	 * The month on display, mutated in place by the previous and next buttons.
	 */
	private Calendar currentDate;


	/**
	 * Stays null until a day is tapped, and is never later than the moment of selection.
	 */
	private Date selectedDate;

	/**
	 * Set true by both back routes so that finish leaves the result unset.
	 */
	private boolean backPressed=false;

	private String getCurrentFormattedDate(){
		// Produces the full month name and a four-digit year for the header.
		SimpleDateFormat fmt = new SimpleDateFormat("MMMM yyyy");
		return fmt.format(currentDate.getTime());
	}


	@Override
	public void onBackPressed() {
		backPressed=true;
		finish();
	}
	
	/**
	 * Any finish not caused by back returns RESULT_OK, and carries "INPUT" (milliseconds) only
	 * when a day was picked.
	 */
	@Override
	public void finish() {
		
		if(!backPressed){
		Intent data = new Intent();
		if(selectedDate!=null) 
			data.putExtra("INPUT", selectedDate.getTime());
		
		setResult(RESULT_OK,data);
		}	
		// The flag is cleared so that a later finish call is not treated as a cancel.
		backPressed=false;
		super.finish();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		
		
		//---------------------- Customize ActionBar Custom View--------------------
				final ActionBar ab;
				ab = getActionBar();
				ab.setDisplayShowHomeEnabled(false); 
				ab.setDisplayShowTitleEnabled(false);
				ab.setCustomView(R.layout.header_back_simple);
				ab.setDisplayShowCustomEnabled(true);
				
				TextView headerTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
				headerTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
				headerTitle.setText(getResources().getString(R.string.title_activity_calendar));
				
				ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.header_back);
				
		
    			// This reference is captured by the back button and the date listener, which call
    			// finish from inside anonymous classes.
    			final Activity activity = this;
				backIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						backPressed =true;
						activity.finish();
						
					}
				});
				
				
				
		
		//Set up Week Day Name Labels

		
		datasource = new MealsDatasource(this);
		datasource.open();

		Calendar cal = Calendar.getInstance();
		int firstDay = Calendar.MONDAY;
		LinearLayout weekDaysHeader = (LinearLayout) findViewById(R.id.week_days_header);
		int count = weekDaysHeader.getChildCount();
		SimpleDateFormat dayNameFormat = new SimpleDateFormat(getResources().getString(R.string.day_name_format),
				Locale.getDefault());
		for (int i=0; i<count; i++) {
			// MONDAY is 2, so with seven children i=6 sets 8, which the default lenient Calendar
			// resolves to Sunday; the labels therefore run Monday to Sunday.
			cal.set(Calendar.DAY_OF_WEEK, firstDay + i);
			TextView day = (TextView) weekDaysHeader.getChildAt(i);
			day.setTypeface(RurApplication.getInstance().getAvenirBookFont());
			day.setText(dayNameFormat.format(cal.getTime()));
		}


		//Get the last date user was visiting

		long timestamp = -1; 

		Intent intent = getIntent();

		if(intent.hasExtra("EXTRA_MONTH"))
		{

			timestamp = intent.getLongExtra("EXTRA_MONTH", -1);
		}

		LinearLayout previousMonthBtn = (LinearLayout) findViewById(R.id.previous_month);
		LinearLayout nextMonthBtn = (LinearLayout) findViewById(R.id.next_month);
		previousMonthBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Calendar.add rolls the year as needed, so January steps back to December of the
				// previous year. The picker is then re-initialized for the new month and its
				// logged days.
				currentDate.add(Calendar.MONTH, -1);
				monthTv.setText(getCurrentFormattedDate());
				calendar.init(CalendarUtils.getFirstDayInMonth(currentDate), CalendarUtils.getLastDayInMonth(currentDate))
				.withHighlightedDates(datasource.getLoggedDaysByMonth(currentDate.getTime()))
				.inMode(CalendarPickerView.SelectionMode.SINGLE);

			}
		});
		nextMonthBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				currentDate.add(Calendar.MONTH, 1);
				monthTv.setText(getCurrentFormattedDate());
				calendar.init(CalendarUtils.getFirstDayInMonth(currentDate), CalendarUtils.getLastDayInMonth(currentDate))
				.withHighlightedDates(datasource.getLoggedDaysByMonth(currentDate.getTime()))
				.inMode(CalendarPickerView.SelectionMode.SINGLE);


			}
		});


		// Initialize the calendar with the requested month or today's date
		Date today = new Date();

		// This assignment runs before any button click can happen, so the listeners above always
		// see a non-null currentDate.
		currentDate =  Calendar.getInstance();
		if(timestamp!=-1)
		{
			//convert given timestamp to Calendar
			currentDate.setTimeInMillis(timestamp);
		}
		else
		{
			currentDate.setTime(today);
		}



		monthTv = (TextView) findViewById(R.id.month_tv);
		monthTv.setTypeface(RurApplication.getInstance().getAvenirHeavyFont());
		monthTv.setText(getCurrentFormattedDate());
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		calendar.init(CalendarUtils.getFirstDayInMonth(currentDate), CalendarUtils.getLastDayInMonth(currentDate))
		.withHighlightedDates(datasource.getLoggedDaysByMonth(currentDate.getTime()))
		.inMode(CalendarPickerView.SelectionMode.SINGLE);


		
	
		
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {

			}

			@Override
			public void onDateSelected(Date date) {


				
			


				Date today = new Date();
				// A future day is replaced by the current instant, so the caller never receives a
				// date ahead of now.
				if(today.before(date))
				{
					date=today;
				}
				//Send selected date back to the caller
				selectedDate = date;
				
				// backPressed is false here, so finish sets RESULT_OK with the chosen date.
				activity.finish();


			}
		});

	}


	

	@Override
	protected void onResume()
	{
		
		
		// The datasource is reopened because onPause closes it, and the picker is rebuilt so the
		// highlights reflect meals logged while away.
		datasource.open();
		calendar.init(CalendarUtils.getFirstDayInMonth(currentDate), CalendarUtils.getLastDayInMonth(currentDate))
		.withHighlightedDates(datasource.getLoggedDaysByMonth(currentDate.getTime()))
		.inMode(CalendarPickerView.SelectionMode.SINGLE);
		
		// A PIN is requested when the last recorded stop was this screen or nothing is recorded,
		// meaning the app is resuming here, unless a PIN prompt is already showing.
		if(RurApplication.getNameOfLastStoppedActivity().equals(getClass().getName()) || 
				RurApplication.getNameOfLastStoppedActivity().equals("") )
		{
			if(!PINUtils.isPINCodeActive){
				PINUtils.promptPINCode(this);
			}
		}
		
		
		super.onResume();
	}

	@Override
	protected void onPause()
	{

		datasource.close();
		// The name is recorded so that the onResume check can tell whether the app is returning to
		// this same screen.
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());

		super.onPause();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// The name is recorded again on stop, covering the case where the activity is fully
		// hidden.
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}

}
