/*
 * Shows and edits one check-in reminder and six meal-log reminders, each stored as Gson JSON in
 * the private "REMINDERS" preferences under its string key constant, and schedules each one as a
 * daily repeating broadcast alarm. Tapping a row opens ExtrasReminderDetailsActivity with the
 * row's tag as the key. When that screen returns the key in "INPUT", the reminder is read back,
 * its time is shown in the device's 12- or 24-hour style, and its alarm is set. The toggle stores
 * whether meal-log reminders are on, and turning it off deletes all six meal reminders and cancels
 * their alarms. Each alarm's PendingIntent is told apart only by its request code, so adding and
 * removing must use the same code for a key.
 */
package com.melrofen.extras;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.utils.PINUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Views are found in onCreate and kept in fields; updateReminderState writes to them by key, so it
 * must not run before onCreate has filled them.
 */
public class ExtrasRemindersActivity extends RiseUpParentActivity {

    /**
     * Action of every reminder broadcast; addAlarm and removeAlarm both build their intents with
     * it, so the PendingIntent made to cancel matches the one made to schedule.
     */
    public static final String MY_ACTION = "com.melrofen.notif";

    private TextView mealLogInfo;
    private TextView mealLogTitle;
    private TextView checkInInfo;
    private TextView checkInTitle;
    private ToggleButton mealRemindersTb;

    private RelativeLayout checkInReminderRl;
    private RelativeLayout breakfastRl;
    private RelativeLayout morningSnackRl;
    private RelativeLayout lunchRl;
    private RelativeLayout afternoonSnackRl;
    private RelativeLayout dinnerRl;
    private RelativeLayout eveningSnackRl;
    /**
     * The six meal rows in breakfast-to-evening order; refreshRemindersScreen shows or hides them
     * together, and the check-in row is not in this list, so it stays visible.
     */
    private ArrayList<RelativeLayout> mealLogReminders;
    private ArrayList<TextView> mealLogRemindersLabels;
    /**
     * Seven state labels, the six meal ones then check-in; the list is used only to set their
     * typeface.
     */
    private ArrayList<TextView> remindersState;

    private RelativeLayout mealLogReminderInfoRl;

    private TextView breakfastReminderState;
    private TextView morningSnackReminderState;
    private TextView lunchReminderState;
    private TextView afternoonSnackReminderState;
    private TextView dinnerReminderState;
    private TextView eveningSnackReminderState;
    private TextView checkInReminderState;

    /**
     * Read from preferences at the end of onCreate; after that the toggle listener keeps the
     * stored value up to date, not this field.
     */
    private boolean mealLogRemindersEnabled;

    public static final String MEAL_LOG_REMINDERS_ENABLED = "MEAL_LOG_REMINDERS_ENABLED";
    /**
     * Intent extra naming which reminder key the details screen should edit.
     */
    public static final String EXTRAS_REMINDER_TYPE = "REMINDER_TYPE";

    /**
     * Each of these strings is at once the preference key for the stored Reminder JSON, a row's
     * view tag, and a branch in updateReminderState and getDefaultMessage.
     */
    public static final String CHECK_IN = "reminders_check_in_title";
    public static final String BREAKFAST = "reminders_breakfast";
    public static final String MORNING_SNACK = "reminders_morning_snack";
    public static final String LUNCH = "reminders_lunch";
    public static final String AFTERNOON_SNACK = "reminders_afternoon_snack";
    public static final String DINNER = "reminders_dinner";
    public static final String EVENING_SNACK = "reminders_evening_snack";

    /**
     * PendingIntent request codes, one per reminder, so each alarm is replaced or cancelled on its
     * own; CHECK_IN_REQ is also the activity request code used for every row's details screen.
     */
    public static final int CHECK_IN_REQ = 20;
    public static final int BREAKFAST_REQ  = 21;
    public static final int MORNING_SNACK_REQ = 22;
    public static final int LUNCH_REQ = 23;
    public static final int AFTERNOON_SNACK_REQ = 24;
    public static final int DINNER_REQ = 25;
    public static final int EVENING_SNACK_REQ = 26;

    private Activity mInstance;
    /**
     * Static so readReminder(String) can be called without a context; it is set only in onCreate,
     * so that overload needs this activity to have been created first.
     */
    public static SharedPreferences remindersSharedPrefs;
    /**
     * Set by setup(); removeAlarm uses it, so setup() must run before any toggle change or refresh
     * can cancel an alarm.
     */
    private AlarmManager am;

