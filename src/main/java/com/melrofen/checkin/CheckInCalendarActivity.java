/*
 * Shows a one-month calendar for picking a check-in day and returns the chosen day to the activity
 * that started it. onCreate builds the header, the week-day labels and the month buttons, and
 * starts at the month given by the EXTRA_MONTH millisecond extra, or at today when that extra is
 * absent. Each month change and each resume re-initialises the picker for currentDate and
 * highlights the days the datasource reports for that month. Picking a day stores it in
 * selectedDate and finishes, and finish turns it into a RESULT_OK intent carrying INPUT unless a
 * back path set backPressed first. The datasource is opened in onCreate and onResume and closed in
 * onPause.
 */
package com.melrofen.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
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

public class CheckInCalendarActivity extends RiseUpParentActivity {

    public final static String EXTRA_DATE = "GO_TO_DATE";

    /**
     * Set by both back paths just before finishing, so that finish leaves the result unset; finish
     * clears it again afterwards.
     */
    private boolean backPressed = false;

    /**
     * Time in elapsedRealtime milliseconds of the last accepted tap. The back icon and date
     * selection share it, so a tap within 1000 ms of an earlier accepted tap on either one is
     * ignored.
     */
    private long mLastClickTime = 0;

    private MealsDatasource datasource;
    private TextView monthTv;
    private CalendarPickerView calendar;
    private Calendar currentDate;

