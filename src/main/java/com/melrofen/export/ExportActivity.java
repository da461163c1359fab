/*
 * Lets the user pick days in a one-month calendar and hands them to an export options dialog.
 * onCreate reads the export choice and export type from the launching intent, loads the month's
 * days that have data from MealsDatasource, and builds a CalendarPickerView where only those days
 * can be selected. The month arrows shift currentDate, reload those days and rebuild the calendar.
 * The export button fades in once the selection includes a logged day and fades out when none
 * remains. onPause closes the datasource and saves the selection; onResume reopens it, restores
 * the selection, registers the notification receiver and may prompt for the PIN.
 */
package com.melrofen.export;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.melrofen.R;
import com.melrofen.RurApplication;
import com.melrofen.calendar.CalendarPickerView;
import com.melrofen.db.MealsDatasource;
import com.melrofen.extras.RiseUpForegroundReceiver;
import com.melrofen.utils.CalendarUtils;
import com.melrofen.utils.Const;
import com.melrofen.utils.PINUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Export activity - summary calendar will be shown here
 *
 */
public class ExportActivity extends FragmentActivity {

	/**
	 * Registered in onResume and unregistered in onPause, so it receives the notification
	 * broadcast only while this screen is in the foreground.
	 */
	final RiseUpForegroundReceiver mBroadcastReceiver = new RiseUpForegroundReceiver();
	/**
	 * Opened in onCreate and again in onResume, and closed in onPause; prepareLoggedDays and
	 * getLoggedDays query it, so they need it open.
	 */
	MealsDatasource datasource;
	
	// dates selected from the summary calendar
    private ArrayList<Date> selectedDays;
	
	private CalendarPickerView calendar;
	private Calendar currentDate;
	/**
	 * Days of currentDate's month that have data for exportType. Both the selectable filter and
	 * the highlighted dates read it, so prepareLoggedDays must refill it before each calendar
	 * init.
	 */
	private ArrayList<Date> loggedDays;
	private Animation fadeIn;
	private Animation fadeOut;
	/**
	 * Set by onActivityResult for request 211, which runs before onResume, so the PIN prompt is
	 * skipped right after the PIN screen returns. onPause and onStop reset it, so it covers a
	 * single resume.
	 */
	private boolean onResult;
	
	// the export summary button
	private Button exportSummaryBtn;
	private TextView monthTv;
	
	/**
	 * Read from the EXPORT_CHOICE extra; ExportDialogFragment sends its picker index, where 0 is
	 * the daily option and 1 the weekly one.
	 */
	public static final int DAILY_EXPORT=0;
	public static final int WEEKLY_EXPORT=1;
	
	// type of export - daily|weekly
	private int exportChoice;
	
	// which logged data is exported: 0 = logged days, 1 = check-ins
	private int exportType;
	
