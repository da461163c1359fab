/*
 * Robolectric tests that drive the meal card from the day's meal list. The first test fills every
 * field and submits. The fields are time, location, partner, skip, description, notes, feelings
 * and behaviours. It then checks the single row stored for today and that reopening the card shows
 * the same values. The second test checks that the time picker cannot go past now and that
 * cancelling a picker restores the value it had. It also checks that a partner never chosen is
 * stored as "-1". setUp shifts the JVM's default time zone and opens the database; tearDown undoes
 * both.
 */
package com.melrofen.meallog;

import static com.melrofen.meallog.MealLogScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melrofen.R;
import com.melrofen.db.Meal;
import com.melrofen.db.MealsDatasource;
import com.melrofen.meallog.list.MealBehaviorItem;
import com.melrofen.meallog.list.MealFeelingsItem;
import com.melrofen.utils.PINUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Logging a meal on its card, and the card's time and picker rules. */
@RunWith(RobolectricTestRunner.class)
public class MealCardsTest {

	private MealsDatasource db;
	private TimeZone zone;
	private SimpleDateFormat clock;

	@Before
	public void setUp() {
		// The flag is a static field, so it keeps its value between tests in the same JVM and is
		// reset before each one.
		PINUtils.isPINCodeActive = false;
		// A zone where it is now about noon, so earlier and later times of today both exist
		zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
		db = db();
	}

	@After
	public void tearDown() {
		db.close();
		// TimeZone.setDefault changes the whole JVM, so the saved zone is put back for the tests
		// that follow.
		TimeZone.setDefault(zone);
	}

	/**
	 * Builds today at the given hour and minute, with seconds left as they are, in the form the
	 * card displays. time(11, 30) gives "11:30" on a 24-hour device and "11:30 AM" otherwise.
	 */
	private String time(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		return format(cal);
	}

