/*
 * Tests which day the check-in main screen shows, which lists it loads for that day and what it
 * writes back. open() builds the activity through setup and idles the main looper. Assertions read
 * CheckInMainActivity.emotionsItems and actionsItems, static lists that reflect the most recently
 * opened activity. The previous and next buttons move the day, and the data is checked in
 * MealsDatasource by date key.
 */
package com.melrofen.checkin;

import static com.melrofen.checkin.Flow.click;
import static com.melrofen.checkin.Flow.db;
import static com.melrofen.checkin.Flow.deliver;
import static com.melrofen.checkin.Flow.follow;
import static com.melrofen.checkin.Flow.header;
import static com.melrofen.checkin.Flow.key;
import static com.melrofen.checkin.Flow.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.checkin.list.CheckInActionsItem;
import com.melrofen.checkin.list.CheckInEmotionsItem;
import com.melrofen.db.Emotion;
import com.melrofen.db.InfoAction;
import com.melrofen.db.InfoEmotion;
import com.melrofen.db.MealsDatasource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckInMainActivityTest {

	private static ActivityController<CheckInMainActivity> open() {
		ActivityController<CheckInMainActivity> c = Robolectric.buildActivity(CheckInMainActivity.class).setup();
		// Idling runs the work posted during startup, so the lists are loaded before a test reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/**
	 * Collects the emotion keys, such as calm, in the order of the static list.
	 */
	private static List<String> emotionNames() {
		List<String> names = new ArrayList<String>();
		for (CheckInEmotionsItem item : CheckInMainActivity.emotionsItems) {
			names.add(item.getEmotionName());
		}
		return names;
	}

	private static List<String> defaultEmotionNames(MealsDatasource ds) {
		List<String> names = new ArrayList<String>();
		for (Emotion e : ds.getAllDefaultEmotions()) {
			names.add(e.getName());
		}
		return names;
	}

	/** Today from the default sets, a logged day from its rows; tabs; days, never past today. */
	@Test
	public void opensTodayThenLoggedDaysAndTabs() {
		MealsDatasource ds = db();
		// Yesterday holds one logged emotion, calm at 60, and today holds none.
		ds.createLoggedEmotion(key(Flow.daysAgo(1)), "calm", 60, "");
		CheckInMainActivity a = open().get();
		TextView day = (TextView) a.findViewById(R.id.day_tv);
		// Today has no logged rows, so it lists the default emotions in their stored order.
		assertEquals("Today", day.getText().toString());
		assertEquals(defaultEmotionNames(ds), emotionNames());
		ListView list = (ListView) a.findViewById(R.id.checkin_emotions_list);
		assertEquals("Happy", ((TextView) row(list, 0).findViewById(R.id.emotion_tv)).getText().toString());

		// The logged day shows exactly its logged row and amount instead of the defaults.
		click(a.findViewById(R.id.previous_day));
		assertFalse("Today".equals(day.getText().toString()));
		assertEquals(1, CheckInMainActivity.emotionsItems.size());
		assertEquals("calm", CheckInMainActivity.emotionsItems.get(0).getEmotionName());
		assertEquals(60, CheckInMainActivity.emotionsItems.get(0).getEmotionAmount());

		// The first step returns to today. The second would go past it, so the label still reads
		// Today.
		click(a.findViewById(R.id.next_day));
		click(a.findViewById(R.id.next_day));
		assertEquals("Today", day.getText().toString());
		assertEquals(defaultEmotionNames(ds), emotionNames());

		// The tab labels switch the header title and the shown list, and the actions and drugs
		// lists show their first entries.
		click(a.findViewById(R.id.actions_tv));
		assertEquals("Actions", ((TextView) header(a, R.id.header_title)).getText().toString());
		ListView actions = (ListView) a.findViewById(R.id.checkin_actions_list);
		assertEquals("Followed my meal plan", ((TextView) row(actions, 0).findViewById(R.id.action_tv)).getText().toString());
		click(a.findViewById(R.id.drugs_tv));
		ListView drugs = (ListView) a.findViewById(R.id.checkin_drugs_list);
		assertEquals("Prescribed medication", ((TextView) row(drugs, 0).findViewById(R.id.drug_tv)).getText().toString());
	}

	/** A rating, a comment and a ticked action are saved on leaving, and shown again. */
	@Test
	public void rateCommentTickAreSavedAndShownAgain() {
		ActivityController<CheckInMainActivity> c = open();
		CheckInMainActivity a = c.get();
		ListView list = (ListView) a.findViewById(R.id.checkin_emotions_list);
		((SeekBar) row(list, 0).findViewById(R.id.seekbar)).setProgress(90);
		// Progress 90 on the first row's seek bar shows as 3 on its label, while 90 is the value
		// stored, as checked below.
		assertEquals("3", ((TextView) row(list, 0).findViewById(R.id.emotion_amount_tv)).getText().toString());

		// The row's edit button opens the comment screen with request code 6.
		click(row(list, 1).findViewById(R.id.edit_ib));
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		CheckInAddCommentActivity comment = follow(a, 6, CheckInAddCommentActivity.class, req).get();
		((EditText) comment.findViewById(R.id.input)).setText("  slept badly \n");
		// The comment was typed with surrounding spaces and a newline and comes back trimmed.
		click(header(comment, R.id.header_submit));
		deliver(a, req[0], comment);
		assertEquals("slept badly", CheckInMainActivity.emotionsItems.get(1).getComments());

		click(a.findViewById(R.id.actions_tv));
		ListView actions = (ListView) a.findViewById(R.id.checkin_actions_list);
		// Tapping the first action row ticks it. The reads from the datasource after the pause,
		// stop and destroy steps show that the day has been saved.
		click(row(actions, 0));
		c.pause().stop().destroy();

		MealsDatasource ds = db();
		String today = key(new Date());
		List<InfoEmotion> emotions = ds.getLoggedEmotionsByDate(today);
		assertEquals(90, emotions.get(0).getAmount());
		assertEquals("slept badly", emotions.get(1).getComments());
		List<InfoAction> logged = ds.getLoggedActionsByDate(today);
		assertEquals("followed_meal_plan", logged.get(0).getActionName());
		assertTrue(logged.get(0).isChecked());

		// A fresh activity reloads today from the stored rows: the tapped action is ticked and the
		// next one is not.
		open();
		assertEquals(90, CheckInMainActivity.emotionsItems.get(0).getEmotionAmount());
		assertEquals("slept badly", CheckInMainActivity.emotionsItems.get(1).getComments());
		assertTrue(CheckInMainActivity.actionsItems.get(0).isChecked());
		assertFalse(CheckInMainActivity.actionsItems.get(1).isChecked());
	}

	/** persistCheckIn: an untouched default day writes nothing; a logged day set back to defaults is rewritten. */
	@Test
	public void persistCheckIn_skipsUntouchedDefaultsButRewritesALoggedDay() {
		MealsDatasource ds = db();
		String yesterday = key(Flow.daysAgo(1));
		// Yesterday has one logged action, ticked, and no emotions or drugs.
		ds.createLoggedAction(yesterday, "reached_out", "", true);
		CheckInMainActivity a = open().get();
		click(a.findViewById(R.id.previous_day));
		// Leaving an untouched today for yesterday writes no rows for today.
		assertTrue(ds.getLoggedEmotionsByDate(key(new Date())).isEmpty());
		assertTrue(ds.getLoggedActionsByDate(key(new Date())).isEmpty());

		CheckInActionsItem item = CheckInMainActivity.actionsItems.get(0);
		assertEquals("reached_out", item.getActionName());
		// The model item is unticked directly, without the UI. Leaving yesterday then rewrites its
		// single action row as unticked and adds no drug rows for it.
		item.setChecked(false);
		click(a.findViewById(R.id.next_day));
		List<InfoAction> logged = ds.getLoggedActionsByDate(yesterday);
		assertEquals(1, logged.size());
		assertFalse(logged.get(0).isChecked());
		assertTrue(ds.getLoggedDrugsByDate(yesterday).isEmpty());
	}
}
