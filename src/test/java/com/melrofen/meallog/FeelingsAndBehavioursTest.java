/*
 * Robolectric tests for the feelings and behaviours screens and their add screens, run against the
 * meals database opened through MealsDatasource. The screens' lists have a leading item with no
 * row of its own, so row index i is adapter position i + 1. A footer row opens the add screen for
 * a result: request code 4 for feelings, 5 for behaviours. Results are delivered back by hand.
 * Each test checks the screen's result intent and then the stored names in the database. Other
 * tests cover the quick-scroll strip, the mail proposal for an unknown feeling, and drawing a
 * CustomListView that has no adapter.
 */
package com.melrofen.meallog;

import static com.melrofen.meallog.MealLogScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.andraskindler.quickscroll.QuickScroll;
import com.melrofen.R;
import com.melrofen.db.Behavior;
import com.melrofen.db.Feeling;
import com.melrofen.db.MealsDatasource;
import com.melrofen.meallog.list.MealBehaviorItem;
import com.melrofen.meallog.list.MealFeelingsItem;
import com.melrofen.utils.PINUtils;
import com.melrofen.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Ticking, deleting and adding feelings and behaviours. */
@RunWith(RobolectricTestRunner.class)
public class FeelingsAndBehavioursTest {

	/**
	 * Opened before each test and closed after it; the helpers below read stored names through it.
	 */
	private MealsDatasource db;

	@Before
	public void setUp() {
		PINUtils.isPINCodeActive = false;
		db = db();
	}

	@After
	public void tearDown() {
		db.close();
	}

	/**
	 * Stored names are the untranslated keys, as in the predefined arrays, not the text shown in
	 * rows.
	 */
	private List<String> storedFeelings() {
		List<String> names = new ArrayList<String>();
		for (Feeling f : db.getAllFeelings())
			names.add(f.getName());
		return names;
	}

	private List<String> storedBehaviors() {
		List<String> names = new ArrayList<String>();
		for (Behavior b : db.getAllBehaviors())
			names.add(b.getName());
		return names;
	}

	/** Types into a search box and waits for the list's filter to publish. */
	private static void type(EditText box, String text) {
		// Setting the text starts the list's filter, which publishes from another thread.
		box.setText(text);
		// the filter works on its own thread
		for (int i = 0; i < 30; i++) {
			// Waits a fixed 30 × 10 ms, idling the main looper each time; nothing checks that the
			// filter has actually finished.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			idle();
		}
	}

	private static View footer(ListView list) {
		// Headers and footers are counted in the adapter's size. With one of each and N items the
		// count is N + 2, so this gives row N, the one just after the last item.
		return row(list, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	/**
	 * Returns an adapter position, which includes the header offset, or -1 when no item shows that
	 * text. Items are either feelings or behaviours, depending on the list.
	 */
	private static int positionOf(ListView list, String translated) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Positions without data, such as header or footer views, are skipped.
			if (item == null)
				continue;
			String name = item instanceof MealFeelingsItem ? ((MealFeelingsItem) item).getFeelingTranslatedName()
					: ((MealBehaviorItem) item).getBehaviorTranslatedName();
			if (translated.equals(name))
				return i;
		}
		return -1;
	}

