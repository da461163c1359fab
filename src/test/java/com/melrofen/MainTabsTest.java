/*
 * Runs the main activity on each of its four tabs and checks what their controls start, reusing
 * the launch and tap helpers of MainScreenTest. Each test writes SELECTED_SECTION first, so launch
 * opens on the wanted tab, then taps views on that tab's page and reads back the intents, dialogs
 * and preferences that result. The check-in and meal log tabs share one routine for quote, export
 * and add. The coping tab is checked for its tiles and favourites, then for the recently viewed
 * list, which opens as a second main activity. The extras tab is checked for screens, links and
 * mails, and for the offline dialog.
 */
package com.melrofen;

import static com.melrofen.MainScreenTest.launch;
import static com.melrofen.MainScreenTest.page;
import static com.melrofen.MainScreenTest.startedForResult;
import static com.melrofen.MainScreenTest.tap;
import static com.melrofen.MainScreenTest.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrofen.checkin.CheckInMainActivity;
import com.melrofen.copingskills.BodyImage;
import com.melrofen.copingskills.CopingSkill;
import com.melrofen.copingskills.CopingSkillsFragment;
import com.melrofen.copingskills.Distress911;
import com.melrofen.copingskills.FavoriteSkillsActivity;
import com.melrofen.copingskills.JournalActivities;
import com.melrofen.copingskills.Mindfulness;
import com.melrofen.copingskills.Random;
import com.melrofen.copingskills.RecentlyViewedActivity;
import com.melrofen.copingskills.Recommendation;
import com.melrofen.copingskills.Relationships;
import com.melrofen.export.ExportActivity;
import com.melrofen.extras.ExtrasRemindersActivity;
import com.melrofen.extras.ExtrasSecurityPINActivity;
import com.melrofen.extras.ExtrasWebViewActivity;
import com.melrofen.meallog.MealListActivity;
import com.melrofen.utils.PINUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