	// allow the user to choose only days which have logged data
	CalendarPickerView.DateSelectableFilter dateSelectableFilter = new CalendarPickerView.DateSelectableFilter() {
		
		@Override
		public boolean isDateSelectable(Date date) {
			// Date.equals compares exact milliseconds, so a cell is selectable only if the
			// datasource returned a Date equal to the calendar's date for that day.
			return loggedDays.contains(date);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export);
		final Intent intent = getIntent();
		
		onResult = false;
		
		fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(500);
        
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// AlphaAnimation does not keep its end state, so visibility is set when the fade
				// ends to leave the button shown.
				exportSummaryBtn.setVisibility(View.VISIBLE);
			}
		});
        
        
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(500);
        
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// An invisible button takes no clicks, so export cannot start once every logged
				// day is deselected.
				exportSummaryBtn.setVisibility(View.INVISIBLE);
			}
		});
		
		selectedDays = new ArrayList<Date>();
		
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back_simple);
		ab.setDisplayShowCustomEnabled(true);
		
		TextView headerTitle = (TextView)ab.getCustomView().findViewById(R.id.header_title);
		headerTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		
		// Falls back to daily when the extra is absent.
		exportChoice = intent.getIntExtra("EXPORT_CHOICE", DAILY_EXPORT);
		
		if(exportChoice == DAILY_EXPORT){
			headerTitle.setText(getResources().getString(R.string.title_activity_export_daily));
		} else{
			headerTitle.setText(getResources().getString(R.string.title_activity_export_weekly));
		}
		
		exportType = intent.getIntExtra("EXPORT_TYPE", -1);
		
		
		ImageView backIv = (ImageView)ab.getCustomView().findViewById(R.id.header_back);
		final Activity activity = this;
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		exportSummaryBtn = (Button) findViewById(R.id.export_summary_btn);
		exportSummaryBtn.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		exportSummaryBtn.setVisibility(View.INVISIBLE);
		
		
		exportSummaryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedDays.clear();
				selectedDays.addAll(calendar.getSelectedDates());

				// selectedDays was refilled from the calendar just before, so the dialog receives
				// the selection as it is at the moment of the click.
				ExportOptionsDialogFragment dialogFragment = new ExportOptionsDialogFragment(datasource, selectedDays, exportChoice, exportType);
				dialogFragment.show(getSupportFragmentManager(), "Export");
			}
		});
		
		datasource = new MealsDatasource(this);
		// Must be open before prepareLoggedDays below runs its first query.
		datasource.open();
		
		
		Calendar cal = Calendar.getInstance();
		int firstDayIndex = Calendar.MONDAY;
		
		LinearLayout weekDaysHeader = (LinearLayout) findViewById(R.id.week_days_header);
		
		int childCount = weekDaysHeader.getChildCount();
		
		SimpleDateFormat weekDayFormat = new SimpleDateFormat(getResources().getString(R.string.day_name_format), Locale.getDefault());
		
		
		// Headers start on Monday. For seven children j runs from MONDAY (2) to 8, one past
		// SATURDAY (7), and the lenient Calendar turns 8 into the following Sunday, so the last
		// header reads Sunday.
		for(int i = 0,j=firstDayIndex; i < childCount; i++,j++){
			
			cal.set(Calendar.DAY_OF_WEEK, j);
			
			TextView day = (TextView) weekDaysHeader.getChildAt(i);
			
			day.setTypeface(RurApplication.getInstance().getAvenirBookFont());
			day.setText(weekDayFormat.format(cal.getTime()));
		}
		
		
        // -1 means no month was passed, and currentDate then starts at today.
        long initTime = -1;
		
		if(intent.hasExtra("EXTRA_MONTH")){
			initTime = intent.getLongExtra("EXTRA_MONTH", -1);
		}
        
        LinearLayout previousMonthBtn = (LinearLayout) findViewById(R.id.previous_month);
		LinearLayout nextMonthBtn = (LinearLayout) findViewById(R.id.next_month);
		
		previousMonthBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// set the export button as invisible automatically
				exportSummaryBtn.setVisibility(View.INVISIBLE);
				
				// Calendar.add carries across years, so going back from January gives December of
				// the previous year.
				currentDate.add(Calendar.MONTH, -1);
				
				monthTv.setText(getCurrentFormattedDate());
				// Runs before init because the filter and withHighlightedDates both read
				// loggedDays.
				prepareLoggedDays();
				calendar.setDateSelectableFilter(dateSelectableFilter);
				
				calendar.init(CalendarUtils.getFirstDayInMonth(currentDate), CalendarUtils.getLastDayInMonth(currentDate), exportChoice)
				.withHighlightedDates(loggedDays)
				.inMode(CalendarPickerView.SelectionMode.MULTIPLE);
			}
		});
		
		nextMonthBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// set the export button as invisible automatically
				exportSummaryBtn.setVisibility(View.INVISIBLE);
				
				currentDate.add(Calendar.MONTH, 1);
				
				monthTv.setText(getCurrentFormattedDate());
				prepareLoggedDays();
				calendar.setDateSelectableFilter(dateSelectableFilter);
				
				calendar.init(CalendarUtils.getFirstDayInMonth(currentDate), CalendarUtils.getLastDayInMonth(currentDate), exportChoice)
				.withHighlightedDates(loggedDays)
				.inMode(CalendarPickerView.SelectionMode.MULTIPLE);
			}
		});
		
		Date today = new Date();
		// Must be set before prepareLoggedDays and the month label read it. The arrow listeners
		// above use it too, but only on a click after onCreate ends.
		currentDate = Calendar.getInstance();
		
		if(initTime != -1){
			
			currentDate.setTimeInMillis(initTime);
		} else{
			currentDate.setTime(today);
		}
		
		prepareLoggedDays();
		
		// Assigned after the arrow listeners are set, which is fine because they only read it when
		// clicked.
		monthTv = (TextView) findViewById(R.id.month_tv);
		monthTv.setTypeface(RurApplication.getInstance().getAvenirHeavyFont());
        monthTv.setText(getCurrentFormattedDate());
		
		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		calendar.setDateSelectableFilter(dateSelectableFilter);
		
		calendar.init(CalendarUtils.getFirstDayInMonth(currentDate), CalendarUtils.getLastDayInMonth(currentDate), exportChoice)
		.withHighlightedDates(loggedDays)
		.inMode(CalendarPickerView.SelectionMode.MULTIPLE);
		
		
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

			@Override
			public void onDateUnselected(Date date) {
				
				// Queries the datasource again instead of reusing the loggedDays field.
				ArrayList<Date> loggedDaysArray = getLoggedDays();
				List<Date> selectedDaysArray = calendar.getSelectedDates();
				
				boolean atLeastOneLoggedDayWasSelected = atLeastOneLoggedDayWasSelected(loggedDaysArray, selectedDaysArray);
				if(!atLeastOneLoggedDayWasSelected){
					// Fades out only when none of the remaining selected dates has data.
					exportSummaryBtn.startAnimation(fadeOut);
				}
			}
			@Override
			public void onDateSelected(Date date) {

				
				SimpleDateFormat format = new SimpleDateFormat("EEE dd MMM, yyyy");
				
				Date today = new Date();
				if(today.before(date)){
				}
				
				
				ArrayList<Date> loggedDaysArray = getLoggedDays();
				List<Date> selectedDaysArray = calendar.getSelectedDates();
				
				boolean atLeastOneLoggedDayWasSelected = atLeastOneLoggedDayWasSelected(loggedDaysArray, selectedDaysArray);
				
				if(atLeastOneLoggedDayWasSelected){
					exportSummaryBtn.startAnimation(fadeIn);
				}
			}
		});
	}
	
	/**
	 * Stops at the first selected date that is in loggedDays. An empty selection returns false.
	 * Example: selected [3rd, 5th] with logged [5th] returns true on the second date.
	 */
	private boolean atLeastOneLoggedDayWasSelected(ArrayList<Date> loggedDays, List<Date> selectedDays){
		
		boolean loggedDaySelected = false;
		
		for (Date date : selectedDays) {
			if(loggedDays.contains(date)){
				loggedDaySelected = true;
				break;
			}
		}
		
		return loggedDaySelected;
	}
	
	
	@Override
	protected void onResume() {
		
		Log.d("CUST", "onResume");
		
		// Reopens the datasource closed in onPause, before getLoggedDays queries it below.
		datasource.open();
		
		
		if(exportChoice == WEEKLY_EXPORT){
			// Rebuilds the month and puts back the selection saved in onPause. The weekly path
			// passes init an extra true argument and then clears the static
			// CalendarPickerView.onResume.
			calendar.init(CalendarUtils.getFirstDayInMonth(currentDate), CalendarUtils.getLastDayInMonth(currentDate), exportChoice, true)
			.withHighlightedDates(getLoggedDays())
			.inMode(CalendarPickerView.SelectionMode.MULTIPLE)
			.withSelectedDates(selectedDays);
			
			CalendarPickerView.onResume = false;
		}else{
			calendar.init(CalendarUtils.getFirstDayInMonth(currentDate), CalendarUtils.getLastDayInMonth(currentDate), exportChoice)
			.withHighlightedDates(getLoggedDays())
			.inMode(CalendarPickerView.SelectionMode.MULTIPLE)
			.withSelectedDates(selectedDays);
		}
		
		final IntentFilter filter = new IntentFilter("com.melrofen.notif");
		filter.setPriority(2); // higher than the default priority

		registerReceiver(mBroadcastReceiver, filter);
		
		// onPause and onStop record this class's name, so coming back here with no other activity
		// stopped in between, or with no name recorded yet, triggers the prompt, unless a PIN
		// screen is already active or the PIN result has just arrived.
		if((RurApplication.getNameOfLastStoppedActivity().equals(this.getClass().getName()) || RurApplication.getNameOfLastStoppedActivity().equals(""))
				&& !PINUtils.isPINCodeActive	
				&& !onResult){
			PINUtils.promptPINCode(this);
		}
		
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public void finish() {
		// Resets the static CalendarPickerView.selection to 0. Both the back key and the header
		// arrow reach this reset because they call finish.
		CalendarPickerView.selection = 0;
		super.finish();
	}
	
	@Override
	protected void onPause() {
		
		datasource.close();
		selectedDays.clear();
		// Keeps the current selection so onResume can restore it into the rebuilt calendar.
		selectedDays.addAll(calendar.getSelectedDates());
		
		unregisterReceiver(mBroadcastReceiver);
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		
		onResult = false;
		
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Apptentive.onStop(this);
		
		// Recorded here as well as in onPause, so the name stays this class's whichever of the two
		// ran last.
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		
		onResult = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Apptentive.onStart(this);
	}
	
	private String getCurrentFormattedDate(){
		// Formats the month shown above the calendar: the full month name and the four-digit year
		// in the default locale.
		SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy");
		
		return format.format(currentDate.getTime());
	}
	
	/**
	 * Clears the old list and then replaces the reference. If exportType matches neither constant,
	 * loggedDays keeps the cleared old list, or stays null on the first call.
	 */
	private void prepareLoggedDays(){
		if(loggedDays != null){
			loggedDays.clear();
		}
		
		if(exportType == Const.MEAL_LOG_EXPORT){
			loggedDays = datasource.getLoggedDaysByMonth(currentDate.getTime());
			
		} else if(exportType == Const.CHECK_IN_EXPORT){
			loggedDays = datasource.getLoggedCheckInsByMonth(currentDate.getTime());
			
		}
	}
	
	/**
	 * Same query as prepareLoggedDays, but it returns a fresh list and leaves the field alone. The
	 * result is empty when exportType matches neither constant.
	 */
	private ArrayList<Date> getLoggedDays() {
		
		ArrayList<Date> loggedDays = new ArrayList<Date>();
		
		if(exportType == Const.MEAL_LOG_EXPORT){
			loggedDays = datasource.getLoggedDaysByMonth(currentDate.getTime());
			
		} else if(exportType == Const.CHECK_IN_EXPORT){
			loggedDays = datasource.getLoggedCheckInsByMonth(currentDate.getTime());
			
		}
		
		return loggedDays;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result of the PIN code prompt
		if(requestCode == 211){
			// Read by the next onResume to skip the PIN prompt.
			onResult = true;
		}
	}
	
} // ~ end ExportActivity
