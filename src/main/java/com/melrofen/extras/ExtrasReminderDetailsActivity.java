package com.melrofen.extras;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.meallog.StyledTimePicker;
import com.melrofen.utils.Const;
import com.melrofen.utils.PINUtils;
import com.melrofen.utils.PickerUtils;
import com.melrofen.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity that manages the time, state and message of a single reminder.
 */
public class ExtrasReminderDetailsActivity extends RiseUpParentActivity {
	public static final String EXTRA_MESSAGE = "MESSAGE";
	public static final String EXTRA_KEY = "KEY";
	private String key = "";
	private final static int TIME_PICKER_INTERVAL = 10;
	public static SharedPreferences remindersSharedPrefs;

	private AlarmManager am;
	Reminder reminder = null;

	/************************************* GUI Objects ***************************/
	private Activity mInstance;
	private StyledTimePicker timePicker;

	private TextView reminderLabelTv;

	private TextView reminderTimeLabelTv;
	private TextView reminderStateLabelTv;

	private TextView reminderMessageLabelTv;

	private TextView reminderTimeTv;

	private TextView reminderMessageTv;

	private ToggleButton reminderStateTb;

	private boolean defaultMessage;

	private RelativeLayout reminderMessageRl;
	private long mLastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extras_reminder_details);

		setup();
		remindersSharedPrefs = getSharedPreferences("REMINDERS", Activity.MODE_PRIVATE);

		mInstance = this;
		defaultMessage = true;
		// Get the action bar
		ActionBar ab = getActionBar();
		// Hide the action bar title
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back_simple);
		ab.setDisplayShowCustomEnabled(true);
		// Set the title
		final TextView headerTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
		headerTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		headerTitle.setText(getResources().getString(R.string.title_activity_extras_reminder_details));
		// Handle the back button 
		final ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.header_back);
		backIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Preventing multiple clicks, using threshold of 1 second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				mInstance.finish();
			}
		});

		reminderLabelTv = (TextView) findViewById(R.id.reminder_label_tv);
		reminderLabelTv.setTypeface(RurApplication.getInstance().getAvenirMediumFont(), Typeface.BOLD);

		reminderTimeLabelTv = (TextView) findViewById(R.id.reminder_time_label_tv);
		reminderTimeLabelTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());

		reminderStateLabelTv = (TextView) findViewById(R.id.reminder_state_label_tv);
		reminderStateLabelTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());

		reminderMessageLabelTv = (TextView) findViewById(R.id.reminder_message_label_tv);
		reminderMessageLabelTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());

		reminderTimeTv = (TextView) findViewById(R.id.reminder_time_tv);
		reminderTimeTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());

		reminderMessageTv = (TextView) findViewById(R.id.reminder_message_tv);
		reminderMessageTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());

		reminderStateTb = (ToggleButton) findViewById(R.id.reminder_state_tb);
		reminderStateTb.setText(null);
		// Clear the on/off labels so only the toggle graphic is shown.
		reminderStateTb.setTextOff(null);
		reminderStateTb.setTextOn(null);
		reminderStateTb.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Request codes are fixed per key (20 to 26); any other key gets -1, so all
				// unknown keys share one alarm slot.
				int reqCode = getReqCode(key); 
				if (reminder != null){
					// An existing reminder takes the time and state the screen now shows (the
					// message screen's result updates its message); only when none exists is one
					// built from the whole screen.
					reminder.setEnabled(reminderStateTb.isChecked());
					reminder.setTime(reminderTimeTv.getText().toString());
					if (isChecked){
						addAlarm(reminder,reqCode,mInstance);
					}
				}
				else{
					reminder = new Reminder();
					reminder.setLabel(key);
					reminder.setEnabled(reminderStateTb.isChecked());
					reminder.setMessage(reminderMessageTv.getText().toString());
					reminder.setTime(reminderTimeTv.getText().toString());
					reminder.setDefaultMessage(defaultMessage(key, reminderMessageTv.getText().toString(), mInstance));

					if (isChecked){
						addAlarm(reminder,reqCode,mInstance);
					}
				}

				// Switching off cancels the alarm and deletes the stored entry, while switching on
				// stores the reminder again.
				if (!isChecked){
					removeAlarm(reqCode);
					removeReminder(key);
				}

				if (isChecked){
					saveReminder(key,reminder);
				}

			}
		});

		timePicker = (StyledTimePicker) findViewById(R.id.time_picker);
		timePicker.setIs24HourView(DateFormat.is24HourFormat(this));
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		timePicker.cancelLongPress();
		timePicker.setMinInterval(TIME_PICKER_INTERVAL);
		// Set the text color of the Number Picker.
		PickerUtils.setTimePickerTextColor(timePicker, mInstance.getResources().getColor(R.color.default_text_color));

		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			public void onTimeChanged(TimePicker tp, int hour, int min) {

				// The picker reports the minute as a step index, so scale it by the interval
				min  = min * TIME_PICKER_INTERVAL;

				SimpleDateFormat sdf;
				// The text follows the device's 12 or 24 hour setting, for example "08:30 PM" or
				// "20:30", so every reader of the stored time tries both formats.
				if (DateFormat.is24HourFormat(mInstance)){
					sdf = new SimpleDateFormat("HH:mm");
				}
				else{
					sdf = new SimpleDateFormat("hh:mm a");	
				}
				Date time = new Date();
				time.setHours(hour);
				time.setMinutes(min);
				// The off/on pair makes the checked listener cancel and then register the alarm
				// again. If the toggle was already off, only the switch to on fires the listener.
				reminderStateTb.setChecked(false);
				reminderTimeTv.setText(sdf.format(time));
				reminderStateTb.setChecked(true);

			}

		});

		reminderMessageRl = (RelativeLayout) findViewById(R.id.reminder_message_rl);
		// mLastClickTime is shared with the back button, so a tap on either blocks the other for
		// one second.
		reminderMessageRl.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preventing multiple clicks, using threshold of 1 second
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				Intent intent = new Intent(mInstance, ExtrasReminderAlertMessageActivity.class);
				//Only input default message if it's the label otherwise pass it as it appears in the text view.
				if(reminderMessageTv.getText().equals(getResources().getString(R.string.extras_reminder_message_default_label))){
					intent.putExtra(EXTRA_MESSAGE, "");
				}
				else{
					intent.putExtra(EXTRA_MESSAGE, reminderMessageTv.getText());
				}

				intent.putExtra(EXTRA_KEY, key);
				mInstance.startActivityForResult(intent, Const.EXTRAS_ADD_ALERT_MESSAGE_REQ_CODE);
			}
		});

		// key is set before any setChecked call because the checked listener derives the request
		// code and the preferences key from it.
		if(getIntent().hasExtra("REMINDER_TYPE")){
			key = getIntent().getStringExtra("REMINDER_TYPE");
			reminderLabelTv.setText(Utils.getString(this, key, R.string.class));
			SimpleDateFormat sdfMil = new SimpleDateFormat("HH:mm");
			SimpleDateFormat sdfReg = new SimpleDateFormat("hh:mm a");

			String json = remindersSharedPrefs.getString(key, "");
			if ("".equals(json)){
				if (DateFormat.is24HourFormat(mInstance)){
					reminderTimeTv.setText(sdfMil.format(new Date()));
				}
				else{
					reminderTimeTv.setText(sdfReg.format(new Date()));
				}

				//set string default label
				reminderMessageTv.setText(mInstance.getResources().getString(R.string.extras_reminder_message_default_label));

				defaultMessage = true;
				
				// Set the picker to now
				Calendar cal = Calendar.getInstance();
				Date now = cal.getTime();
				// The picker takes a step index, so minutes are divided and rounded down, for
				// example 47 minutes becomes index 4, shown as 40.
				timePicker.setCurrentMinute(now.getMinutes() / TIME_PICKER_INTERVAL);
				timePicker.setCurrentHour(now.getHours());
			}
			else{
				//load saved settings  
				Gson gson = new Gson();  
				reminder = gson.fromJson(json, Reminder.class);
				Log.d("F_TIME", ">>!!!" + reminder.getTime().toString());
				
				reminderTimeTv.setText(reminder.getTime());


				// If the stored reminder is enabled this fires the checked listener, which
				// registers the alarm and saves the entry again.
				reminderStateTb.setChecked(reminder.isEnabled());
				defaultMessage = reminder.isDefaultMessage();
				if(defaultMessage){
					reminderMessageTv.setText(mInstance.getResources().getString(R.string.extras_reminder_message_default_label));
				}
				else{
					reminderMessageTv.setText(reminder.getMessage());
				}
				
			
				
				Date date = null;
				// The 12 hour pattern is tried first; a 24 hour value such as "20:30" has no AM/PM
				// marker, fails here and is parsed by the second pattern.
				try {
					date = sdfReg.parse(reminder.getTime());
				} catch (ParseException e) {
					//Ignore and try 24 std
				}
				if (date == null) {
					try {
						date = sdfMil.parse(reminder.getTime());
					} catch (ParseException e) {
						// Ignore
					}
				}
				// An unparsable stored time leaves the picker at its default position, while the
				// text view still shows the stored string.
				if (date != null) {
					timePicker.setCurrentMinute(date.getMinutes() / TIME_PICKER_INTERVAL);
					timePicker.setCurrentHour(date.getHours());
				}
				
			}

		}
	}
	
	/**
	 * Handles the message entered in the alert message activity and shows it,
	 * or the default label if it equals the default message.
	 * 
	 * @param requestCode
	 *            Integer identifying the starting activity
	 * @param resultCode
	 *            Integer to hold any activity result indicator
	 * @param data
	 *            Intent that will keep the passed value between activities
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the message screen (EXTRAS_ADD_ALERT_MESSAGE_REQ_CODE) carrying an
		// "INPUT" extra are used.
		if (resultCode == RESULT_OK) {
			if (requestCode == Const.EXTRAS_ADD_ALERT_MESSAGE_REQ_CODE) {
				if (data.hasExtra("INPUT")) {
					Bundle extras = data.getExtras();
					String message = extras.getString("INPUT");
					//set string default label if equals the default message
					defaultMessage = defaultMessage(key, message, this);
					if(defaultMessage){
						reminderMessageTv.setText(mInstance.getResources().getString(R.string.extras_reminder_message_default_label));
					}
					else{
						reminderMessageTv.setText(message);
					}
					
					defaultMessage = defaultMessage(key, message, this);
					// The next scheduling of an existing reminder carries the new message.
					if (reminder != null) {
						reminder.setMessage(reminderMessageTv.getText().toString());
						reminder.setDefaultMessage(defaultMessage);
					}
				}
			}
		}
	}

	

	@Override
	public void finish() {
		// The activity is about to be destroyed.
		// Set the result of this activity for the parent activity.
		Intent data = new Intent();
		data.putExtra("INPUT", key);
		// The result is set before super.finish() so the parent receives this reminder's key.
		setResult(RESULT_OK, data);
		
		//Save the data in shared preferences
		Reminder reminder = new Reminder();
		reminder.setLabel(key);
		reminder.setEnabled(reminderStateTb.isChecked());
		reminder.setMessage(reminderMessageTv.getText().toString());
		Log.d("F_TIME", ">>" + reminderTimeTv.getText().toString());
		reminder.setTime(reminderTimeTv.getText().toString());
		// When this is true the label text is stored as the message; addAlarm then sends the
		// per-key default message instead of it.
		reminder.setDefaultMessage(defaultMessage(key, reminderMessageTv.getText().toString(), this));

		saveReminder(key,reminder);

		super.finish();
	}

	/**
	 * Whether the reminder's message is empty, the default label or the default message for the key.
	 * @param key
	 * @param reminder
	 * @param ctx
	 * @return
	 */
	public static boolean defaultMessage(String key, Reminder reminder, Context ctx) {
		// Null, empty or the placeholder label count as the default message; any other text counts
		// only if it equals the default message for the key.
		boolean returnValue = true;
		if(reminder.getMessage() != null && !"".equals(reminder.getMessage()) &&
				!reminder.getMessage().equals(ctx.getResources().getString(R.string.extras_reminder_message_default_label))){
			returnValue = reminder.getMessage().equals(ExtrasRemindersActivity.getDefaultMessage(key, ctx)) ? true : false;
		}
		
		return returnValue;
	}
	/**
	 * Whether the message is empty, the default label or the default message for the key.
	 * @param key
	 * @param message
	 * @param ctx
	 * @return
	 */
	public static boolean defaultMessage(String key, String message, Context ctx) {
		boolean returnValue = true;
		if(message != null && !"".equals(message) &&
				!message.equals(ctx.getResources().getString(R.string.extras_reminder_message_default_label))){
			returnValue = message.equals(ExtrasRemindersActivity.getDefaultMessage(key, ctx)) ? true : false;
		}
		
		return returnValue;
	}

	private void saveReminder(String key, Reminder reminder) {
		SharedPreferences.Editor prefsEditor = remindersSharedPrefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(reminder);
		prefsEditor.putString(key, json);
		// commit() writes synchronously, so the entry is on disk before finish() continues.
		prefsEditor.commit(); 

	}

	/**
	 * Called when another activity is taking focus.
	 */
	@Override
	protected void onPause() {
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		super.onPause();
	}
	
	@Override 
	public void onStop() {
		super.onStop(); 
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}
	
	/** 
	 * Onresume for PINcode check.
	 */
	@Override
	 protected void onResume() {
		// Resetting here keeps a tap made before leaving the screen from blocking the first tap
		// after returning.
		mLastClickTime = 0;
		 // The PIN prompt is shown only when the last stopped activity recorded is this one or
		 // none, and no prompt is already active.
		 if ((RurApplication.getNameOfLastStoppedActivity().equals(this.getClass().getName()) || 
			 RurApplication.getNameOfLastStoppedActivity().equals("")) && !PINUtils.isPINCodeActive ){
			 PINUtils.promptPINCode(this);
		 }
		 super.onResume();
	 }
	
	/**
	 * Add the alarm request code should be unique for each label passed so get
	 * it based at that. 20 for check in, 21 for breakfast and so on...
	 * @param reminder
	 * @param reqCode
	 * @param ctx
	 */
	public static void addAlarm(Reminder reminder,int reqCode, Context ctx) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

		// The time may be stored in 12 or 24 hour format
		Date date = null;
		try {
			date = new SimpleDateFormat("hh:mm a").parse(reminder.getTime());
		} catch (ParseException e) {
			// Ignore and try 24 hour format
		}
		if (date == null) {
			SimpleDateFormat reminderSdf = new SimpleDateFormat("HH:mm");
			try {
				date = reminderSdf.parse(reminder.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// A time that neither pattern reads sets no alarm.
		if (date == null) {
			return;
		}

		// Worked example: at 18:00 a reminder for 08:00 first fires tomorrow at 08:00, then every
		// day.
		Calendar calendar = Calendar.getInstance();
		Date now = calendar.getTime();

		// If the time has already passed today, start tomorrow.
		calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
		calendar.set(Calendar.MINUTE, date.getMinutes());
		calendar.set(Calendar.SECOND, 0);
		if (now.after(calendar.getTime())){
			calendar.add(Calendar.DATE, 1);
		}
		Intent intent = new Intent("com.melrofen.notif");

		intent.putExtra("KEY_EXTRA", reminder.getLabel());
		String message;
		if(reminder.isDefaultMessage()){
			message = ExtrasRemindersActivity.getDefaultMessage(reminder.getLabel(), ctx);
		}
		else{
			message = reminder.getMessage();
		}
		intent.putExtra("MESSAGE_EXTRA", message);

		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
		// code, so a changed message reaches the next alarm.
		PendingIntent pi = PendingIntent.getBroadcast(ctx, reqCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// RTC uses wall clock time and does not wake the device; the alarm is delivered when the
		// device is next awake.
		am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
	}

	/**
	 * Remove any alarm associated with a code.
	 * @param reqCode
	 */
	private void removeAlarm(int reqCode) {
		// Extras are not part of intent matching, so this bare intent with the same action and
		// request code matches the one registered in addAlarm.
		Intent intent = new Intent("com.melrofen.notif");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, reqCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		am.cancel(pendingIntent);
	}

	/**
	 * Get the alarm manager.
	 */
	private void setup() {
		am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Get the request code based on the key
	 * @param type 
	 * @return reqCode
	 */
	private int getReqCode(String type) {
		if (type.equals("reminders_check_in_title")){
			return ExtrasRemindersActivity.CHECK_IN_REQ;
		}
		else if (type.equals("reminders_breakfast")) {
			return ExtrasRemindersActivity.BREAKFAST_REQ;
		}
		if (type.equals("reminders_morning_snack")) {
			return ExtrasRemindersActivity.MORNING_SNACK_REQ;
		}
		if(type.equals("reminders_lunch")){
			return ExtrasRemindersActivity.LUNCH_REQ;
		}
		if (type.equals("reminders_afternoon_snack")) {
			return ExtrasRemindersActivity.AFTERNOON_SNACK_REQ;
		}
		if (type.equals("reminders_dinner")) {
			return ExtrasRemindersActivity.DINNER_REQ;
		}
		if (type.equals("reminders_evening_snack")) {
			return ExtrasRemindersActivity.EVENING_SNACK_REQ;
		}
		// -1 is returned for any key not listed above.
		return -1;
	}

	/**
	 * Remove the reminder from shared preferences.
	 * @param key
	 */
	private void removeReminder(String key) {
		SharedPreferences.Editor prefsEditor = remindersSharedPrefs.edit();
		prefsEditor.remove(key);
		prefsEditor.commit();
	}
}