/** What each of the four tabs does when run from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

	/**
	 * The application context, used for preferences, resources and system services.
	 */
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Both are static fields, reset before each test so values from an earlier test do not
		// carry over.
		PINUtils.isPINCodeActive = false;
		RiseUpMainActivity.checkInSelectedQuote = -1;
	}

	private RiseUpMainActivity launchOn(int tab) {
		// Writing the saved tab before launch makes the activity open on that tab.
		context.getSharedPreferences(RiseUpMainActivity.MAIN_SHARED_PREFS, Context.MODE_PRIVATE).edit().putInt("SELECTED_SECTION", tab).commit();
		return launch().get();
	}

	private static String started(RiseUpMainActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Null when nothing was started, which lets tests assert that a tap opened no screen.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Quote, a tap for another, Export for the given type, Add for the day's screen. */
	private void checkQuoteExportAndAdd(int tab, int exportType, Class<?> addScreen) {
		RiseUpMainActivity activity = launchOn(tab);
		View page = page(activity, tab);
		TextView quote = (TextView) page.findViewById(R.id.meal_log_quote);
		TextView author = (TextView) page.findViewById(R.id.meal_log_quote_attribution);
		String[] quotes = context.getResources().getStringArray(R.array.quotes);
		// With only one quote the tap could never show a different one.
		assertTrue(quotes.length > 1);
		// Built in the same author:quote form that shown produces, so the two can be compared.
		String first = author.getText() + ":" + quote.getText();
		assertTrue(first, Arrays.asList(shown(quotes)).contains(first));
		String next = first;
		// Stops at the first change; the cap of 40 makes a quote that never changes fail instead
		// of looping forever.
		for (int i = 0; i < 40 && next.equals(first); i++) {
			assertTrue(page.findViewById(R.id.quote_ll).performClick());
			next = author.getText() + ":" + quote.getText();
		}
		assertNotEquals(first, next);
		assertTrue(next, Arrays.asList(shown(quotes)).contains(next));

		tap(page.findViewById(R.id.meal_log_export_btn));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Confirming the dialog with its default choice gives EXPORT_CHOICE 0.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		Intent export = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExportActivity.class.getName(), export.getComponent().getClassName());
		// Each tab asks for its own export type: check-in sends 1, meal log sends 0.
		assertEquals(exportType, export.getIntExtra("EXPORT_TYPE", -1));
		assertEquals(0, export.getIntExtra("EXPORT_CHOICE", -1));

		tap(page.findViewById(R.id.meal_log_and_checkin_add_btn));
		assertEquals(addScreen.getName(), started(activity));
	}

	/** Each "author:quote" entry as the tab shows it: "~ author" and the quote in double quotes. */
	private static String[] shown(String[] quotes) {
		String[] shown = new String[quotes.length];
		for (int i = 0; i < quotes.length; i++) {
			// An entry such as "X: be kind" becomes "~ X:\"be kind\"", with the space after the
			// colon trimmed.
			String[] parts = quotes[i].split(":");
			shown[i] = "~ " + parts[0] + ":\"" + parts[1].trim() + "\"";
		}
		return shown;
	}

	@Test
	public void checkInTabQuoteExportAndAdd() {
		// Check-in tab: export type 1, Add opens the check-in screen.
		checkQuoteExportAndAdd(0, 1, CheckInMainActivity.class);
	}

	@Test
	public void mealLogTabQuoteExportAndAdd() {
		// Meal log tab: export type 0, Add opens the meal list.
		checkQuoteExportAndAdd(1, 0, MealListActivity.class);
	}

	@Test
	public void copingTabTilesOpenTheirScreens() {
		RiseUpMainActivity activity = launchOn(2);
		View page = page(activity, 2);
		int[] tiles = { R.id.recommendation_rl, R.id.random_rl, R.id.distress_rl, R.id.body_image_rl, R.id.journal_rl,
				R.id.mindfullness_rl, R.id.relationships_rl };
		Class<?>[] screens = { Recommendation.class, Random.class, Distress911.class, BodyImage.class,
				JournalActivities.class, Mindfulness.class, Relationships.class };
		// Tiles and screens are paired by index, so both arrays must stay in the same order.
		for (int i = 0; i < tiles.length; i++) {
			tap(page.findViewById(tiles[i]));
			assertEquals(screens[i].getName(), started(activity));
		}

		tap(page.findViewById(R.id.recently_viewed_rl));
		// Recently viewed opens another main activity, flagged by the RECENTLY_VIEWED extra, not a
		// screen of its own.
		Intent recent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RiseUpMainActivity.class.getName(), recent.getComponent().getClassName());
		assertTrue(recent.getBooleanExtra("RECENTLY_VIEWED", false));

		tap(page.findViewById(R.id.favorites_rl));
		// With no favourites no screen starts; the EmptyFav dialog shows instead.
		assertNull(started(activity));
		android.app.DialogFragment empty = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("EmptyFav");
		assertTrue(empty.getDialog().isShowing());
		empty.dismiss();

		// One saved skill under any favourites key is enough for the favourites screen to open.
		CopingSkillsFragment.copingSkillsSharedPrefs.edit()
				.putStringSet("RELATIONSHIPS_KEY", new HashSet<>(Arrays.asList("1"))).commit();
		tap(page.findViewById(R.id.favorites_rl));
		assertEquals(FavoriteSkillsActivity.class.getName(), started(activity));
	}

	@Test
	public void recentlyViewedListsNewestFirstDeletesReopensResetsAndCloses() {
		RiseUpMainActivity main = launchOn(2);
		SharedPreferences coping = CopingSkillsFragment.copingSkillsSharedPrefs;
		// Entries are type#number#time; the list sorts by the last field, newest first: 3000,
		// 2000, 1000 gives journal, D911, bodyimage.
		coping.edit().putStringSet("RECENTLY_VIEWED_SKILLS",
				new HashSet<>(Arrays.asList("bodyimage#1#1000", "journal#2#3000", "D911#1#2000"))).commit();
		tap(page(main, 2).findViewById(R.id.recently_viewed_rl));
		Intent intent = shadowOf(main).getNextStartedActivity();

		ActivityController<RiseUpMainActivity> controller = launch(intent);
		RiseUpMainActivity recent = controller.get();
		// The second activity opens on the coping tab with its own title and a visible reset
		// control.
		assertEquals(2, recent.getActionBar().getSelectedNavigationIndex());
		assertEquals("Recently Viewed", title(recent));
		View header = recent.getActionBar().getCustomView();
		assertEquals(View.VISIBLE, header.findViewById(R.id.header_reset).getVisibility());
		ListView list = (ListView) page(recent, 2).findViewById(R.id.recently_viewed_list);
		assertEquals(3, list.getCount());
		String[] order = { "journal", "D911", "bodyimage" };
		for (int i = 0; i < 3; i++) {
			assertEquals(order[i], ((CopingSkill) list.getItemAtPosition(i)).getSkillType());
		}

		// Long-press the newest row, then its delete control.
		View row = list.getChildAt(0);
		// A long press shows the delete control on that row.
		assertTrue(row.performLongClick());
		View delete = row.findViewById(R.id.delete_skill);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertTrue(delete.performClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getCount());
		// Deleting row 0, journal#2#3000, removes exactly that entry from the stored set.
		assertEquals(new HashSet<>(Arrays.asList("bodyimage#1#1000", "D911#1#2000")),
				coping.getStringSet("RECENTLY_VIEWED_SKILLS", null));

		// A tap reopens the skill; coming back hides the delete controls.
		assertTrue(list.getChildAt(1).performClick());
		ShadowActivity.IntentForResult open = startedForResult(recent);
		assertEquals(RecentlyViewedActivity.class.getName(), open.intent.getComponent().getClassName());
		assertEquals(101, open.requestCode);
		assertEquals(1, open.intent.getIntExtra("EXTRA_SELECT_SKILL", -1));
		// The tapped position goes as EXTRA_SELECT_SKILL, and the list goes in shown order with
		// the time field dropped.
		assertEquals(Arrays.asList("D911#1", "bodyimage#1"), open.intent.getStringArrayListExtra("EXTRA_RECENT_COPING_SKILLS"));
		// Any OK result, even with no data, clears the delete controls.
		shadowOf(recent).receiveResult(open.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getCount(); i++) {
			assertFalse(((CopingSkill) list.getItemAtPosition(i)).isDeleteIconEnabled());
		}

		tap(header.findViewById(R.id.header_reset));
		assertEquals(0, list.getCount());
		// Reset removes the whole key, not just its entries, and then hides itself.
		assertNull(coping.getStringSet("RECENTLY_VIEWED_SKILLS", null));
		assertEquals(View.GONE, header.findViewById(R.id.header_reset).getVisibility());

		// The back icon closes the screen only on the recently-viewed tab.
		recent.getActionBar().getTabAt(0).select();
		tap(header.findViewById(R.id.header_back));
		// On any other tab the back icon leaves the screen open.
		assertFalse(recent.isFinishing());
		recent.getActionBar().getTabAt(2).select();
		tap(header.findViewById(R.id.header_back));
		assertTrue(recent.isFinishing());
	}

	@Test
	public void extrasRowsOpenTheirScreensLinksAndMails() {
		RiseUpMainActivity activity = launchOn(3);
		View page = page(activity, 3);

		tap(page.findViewById(R.id.extras_reminders_rl));
		assertEquals(ExtrasRemindersActivity.class.getName(), started(activity));
		tap(page.findViewById(R.id.extras_pin_rl));
		ShadowActivity.IntentForResult pin = startedForResult(activity);
		assertEquals(ExtrasSecurityPINActivity.class.getName(), pin.intent.getComponent().getClassName());
		assertEquals(30, pin.requestCode);

		int[] links = { R.id.extras_resources_music_rl, R.id.extras_resources_blog_rl, R.id.extras_resources_podcast_rl,
				R.id.extras_resources_shop_rl, R.id.extras_feedback_rate_rl, R.id.extras_share_like_rl,
				R.id.extras_share_follow_rl, R.id.extras_share_instagram_rl, R.id.extras_find_support_rl };
		String[] urls = { "http://www.appmaker.example/music", "http://www.appmaker.example/blog",
				"http://www.appmaker.example/podcast", "http://shop.appmaker.example/",
				"http://play.google.com/store/apps/details?id=com.melrofen", "https://www.facebook.com/appmakerexample",
				"https://twitter.com/AppMakerExample", "http://instagram.com/appmakerexample",
				"http://appmaker.example/eating-disorder-treatment-and-support/" };
		// Each link opens through startActivityForResult, so startedForResult finds it as an
		// ACTION_VIEW intent.
		for (int i = 0; i < links.length; i++) {
			tap(page.findViewById(links[i]));
			Intent view = startedForResult(activity).intent;
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse(urls[i]), view.getData());
		}

		int[] mails = { R.id.extras_feedback_suggest_rl, R.id.extras_feedback_support_rl, R.id.extras_share_recommend_rl };
		// The two feedback subjects end with the app version; the recommend subject has none.
		String[] subjects = { context.getString(R.string.extras_suggest_email_subject) + " (v. 1.0)",
				context.getString(R.string.extras_support_email_subject) + " (v. 1.0)",
				context.getString(R.string.extras_recommend_email_subject) };
		// The recommend mail has no recipient, yet EXTRA_EMAIL still holds one empty address.
		String[] to = { "support@appmaker.example", "support@appmaker.example", "" };
		for (int i = 0; i < mails.length; i++) {
			tap(page.findViewById(mails[i]));
			ShadowActivity.IntentForResult mail = startedForResult(activity);
			// All three mails share request code 211.
			assertEquals(211, mail.requestCode);
			assertEquals(Intent.ACTION_SEND, mail.intent.getAction());
			assertEquals("message/rfc822", mail.intent.getType());
			assertArrayEquals(new String[] { to[i] }, mail.intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals(subjects[i], mail.intent.getStringExtra(Intent.EXTRA_SUBJECT));
		}

		tap(page.findViewById(R.id.extras_about_rur_rl));
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExtrasWebViewActivity.class.getName(), about.getComponent().getClassName());
		// Only the start is checked, so the address may carry more after it.
		assertTrue(about.getStringExtra("URL_EXTRA").startsWith("http://www.appmaker.example/about"));
		assertEquals(context.getString(R.string.title_extras_about), about.getStringExtra("TITLE_EXTRA"));
	}

	@Test
	public void extrasLinkOfflineShowsNoInternetDialog() {
		RiseUpMainActivity activity = launchOn(3);
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the test makes the device look offline.
		shadowOf(manager).setActiveNetworkInfo(null);

		tap(page(activity, 3).findViewById(R.id.extras_share_like_rl));
		// Offline, the link starts no screen and shows the no-internet dialog instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(context.getString(R.string.extras_about_no_internet), shadowOf(dialog).getMessage());
	}
}