    /**
     * Elapsed-realtime of the last accepted click, shared by the back button and every reminder
     * row.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extras_reminders);
        mInstance = this;

        // The file name must match the one readReminder(String, Context) opens, so both overloads
        // see the same reminders.
        remindersSharedPrefs = this.getSharedPreferences("REMINDERS", Context.MODE_PRIVATE);
        mealLogReminders = new ArrayList<RelativeLayout>();
        mealLogRemindersLabels = new ArrayList<TextView>();
        remindersState = new ArrayList<TextView>();

        ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        ab.setCustomView(R.layout.header_back);
        ab.setDisplayShowCustomEnabled(true);
        TextView headerTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
        headerTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
        headerTitle.setText(getResources().getString(R.string.title_activity_extras_reminders));

        ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.back_btn);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // Because this field is shared, a recent row tap also blocks the back tap: a row
                // tap at 5000 ms and a back tap at 5600 ms give 600 < 1000, so the back tap is
                // ignored.
                mLastClickTime = SystemClock.elapsedRealtime();
                mInstance.finish();
            }
        });

        // Fetches the AlarmManager before the listeners and refreshRemindersScreen below can reach
        // removeAlarm.
        setup();

        checkInTitle = (TextView) findViewById(R.id.reminders_check_in_title_tv);
        formatTitle(checkInTitle);
        checkInInfo = (TextView) findViewById(R.id.reminders_check_in_info_tv);
        formatInfo(checkInInfo);
        mealLogTitle = (TextView) findViewById(R.id.reminders_meal_log_title_tv);
        formatTitle(mealLogTitle);
        mealLogInfo = (TextView) findViewById(R.id.reminders_meal_log_info_tv);
        formatInfo(mealLogInfo);

        mealRemindersTb = (ToggleButton) findViewById(R.id.meal_log_reminders_tb);

        mealRemindersTb.setText(null);
        mealRemindersTb.setTextOff(null);
        mealRemindersTb.setTextOn(null);
        mealRemindersTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This calls setChecked with the value the toggle already has; CompoundButton
                // notifies listeners only on a real change, so the listener is not re-entered.
                refreshRemindersScreen(isChecked);

                // commit writes synchronously, so the flag is stored before the reminders below
                // are removed.
                SharedPreferences.Editor prefsEditor = remindersSharedPrefs.edit();
                prefsEditor.putBoolean(MEAL_LOG_REMINDERS_ENABLED, isChecked);
                prefsEditor.commit();

                // Turning off erases both the stored meal reminders and their alarms, and turning
                // on restores neither, so each meal reminder must be set again; check-in is not
                // touched.
                if (!isChecked) {
                    removeReminder(BREAKFAST);
                    removeAlarm(BREAKFAST_REQ);
                    removeReminder(MORNING_SNACK);
                    removeAlarm(MORNING_SNACK_REQ);
                    removeReminder(LUNCH);
                    removeAlarm(LUNCH_REQ);
                    removeReminder(AFTERNOON_SNACK);
                    removeAlarm(AFTERNOON_SNACK_REQ);
                    removeReminder(DINNER);
                    removeAlarm(DINNER_REQ);
                    removeReminder(EVENING_SNACK);
                    removeAlarm(EVENING_SNACK_REQ);
                }
            }
        });

        mealLogReminderInfoRl = (RelativeLayout) findViewById(R.id.meal_log_reminder_info_rl);

        breakfastRl = (RelativeLayout) findViewById(R.id.breakfast_reminder_rl);
        // The tag is the reminder key; AddReminderListener sends it to the details screen as
        // EXTRAS_REMINDER_TYPE.
        breakfastRl.setTag(BREAKFAST);
        mealLogReminders.add(breakfastRl);
        morningSnackRl = (RelativeLayout) findViewById(R.id.morning_snack_reminder_rl);
        morningSnackRl.setTag(MORNING_SNACK);
        mealLogReminders.add(morningSnackRl);
        lunchRl = (RelativeLayout) findViewById(R.id.lunch_reminder_rl);
        lunchRl.setTag(LUNCH);
        mealLogReminders.add(lunchRl);
        afternoonSnackRl = (RelativeLayout) findViewById(R.id.afternoon_snack_reminder_rl);
        afternoonSnackRl.setTag(AFTERNOON_SNACK);
        mealLogReminders.add(afternoonSnackRl);
        dinnerRl = (RelativeLayout) findViewById(R.id.dinner_reminder_rl);
        dinnerRl.setTag(DINNER);
        mealLogReminders.add(dinnerRl);
        eveningSnackRl = (RelativeLayout) findViewById(R.id.evening_snack_reminder_rl);
        eveningSnackRl.setTag(EVENING_SNACK);
        mealLogReminders.add(eveningSnackRl);
        checkInReminderRl = (RelativeLayout) findViewById(R.id.check_in_reminder_rl);
        checkInReminderRl.setTag(CHECK_IN);
        // Check-in gets its listener here because it is not in mealLogReminders, which the loop
        // below covers.
        checkInReminderRl.setOnClickListener(new AddReminderListener());

        for (RelativeLayout rl : mealLogReminders) {
            rl.setOnClickListener(new AddReminderListener());
        }

        TextView breakfastReminderLabel = (TextView) findViewById(R.id.breakfast_reminder_tv);
        mealLogRemindersLabels.add(breakfastReminderLabel);
        TextView morningSnackReminderLabel = (TextView) findViewById(R.id.morning_snack_reminder_tv);
        mealLogRemindersLabels.add(morningSnackReminderLabel);
        TextView lunchReminderLabel = (TextView) findViewById(R.id.lunch_reminder_tv);
        mealLogRemindersLabels.add(lunchReminderLabel);
        TextView afternoonSnackReminderLabel = (TextView) findViewById(R.id.afternoon_snack_reminder_tv);
        mealLogRemindersLabels.add(afternoonSnackReminderLabel);
        TextView dinnerReminderLabel = (TextView) findViewById(R.id.dinner_reminder_tv);
        mealLogRemindersLabels.add(dinnerReminderLabel);
        TextView eveningSnackReminderLabel = (TextView) findViewById(R.id.evening_snack_reminder_tv);
        mealLogRemindersLabels.add(eveningSnackReminderLabel);

        for (TextView label : mealLogRemindersLabels) {
            label.setTypeface(RurApplication.getInstance().getAvenirBookFont());
        }

        breakfastReminderState = (TextView) findViewById(R.id.reminder_breakfast_state);
        remindersState.add(breakfastReminderState);
        morningSnackReminderState = (TextView) findViewById(R.id.reminder_morning_snack_state);
        remindersState.add(morningSnackReminderState);
        lunchReminderState = (TextView) findViewById(R.id.reminder_lunch_state);
        remindersState.add(lunchReminderState);
        afternoonSnackReminderState = (TextView) findViewById(R.id.reminder_afternoon_snack_state);
        remindersState.add(afternoonSnackReminderState);
        dinnerReminderState = (TextView) findViewById(R.id.reminder_dinner_state);
        remindersState.add(dinnerReminderState);
        eveningSnackReminderState = (TextView) findViewById(R.id.reminder_evening_snack_state);
        remindersState.add(eveningSnackReminderState);
        checkInReminderState = (TextView) findViewById(R.id.reminder_check_in_state);
        remindersState.add(checkInReminderState);

        for (TextView state : remindersState) {
            state.setTypeface(RurApplication.getInstance().getAvenirBookFont());
        }

        // An absent key means meal reminders start off.
        mealLogRemindersEnabled = remindersSharedPrefs.getBoolean(MEAL_LOG_REMINDERS_ENABLED, false);
        // If the toggle's state from the layout differs from the stored flag, setChecked inside
        // this call fires the listener once, which refreshes again and writes the same flag back.
        refreshRemindersScreen(mealLogRemindersEnabled);
    }

    private void formatTitle(TextView title) {
        title.setTypeface(RurApplication.getInstance().getAvenirBookFont());
    }

    private void formatInfo(TextView info) {
        info.setTypeface(RurApplication.getInstance().getAvenirBookFont(), Typeface.ITALIC);
    }

    /**
     * Schedules a daily alarm at the next occurrence of the reminder's stored time of day. It
     * looks up AlarmManager through the given context rather than using the activity's field, so
     * any Context will do. The request code decides which earlier alarm, if any, this one
     * replaces.
     */
    public static void addAlarm(Reminder reminder, int reqCode, Context ctx) {

        AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);

        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat displayFormat12 = new SimpleDateFormat("hh:mm a");
        Date date = null;
        try {
            // "hh:mm a" is tried first, whatever the locale's AM/PM markers look like, then
            // "HH:mm", which would drop a marker. Both formats use the default locale, so the
            // stored text must parse in one of them for date to be set.
            try {
                // 12h format
                date = displayFormat12.parse(reminder.getTime());
            } catch (ParseException e) {
                // 24h format
                date = displayFormat.parse(reminder.getTime());
            }
        } catch (ParseException e){
            e.printStackTrace();
        }
        // A time that neither pattern reads sets no alarm.
        if (date == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();

        Date now = calendar.getTime();
        // Only hour and minute come from the parsed date; the day stays today's, and MILLISECOND
        // is not reset, so it keeps the current value.
        calendar.set(Calendar.HOUR_OF_DAY,date.getHours());
        calendar.set(Calendar.MINUTE,date.getMinutes());
        calendar.set(Calendar.SECOND,0);
        // check if alarm exceeds current time and set alarm accordingly
        if(now.after(calendar.getTime())) {
            // Example: at 20:00 a reminder for 19:30 has already passed today, so the first
            // trigger moves to 19:30 tomorrow; a reminder for 21:00 fires later today.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Intent must match intent from BroadcastReceiver's onReceive intent
        Intent intent = new Intent(MY_ACTION);

        // KEY to determine which reminder has been triggered
        intent.putExtra("KEY_EXTRA", reminder.getLabel());

        // build message and add to intent
        String message;
        // The label is compared with the key constants, so a label that matches none of them gets
        // an empty default message.
        if(reminder.isDefaultMessage()) {
            message = getDefaultMessage(reminder.getLabel(), ctx);
        } else {
            message = reminder.getMessage();
        }
        intent.putExtra("MESSAGE_EXTRA", message);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // action and request code, so re-adding a reminder updates its label and message; setting
        // an alarm with an equal PendingIntent replaces the earlier alarm rather than adding a
        // second one.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC fires at wall-clock time but does not wake a sleeping device; the alarm then repeats
        // every INTERVAL_DAY after the first trigger.
        am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * Extras are ignored when PendingIntents are matched, so an intent carrying only MY_ACTION
     * matches the one addAlarm built with the same request code.
     */
    private void removeAlarm(int reqCode){
        Intent intent = new Intent(MY_ACTION);
        // With FLAG_UPDATE_CURRENT this creates a PendingIntent if none exists, so cancel runs
        // whether or not an alarm was ever set.
        PendingIntent pi = PendingIntent.getBroadcast(this, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
    }

    /**
     * Brings the screen in line with the toggle: it shows or hides the meal rows and info panel
     * and redraws each state label from preferences. Passing false to updateReminderState only
     * displays and never schedules, but it still deletes any missing or disabled reminder and
     * cancels its alarm.
     */
    private void refreshRemindersScreen(boolean mealLogRemindersEnabled) {

        mealRemindersTb.setChecked(mealLogRemindersEnabled);

        // Hide or show reminders
        for (RelativeLayout reminderRl : mealLogReminders) {
            if (mealLogRemindersEnabled) {
                reminderRl.setVisibility(View.VISIBLE);
            } else {
                reminderRl.setVisibility(View.GONE);
            }
        }

        // Check-in is refreshed whatever the toggle says, since its row is always shown.
        updateReminderState(CHECK_IN, readReminder(CHECK_IN), false);

        if (mealLogRemindersEnabled) {
            mealLogReminderInfoRl.setVisibility(View.GONE);

            updateReminderState(BREAKFAST, readReminder(BREAKFAST), false);
            updateReminderState(MORNING_SNACK, readReminder(MORNING_SNACK), false);
            updateReminderState(LUNCH, readReminder(LUNCH), false);
            updateReminderState(AFTERNOON_SNACK, readReminder(AFTERNOON_SNACK), false);
            updateReminderState(DINNER, readReminder(DINNER), false);
            updateReminderState(EVENING_SNACK, readReminder(EVENING_SNACK), false);

        } else { // if mealLogReminders are disabled, show information text
            mealLogReminderInfoRl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every row launches the details screen with CHECK_IN_REQ, so this one branch handles all
        // seven reminders; the key in INPUT says which one was edited.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CHECK_IN_REQ) {
                // one reminder has been added
                if (data.hasExtra("INPUT")) {
                    String key = data.getExtras().getString("INPUT");
                    Reminder reminder = readReminder(key);
                    // Passing true makes updateReminderState schedule the alarm, and this is the
                    // only call that does so.
                    updateReminderState(key, reminder, true);
                }
            }
        }
    }

    /**
     * Shows a reminder's time on its label and schedules the alarm if alarmToBeAdded is true. A
     * null or disabled reminder is shown as off, removed from preferences and has its alarm
     * cancelled. A key matching none of the seven constants changes nothing after parsing.
     */
    private void updateReminderState(String key, Reminder reminder, boolean alarmToBeAdded) {
        Date time = null;
        String timeStr = "";

        if (reminder != null && reminder.isEnabled()) {

            SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");

            // The 12-hour pattern is tried first and the 24-hour one only if that fails. With
            // English AM/PM markers, "07:30 PM" parses as 19:30 and is shown as "19:30" on a
            // 24-hour device or "07:30 PM" otherwise; "19:30" has no marker, so only the 24-hour
            // pattern reads it.
            try {
                time = sdf12.parse(reminder.getTime());
            } catch (ParseException e) {
            }
            if (time == null) {
                try {
                    time = sdf24.parse(reminder.getTime());
                } catch (ParseException e) {
                }
            }

            // If neither pattern reads the time, timeStr stays empty and the label below is set to
            // empty text, though the reminder is still treated as on.
            if (time != null) {
                if (DateFormat.is24HourFormat(mInstance)) {
                    timeStr = sdf24.format(time);
                } else {
                    timeStr = sdf12.format(time);
                }
            }
        }

        if (key.equals(CHECK_IN)) {
            if(reminder != null && reminder.isEnabled()){
                checkInReminderState.setText(timeStr);
                // Only an edit passes true; a screen refresh leaves existing alarms alone.
                if (alarmToBeAdded) {
                    addAlarm(reminder, CHECK_IN_REQ, this);
                }
            }
            else {
                // This off path also runs on every refresh, so a stored disabled reminder is
                // deleted the first time the screen shows it.
                checkInReminderState.setText(mInstance.getResources().getString(R.string.reminders_off));
                removeReminder(CHECK_IN);
                removeAlarm(CHECK_IN_REQ);
            }
        } else if (key.equals(BREAKFAST)) {
            if(reminder != null && reminder.isEnabled()){
                breakfastReminderState.setText(timeStr);
                if (alarmToBeAdded) {
                    addAlarm(reminder, BREAKFAST_REQ, this);
                }
            }
            else {
                breakfastReminderState.setText(mInstance.getResources().getString(R.string.reminders_off));
                removeReminder(BREAKFAST);
                removeAlarm(BREAKFAST_REQ);
            }
        } else if (key.equals(MORNING_SNACK)) {
            if(reminder != null && reminder.isEnabled()){
                morningSnackReminderState.setText(timeStr);
                if (alarmToBeAdded) {
                    addAlarm(reminder, MORNING_SNACK_REQ, this);
                }
            }
            else {
                morningSnackReminderState.setText(mInstance.getResources().getString(R.string.reminders_off));
                removeReminder(MORNING_SNACK);
                removeAlarm(MORNING_SNACK_REQ);
            }
        } else if (key.equals(LUNCH)) {
            if(reminder != null && reminder.isEnabled()){
                lunchReminderState.setText(timeStr);
                if (alarmToBeAdded) {
                    addAlarm(reminder, LUNCH_REQ, this);
                }
            }
            else{
                lunchReminderState.setText(mInstance.getResources().getString(R.string.reminders_off));
                removeReminder(LUNCH);
                removeAlarm(LUNCH_REQ);
            }
        } else if (key.equals(AFTERNOON_SNACK)) {
            if(reminder != null && reminder.isEnabled()){
                afternoonSnackReminderState.setText(timeStr);
                if (alarmToBeAdded) {
                    addAlarm(reminder, AFTERNOON_SNACK_REQ, this);
                }
            }
            else {
                afternoonSnackReminderState.setText(mInstance.getResources().getString(R.string.reminders_off));
                removeReminder(AFTERNOON_SNACK);
                removeAlarm(AFTERNOON_SNACK_REQ);
            }
        } else if (key.equals(DINNER)) {
            if(reminder != null && reminder.isEnabled()){
                dinnerReminderState.setText(timeStr);
                if (alarmToBeAdded) {
                    addAlarm(reminder, DINNER_REQ, this);
                }
            }
            else {
                dinnerReminderState.setText(mInstance.getResources().getString(R.string.reminders_off));
                removeReminder(DINNER);
                removeAlarm(DINNER_REQ);
            }
        } else if (key.equals(EVENING_SNACK)) {
            if(reminder != null && reminder.isEnabled()){
                eveningSnackReminderState.setText(timeStr);
                if (alarmToBeAdded) {
                    addAlarm(reminder, EVENING_SNACK_REQ, this);
                }
            }
            else{
                eveningSnackReminderState.setText(mInstance.getResources().getString(R.string.reminders_off));
                removeReminder(EVENING_SNACK);
                removeAlarm(EVENING_SNACK_REQ);
            }
        }
    }

    /**
     * Returns null when the key is absent, because the default is an empty string and Gson returns
     * null for empty input; it needs remindersSharedPrefs to have been set in onCreate.
     */
    public static Reminder readReminder(String key) {
        Gson gson = new Gson();
        String json = remindersSharedPrefs.getString(key, "");
        return gson.fromJson(json, Reminder.class);
    }

    /**
     * Opens the "REMINDERS" file through the given context, so it works without this activity
     * having been created.
     */
    public static Reminder readReminder(String key, Context ctx) {
        Gson gson = new Gson();
        String json = ctx.getSharedPreferences("REMINDERS", Context.MODE_PRIVATE).getString(key, "");
        return gson.fromJson(json, Reminder.class);
    }

    /**
     * Deletes one stored reminder; the toggle flag under MEAL_LOG_REMINDERS_ENABLED is left as is.
     */
    private void removeReminder(String key) {
        SharedPreferences.Editor prefsEditor = remindersSharedPrefs.edit();
        prefsEditor.remove(key);
        prefsEditor.commit();
    }

    /**
     * Tests the seven keys in turn and returns the matching default notification text; any other
     * key gives an empty string.
     */
    public static String getDefaultMessage(String key, Context ctx) {
        Resources res = ctx.getResources();
        return ((key.equals(CHECK_IN)) ? res.getString(R.string.extras_reminder_message_default_message_check_in) :
                ((key.equals(BREAKFAST)) ? res.getString(R.string.extras_reminder_message_default_message_breakfast) :
                        ((key.equals(MORNING_SNACK)) ? res.getString(R.string.extras_reminder_message_default_message_morning_snack) :
                                ((key.equals(LUNCH)) ? res.getString(R.string.extras_reminder_message_default_message_lunch) :
                                        ((key.equals(AFTERNOON_SNACK)) ? res.getString(R.string.extras_reminder_message_default_message_afternoon_snack) :
                                                ((key.equals(DINNER)) ? res.getString(R.string.extras_reminder_message_default_message_dinner) :
                                                        ((key.equals(EVENING_SNACK)) ? res.getString(R.string.extras_reminder_message_default_message_evening_snack) : "")))))));
    }

    private class AddReminderListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Preventing multiple clicks, using threshold of 1 second
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            Intent addReminder = new Intent(mInstance, ExtrasReminderDetailsActivity.class);
            addReminder.putExtra(EXTRAS_REMINDER_TYPE, (String) v.getTag());
            // Every row uses CHECK_IN_REQ here, so onActivityResult tells the rows apart by the
            // INPUT extra, not by request code.
            mInstance.startActivityForResult(addReminder, CHECK_IN_REQ);
        }
    }

    /**
     * Must run before anything calls removeAlarm, which relies on am.
     */
    private void setup(){
        am = (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    @Override
    protected void onPause() {
        // The name is recorded in both onPause and onStop, so onResume can tell whether this same
        // screen was the last one left.
        RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
    }

    @Override
    protected void onResume() {
        // Resetting the click time lets the first tap after returning through at once.
        mLastClickTime = 0;
        // if app has locked down, after onResume the PIN code has to be provided
        // the exception to this rule is when app is re-started or started for a first time
        if (RurApplication.getNameOfLastStoppedActivity().equals(this.getClass().getName())
                || RurApplication.getNameOfLastStoppedActivity().equals("")){
            // Prompts for the PIN when the last-stopped name equals this class's name or is empty,
            // unless PINUtils reports a prompt already active; any other recorded name skips the
            // prompt.
            if (!PINUtils.isPINCodeActive){
                PINUtils.promptPINCode(this);
            }
        }
        super.onResume();
    }
}
