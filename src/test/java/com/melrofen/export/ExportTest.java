/*
 * Robolectric tests that drive the meal log and check-in exports end to end. Each test seeds rows
 * through MealsDatasource, opens ExportActivity with open() on March 2015, and taps calendar cells
 * with tapDay(). export() then presses the export button and the dialog's positive button, and
 * captures the mail intent handed to the chooser. pdfs() loads every attached file with PDFBox
 * into per-page text, and flat() folds that text so one assertion can match a whole table row.
 * setUp and tearDown give each test its own open datasource and leave the static PIN flag off
 * afterwards.
 */
package com.melrofen.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpMainActivity;
import com.melrofen.RurApplication;
import com.melrofen.RurPINPromptActivity;
import com.melrofen.calendar.CalendarPickerView;
import com.melrofen.db.MealsDatasource;
import com.melrofen.utils.PINUtils;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The meal log and check-in exports, run from their screens; the PDFs are read back with PDFBox. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

	private Context context;
	private MealsDatasource ds;
	/**
	 * Chooser intent from the latest export(); the PIN test feeds a result back for it so the
	 * screen sees a return from request 211.
	 */
	private Intent lastChooser;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Storage is reported mounted because the PDFs end up as files under the public Downloads
		// directory, which the unwritable-file test depends on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ds = new MealsDatasource(context);
		ds.open();
	}

	@After
	public void tearDown() {
		ds.close();
		// The flag is static, so a PIN state set by one test would otherwise carry into the next.
		PINUtils.isPINCodeActive = false;
	}

	private static void idle() {
		// Runs main-looper work due within the next second, so dialogs, click handlers and posted
		// UI updates have happened before the next assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The export screen as the type dialog opens it, shown on March 2015. */
	private ActivityController<ExportActivity> open(int type, int choice) {
		Intent intent = new Intent(context, ExportActivity.class).putExtra("EXPORT_TYPE", type)
				.putExtra("EXPORT_CHOICE", choice)
				.putExtra("EXTRA_MONTH", new GregorianCalendar(2015, Calendar.MARCH, 15).getTimeInMillis());
		// setup() takes the activity through create, start and resume, so the calendar is laid out
		// when this returns.
		ActivityController<ExportActivity> controller = Robolectric.buildActivity(ExportActivity.class, intent).setup();
		idle();
		return controller;
	}

	/**
	 * Scans every row and cell of the calendar grid and returns the first cell whose text is the
	 * day number, e.g. "3" for day 3.
	 */
	private static TextView day(ExportActivity activity, int day) {
		ViewGroup calendar = (ViewGroup) activity.findViewById(R.id.calendar_view);
		for (int r = 0; r < calendar.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) calendar.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView cell = (TextView) row.getChildAt(c);
				if (cell.getText().toString().equals(String.valueOf(day))) {
					return cell;
				}
			}
		}
		// Failing with a named day makes a wrong month or missing cell show up clearly, instead of
		// as a null later.
		throw new AssertionError("no day " + day);
	}

	private static void tap(View view) {
		view.performClick();
		idle();
	}

	private static void tapDay(ExportActivity activity, int day) {
		tap(day(activity, day));
	}

	/**
	 * The export button is hidden until at least one date is picked, so its visibility is how
	 * these tests see whether a selection exists.
	 */
	private static boolean buttonShown(ExportActivity activity) {
		return activity.findViewById(R.id.export_summary_btn).getVisibility() == View.VISIBLE;
	}

	/** Taps the export button and "email", and returns the mail intent given to the chooser. */
	private Intent export(ExportActivity activity) {
		// Exporting with nothing picked is not a case these tests cover, so the button must
		// already show.
		assertTrue(buttonShown(activity));
		activity.findViewById(R.id.export_summary_btn).performClick();
		idle();
		// The latest dialog is the export options dialog opened by the button; its positive button
		// confirms the choice shown, which is email.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 211 is the one whose return skips the PIN prompt, as the last test shows.
		assertEquals(211, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		lastChooser = chooser.intent;
		// The chooser wraps the real send intent, which carries the attachments and text the tests
		// check.
		return chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** File name -> text of each page, for every PDF attached to the mail. */
	private static Map<String, List<String>> pdfs(Intent mail) throws Exception {
		// A LinkedHashMap keeps the attachment order, so tests can compare the list of file names
		// directly.
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		for (Uri uri : uris) {
			// Only file URIs are expected, so the path can be opened as a File without a content
			// resolver.
			assertEquals("file", uri.getScheme());
			File file = new File(uri.getPath());
			List<String> pages = new ArrayList<String>();
			PDDocument doc = PDDocument.load(file);
			try {
				PDFTextStripper stripper = new PDFTextStripper();
				for (int p = 1; p <= doc.getNumberOfPages(); p++) {
					// Setting start and end to the same 1-based page makes getText return just
					// that page.
					stripper.setStartPage(p);
					stripper.setEndPage(p);
					// Dropping carriage returns makes checks such as startsWith("Sun, Mar 8,
					// 2015\n") independent of the line separator.
					pages.add(stripper.getText(doc).replace("\r", ""));
				}
			} finally {
				// The document is closed even when text extraction throws.
				doc.close();
			}
			result.put(file.getName(), pages);
		}
		return result;
	}

	/** The text with every run of white space made one space. */
	private static String flat(String text) {
		// For example "Page 1\n  Time\tDetails" becomes "Page 1 Time Details".
		return text.replaceAll("\\s+", " ");
	}

	private static ArrayList<String> list(String... items) {
		return new ArrayList<String>(Arrays.asList(items));
	}

	/**
	 * Builds count lines: the word alone, then the word suffixed 1 to count-1, e.g. lines(3, "a")
	 * is "a\na1\na2"; a count of 0 or 1 still gives one line.
	 */
	private static String lines(int count, String word) {
		StringBuilder text = new StringBuilder(word);
		for (int i = 1; i < count; i++) {
			text.append('\n').append(word).append(i);
		}
		return text.toString();
	}

	// the export type dialog
	@Test
	public void typeDialogOpensExportScreenWithTypeAndChoice() {
		ActivityController<RiseUpMainActivity> controller = Robolectric.buildActivity(RiseUpMainActivity.class).setup();
		idle();
		// Type 1 opens the check-in dialog, whose picker offers the daily and weekly choices.
		new ExportDialogFragment(1).show(controller.get().getSupportFragmentManager(), "Export");
		idle();
		// a rotation rebuilds the dialog, with its export type
		RiseUpMainActivity main = controller.recreate().get();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.export_type_picker);
		assertEquals(Arrays.asList("Daily", "Weekly"), Arrays.asList(picker.getDisplayedValues()));
		// Picks the second entry, Weekly, so the started intent should carry choice 1.
		picker.setValue(1);
		// A nonzero value lets the test see that the positive button resets the click timestamp to
		// 0.
		main.mLastClickTime = 5;
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ExportActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("EXPORT_TYPE", -1));
		assertEquals(1, started.getIntExtra("EXPORT_CHOICE", -1));
		assertEquals(0, main.mLastClickTime);
	}

	// picking the days to export
	@Test
	public void pickLoggedDaysAcrossMonthsAndKeepThemOverAPause() {
		// One logged day in March and one in April, so both months have a day that can be picked.
		ds.createMeal("Breakfast", "N", "08:30", "03 03 2015", "-1", "-1", "Toast", list(), list(), "", 0);
		ds.createMeal("Lunch", "N", "12:00", "10 04 2015", "-1", "-1", "Rice", list(), list(), "", 2);
		ActivityController<ExportActivity> controller = open(0, 0);
		ExportActivity activity = controller.get();
		TextView month = (TextView) activity.findViewById(R.id.month_tv);
		CalendarPickerView calendar = (CalendarPickerView) activity.findViewById(R.id.calendar_view);
		assertEquals("March 2015", month.getText().toString());
		// A logged day is drawn in a different colour from a day without entries.
		assertTrue(((ColorDrawable) day(activity, 3).getBackground()).getColor()
				!= ((ColorDrawable) day(activity, 4).getBackground()).getColor());
		assertFalse(buttonShown(activity));
		// Tapping a day with no entries selects nothing and keeps the button hidden.
		tapDay(activity, 4);
		assertTrue(calendar.getSelectedDates().isEmpty());
		assertFalse(buttonShown(activity));
		tapDay(activity, 3);
		assertTrue(buttonShown(activity));
		// A second tap on a selected day clears it again.
		tapDay(activity, 3);
		assertFalse(buttonShown(activity));
		tapDay(activity, 3);

		// A full pause-to-resume cycle must keep the selection and the button state.
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals(Arrays.asList(new GregorianCalendar(2015, Calendar.MARCH, 3).getTime()), calendar.getSelectedDates());
		assertTrue(buttonShown(activity));

		// Moving to another month drops the previous month's selection.
		tap(activity.findViewById(R.id.next_month));
		assertEquals("April 2015", month.getText().toString());
		assertFalse(buttonShown(activity));
		assertTrue(calendar.getSelectedDates().isEmpty());
		tapDay(activity, 10);
		assertTrue(buttonShown(activity));
		tap(activity.findViewById(R.id.previous_month));
		// Two steps back from April land on February, a month with no logged meals.
		tap(activity.findViewById(R.id.previous_month));
		assertEquals("February 2015", month.getText().toString());
	}

	// the daily meal log PDF
	@Test
	public void mealLogDailyPdfRepeatsColumnTitlesOnTheNextPage() throws Exception {
		// Four meals at 14:00, 13:00, 12:00 and 11:00, created in that reverse order and each with
		// a 12-line note; the rows are expected in time order, and the 14:00 Dinner spills onto
		// page 2.
		for (int i = 4; i > 0; i--) {
			ds.createMeal("Meal", "N", "1" + i + ":00", "03 03 2015", "-1", "-1", "Food" + i, list(), list(), lines(12, "more" + i), i);
		}
		// Breakfast fills every column: details, food, behavior, feeling and note.
		ds.createMeal("Breakfast", "N", "08:30", "03 03 2015", "0", "1", "Toast", list("anxious"), list("restricted"), "At the table", 0);
		ExportActivity activity = open(0, 0).get();
		tapDay(activity, 3);
		Map<String, List<String>> pdfs = pdfs(export(activity));

		List<String> pages = pdfs.get("meallog-mar-03-2015.pdf");
		assertEquals(2, pages.size());
		String titles = "Time Details Food & beverages Behaviors Feelings Notes ";
		// Page 1 starts with the day heading, the page number and the column titles, and page 2
		// repeats the same titles before its first row.
		assertTrue(flat(pages.get(0)).startsWith("Tue, Mar 3, 2015 Page 1 " + titles
				+ "08:30 AM Breakfast Home Family Toast Restricted Anxious At the table "
				+ "11:00 AM Morning snack Food1 more1 more11 "));
		assertTrue(flat(pages.get(1)).startsWith("Tue, Mar 3, 2015 Page 2 " + titles + "02:00 PM Dinner Food4 more4 more41 "));
	}

	// the weekly meal log PDFs
	@Test
	public void mealLogWeeklyPdfsOneForEachMondayToSundayWeek() throws Exception {
		ds.createMeal("Dinner", "N", "19:00", "01 03 2015", "-1", "-1", "Soup", list(), list(), "", 4);
		// An empty food entry on this meal is expected to print as Skipped in its row.
		ds.createMeal("Lunch", "D", "12:00", "02 03 2015", "-1", "-1", "", list(), list(), "", 2);
		ExportActivity activity = open(0, 1).get();
		// Sunday 1 and Monday 2 March belong to two weeks
		tapDay(activity, 1);
		tapDay(activity, 2);
		Intent mail = export(activity);
		// The mail text names each Monday-to-Sunday week that holds a picked day, in week order.
		assertEquals("Meal log for Mon Feb 23 to Sun Mar 1, Mon Mar 2 to Sun Mar 8", mail.getStringExtra(Intent.EXTRA_TEXT));
		Map<String, List<String>> pdfs = pdfs(mail);

		assertEquals(Arrays.asList("meallog-feb-23-to-mar-01-2015.pdf", "meallog-mar-02-to-mar-08-2015.pdf"), new ArrayList<String>(pdfs.keySet()));
		List<String> first = pdfs.get("meallog-feb-23-to-mar-01-2015.pdf");
		List<String> second = pdfs.get("meallog-mar-02-to-mar-08-2015.pdf");
		// Each weekly file has seven pages, one per day from Monday to Sunday, including days with
		// no meals.
		assertEquals(7, first.size());
		assertEquals(7, second.size());
		assertTrue(first.get(0).startsWith("Mon, Feb 23, 2015\n"));
		assertTrue(flat(first.get(6)).startsWith("Sun, Mar 1, 2015 Sun, Mar 1, 2015 - Page: 7 "
				+ "Time Details Food & beverages Behaviors Feelings Notes 07:00 PM Dinner Soup"));
		// The Lunch row with no food prints as Skipped.
		assertTrue(flat(second.get(0)).contains("Page: 1 Time Details Food & beverages Behaviors Feelings Notes 12:00 PM Lunch Skipped"));
		assertTrue(second.get(6).startsWith("Sun, Mar 8, 2015\n"));
	}

	// the daily check-in PDF
	@Test
	public void checkInDailyPdfStartsEachPageWithItsSectionTitleOnce() throws Exception {
		// the emotion's note fills page 1 up to where the Actions title row no longer fits
		ds.createLoggedEmotion("03 03 2015", "happy", 90, lines(52, "note"));
		// Eight actions, each with an 8-line note, are meant to be too many for page 2, so action6
		// and action7 move to page 3.
		for (int i = 0; i < 8; i++) {
			ds.createLoggedAction("03 03 2015", "action" + i, lines(8, "step"), true);
		}
		ExportActivity activity = open(1, 0).get();
		tapDay(activity, 3);
		List<String> pages = pdfs(export(activity)).get("checkin-mar-03-2015.pdf");

		// Expected split: page 1 holds the emotion, page 2 starts the Actions section with its
		// title row, and page 3 repeats that title before action6.
		assertEquals(3, pages.size());
		assertTrue(flat(pages.get(0)).startsWith("Check-in of Tue, Mar 3, 2015 Page: 1 Emotions Intensity Notes Happy 3 note note1 "));
		assertTrue(flat(pages.get(1)).startsWith("Check-in of Tue, Mar 3, 2015 Page: 2 Actions Notes action0 step "));
		assertTrue(flat(pages.get(2)).startsWith("Check-in of Tue, Mar 3, 2015 Page: 3 Actions Notes action6 step "));
		// The Drugs title row still closes the last page when no drugs are logged.
		assertTrue(flat(pages.get(2)).endsWith(" action7 step step1 step2 step3 step4 step5 step6 step7 Drugs Notes "));
	}

	// the weekly check-in PDF
	@Test
	public void checkInWeeklyPdfHasARowPerItemAndAColumnPerWeekday() throws Exception {
		String longNote = "rain all day long so we stayed inside and read old books by the window until the evening came and then we had dinner";
		// Intensities 90, 150 and 30 are expected to print as 3, 5 and 1 in the Intensity column.
		ds.createLoggedEmotion("02 03 2015", "happy", 90, "good day");
		ds.createLoggedEmotion("04 03 2015", "happy", 150, "");
		ds.createLoggedEmotion("04 03 2015", "sad", 30, longNote);
		// An action with a null note is still drawn, with an X under its weekday.
		ds.createLoggedAction("02 03 2015", "followed_meal_plan", null, true);
		ds.createLoggedDrug("04 03 2015", "vitamins", "with lunch", true);
		ExportActivity activity = open(1, 1).get();
		// a tap selects the logged days of its week
		tapDay(activity, 4);
		Intent mail = export(activity);
		// The mail text names the one week that holds 4 March.
		assertEquals("Check-ins for Mon Mar 2 to Sun Mar 8", mail.getStringExtra(Intent.EXTRA_TEXT));
		List<String> pages = pdfs(mail).get("checkin-mar-02-to-mar-08-2015.pdf");

		// All three sections fit on one page.
		assertEquals(1, pages.size());
		String text = pages.get(0);
		// the long note wraps inside its cell
		assertFalse(text.contains(longNote));
		// Notes are shown with the weekday they were logged on, e.g. "Mon good day" and "Wed with
		// lunch".
		assertEquals("Check-ins of Mon, Mar 2 - Sun, Mar 8 2015 Page: 1 "
				+ "Emotions Intensity Notes M Tu W Th F Sa Su Happy 3 5 Mon good day Sad 1 Wed " + longNote
				+ " Actions M Tu W Th F Sa Su Notes Followed my meal plan X "
				+ "Drugs M Tu W Th F Sa Su Notes Vitamins X Wed with lunch ", flat(text));
	}

	// the export options dialog and the mail
	@Test
	public void mailTheDailyCheckInPdfs() throws Exception {
		ds.createLoggedEmotion("03 03 2015", "happy", 90, "fine");
		// 60 is expected to print as intensity 2, and a null note should leave the notes cell
		// empty.
		ds.createLoggedEmotion("05 03 2015", "sad", 60, null);
		ActivityController<ExportActivity> controller = open(1, 0);
		tapDay(controller.get(), 3);
		tapDay(controller.get(), 5);
		// The options dialog is opened before the rotation, so the rebuilt dialog has to get the
		// picked days back from its saved state.
		controller.get().findViewById(R.id.export_summary_btn).performClick();
		idle();
		// a rotation rebuilds the dialog, with the days and choices it was given
		ExportActivity activity = controller.recreate().get();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.export_type_picker);
		// Email is the only way offered to send the export.
		assertEquals(Arrays.asList("Email"), Arrays.asList(picker.getDisplayedValues()));
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(211, chooser.requestCode);
		assertEquals("Send with", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		// Multiple-send with an RFC 822 type lets one mail carry a PDF for each picked day.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Daily check-in", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Check-ins for Tue Mar 3, Thu Mar 5", mail.getStringExtra(Intent.EXTRA_TEXT));
		Map<String, List<String>> pdfs = pdfs(mail);
		// Daily check-ins produce one file per picked day, in date order.
		assertEquals(Arrays.asList("checkin-mar-03-2015.pdf", "checkin-mar-05-2015.pdf"), new ArrayList<String>(pdfs.keySet()));
		assertTrue(flat(pdfs.get("checkin-mar-03-2015.pdf").get(0)).contains(" Happy 3 fine Actions Notes "));
		// an emotion without a note still gets its row
		assertTrue(flat(pdfs.get("checkin-mar-05-2015.pdf").get(0)).contains(" Sad 2 Actions Notes "));
	}

	// a date with an untimed meal beside an extra one still gets its page; a PDF
	// that cannot be written is left out of the mail, not attached as if it were
	@Test
	public void pdfsKeepAnUntimedMealAndLeaveOutAFileThatCannotBeWritten() throws Exception {
		// Meal type 6 at 10:00 and a Lunch with a null time sit on the same date; both rows must
		// appear.
		ds.createMeal("extra_snack_label", "N", "10:00", "03 03 2015", "-1", "-1", "Apple", list(), list(), "", 6);
		ds.createMeal("Lunch", "N", null, "03 03 2015", "-1", "-1", "Rice", list(), list(), "", 2);
		ds.createMeal("Lunch", "N", "12:00", "04 03 2015", "-1", "-1", "Soup", list(), list(), "", 2);
		// This emotion gives the week of 4 March a logged day, so the weekly check-in below has
		// something to pick.
		ds.createLoggedEmotion("04 03 2015", "happy", 90, "");
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// A directory with the PDF's name is meant to make writing that file fail, so only the 3
		// March file should be attached.
		assertTrue(new File(downloads, "meallog-mar-04-2015.pdf").mkdirs());
		// The same blocks the weekly check-in file, whose export should then attach nothing.
		assertTrue(new File(downloads, "checkin-mar-02-to-mar-08-2015.pdf").mkdirs());

		ExportActivity activity = open(0, 0).get();
		tapDay(activity, 3);
		tapDay(activity, 4);
		Map<String, List<String>> pdfs = pdfs(export(activity));
		assertEquals(Arrays.asList("meallog-mar-03-2015.pdf"), new ArrayList<String>(pdfs.keySet()));
		String page = flat(pdfs.get("meallog-mar-03-2015.pdf").get(0));
		assertTrue(page.contains(" Apple ") && page.contains(" Rice "));

		// open() is called again to start a second, weekly check-in export screen in the same
		// test.
		activity = open(1, 1).get();
		tapDay(activity, 4);
		assertTrue(pdfs(export(activity)).isEmpty());
	}

	// coming back from the mail client (request 211) asks for no PIN; other returns do
	@Test
	public void returningFromTheMailClientSkipsThePinPrompt() {
		// With the app secured, no PIN active and no last stopped activity recorded, opening the
		// export screen should start the PIN prompt.
		RurApplication.getInstance().setApplicationSecured(true);
		PINUtils.isPINCodeActive = false;
		RurApplication.setNameOfLastStoppedActivity("");
		ds.createMeal("Breakfast", "N", "08:30", "03 03 2015", "-1", "-1", "Toast", list(), list(), "", 0);
		ActivityController<ExportActivity> controller = open(0, 0);
		ExportActivity activity = controller.get();
		assertEquals(RurPINPromptActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The prompt is never completed here, so the flag is set back off before exporting.
		PINUtils.isPINCodeActive = false;
		tapDay(activity, 3);
		export(activity);
		// Clears the prompt and chooser starts, so the later checks see only activities started
		// after this point.
		shadowOf(activity).clearNextStartedActivities();
		controller.pause().stop();
		// Delivers the chooser's result while the screen is stopped, as a mail client returning
		// would.
		shadowOf(activity).receiveResult(lastChooser, Activity.RESULT_OK, null);
		// Resuming right after the 211 result starts no prompt.
		controller.restart().start().resume();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A plain stop and restart with no result brings the prompt back.
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals(RurPINPromptActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