	private String format(Calendar cal) {
		return new SimpleDateFormat(DateFormat.is24HourFormat(RuntimeEnvironment.getApplication()) ? "HH:mm" : "hh:mm a").format(cal.getTime());
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Looks up the platform's own hour or minute NumberPicker by its android id name, the same
	 * lookup StyledTimePicker.setMinInterval uses.
	 */
	private static NumberPicker wheel(View picker, String name) {
		return (NumberPicker) picker.findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
	}

	private MealCardsActivity openCard(int row) {
		MealListActivity list = start(MealListActivity.class, new Intent());
		tap(row((ListView) list.findViewById(R.id.meal_list), row));
		return next(list, MealCardsActivity.class, 167);
	}

	/** Ticks the first rows of a feelings or behaviours screen, submits, and hands the result back. */
	private List<String> tickAndSubmit(MealCardsActivity card, Activity screen, int listId, int rows) {
		ListView list = (ListView) screen.findViewById(listId);
		String[] names = new String[rows];
		for (int i = 0; i < rows; i++) {
			tap(row(list, i));
			// The item is read at the tapped index shifted by the list's header count. Anything
			// that is not a MealFeelingsItem is read as a MealBehaviorItem.
			Object item = list.getAdapter().getItem(i + list.getHeaderViewsCount());
			names[i] = item instanceof MealFeelingsItem ? ((MealFeelingsItem) item).getFeelingName() : ((MealBehaviorItem) item).getBehaviorName();
		}
		tap(header(screen, R.id.header_submit));
		giveBack(card, screen);
		return Arrays.asList(names);
	}

	@Test
	public void logsAMealWithEveryFieldAndShowsItAgain() {
		MealCardsActivity card = openCard(0);
		View form = card.findViewById(R.id.meal_cards_ll);

		tap(card.findViewById(R.id.time_rl));
		// The opened time picker is inserted into the form as its third child.
		View timeInput = ((LinearLayout) form).getChildAt(2);
		StyledTimePicker picker = (StyledTimePicker) timeInput.findViewById(R.id.time_picker);
		// StyledTimePicker does not notify its listener here, so only the wheel turn below reaches
		// the card.
		picker.setCurrentHour(11);
		// The minute wheel steps by 10, so step index 3 is 30 minutes, giving 11:30.
		turn(wheel(picker, "minute"), 3);
		tap(timeInput.findViewById(R.id.done_btn));
		assertEquals(time(11, 30), text(form, R.id.time_value));

		tap(card.findViewById(R.id.location_ll));
		View locationInput = ((LinearLayout) form).getChildAt(3);
		// Location value 1 shows location_work and is stored as "1"; partner value 2 shows
		// partner_friends and is stored as "2".
		turn((NumberPicker) locationInput.findViewById(R.id.valuePicker), 1);
		tap(locationInput.findViewById(R.id.done_btn));
		assertEquals(card.getString(R.string.location_work), text(form, R.id.location_value));
		tap(card.findViewById(R.id.partner_ll));
		View partnerInput = ((LinearLayout) form).getChildAt(3);
		turn((NumberPicker) partnerInput.findViewById(R.id.valuePicker), 2);
		tap(partnerInput.findViewById(R.id.done_btn));
		assertEquals(card.getString(R.string.partner_friends), text(form, R.id.partner_value));

		// A checked skip toggle is stored as skip flag "D"; the second test leaves it unchecked
		// and gets "N".
		ToggleButton skip = (ToggleButton) card.findViewById(R.id.skip_question_tb);
		skip.performClick();
		assertTrue(skip.isChecked());

		tap(card.findViewById(R.id.meal_rl));
		MealCardsInputActivity input = next(card, MealCardsInputActivity.class, 0);
		assertEquals("Breakfast", ((TextView) header(input, R.id.header_title)).getText().toString());
		((EditText) input.findViewById(R.id.input)).setText("Toast and tea");
		tap(header(input, R.id.done_btn));
		giveBack(card, input);
		tap(card.findViewById(R.id.pencil_rl));
		input = next(card, MealCardsInputActivity.class, 1);
		((EditText) input.findViewById(R.id.input)).setText("Ate slowly");
		tap(header(input, R.id.done_btn));
		giveBack(card, input);

		tap(card.findViewById(R.id.smiley_rl));
		// Two feelings are ticked so the shown text contains a separator to check for ", ".
		List<String> feelings = tickAndSubmit(card, next(card, MealFeelingsActivity.class, 2), R.id.meal_feelings_list, 2);
		tap(card.findViewById(R.id.behaviour_rl));
		List<String> behaviors = tickAndSubmit(card, next(card, MealBehaviourActivity.class, 3), R.id.meal_behavior_list, 1);
		String feelingsShown = text(form, R.id.smiley_description);
		String behaviorsShown = text(form, R.id.beahviour_description);
		assertEquals(MealsDatasource.getUnifiedTranslatedInfo(card, new ArrayList<String>(feelings), ","), feelingsShown);
		assertTrue(feelingsShown.contains(", "));

		tap(card.findViewById(R.id.header_submit));
		Intent affirmation = shadowOf(card).getNextStartedActivity();
		assertEquals(AffirmationActivity.class.getName(), affirmation.getComponent().getClassName());
		assertEquals("Breakfast", affirmation.getStringExtra("LABEL"));
		List<Meal> meals = db.getAllMealsByDate(day(0));
		// Submitting stores exactly one meal for today: row 0, "Breakfast", with meal index 0.
		assertEquals(1, meals.size());
		Meal meal = meals.get(0);
		assertEquals("Breakfast", meal.getMealName());
		assertEquals(0, meal.getMealIndex());
		assertEquals("D", meal.getSkipFlag());
		assertEquals(time(11, 30), meal.getTime());
		assertEquals("1", meal.getLocation());
		assertEquals("2", meal.getPartner());
		assertEquals("Toast and tea", meal.getDescription());
		assertEquals("Ate slowly", meal.getMore());
		assertEquals(feelings, meal.getFeelings());
		assertEquals(behaviors, meal.getBehaviors());

		// opened again from the list, the card shows every field
		card = openCard(0);
		form = card.findViewById(R.id.meal_cards_ll);
		assertTrue(card.findViewById(R.id.delete_btn) != null);
		assertEquals(time(11, 30), text(form, R.id.time_value));
		assertEquals(card.getString(R.string.location_work), text(form, R.id.location_value));
		assertEquals(card.getString(R.string.partner_friends), text(form, R.id.partner_value));
		assertTrue(((ToggleButton) card.findViewById(R.id.skip_question_tb)).isChecked());
		assertEquals("Toast and tea", text(form, R.id.meal_description));
		assertEquals("Ate slowly", text(form, R.id.pencil_description));
		assertEquals(feelingsShown, text(form, R.id.smiley_description));
		assertEquals(behaviorsShown, text(form, R.id.beahviour_description));

		// and the feelings screen opens with the logged ones ticked
		tap(card.findViewById(R.id.smiley_rl));
		MealFeelingsActivity feelingsScreen = next(card, MealFeelingsActivity.class, 2);
		ListView list = (ListView) feelingsScreen.findViewById(R.id.meal_feelings_list);
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.feeling_checkbox)).isChecked());
		// Rows 0 and 1 were ticked above, so row 2 shows that an unticked feeling stays unticked.
		assertTrue(!((CheckBox) row(list, 2).findViewById(R.id.feeling_checkbox)).isChecked());
	}

	@Test
	public void timeIsNeverLaterThanNowAndCancelKeepsTheOldValues() {
		MealCardsActivity card = openCard(1);
		LinearLayout form = (LinearLayout) card.findViewById(R.id.meal_cards_ll);
		// The form's child count with no picker open, used later to check that every picker has
		// closed.
		int rows = form.getChildCount();
		String shownTime = text(form, R.id.time_value);

		// turning the wheel past now snaps back to now's hour and 10-minute step
		tap(card.findViewById(R.id.time_rl));
		StyledTimePicker picker = (StyledTimePicker) form.getChildAt(2).findViewById(R.id.time_picker);
		Calendar now = Calendar.getInstance();
		picker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY) + 2);
		turn(wheel(picker, "minute"), 0);
		assertEquals(now.get(Calendar.HOUR_OF_DAY), (int) picker.getCurrentHour());
		// The snapped minute is a 10-minute step index; for example, 12:47 snaps to step 4, which
		// is 40.
		assertEquals(now.get(Calendar.MINUTE) / 10, (int) picker.getCurrentMinute());
		// a later time set without the wheel is still saved as now
		picker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY) + 2);
		// The time is read before and after the tap, so the check passes even if the minute turns
		// over during the tap.
		String before = format(Calendar.getInstance());
		tap(form.getChildAt(2).findViewById(R.id.done_btn));
		String saved = text(form, R.id.time_value);
		assertTrue(saved.equals(before) || saved.equals(format(Calendar.getInstance())));
		assertEquals(rows, form.getChildCount());

		// the location picker goes under the open time picker; cancel puts back the value it had
		tap(card.findViewById(R.id.location_ll));
		turn((NumberPicker) form.getChildAt(3).findViewById(R.id.valuePicker), 1);
		tap(form.getChildAt(3).findViewById(R.id.done_btn));
		tap(card.findViewById(R.id.time_rl));
		tap(card.findViewById(R.id.location_ll));
		// With the time picker open at child 2, the location picker lands at child 4 and opens at
		// the previously saved value 1.
		NumberPicker locations = (NumberPicker) form.getChildAt(4).findViewById(R.id.valuePicker);
		assertEquals(1, locations.getValue());
		turn(locations, 3);
		// Turning the wheel updates the shown location at once, before done or cancel is tapped.
		assertEquals(card.getString(R.string.location_restaurant), text(form, R.id.location_value));
		tap(form.getChildAt(4).findViewById(R.id.cancel_btn));
		assertEquals(card.getString(R.string.location_work), text(form, R.id.location_value));
		tap(form.getChildAt(2).findViewById(R.id.cancel_btn));
		assertEquals(rows, form.getChildCount());
		assertEquals(saved, text(form, R.id.time_value));

		// a partner picker cancelled with nothing chosen leaves none
		tap(card.findViewById(R.id.partner_ll));
		turn((NumberPicker) form.getChildAt(3).findViewById(R.id.valuePicker), 2);
		tap(form.getChildAt(3).findViewById(R.id.cancel_btn));
		assertEquals("", text(form, R.id.partner_value));

		tap(card.findViewById(R.id.header_submit));
		Meal meal = db.getAllMealsByDate(day(0)).get(0);
		assertEquals("1", meal.getLocation());
		assertEquals("-1", meal.getPartner());
		assertEquals(saved, meal.getTime());
		assertEquals("Morning snack", meal.getMealName());
		assertEquals("N", meal.getSkipFlag());
	}
}
