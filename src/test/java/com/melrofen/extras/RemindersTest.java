/*
 * Robolectric tests that drive the reminders list, the details screen, the message screen and the
 * broadcasts that fire a reminder. Every test reads and writes the same "REMINDERS" preferences
 * file, where each reminder key holds a Gson-serialised Reminder and one boolean switches all meal
 * reminders. Alarms are read from the shadow AlarmManager and picked out by their PendingIntent
 * request code. The tests use 20 for check-in, 21 for breakfast and 25 for dinner. A details
 * screen is reached only through openDetails, which taps the list row and builds the activity from
 * the intent that row started, so the extras it receives are the real ones.
 */
package com.melrofen.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.melrofen.R;
import com.melrofen.RiseUpMainActivity;
import com.melrofen.utils.PINUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The reminders list, a reminder's details, and a reminder going off. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	private Context context;
	/**
	 * The same preferences file the screens load on creation, so anything committed here before an
	 * activity is built is what that activity sees.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences("REMINDERS", Context.MODE_PRIVATE);
		// The field is static, so its value would otherwise carry over between tests in the same
		// JVM; it is reset before each one.
		PINUtils.isPINCodeActive = false;
		// Times are asserted in 24-hour form such as "19:30", so the system time format is fixed
		// to 24 hours here rather than left to the environment default.
		Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
	}

	/**
	 * Writes a reminder the way the screens store one. The message is "Custom " plus the key, so a
	 * test can tell a stored message from a default one; for CHECK_IN it reads "Custom
	 * reminders_check_in_title".
	 */
	private void store(String key, boolean enabled, String time) {
		Reminder r = new Reminder();
		r.setLabel(key);
		r.setEnabled(enabled);
		r.setTime(time);
		r.setMessage("Custom " + key);
		// commit() writes synchronously, so the activity built on the next line already reads the
		// entry.
		prefs.edit().putString(key, new Gson().toJson(r)).commit();
	}

	private static void tap(View view) {
		// Moves the main looper's clock two seconds ahead before clicking, so delayed posts
		// already queued run first; the idle after the click runs whatever the click itself
		// posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/**
	 * Returns the first scheduled alarm whose PendingIntent carries the given request code, or
	 * null when none does; a cancelled alarm no longer appears in the list.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarm(int reqCode) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
			if (shadowOf(a.operation).getRequestCode() == reqCode) {
				return a;
			}
		}
		return null;
	}

	/** Opens a row of the list as a user does and starts the details screen it asked for. */
	private ActivityController<ExtrasReminderDetailsActivity> openDetails(Activity list, int rowId, String key) {
		tap(list.findViewById(rowId));
		// The list starts the details screen for a result with request code 20 and names the
		// reminder in the REMINDER_TYPE extra.
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(20, started.requestCode);
		assertEquals(key, started.intent.getStringExtra("REMINDER_TYPE"));
		// Built from the intent the list started, so the details screen gets the same reminder key
		// the row sent.
		return Robolectric.buildActivity(ExtrasReminderDetailsActivity.class, started.intent).setup();
	}

	@Test
	public void listShowsTimesAndMealToggleDeletesMealReminders() {
		// Two reminders are on and lunch is stored as off, so the list must show both times and
		// treat lunch as absent.
		store(ExtrasRemindersActivity.CHECK_IN, true, "08:00");
		store(ExtrasRemindersActivity.BREAKFAST, true, "07:30");
		store(ExtrasRemindersActivity.LUNCH, false, "12:00");
		prefs.edit().putBoolean(ExtrasRemindersActivity.MEAL_LOG_REMINDERS_ENABLED, true).commit();
		Activity list = Robolectric.buildActivity(ExtrasRemindersActivity.class).setup().get();

		assertEquals("08:00", text(list, R.id.reminder_check_in_state));
		assertEquals("07:30", text(list, R.id.reminder_breakfast_state));
		assertEquals("off", text(list, R.id.reminder_lunch_state));
		// Loading the list removes a stored but disabled entry instead of keeping it.
		assertFalse("a disabled reminder is dropped", prefs.contains(ExtrasRemindersActivity.LUNCH));
		assertEquals(View.VISIBLE, list.findViewById(R.id.breakfast_reminder_rl).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.meal_log_reminder_info_rl).getVisibility());

		// Switching the meal toggle off clears the flag, hides all six meal rows, shows the info
		// row and deletes the stored meal reminders; CHECK_IN is not a meal key and survives.
		tap(list.findViewById(R.id.meal_log_reminders_tb));
		assertFalse(prefs.getBoolean(ExtrasRemindersActivity.MEAL_LOG_REMINDERS_ENABLED, true));
		for (int id : new int[] { R.id.breakfast_reminder_rl, R.id.morning_snack_reminder_rl, R.id.lunch_reminder_rl,
				R.id.afternoon_snack_reminder_rl, R.id.dinner_reminder_rl, R.id.evening_snack_reminder_rl }) {
			assertEquals(View.GONE, list.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, list.findViewById(R.id.meal_log_reminder_info_rl).getVisibility());
		assertFalse(prefs.contains(ExtrasRemindersActivity.BREAKFAST));
		assertTrue("check-in is left alone", prefs.contains(ExtrasRemindersActivity.CHECK_IN));

		// The breakfast entry was deleted by the previous tap, so turning the toggle back on shows
		// the row but with no time.
		tap(list.findViewById(R.id.meal_log_reminders_tb));
		assertEquals(View.VISIBLE, list.findViewById(R.id.breakfast_reminder_rl).getVisibility());
		assertEquals("switching back on restores nothing", "off", text(list, R.id.reminder_breakfast_state));
	}

	@Test
	public void detailsSetTimeTurnOnOffEditMessageAndListUpdates() {
		// The dinner row is only visible while the meal flag is on, and the row has to be tapped.
		prefs.edit().putBoolean(ExtrasRemindersActivity.MEAL_LOG_REMINDERS_ENABLED, true).commit();
		ActivityController<ExtrasRemindersActivity> listController = Robolectric.buildActivity(ExtrasRemindersActivity.class).setup();
		Activity list = listController.get();
		ExtrasReminderDetailsActivity details = openDetails(list, R.id.dinner_reminder_rl, ExtrasRemindersActivity.DINNER).get();
		assertEquals("Dinner", text(details, R.id.reminder_label_tv));
		assertFalse("opening the screen turns nothing on", ((ToggleButton) details.findViewById(R.id.reminder_state_tb)).isChecked());
		// Opening the screen alone schedules nothing, so no alarm exists yet with the dinner
		// request code 25.
		assertNull(alarm(25));

		// The minute wheel steps by 10; scrolling it to "30" reports step 3.
		StyledTimePickerDriver picker = new StyledTimePickerDriver(details);
		// Six labels mean the minute wheel's value n stands for n × 10 minutes.
		assertEquals(Arrays.asList("00", "10", "20", "30", "40", "50"), Arrays.asList(picker.minute.getDisplayedValues()));
		picker.scroll(picker.hour, 19);
		picker.scroll(picker.minute, 3);
		// Hour 19 and minute step 3 give 19:30. Picking a time turns the reminder on and schedules
		// it at once.
		assertTrue(text(details, R.id.reminder_time_tv).equals("19:30"));
		assertTrue(((ToggleButton) details.findViewById(R.id.reminder_state_tb)).isChecked());
		ShadowAlarmManager.ScheduledAlarm set = alarm(25);
		assertNotNull(set);
		// The alarm repeats daily.
		assertEquals(AlarmManager.INTERVAL_DAY, set.interval);
		Intent fired = shadowOf(set.operation).getSavedIntent();
		assertEquals("com.melrofen.notif", fired.getAction());
		assertEquals(ExtrasRemindersActivity.DINNER, fired.getStringExtra("KEY_EXTRA"));
		// With no message set, the alarm carries the default dinner text.
		assertEquals("Time for dinner.", fired.getStringExtra("MESSAGE_EXTRA"));

		// Off cancels the alarm and deletes the entry; on again schedules it.
		tap(details.findViewById(R.id.reminder_state_tb));
		// Tapping the toggle off removes the alarm and the stored entry; tapping it again
		// schedules once more.
		assertNull(alarm(25));
		assertFalse(prefs.contains(ExtrasRemindersActivity.DINNER));
		tap(details.findViewById(R.id.reminder_state_tb));
		assertNotNull(alarm(25));

		// The message screen gets "" for the default label and its result is shown.
		tap(details.findViewById(R.id.reminder_message_rl));
		Intent messageIntent = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(ExtrasReminderAlertMessageActivity.class.getName(), messageIntent.getComponent().getClassName());
		// While the message is still the default, the extra is empty and the message screen fills
		// in the default text itself.
		assertEquals("", messageIntent.getStringExtra("MESSAGE"));
		ExtrasReminderAlertMessageActivity message = Robolectric.buildActivity(ExtrasReminderAlertMessageActivity.class, messageIntent).setup().get();
		assertEquals("Time for dinner.", text(message, R.id.reminder_message_et));
		((TextView) message.findViewById(R.id.reminder_message_et)).setText("Eat with a friend");
		message.finish();
		// Robolectric does not route results between activities, so the message screen's result is
		// delivered to the details screen by hand.
		shadowOf(details).receiveResult(messageIntent, shadowOf(message).getResultCode(), shadowOf(message).getResultIntent());
		assertEquals("Eat with a friend", text(details, R.id.reminder_message_tv));

		// A time changed now schedules that time, with the new message.
		picker.scroll(picker.hour, 20);
		// Only the hour moved, so the minute wheel still holds step 3 and the time is now 20:30.
		assertEquals("Eat with a friend", shadowOf(alarm(25).operation).getSavedIntent().getStringExtra("MESSAGE_EXTRA"));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm(25).triggerAtTime);
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));

		// Leaving saves the reminder and hands its key back to the list, which shows it and
		// schedules the alarm with the new message.
		details.finish();
		// Finishing the details screen reports RESULT_OK and commits the reminder as JSON under
		// its key.
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
		Reminder saved = new Gson().fromJson(prefs.getString(ExtrasRemindersActivity.DINNER, ""), Reminder.class);
		assertTrue(saved.isEnabled());
		// A typed message marks the reminder as no longer using the default text.
		assertFalse(saved.isDefaultMessage());
		assertEquals("Eat with a friend", saved.getMessage());
		// The request intent is matched against the one the list started by its component, not its
		// extras, so a bare intent for the details class finds request code 20.
		shadowOf(list).receiveResult(new Intent(list, ExtrasReminderDetailsActivity.class), Activity.RESULT_OK,
				shadowOf(details).getResultIntent());
		assertTrue(text(list, R.id.reminder_dinner_state).equals("20:30"));
		assertEquals("Eat with a friend", shadowOf(alarm(25).operation).getSavedIntent().getStringExtra("MESSAGE_EXTRA"));
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(alarm(25).triggerAtTime);
		assertEquals(20, next.get(Calendar.HOUR_OF_DAY));
		// The list reschedules from the saved entry: 20:30 with the typed message.
		assertEquals(30, next.get(Calendar.MINUTE));
	}

	@Test
	public void openingAStoredReminderPutsThePickerAtItsTime() {
		// 06:40 is stored, so the hour wheel must read 6 and the minute wheel step 4 (4 × 10).
		store(ExtrasRemindersActivity.CHECK_IN, true, "06:40");
		Activity list = Robolectric.buildActivity(ExtrasRemindersActivity.class).setup().get();
		ExtrasReminderDetailsActivity details = openDetails(list, R.id.check_in_reminder_rl, ExtrasRemindersActivity.CHECK_IN).get();
		StyledTimePickerDriver picker = new StyledTimePickerDriver(details);
		assertEquals(6, picker.hour.getValue());
		assertEquals("step 4 is 40 minutes", 4, picker.minute.getValue());
		assertTrue(((ToggleButton) details.findViewById(R.id.reminder_state_tb)).isChecked());
		assertEquals("06:40", text(details, R.id.reminder_time_tv));
		// The stored message is shown instead of a default.
		assertEquals("Custom reminders_check_in_title", text(details, R.id.reminder_message_tv));
	}

	@Test
	public void aTwelveHourTimeKeepsItsMarkerInAnyLocaleAndAnUnreadableTimeSetsNoAlarm() {
		prefs.edit().putBoolean(ExtrasRemindersActivity.MEAL_LOG_REMINDERS_ENABLED, true).commit();
		Locale before = Locale.getDefault();
		// The default locale is JVM-wide, so it is saved first and restored in the finally block
		// even when an assertion fails.
		Locale.setDefault(Locale.KOREA);
		try {
			// saved as "08:30" and the locale's afternoon marker, which has no Latin letter
			Calendar evening = Calendar.getInstance();
			evening.set(Calendar.HOUR_OF_DAY, 20);
			evening.set(Calendar.MINUTE, 30);
			// SimpleDateFormat without a locale formats in the default Korean locale, giving
			// "08:30" followed by that locale's afternoon marker.
			store(ExtrasRemindersActivity.CHECK_IN, true, new SimpleDateFormat("hh:mm a").format(evening.getTime()));
			Activity list = Robolectric.buildActivity(ExtrasRemindersActivity.class).setup().get();
			ExtrasReminderDetailsActivity details = openDetails(list, R.id.check_in_reminder_rl, ExtrasRemindersActivity.CHECK_IN).get();
			details.finish();
			shadowOf(list).receiveResult(new Intent(list, ExtrasReminderDetailsActivity.class), Activity.RESULT_OK,
					shadowOf(details).getResultIntent());
			Calendar next = Calendar.getInstance();
			// A check-in alarm (code 20) at hour 20 shows that the marker was read in the locale
			// it was written in and 08:30 was not taken as morning.
			next.setTimeInMillis(alarm(20).triggerAtTime);
			assertEquals(20, next.get(Calendar.HOUR_OF_DAY));
		} finally {
			Locale.setDefault(before);
		}

		// "07h30" cannot be read as a time. The meal flag committed at the start of this test
		// still holds, so the breakfast row is shown.
		store(ExtrasRemindersActivity.BREAKFAST, true, "07h30");
		Activity list = Robolectric.buildActivity(ExtrasRemindersActivity.class).setup().get();
		ExtrasReminderDetailsActivity details = openDetails(list, R.id.breakfast_reminder_rl, ExtrasRemindersActivity.BREAKFAST).get();
		details.finish();
		shadowOf(list).receiveResult(new Intent(list, ExtrasReminderDetailsActivity.class), Activity.RESULT_OK,
				shadowOf(details).getResultIntent());
		// An unreadable time schedules nothing, so no breakfast alarm with code 21 exists.
		assertNull(alarm(21));
	}

	@Test
	public void reminderGoesOffAsNotificationOrInAppAndAfterReboot() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same action and extras a scheduled alarm carries.
		Intent reminder = new Intent("com.melrofen.notif").putExtra("KEY_EXTRA", "reminders_lunch").putExtra("MESSAGE_EXTRA", "Lunch time");

		// No screen resumed: the manifest receiver posts the notification.
		context.sendOrderedBroadcast(reminder, null);
		// Delivers the broadcast. With no resumed activity, notification id 0 is posted with the
		// message as its text.
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull(n);
		assertEquals("Lunch time", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification opens the main activity.
		assertEquals(RiseUpMainActivity.class.getName(), open.getComponent().getClassName());
		// Clears notification 0 so the next check can show that none was posted.
		nm.cancelAll();

		// A resumed screen shows it in the app instead.
		ActivityController<ExtrasRemindersActivity> screen = Robolectric.buildActivity(ExtrasRemindersActivity.class).setup();
		// With the reminders screen resumed, the same broadcast shows a dialog with the message
		// instead.
		context.sendOrderedBroadcast(reminder, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Lunch time", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull("no notification as well", shadowOf(nm).getNotification(0));
		// Pausing the screen stops it from taking the later broadcasts in this test.
		screen.pause();

		// After a reboot the stored reminders get their alarms again.
		store(ExtrasRemindersActivity.CHECK_IN, true, "08:00");
		// A 12-hour time with a marker; the boot handler must still read it and schedule dinner.
		store(ExtrasRemindersActivity.DINNER, true, "06:10 PM");
		// The boot broadcast is limited to this package. Every stored enabled reminder gets its
		// alarm back; breakfast was never stored in this test, so no alarm 21 appears.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(alarm(20));
		assertNotNull(alarm(25));
		assertNull(alarm(21));
	}

	/** Drives the picker's wheels as a finger does: the wheel moves and tells the picker. */
	private static class StyledTimePickerDriver {
		/**
		 * The framework's own hour and minute wheels inside the TimePicker, found by their ids in
		 * the android package.
		 */
		final NumberPicker hour;
		final NumberPicker minute;

		StyledTimePickerDriver(Activity a) {
			View picker = a.findViewById(R.id.time_picker);
			hour = (NumberPicker) picker.findViewById(android.content.res.Resources.getSystem().getIdentifier("hour", "id", "android"));
			minute = (NumberPicker) picker.findViewById(android.content.res.Resources.getSystem().getIdentifier("minute", "id", "android"));
		}

		/**
		 * NumberPicker.setValue does not notify the change listener, so the listener is called
		 * directly with the old and new values, as a user's scroll would do.
		 */
		void scroll(NumberPicker wheel, int value) {
			int old = wheel.getValue();
			wheel.setValue(value);
			shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
		}
	}
}
