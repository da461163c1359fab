/*
 * Opens a MealsDatasource on the Robolectric application before each test and closes it after,
 * then writes rows through its create methods and reads them back. Seeded lists are compared with
 * the app's string arrays, and the names helper maps rows to names through a getter reference.
 * Dates are passed as "dd MM yyyy" strings; day parses the same pattern so month queries can be
 * compared as Date values.
 */
package com.melrofen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.melrofen.R;
import com.melrofen.utils.Const;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MealsDatasourceTest {

	/**
	 * Opened in setUp and closed in tearDown; the seeded-list test relies on each test seeing a
	 * new database.
	 */
	private MealsDatasource datasource;
	private Resources res;

	@Before
	public void setUp() {
		res = RuntimeEnvironment.getApplication().getResources();
		datasource = new MealsDatasource(RuntimeEnvironment.getApplication());
		datasource.open();
	}

	@After
	public void tearDown() {
		datasource.close();
	}

	private static <T> List<String> names(List<T> rows, Function<T, String> name) {
		// Order is kept, so equality checks also check the order rows come back in.
		return rows.stream().map(name).collect(Collectors.toList());
	}

	private List<String> array(int id) {
		return Arrays.asList(res.getStringArray(id));
	}

	private static Date day(String date) throws Exception {
		// "05 03 2015" parses to 5 March 2015, the pattern the rows store.
		return new SimpleDateFormat("dd MM yyyy").parse(date);
	}

	@Test
	public void newDatabaseHoldsTheSeededLists() {
		String[] feelings = res.getStringArray(R.array.predefined_feelings);
		List<String> defaultFeelings = new ArrayList<String>();
		// FEELINGS_DEFAULT_ENTRIES holds indices into predefined_feelings; only those entries are
		// expected, in that order.
		for (int index : Const.FEELINGS_DEFAULT_ENTRIES) {
			defaultFeelings.add(feelings[index]);
		}
		assertEquals(defaultFeelings, names(datasource.getAllFeelings(), Feeling::getName));
		// Only the first six predefined behaviours are expected to be seeded.
		assertEquals(array(R.array.predefined_behaviors).subList(0, 6),
				names(datasource.getAllBehaviors(), Behavior::getName));
		// The emotion pick list is seeded from default_add_emotions.
		assertEquals(array(R.array.default_add_emotions), names(datasource.getAllEmotions(), Emotion::getName));
		assertEquals(array(R.array.predefined_actions), names(datasource.getAllActions(), Action::getName));
		assertEquals(array(R.array.predefined_drugs), names(datasource.getAllDrugs(), Drug::getName));
		assertEquals(array(R.array.default_emotions),
				names(datasource.getAllDefaultEmotions(), Emotion::getName));
		assertEquals(array(R.array.default_actions), names(datasource.getAllDefaultActions(), Action::getName));
		assertEquals(array(R.array.default_drugs), names(datasource.getAllDefaultDrugs(), Drug::getName));
		assertTrue(datasource.getAllMeals().isEmpty());
	}

	@Test
	public void mealIsLoggedReadAndDeletedByDateAndSlotOrById() {
		// The last argument is the meal slot; the lunch uses 2 and the dinner 4.
		Meal meal = datasource.createMeal("Lunch", "N", "12:30", "05 03 2015", "2", "1", "soup",
				new ArrayList<String>(Arrays.asList("happy", "calm")), new ArrayList<String>(), "more", 2);
		// Null feeling and behaviour lists and "-1" location and partner are accepted.
		datasource.createMeal("Dinner", "D", "19:00", "05 03 2015", "-1", "-1", "", null, null, "", 4);
		datasource.createMeal("Lunch", "N", "12:00", "06 03 2015", "0", "0", "", null, null, "", 2);
		// Screens close the datasource in onPause and open it again in onResume.
		datasource.close();
		// Reading after reopening shows rows were written to the database.
		datasource.open();

		List<Meal> meals = datasource.getAllMealsByDate("05 03 2015");
		assertEquals(2, meals.size());
		Meal read = datasource.getMealById(meal.getId());
		assertEquals("Lunch", read.getMealName());
		assertEquals("N", read.getSkipFlag());
		assertEquals("12:30", read.getTime());
		assertEquals("05 03 2015", read.getDate());
		assertEquals("2", read.getLocation());
		assertEquals("1", read.getPartner());
		assertEquals("soup", read.getDescription());
		assertEquals(Arrays.asList("happy", "calm"), read.getFeelings());
		assertTrue(read.getBehaviors().isEmpty());
		assertEquals("more", read.getMore());
		assertEquals(2, read.getMealIndex());

		// Deletes by date and slot: only the 05 03 lunch goes, while the 06 03 lunch in the same
		// slot stays.
		assertTrue(datasource.deleteMeal("05 03 2015", 2));
		assertEquals(Arrays.asList("Dinner"), names(datasource.getAllMealsByDate("05 03 2015"), Meal::getMealName));
		assertEquals(1, datasource.getAllMealsByDate("06 03 2015").size());
		// A second delete finds nothing and returns false.
		assertFalse(datasource.deleteMeal("05 03 2015", 2));

		long dinner = datasource.getAllMealsByDate("05 03 2015").get(0).getId();
		assertTrue(datasource.deleteMealById(dinner));
		// A missing id reads as null.
		assertNull(datasource.getMealById(dinner));
		assertTrue(datasource.getAllMealsByDate("05 03 2015").isEmpty());
	}

	@Test
	public void loggedMealDaysOfAMonthAreListedOncePerDay() throws Exception {
		// Two meals on 05 03 should count once, and the April meal is outside the month.
		datasource.createMeal("Breakfast", "N", "08:00", "05 03 2015", "0", "0", "", null, null, "", 0);
		datasource.createMeal("Lunch", "N", "12:00", "05 03 2015", "0", "0", "", null, null, "", 2);
		datasource.createMeal("Lunch", "N", "12:00", "20 03 2015", "0", "0", "", null, null, "", 2);
		datasource.createMeal("Lunch", "N", "12:00", "15 04 2015", "0", "0", "", null, null, "", 2);

		// Any date in March selects the month; here the 1st.
		ArrayList<Date> days = datasource.getLoggedDaysByMonth(day("01 03 2015"));
		assertEquals(2, days.size());
		assertTrue(days.containsAll(Arrays.asList(day("05 03 2015"), day("20 03 2015"))));
	}

	@Test
	public void pickListsAndDefaultSetsCreateFindAndDeleteByName() {
		datasource.createFeeling("my_feeling");
		assertEquals("my_feeling", datasource.getFeelingByName("my_feeling").getName());
		assertTrue(names(datasource.getAllFeelings(), Feeling::getName).contains("my_feeling"));
		assertTrue(datasource.deleteFeeling("my_feeling"));
		assertNull(datasource.getFeelingByName("my_feeling"));

		datasource.createBehavior("Skipped dessert");
		assertEquals("Skipped dessert", datasource.getBehaviorByName("Skipped dessert").getName());
		assertTrue(datasource.deleteBehavior("Skipped dessert"));
		assertNull(datasource.getBehaviorByName("Skipped dessert"));

		assertEquals("joyful", datasource.createEmotion("joyful").getName());
		assertEquals("Painted", datasource.createAction("Painted").getName());
		assertEquals("Tea", datasource.createDrug("Tea").getName());
		assertTrue(names(datasource.getAllEmotions(), Emotion::getName).contains("joyful"));
		assertTrue(names(datasource.getAllActions(), Action::getName).contains("Painted"));
		assertTrue(names(datasource.getAllDrugs(), Drug::getName).contains("Tea"));

		datasource.createDefaultEmotion("joyful");
		datasource.createDefaultAction("Painted");
		datasource.createDefaultDrug("Tea");
		// A default set is its own table: removing from it keeps the entry in the pick list.
		assertTrue(datasource.deleteDefaultEmotionByName("joyful"));
		assertTrue(datasource.deleteDefaultActionByName("Painted"));
		assertTrue(datasource.deleteDefaultDrugByName("Tea"));
		assertEquals(array(R.array.default_emotions),
				names(datasource.getAllDefaultEmotions(), Emotion::getName));
		assertEquals(array(R.array.default_actions), names(datasource.getAllDefaultActions(), Action::getName));
		assertEquals(array(R.array.default_drugs), names(datasource.getAllDefaultDrugs(), Drug::getName));
		assertTrue(names(datasource.getAllEmotions(), Emotion::getName).contains("joyful"));

		// Each pick-list delete returns true while the entry exists; the later drug delete returns
		// false.
		assertTrue(datasource.deleteEmotionByName("joyful"));
		assertTrue(datasource.deleteActionByName("Painted"));
		assertTrue(datasource.deleteDrugByName("Tea"));
		// After removal the pick lists equal their seeded arrays again.
		assertEquals(array(R.array.default_add_emotions), names(datasource.getAllEmotions(), Emotion::getName));
		assertEquals(array(R.array.predefined_actions), names(datasource.getAllActions(), Action::getName));
		assertEquals(array(R.array.predefined_drugs), names(datasource.getAllDrugs(), Drug::getName));
		assertFalse(datasource.deleteDrugByName("Tea"));
	}

	@Test
	public void checkInOfADayIsLoggedResavedAndReadBack() {
		String date = "02 03 2015";
		// Saving twice must leave one row per item, as each save deletes the day's rows first.
		for (int save = 0; save < 2; save++) {
			// CheckInMainActivity saves a tab by deleting the day's rows and writing them again.
			datasource.deleteLoggedEmotionsByDate(date);
			datasource.createLoggedEmotion(date, "happy", 90, "good day");
			datasource.deleteLoggedActionsByDate(date);
			// A null comment is stored and read back as null.
			datasource.createLoggedAction(date, "reached_out", null, true);
			datasource.deleteLoggedDrugsByDate(date);
			datasource.createLoggedDrug(date, "vitamins", "morning", false);
		}
		// Another day's emotion must not show up in the 02 03 check-in.
		datasource.createLoggedEmotion("03 03 2015", "sad", 30, null);

		CheckIn checkIn = datasource.getCheckInByDate(date);
		assertEquals(date, checkIn.getDate());
		assertEquals(1, checkIn.getEmotions().size());
		InfoEmotion emotion = checkIn.getEmotions().get(0);
		assertEquals("happy", emotion.getEmotionName());
		assertEquals(90, emotion.getAmount());
		assertEquals("good day", emotion.getComments());
		assertEquals(1, checkIn.getActions().size());
		InfoAction action = checkIn.getActions().get(0);
		assertEquals("reached_out", action.getActionName());
		assertTrue(action.isChecked());
		assertNull(action.getComments());
		assertEquals(1, checkIn.getDrugs().size());
		InfoDrug drug = checkIn.getDrugs().get(0);
		assertEquals("vitamins", drug.getDrugName());
		assertFalse(drug.isChecked());
		assertEquals("morning", drug.getComments());

		// A day with no rows gives a CheckIn with empty lists, not null.
		CheckIn empty = datasource.getCheckInByDate("04 03 2015");
		assertTrue(empty.getEmotions().isEmpty() && empty.getActions().isEmpty() && empty.getDrugs().isEmpty());
	}

	@Test
	public void checkInDaysOfAMonthAreMergedSortedAndDistinct() throws Exception {
		// Rows span three tables: 02 03 appears in two but is listed once, 10 03 sorts after it
		// although inserted first, and April is excluded.
		datasource.createLoggedDrug("10 03 2015", "vitamins", null, true);
		datasource.createLoggedEmotion("02 03 2015", "happy", 30, null);
		datasource.createLoggedAction("02 03 2015", "reached_out", null, false);
		datasource.createLoggedEmotion("11 04 2015", "sad", 30, null);

		assertEquals(Arrays.asList(day("02 03 2015"), day("10 03 2015")),
				datasource.getLoggedCheckInsByMonth(day("15 03 2015")));
	}
}
