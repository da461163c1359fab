/*
 * Drives the emotion screens under Robolectric: from the check-in main screen to the add screen,
 * and from there to the search screen. Along the way it checks ticks, long-press deletion, search
 * results, the returned list and the stored emotions. Each hop opens the next screen with follow
 * and the request code it expects (12 for add, 9 for search), keeping the recorded request in a
 * one-slot array. It comes back with deliver, which takes that request and the finished screen.
 * Rows are found by their shown, translated names through name and rowNamed.
 */
package com.melrofen.checkin;

import static com.melrofen.checkin.Flow.click;
import static com.melrofen.checkin.Flow.db;
import static com.melrofen.checkin.Flow.deliver;
import static com.melrofen.checkin.Flow.follow;
import static com.melrofen.checkin.Flow.header;
import static com.melrofen.checkin.Flow.row;
import static com.melrofen.checkin.Flow.touch;
import static com.melrofen.checkin.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.andraskindler.quickscroll.QuickScroll;
import com.melrofen.R;
import com.melrofen.checkin.list.CheckInEmotionsItem;
import com.melrofen.db.Emotion;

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
public class AddEmotionsActivityTest {

	private static String name(ListView list, int position) {
		// The adapter item at that position must be a CheckInEmotionsItem. The translated name is
		// the capitalised label, such as Angry, while getEmotionName gives the stored key, such as
		// angry.
		return ((CheckInEmotionsItem) list.getAdapter().getItem(position)).getTranslatedEmotionName();
	}

	private static View rowNamed(ListView list, String text) {
		// Footer rows are left out of the scan, so only emotion rows are read by name. The first
		// matching row is returned, and a missing name fails the test with that name.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			if (text.equals(name(list, i))) {
				return row(list, i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Tick, untick, long-press delete, find one in the master list by its first letters, submit. */
	@Test
	public void chooseEmotionsForTheDay() throws Exception {
		CheckInMainActivity main = Robolectric.buildActivity(CheckInMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView dayList = (ListView) main.findViewById(R.id.checkin_emotions_list);
		// Tapping the last row of today's list opens the add screen.
		click(row(dayList, dayList.getCount() - 1));
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		AddEmotionsActivity add = follow(main, 12, AddEmotionsActivity.class, req).get();
		ListView list = add.emotionsList;
		// Angry starts ticked and Calm unticked. Tapping Calm's row ticks it, while Angry is
		// unticked through its own checkbox.
		assertTrue(((CheckBox) rowNamed(list, "Angry").findViewById(R.id.emotion_checkbox)).isChecked());
		assertFalse(((CheckBox) rowNamed(list, "Calm").findViewById(R.id.emotion_checkbox)).isChecked());
		click(rowNamed(list, "Calm"));
		click(rowNamed(list, "Angry").findViewById(R.id.emotion_checkbox));
		// A long press shows the row's delete button. Tapping it removes Anxious from the master
		// list, which is checked after the submit below.
		rowNamed(list, "Anxious").performLongClick();
		View delete = rowNamed(list, "Anxious").findViewById(R.id.delete_emotion);
		assertEquals(View.VISIBLE, delete.getVisibility());
		click(delete);

		click(row(list, list.getCount() - 1));
		ShadowActivity.IntentForResult[] search = new ShadowActivity.IntentForResult[1];
		final SearchEmotionsActivity find = follow(add, 9, SearchEmotionsActivity.class, search).get();
		// Typing wor filters the list. waitFor polls until the list holds six rows with Worried
		// first, so the list is not read before the filter has run.
		find.searchValue.setText("wor");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find.emotionsList.getCount() == 6 && "Worried".equals(name(find.emotionsList, 0));
			}
		});
		// Picking the first result shows the save icon. Submitting and delivering it puts Worried
		// in the add screen's list, ticked.
		click(row(find.emotionsList, 0));
		assertEquals(View.VISIBLE, find.saveIv.getVisibility());
		click(header(find, R.id.header_submit));
		deliver(add, search[0], find);
		assertTrue(((CheckBox) rowNamed(list, "Worried").findViewById(R.id.emotion_checkbox)).isChecked());

		click(header(add, R.id.header_submit));
		// The result holds the ticked keys, here in alphabetical order: Calm is in after its tap,
		// Angry is gone after being unticked, and Worried is in after the search.
		List<String> expected = Arrays.asList("calm", "guilty", "happy", "lonely", "sad", "worried");
		assertEquals(expected, shadowOf(add).getResultIntent().getStringArrayListExtra("INPUT"));
		List<String> master = new ArrayList<String>();
		for (Emotion e : db().getAllEmotions()) {
			master.add(e.getName());
		}
		assertTrue(master.contains("worried"));
		assertFalse(master.contains("anxious"));

		// Once the result is delivered, the main screen's static list holds the same six keys in
		// its own order, with calm, happy and sad ahead of guilty, lonely and worried.
		deliver(main, req[0], add);
		List<String> shown = new ArrayList<String>();
		for (CheckInEmotionsItem item : CheckInMainActivity.emotionsItems) {
			shown.add(item.getEmotionName());
		}
		assertEquals(Arrays.asList("calm", "happy", "sad", "guilty", "lonely", "worried"), shown);
	}

	/** An emotion already listed but unticked, found by typing its exact name, shows ticked without being added twice. */
	@Test
	public void searchingAListedEmotionTicksItsRow() throws Exception {
		// Here the add screen is built on its own. count includes any footer rows, and comparing
		// it after the search shows whether a row was added.
		AddEmotionsActivity add = Robolectric.buildActivity(AddEmotionsActivity.class).setup().get();
		ListView list = add.emotionsList;
		int count = list.getCount();
		click(row(list, count - 1));
		ShadowActivity.IntentForResult[] search = new ShadowActivity.IntentForResult[1];
		final SearchEmotionsActivity find = follow(add, 9, SearchEmotionsActivity.class, search).get();
		// The exact name Tired is typed. waitFor returns as soon as the save icon shows, and
		// submit follows without any row being tapped.
		find.searchValue.setText("Tired");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find.saveIv.getVisibility() == View.VISIBLE;
			}
		});
		click(header(find, R.id.header_submit));
		deliver(add, search[0], find);
		// The count is unchanged: Tired's existing row is ticked instead of a second row being
		// added.
		assertEquals(count, list.getCount());
		assertTrue(((CheckBox) rowNamed(list, "Tired").findViewById(R.id.emotion_checkbox)).isChecked());
	}

	/** No match proposes the word by mail; the fast-scroll strip moves the list. */
	@Test
	public void searchProposesUnknownEmotionByMail_andFastScrolls() throws Exception {
		final SearchEmotionsActivity find = Robolectric.buildActivity(SearchEmotionsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		QuickScroll strip = (QuickScroll) find.findViewById(R.id.quickscroll);
		// obtain takes down time, event time, action, x, y and meta state. A press at x 5, one
		// pixel above the strip's bottom edge, must move the list off its first row.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, strip.getHeight() - 1, 0);
		strip.dispatchTouchEvent(down);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(find.emotionsList.getFirstVisiblePosition() > 0);

		// zest matches no emotion, and the list settles at seven rows. Tapping its first row
		// starts a chooser that wraps an ACTION_SEND mail whose text quotes the word.
		find.searchValue.setText("zest");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find.emotionsList.getCount() == 7;
			}
		});
		click(row(find.emotionsList, 0));
		Intent chooser = shadowOf(find).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("'zest'"));
		assertEquals("feedback@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
