/*
 * Drives MealListActivity through an ActivityController so the test can run its lifecycle by hand
 * while it adds snacks from the plus row and deletes logged meals on their cards. Both helpers
 * expect the list to start MealCardsActivity with request code 167. delete() passes the card's
 * result back through giveBack(), while addSnack() brings the list back by cycling its lifecycle.
 * Snack names are checked in the database as the resource key followed by the time shown on the
 * card.
 */
package com.melrofen.meallog;

import static com.melrofen.meallog.MealLogScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.db.Meal;
import com.melrofen.db.MealsDatasource;
import com.melrofen.utils.PINUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Adding a snack, and deleting a logged meal after the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class SnackAndDeleteTest {

	private MealsDatasource db;

	@Before
	public void setUp() {
		// Static flag, so it is cleared before each test.
		PINUtils.isPINCodeActive = false;
		db = db();
	}

	@After
	public void tearDown() {
		db.close();
	}

	private static String label(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.meal)).getText().toString();
	}

	private static int star(ListView list, int position) {
		return shadowOf(((ImageView) row(list, position).findViewById(R.id.meal_icon)).getBackground()).getCreatedFromResId();
	}

	/** Opens a logged row's card and deletes it through the dialog, first cancelling once. */
	private void delete(MealListActivity list, int position) {
		// The row must be a logged one, so that its card opens on a record that can be deleted.
		tap(row((ListView) list.findViewById(R.id.meal_list), position));
		MealCardsActivity card = next(list, MealCardsActivity.class, 167);
		tap(card.findViewById(R.id.delete_btn));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(card.getString(R.string.delete_dialog_question_meal_cards_input),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Cancelling must leave the card open; only the positive button finishes it, and giveBack
		// then checks that.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(card.isFinishing());
		tap(card.findViewById(R.id.delete_btn));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		giveBack(list, card);
	}

	/** Adds a snack from the list's plus row and comes back to the list; gives the snack's time. */
	private String addSnack(ActivityController<MealListActivity> screen, int expectedIndex) {
		MealListActivity list = screen.get();
		// Row 6 is the plus row on today's list.
		tap(row((ListView) list.findViewById(R.id.meal_list), 6));
		MealCardsActivity card = next(list, MealCardsActivity.class, 167);
		assertTrue(card.getIntent().getBooleanExtra("MEAL_IS_SNACK", false));
		// The expected index equals the list's row count before the add: 7 with no snack logged
		// and 8 with one.
		assertEquals(expectedIndex, card.getIntent().getIntExtra("MEAL_INDEX", -1));
		String time = ((TextView) card.findViewById(R.id.time_value)).getText().toString();
		tap(card.findViewById(R.id.header_submit));
		// back on the list (through the affirmation)
		screen.pause().stop().restart().start().resume();
		idle();
		return time;
	}

	@Test
	public void addsSnacksAndDeletesLoggedMeals() {
		// Lunch is the only logged meal, so the first snack goes in at index 7.
		logMeal(db, "Lunch", "N", day(0), 2);
		ActivityController<MealListActivity> screen = Robolectric.buildActivity(MealListActivity.class, new Intent()).setup();
		MealListActivity list = screen.get();
		ListView meals = (ListView) list.findViewById(R.id.meal_list);

		String time = addSnack(screen, 7);
		List<Meal> stored = db.getAllMealsByDate(day(0));
		assertEquals(2, stored.size());
		// The stored name keeps the resource key, while the list shows the localised string in its
		// place.
		assertEquals("extra_snack_label " + time, stored.get(1).getMealName());
		assertEquals(7, stored.get(1).getMealIndex());
		assertEquals(8, meals.getAdapter().getCount());
		assertEquals(list.getString(R.string.extra_snack_label) + " " + time, label(meals, 7));
		assertEquals(R.drawable.star_gold, star(meals, 7));
		addSnack(screen, 8);
		assertEquals(9, meals.getAdapter().getCount());

		// Deleting Lunch leaves its row in place, now unlogged.
		delete(list, 2);
		assertEquals(R.drawable.star_unselected, star(meals, 2));
		// Row 7 is the first snack, and removing it drops its row, taking the count from nine to
		// eight.
		delete(list, 7);
		assertEquals(8, meals.getAdapter().getCount());
		// a snack added now keeps the one left
		addSnack(screen, 8);
		assertEquals(9, meals.getAdapter().getCount());
		assertEquals(2, db.getAllMealsByDate(day(0)).size());
	}
}