    /**
     * Null until a day is picked; finish adds the INPUT extra only when it is set.
     */
    private Date selectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        datasource = new MealsDatasource(this);
        // Opened before the first getLoggedCheckInsByMonth query further down.
        datasource.open();

        ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        ab.setCustomView(R.layout.header_back_simple);
        ab.setDisplayShowCustomEnabled(true);
        TextView headerTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
        headerTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
        headerTitle.setText(getResources().getString(R.string.title_activity_check_in_calendar));

        ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.header_back);
        final Activity activity = this;
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                } else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                backPressed = true;
                activity.finish();
            }
        });

        Calendar cal = Calendar.getInstance();

        LinearLayout weekDaysHeader = (LinearLayout) this.findViewById(R.id.week_days_header);
        int childCount = weekDaysHeader.getChildCount();
        SimpleDateFormat weekDayFormat = new SimpleDateFormat(getResources().getString(R.string.day_name_format), Locale.getDefault());
        // One label per child view of the header, starting at Monday, each formatted with the
        // day_name_format pattern in the default locale.
        for(int i = 0; i < childCount; i++){
            cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY + i);
            TextView day = (TextView) weekDaysHeader.getChildAt(i);
            day.setTypeface(RurApplication.getInstance().getAvenirBookFont());
            day.setText(weekDayFormat.format(cal.getTime()));
        }

        // -1 means no month was passed; it is also getLongExtra's fallback, so either way the
        // picker starts at today.
        long timestamp = -1;
        Intent intent = getIntent();
        if (intent.hasExtra("EXTRA_MONTH")) {
            timestamp = intent.getLongExtra("EXTRA_MONTH", -1);
        }

        LinearLayout previousMonthBtn = (LinearLayout) this.findViewById(R.id.previous_month);
        LinearLayout nextMonthBtn = (LinearLayout) this.findViewById(R.id.next_month);

        // These listeners use currentDate, monthTv and calendar, which are only assigned further
        // down; that works because a click cannot arrive before onCreate returns. Calendar.add
        // rolls the year, so going back from January shows December of the previous year.
        previousMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDate.add(Calendar.MONTH, -1);
                monthTv.setText(getCurrentFormattedDate());
                calendar.init(CalendarUtils.getFirstDayInMonth(currentDate), CalendarUtils.getLastDayInMonth(currentDate))
                        .withHighlightedDates(datasource.getLoggedCheckInsByMonth(currentDate.getTime()))
                        .inMode(CalendarPickerView.SelectionMode.SINGLE);
            }
        });

        nextMonthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDate.add(Calendar.MONTH, 1);
                monthTv.setText(getCurrentFormattedDate());
                calendar.init(CalendarUtils.getFirstDayInMonth(currentDate), CalendarUtils.getLastDayInMonth(currentDate))
                        .withHighlightedDates(datasource.getLoggedCheckInsByMonth(currentDate.getTime()))
                        .inMode(CalendarPickerView.SelectionMode.SINGLE);
            }
        });

        Date today = new Date();
        currentDate = Calendar.getInstance();

        if (timestamp != -1) {
            currentDate.setTimeInMillis(timestamp);
        } else {
            currentDate.setTime(today);
        }

        monthTv = (TextView) this.findViewById(R.id.month_tv);
        monthTv.setTypeface(RurApplication.getInstance().getAvenirHeavyFont());
        monthTv.setText(getCurrentFormattedDate());

        calendar = (CalendarPickerView) this.findViewById(R.id.calendar_view);
        // The range is limited to the single month around currentDate; dates outside it cannot be
        // picked until a month button moves the range.
        calendar
                .init(CalendarUtils.getFirstDayInMonth(currentDate), CalendarUtils.getLastDayInMonth(currentDate))
                .withHighlightedDates(datasource.getLoggedCheckInsByMonth(currentDate.getTime()))
                .inMode(CalendarPickerView.SelectionMode.SINGLE);

        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date date) {

            }

            @Override
            public void onDateSelected(Date date) {
                // Same one-second window as the back icon, which keeps a double tap from finishing
                // twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                } else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                // Future dates are clamped to today
                Date today = new Date();
                // A tapped day that begins after the current moment is replaced by the current
                // moment itself, time of day included; today or an earlier day is kept as given.
                if (today.before(date)) {
                    date = today;
                }
                selectedDate = date;

                // backPressed is false on this path, so finish returns the selected day.
                activity.finish();
            }
        });
    }

    private String getCurrentFormattedDate() {
        // Uses the default locale, giving the full month name followed by the four-digit year.
        SimpleDateFormat sd = new SimpleDateFormat("MMMM yyyy");
        return sd.format(currentDate.getTime());
    }

    @Override
    public void onBackPressed() {
        // Goes through finish directly, with backPressed set, so no result is set.
        backPressed = true;
        finish();
    }

    @Override
    public void finish() {
        if (!backPressed) {
            Intent data = new Intent();
            // If finish runs without a pick, the caller still gets RESULT_OK but with no INPUT
            // extra.
            if (selectedDate != null) {
                data.putExtra("INPUT", selectedDate.getTime());
            }
            setResult(Activity.RESULT_OK, data);
        }

        backPressed = false;

        super.finish();
    }

    @Override
    protected void onResume() {
        mLastClickTime = 0;
        datasource.open();
        // Rebuilt on every resume because the datasource was closed in onPause and the logged
        // check-ins for the month may have changed meanwhile.
        calendar.init(CalendarUtils.getFirstDayInMonth(currentDate), CalendarUtils.getLastDayInMonth(currentDate))
                .withHighlightedDates(datasource.getLoggedCheckInsByMonth(currentDate.getTime()))
                .inMode(CalendarPickerView.SelectionMode.SINGLE);

        // Prompts when the last recorded stopped activity is this class, or when none is recorded
        // yet, and no PIN prompt is already active. Moving in from another screen finds that
        // screen's name instead, so no prompt is shown.
        if ((RurApplication.getNameOfLastStoppedActivity().equals(getClass().getName()) || RurApplication.getNameOfLastStoppedActivity().equals("")) && !PINUtils.isPINCodeActive) {
            PINUtils.promptPINCode(this);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        datasource.close();
        Log.d("PIN", "onPause SetLastStoppedActivity: " + getClass().getName());
        // Recorded here so that the next screen's onResume sees this class as the one just left.
        RurApplication.setNameOfLastStoppedActivity(getClass().getName());

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("PIN", "onStop SetLastStoppedActivity: " + getClass().getName());
        // Written again because onStop runs after the next activity has resumed; the name left
        // behind is that of the screen that was stopped.
        RurApplication.setNameOfLastStoppedActivity(getClass().getName());
    }
}