	@Test
	public void feelingsAreTickedDeletedAndAddedFromTheFullList() {
		MealFeelingsActivity screen = start(MealFeelingsActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.meal_feelings_list);
		// Adapter positions 1 and 2 are rows 0 and 1.
		MealFeelingsItem first = (MealFeelingsItem) list.getAdapter().getItem(1);
		MealFeelingsItem second = (MealFeelingsItem) list.getAdapter().getItem(2);
		tap(row(list, 0));
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.feeling_checkbox)).isChecked());

		// long press shows the row's delete button
		assertTrue(row(list, 1).performLongClick());
		View delete = row(list, 1).findViewById(R.id.delete_feeling);
		assertEquals(View.VISIBLE, delete.getVisibility());
		tap(delete);
		// The deleted feeling no longer appears anywhere in the list.
		assertEquals(-1, positionOf(list, second.getFeelingTranslatedName()));

		// one more from the full list, found by its first letters
		String[] predefined = screen.getResources().getStringArray(R.array.predefined_feelings);
		int index = 0;
		// Takes the first predefined feeling that is not already stored, so the add screen must
		// really add it.
		while (storedFeelings().contains(predefined[index]))
			index++;
		String name = Utils.getString(screen, predefined[index], R.string.class);
		tap(footer(list));
		AddFeelingActivity add = next(screen, AddFeelingActivity.class, 4);
		ListView found = (ListView) add.findViewById(R.id.meal_feelings_list);
		// Searching on the first three letters must still find the full name in the filtered list.
		type((EditText) add.findViewById(R.id.feeling_search_value), name.substring(0, 3));
		int at = positionOf(found, name);
		assertTrue(at >= 0);
		tap(row(found, at));
		assertEquals(View.VISIBLE, header(add, R.id.header_submit).getVisibility());
		tap(header(add, R.id.header_submit));
		// A feeling picked from the full list comes back as its index in predefined_feelings.
		assertEquals(index, shadowOf(add).getResultIntent().getIntExtra("INPUT", -1));
		giveBack(screen, add);
		int added = positionOf(list, name);
		// A newly added feeling is listed and ticked.
		assertTrue(((MealFeelingsItem) list.getAdapter().getItem(added)).isChecked());
		// one already listed is ticked
		MealFeelingsItem listed = (MealFeelingsItem) list.getAdapter().getItem(3);
		// Typing the full name of one already listed (adapter position 3, row 2) and submitting
		// without picking a row ticks the existing one.
		tap(footer(list));
		add = next(screen, AddFeelingActivity.class, 4);
		type((EditText) add.findViewById(R.id.feeling_search_value), listed.getFeelingTranslatedName());
		tap(header(add, R.id.header_submit));
		giveBack(screen, add);
		assertTrue(((CheckBox) row(list, 2).findViewById(R.id.feeling_checkbox)).isChecked());

		tap(header(screen, R.id.header_submit));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		ArrayList<String> ticked = shadowOf(screen).getResultIntent().getStringArrayListExtra("INPUT");
		assertTrue(ticked.containsAll(Arrays.asList(first.getFeelingName(), predefined[index])));
		// Exactly three are ticked: the first row, the added feeling and the re-picked one.
		assertEquals(3, ticked.size());
		assertTrue(storedFeelings().contains(predefined[index]));
		// Submitting also stores the new feeling and keeps the deleted one out of the database.
		assertFalse(storedFeelings().contains(second.getFeelingName()));
	}

	@Test
	public void anUnknownFeelingIsProposedByMailAndTheStripScrolls() {
		AddFeelingActivity add = start(AddFeelingActivity.class, new Intent());
		ListView found = (ListView) add.findViewById(R.id.meal_feelings_list);

		// the fast-scroll strip: a drag to its foot jumps to the last feeling's letter
		View root = add.getWindow().getDecorView();
		// Robolectric performs no layout, so the window is measured and laid out at 480×800 by
		// hand; the strip's height is zero until then.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		QuickScroll strip = (QuickScroll) add.findViewById(R.id.quickscroll);
		// A press near the foot of the strip, one pixel above its bottom.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, strip.getHeight() - 1, 0));
		idle();
		// Laid out again so the list takes the position the strip set.
		root.layout(0, 0, 480, 800);
		assertTrue(found.getFirstVisiblePosition() > 0);
		String last = ((MealFeelingsItem) found.getAdapter().getItem(found.getAdapter().getCount() - 1)).getFeelingTranslatedName();
		boolean popupShown = false;
		ViewGroup parent = (ViewGroup) found.getParent();
		// The strip's popup is a TextView next to the list; the test looks for a visible one
		// showing the lower-cased first letter of the last feeling.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			popupShown |= child instanceof TextView && child.getVisibility() == View.VISIBLE
					&& last.substring(0, 1).toLowerCase().equals(((TextView) child).getText().toString());
		}
		assertTrue(popupShown);

		// A search with no match turns item 0 into the row that proposes a new feeling.
		type((EditText) add.findViewById(R.id.feeling_search_value), "Zqx");
		assertEquals(add.getString(R.string.propose_new_activity_add_feeling),
				((MealFeelingsItem) found.getAdapter().getItem(0)).getFeelingTranslatedName());
		tap(row(found, 0));
		ShadowActivity.IntentForResult chooser = shadowOf(add).getNextStartedActivityForResult();
		// The proposal is a chooser started with request code 211, wrapping an ACTION_SEND of type
		// message/rfc822.
		assertEquals(211, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals(add.getString(R.string.add_feeling_email_to), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(add.getString(R.string.add_feeling_email_subject) + " (v. 1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body quotes the search text with a space on each side.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(" 'Zqx' "));
		// Nothing is picked, so submit stays hidden.
		assertNotEquals(View.VISIBLE, header(add, R.id.header_submit).getVisibility());
	}

	@Test
	public void indexStripListDrawsBeforeAnAdapterGivesItSections() {
		// Built with a null string argument and no adapter.
		CustomListView list = new CustomListView(start(AddFeelingActivity.class, new Intent()), (String) null);
		list.layout(0, 0, 480, 800);
		// The test passes if drawing throws nothing while the list has no sections yet.
		list.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void behavioursAreDeletedAndAddedTypedOrFromTheList() {
		List<String> stored = storedBehaviors();
		// The screen is given one stored behaviour as already logged.
		ArrayList<String> logged = new ArrayList<String>(Arrays.asList(stored.get(0)));
		MealBehaviourActivity screen = start(MealBehaviourActivity.class,
				new Intent().putStringArrayListExtra("BEHAVIORS_ARR", logged));
		ListView list = (ListView) screen.findViewById(R.id.meal_behavior_list);
		// Minus one turns the adapter position into the row index used by row().
		int loggedAt = positionOf(list, Utils.getString(screen, stored.get(0), R.string.class)) - 1;
		assertTrue(((CheckBox) row(list, loggedAt).findViewById(R.id.behavior_checkbox)).isChecked());
		// Whichever of rows 0 and 1 is not the logged behaviour is deleted, so the logged one
		// stays ticked.
		int other = loggedAt == 0 ? 1 : 0;
		// Row r's item sits at adapter position r + 1.
		String deleted = ((MealBehaviorItem) list.getAdapter().getItem(other + 1)).getBehaviorName();
		assertTrue(row(list, other).performLongClick());
		tap(row(list, other).findViewById(R.id.delete_behavior));

		// a new behaviour typed in: trimmed and cut to 25 characters, added but not ticked
		tap(footer(list));
		AddBehaviorActivity add = next(screen, AddBehaviorActivity.class, 5);
		// After trimming, "Walked around the block after eating" is cut to its first 25
		// characters, "Walked around the block a".
		type((EditText) add.findViewById(R.id.beahvior_search_value), "  Walked around the block after eating  ");
		tap(header(add, R.id.header_submit));
		// A typed behaviour comes back with INPUT -1 because it has no index in the predefined
		// list.
		assertEquals(-1, shadowOf(add).getResultIntent().getIntExtra("INPUT", 0));
		giveBack(screen, add);
		String typed = "Walked around the block a";
		int typedAt = positionOf(list, typed);
		// A typed behaviour is added to the list without being ticked.
		assertFalse(((MealBehaviorItem) list.getAdapter().getItem(typedAt)).isChecked());

		// one of the full list, typed out in full
		String[] predefined = screen.getResources().getStringArray(R.array.predefined_behaviors);
		String picked = predefined[predefined.length - 1];
		// The last predefined behaviour is not yet stored, so typing it has to add it.
		assertFalse(stored.contains(picked));
		tap(footer(list));
		add = next(screen, AddBehaviorActivity.class, 5);
		type((EditText) add.findViewById(R.id.beahvior_search_value), Utils.getString(add, picked, R.string.class));
		tap(header(add, R.id.header_submit));
		// Typing a name that matches the full list returns an empty NEW_INPUT instead of the typed
		// text.
		assertEquals("", shadowOf(add).getResultIntent().getStringExtra("NEW_INPUT"));
		giveBack(screen, add);

		tap(header(screen, R.id.header_submit));
		// Neither added behaviour is ticked, so the result holds only the one passed in.
		assertEquals(logged, shadowOf(screen).getResultIntent().getStringArrayListExtra("INPUT"));
		List<String> now = storedBehaviors();
		// Both added behaviours are now stored, and the deleted one is gone.
		assertTrue(now.contains(typed));
		assertTrue(now.contains(picked));
		assertFalse(now.contains(deleted));
	}
}
