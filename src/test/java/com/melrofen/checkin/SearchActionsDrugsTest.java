/*
 * Drives the check-in screen end to end: a tab is opened, the last row of the day's list is tapped
 * to start a search screen for a result, a choice is made and submitted there, and Flow.deliver
 * hands the result back before the day's list, the static item lists and the database are checked.
 * The action test picks an existing entry by its shown name. The drug test types free text and
 * waits for the filter thread to set newDrug. Taps go through Flow.click so each one lands after
 * the screens' debounce window.
 */
package com.melrofen.checkin;

import static com.melrofen.checkin.Flow.click;
import static com.melrofen.checkin.Flow.db;
import static com.melrofen.checkin.Flow.deliver;
import static com.melrofen.checkin.Flow.follow;
import static com.melrofen.checkin.Flow.header;
import static com.melrofen.checkin.Flow.row;
import static com.melrofen.checkin.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.checkin.list.CheckInActionsItem;
import com.melrofen.checkin.list.CheckInDrugsItem;
import com.melrofen.db.Action;
import com.melrofen.db.Drug;
import com.melrofen.db.MealsDatasource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchActionsDrugsTest {

	/**
	 * Builds a fresh main screen and switches tab with Flow.click, so the tab tap is not swallowed
	 * by the debounce.
	 */
	private static CheckInMainActivity openTab(int tabId) {
		CheckInMainActivity main = Robolectric.buildActivity(CheckInMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		click(main.findViewById(tabId));
		return main;
	}

	/** A listed action picked from the list joins the day's list by its shown name, and the master and default lists. */
	@Test
	public void pickAnActionFromTheList() {
		CheckInMainActivity main = openTab(R.id.actions_tv);
		ListView dayList = (ListView) main.findViewById(R.id.checkin_actions_list);
		// Tapping the last row is expected to start SearchActionsActivity with request code 10,
		// which follow asserts.
		click(row(dayList, dayList.getCount() - 1));
		// One-slot array lets follow hand back the request it consumed; deliver needs that
		// request's intent to route the result.
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		SearchActionsActivity find = follow(main, 10, SearchActionsActivity.class, req).get();
		ListView list = find.actionsList;
		// Found by the translated name the list shows, not by the stored key "meditated"; if
		// several rows matched, the last would win.
		int meditated = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if ("Meditated".equals(((CheckInActionsItem) list.getItemAtPosition(i)).getTranslatedActionsName())) {
				meditated = i;
			}
		}
		// Tapping a row is expected to copy its shown name into the search box.
		click(row(list, meditated));
		assertEquals("Meditated", find.searchValue.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		click(header(find, R.id.header_submit));
		// The result carries the stored key, lower-case "meditated", not the shown name.
		assertEquals("meditated", shadowOf(find).getResultIntent().getStringExtra("NEW_INPUT"));
		// deliver first asserts the search screen is finishing, then passes its result code and
		// intent to the main screen.
		deliver(main, req[0], find);

		// Placed by shown name: after "Followed my meal plan", before "Used a coping skill".
		List<String> shown = new ArrayList<String>();
		// actionsItems is static on CheckInMainActivity, so it is read directly rather than
		// through the adapter.
		for (CheckInActionsItem item : CheckInMainActivity.actionsItems) {
			shown.add(item.getActionName());
		}
		List<String> expected = Arrays.asList("followed_meal_plan", "meditated", "used_coping_skill", "reached_out");
		assertEquals(expected, shown);
		// Position 1 is the second item, matching "meditated" in the expected order.
		assertEquals("Meditated", ((TextView) row(dayList, 1).findViewById(R.id.action_tv)).getText().toString());
		MealsDatasource ds = db();
		List<String> defaults = new ArrayList<String>();
		for (Action a : ds.getAllDefaultActions()) {
			defaults.add(a.getName());
		}
		assertEquals(expected, defaults);
		// Counting rather than checking presence makes a duplicate insert into the master list
		// fail.
		int inMaster = 0;
		for (Action a : ds.getAllActions()) {
			inMaster += "meditated".equals(a.getName()) ? 1 : 0;
		}
		assertEquals(1, inMaster);
	}

	/** A new drug is typed, trimmed and cut to 25 characters, and joins the lists. */
	@Test
	public void typeANewDrug() throws Exception {
		// The drugs tab starts its search screen with request code 11.
		CheckInMainActivity main = openTab(R.id.drugs_tv);
		ListView dayList = (ListView) main.findViewById(R.id.checkin_drugs_list);
		click(row(dayList, dayList.getCount() - 1));
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		final SearchDrugsActivity find = follow(main, 11, SearchDrugsActivity.class, req).get();
		// Trimmed, the text is "Herbal tea with lemon and honey" (31 characters); cut to 25 it
		// becomes "Herbal tea with lemon and".
		find.searchValue.setText("  Herbal tea with lemon and honey ");
		// newDrug is set by the list filter on its own thread, so waitFor polls up to 200 times,
		// 10 ms apart.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Herbal tea with lemon and".equals(find.newDrug);
			}
		});
		click(header(find, R.id.header_submit));
		assertEquals("Herbal tea with lemon and", shadowOf(find).getResultIntent().getStringExtra("NEW_INPUT"));
		deliver(main, req[0], find);

		// The new drug is expected at index 0 of the static list, ahead of the listed ones.
		CheckInDrugsItem added = CheckInMainActivity.drugsItems.get(0);
		assertEquals("Herbal tea with lemon and", added.getDrugName());
		// A typed drug has no translation, so its shown name equals the typed one.
		assertEquals("Herbal tea with lemon and", added.getTranslatedDrugName());
		boolean inMaster = false;
		for (Drug d : db().getAllDrugs()) {
			inMaster |= d.getName().equals("Herbal tea with lemon and");
		}
		assertTrue(inMaster);
	}
}
