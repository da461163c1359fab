/*
 * Tests the screen that edits the order and contents of a check-in list. The first test opens it
 * from the main screen's edit button with request code 13. It deletes a row through the confirm
 * dialog, drags another row by its handle and saves. It then checks that the returned keys, the
 * main screen's list and the stored default emotions all share the new order. The second test
 * builds the screen with an ITEM_TYPE of 1 and two item keys, and checks that a drag begun off the
 * handle moves nothing and that back finishes with no result.
 */
package com.melrofen.checkin;

import static com.melrofen.checkin.Flow.click;
import static com.melrofen.checkin.Flow.db;
import static com.melrofen.checkin.Flow.deliver;
import static com.melrofen.checkin.Flow.follow;
import static com.melrofen.checkin.Flow.header;
import static com.melrofen.checkin.Flow.row;
import static com.melrofen.checkin.Flow.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.checkin.list.CheckInEmotionsItem;
import com.melrofen.checkin.list.DynamicListView;
import com.melrofen.db.Emotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CheckInEditActivityTest {

	/** Delete a row after the confirm dialog, drag another to a new place, save; the day's list and the defaults follow. */
	@Test
	public void deleteAndReorderTheCurrentList() {
		CheckInMainActivity main = Robolectric.buildActivity(CheckInMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		click(main.findViewById(R.id.header_edit));
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		CheckInEditActivity edit = follow(main, 13, CheckInEditActivity.class, req).get();
		DynamicListView list = (DynamicListView) edit.findViewById(R.id.items_list);
		assertEquals("Happy", ((TextView) row(list, 0).findViewById(R.id.item_tv)).getText().toString());

		// Deleting the second row asks first: the dialog names the row, and the positive button
		// removes it. Idling runs what the click posts before rows are read again.
		click(row(list, 1).findViewById(R.id.delete_iv));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete Sad?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Drag "Happy" by its handle down onto the third row.
		View handle = row(list, 0).findViewById(R.id.swap_iv);
		// The handle's bounds are mapped into the list's coordinates because touches are sent to
		// the list itself. The centre of the mapped rectangle is the press point.
		Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		list.offsetDescendantRectToMyCoords(handle, r);
		touch(list, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		View third = row(list, 2);
		// The pointer moves to the third row's vertical middle, (top + bottom) / 2, and lifts
		// there, which drops Happy at index 2.
		touch(list, MotionEvent.ACTION_MOVE, r.centerX(), (third.getTop() + third.getBottom()) / 2);
		touch(list, MotionEvent.ACTION_UP, r.centerX(), (third.getTop() + third.getBottom()) / 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Happy", ((TextView) row(list, 2).findViewById(R.id.item_tv)).getText().toString());

		click(header(edit, R.id.header_submit));
		// Saving returns the keys in the order shown. The same order then reaches the main
		// screen's list and the stored defaults.
		List<String> expected = Arrays.asList("anxious", "angry", "happy", "guilty", "lonely");
		assertEquals(expected, shadowOf(edit).getResultIntent().getStringArrayListExtra("INPUT"));
		deliver(main, req[0], edit);

		List<String> shown = new ArrayList<String>();
		for (CheckInEmotionsItem item : CheckInMainActivity.emotionsItems) {
			shown.add(item.getEmotionName());
		}
		assertEquals(expected, shown);
		List<String> defaults = new ArrayList<String>();
		for (Emotion e : db().getAllDefaultEmotions()) {
			defaults.add(e.getName());
		}
		assertEquals(expected, defaults);
	}

	/** Taps elsewhere on a row start no drag, and back returns nothing. */
	@Test
	public void tapOffTheHandleKeepsOrder_backReturnsNothing() {
		// reached_out shows in row 0 as Reached out to someone, while my walk shows as given.
		CheckInEditActivity edit = Robolectric.buildActivity(CheckInEditActivity.class,
				new android.content.Intent().putExtra("ITEM_TYPE", 1)
						.putStringArrayListExtra("ITEMS_TO_EDIT", new ArrayList<String>(Arrays.asList("reached_out", "my walk")))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		DynamicListView list = (DynamicListView) edit.findViewById(R.id.items_list);
		assertEquals("my walk", ((TextView) row(list, 1).findViewById(R.id.item_tv)).getText().toString());
		View text = row(list, 0).findViewById(R.id.item_tv);
		Rect r = new Rect(0, 0, text.getWidth(), text.getHeight());
		list.offsetDescendantRectToMyCoords(text, r);
		// The press lands on row 0's text, not its handle, and moves to two pixels above the
		// bottom of row 1, still inside it. The first row keeps its place.
		touch(list, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(list, MotionEvent.ACTION_MOVE, r.centerX(), row(list, 1).getBottom() - 2);
		touch(list, MotionEvent.ACTION_UP, r.centerX(), row(list, 1).getBottom() - 2);
		assertEquals("Reached out to someone", ((TextView) row(list, 0).findViewById(R.id.item_tv)).getText().toString());
		// Back finishes the screen without setting a result intent.
		edit.onBackPressed();
		assertTrue(edit.isFinishing());
		assertEquals(null, shadowOf(edit).getResultIntent());
	}
}
