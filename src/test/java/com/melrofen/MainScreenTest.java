/*
 * Drives the main activity under Robolectric, launched with the launcher intent, and checks its
 * tab bar, its PIN lock and its one-time location report to Flurry analytics. Each test seeds the
 * main shared preferences, usually with the saved tab, before launching. setUp clears a static PIN
 * flag so lock state from one test does not leak into the next. The static helpers launch, tap,
 * startedForResult, title and page are also imported by MainTabsTest. After each action the paused
 * main looper is idled so posted work runs before the asserts.
 */
package com.melrofen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.melrofen.extras.ExtrasSecurityPINActivity;
import com.melrofen.utils.PINUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** The main screen itself (tabs, PIN lock, location for analytics), started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The application context, shared by all tests for preferences and system services.
	 */
	private Context context;
	/**
	 * The activity's own preferences file, where the saved tab and the PIN are kept.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences(RiseUpMainActivity.MAIN_SHARED_PREFS, Context.MODE_PRIVATE);
		// Static field, so it would otherwise keep whatever an earlier test left in it.
		PINUtils.isPINCodeActive = false;
	}

	static ActivityController<RiseUpMainActivity> launch(Intent intent) {
		// setup takes the activity through create, start and resume; the idle then runs anything
		// those steps posted.
		ActivityController<RiseUpMainActivity> controller = Robolectric.buildActivity(RiseUpMainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	static ActivityController<RiseUpMainActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), RiseUpMainActivity.class.getName());
		return launch(intent);
	}

	/** A tap as a user makes it, after the screens' 1500 ms double-tap guard has run out. */
	static void tap(View view) {
		// Moving the paused clock on by 2 s, more than the guard, lets back-to-back taps in one
		// test each get through.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// performClick returns true only when a click listener is set, so a view with no handler
		// fails here.
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen started for a result; it is also taken off the plain started list. */
	static ShadowActivity.IntentForResult startedForResult(RiseUpMainActivity activity) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// filterEquals compares action, data, type, component and categories but not extras;
		// popping the plain list also keeps later getNextStartedActivity calls from seeing this
		// screen.
		assertTrue(started.intent.filterEquals(shadowOf(activity).getNextStartedActivity()));
		return started;
	}

	static String title(RiseUpMainActivity activity) {
		// The title lives in the custom header view, not in the action bar's own title.
		return ((TextView) activity.getActionBar().getCustomView().findViewById(R.id.header_title)).getText().toString();
	}

	static View page(RiseUpMainActivity activity, int position) {
		// This is the tag FragmentPagerAdapter gives each page fragment, so it finds the page at a
		// position; if that page was never made, findFragmentByTag returns null and getView
		// throws.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	private void assertIcons(ActionBar bar, int selected) {
		int[][] icons = { { R.drawable.check_in_unselected, R.drawable.check_in_selected },
				{ R.drawable.meal_log_unselected, R.drawable.meal_log_selected },
				{ R.drawable.coping_unselected, R.drawable.coping_selected },
				{ R.drawable.extras_unselected, R.drawable.extras_selected } };
		for (int i = 0; i < 4; i++) {
			// Column 1 is the selected icon; with selected 2, tab 2 must show coping_selected and
			// tabs 0, 1 and 3 their unselected icons.
			int expected = icons[i][i == selected ? 1 : 0];
			// Drawables loaded from the same resource share one ConstantState, so identity here
			// means the same icon resource.
			assertSame("icon of tab " + i, context.getResources().getDrawable(expected).getConstantState(),
					bar.getTabAt(i).getIcon().getConstantState());
		}
	}

	@Test
	public void openReopensSavedTabAndTabsSwipeAndBackFollow() {
		// Saved tab 1 is Meal Log, which the launch must reopen.
		prefs.edit().putInt("SELECTED_SECTION", 1).commit();
		ActivityController<RiseUpMainActivity> controller = launch();
		RiseUpMainActivity activity = controller.get();
		ActionBar bar = activity.getActionBar();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(4, bar.getTabCount());
		assertEquals(1, bar.getSelectedNavigationIndex());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Meal Log", title(activity));
		assertIcons(bar, 1);

		// A pager swipe must move the tab bar; the tab select below checks the other direction.
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, bar.getSelectedNavigationIndex());
		assertEquals("Extras", title(activity));
		assertIcons(bar, 3);

		bar.getTabAt(2).select();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Coping Skills", title(activity));
		assertIcons(bar, 2);

		bar.getTabAt(0).select();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Check-in", title(activity));
		assertIcons(bar, 0);

		controller.pause();
		// Pausing saves the last tab, here 0 after the check-in tab was chosen.
		assertEquals(0, prefs.getInt("SELECTED_SECTION", -1));
		controller.resume();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// closed before any fix came: it waits for GPS no longer
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Back did not remove the listener; only the destroy below does.
		assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void pinSetInExtrasLocksTheAppAndRemovingItUnlocksIt() {
		prefs.edit().putInt("SELECTED_SECTION", 3).commit();
		ActivityController<RiseUpMainActivity> controller = launch();
		RiseUpMainActivity activity = controller.get();
		ShadowActivity shadow = shadowOf(activity);
		assertNull("no PIN, no prompt", shadow.getNextStartedActivity());

		tap(page(activity, 3).findViewById(R.id.extras_pin_rl));
		ShadowActivity.IntentForResult pinScreen = startedForResult(activity);
		assertEquals(ExtrasSecurityPINActivity.class.getName(), pinScreen.intent.getComponent().getClassName());
		// The main screen must send the PIN screen's result back under request code 30.
		assertEquals(30, pinScreen.requestCode);
		// receiveResult delivers this as onActivityResult, as if the user had entered the PIN.
		shadow.receiveResult(pinScreen.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("INPUT", "1234"));
		assertEquals("1234", prefs.getString("PIN_CODE", null));
		assertTrue(RurApplication.getInstance().isApplicationSecured());

		// The user leaves the app and comes back to it.
		controller.pause().stop();
		// Coming back after stop must raise the PIN prompt, now that a PIN is stored.
		controller.restart().resume();
		Intent prompt = shadow.getNextStartedActivity();
		assertEquals(RurPINPromptActivity.class.getName(), prompt.getComponent().getClassName());

		// The lock screen is built from the prompt intent the main screen started.
		ActivityController<RurPINPromptActivity> lock = Robolectric.buildActivity(RurPINPromptActivity.class, prompt).setup();
		RurPINPromptActivity lockScreen = lock.get();
		int[] digits = { R.id.first_digit, R.id.second_digit, R.id.third_digit, R.id.fourth_digit };
		String wrong = "1235";
		// Each digit goes into its own field; the last field filled triggers the check.
		for (int i = 0; i < 4; i++) {
			((EditText) lockScreen.findViewById(digits[i])).setText(wrong.substring(i, i + 1));
		}
		assertFalse(lockScreen.isFinishing());
		// A wrong code keeps the lock open and shows the result message.
		assertEquals(View.VISIBLE, lockScreen.findViewById(R.id.enter_pin_result_tv).getVisibility());
		for (int i = 0; i < 4; i++) {
			((EditText) lockScreen.findViewById(digits[i])).setText("1234".substring(i, i + 1));
		}
		// The right code closes the lock.
		assertTrue(lockScreen.isFinishing());
		lock.pause().stop().destroy();

		// Back on the main screen the unlocked user is not asked again.
		controller.resume();
		// Resuming straight after the unlock must not prompt again.
		assertNull(shadow.getNextStartedActivity());

		tap(page(activity, 3).findViewById(R.id.extras_pin_rl));
		pinScreen = startedForResult(activity);
		// An empty input removes the PIN rather than storing an empty one.
		shadow.receiveResult(pinScreen.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("INPUT", ""));
		assertFalse(prefs.contains("PIN_CODE"));
		assertFalse(RurApplication.getInstance().isApplicationSecured());
		controller.pause().stop();
		controller.restart().resume();
		// With the PIN gone, a return to the app starts nothing.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void storedPinPromptsAtStartAndCancelledPinScreenKeepsIt() {
		// PIN and secured flag are set before launch, as a previous run would have left them.
		prefs.edit().putInt("SELECTED_SECTION", 3).putString("PIN_CODE", "4321").commit();
		RurApplication.getInstance().setApplicationSecured(true);
		RiseUpMainActivity activity = launch().get();
		ShadowActivity shadow = shadowOf(activity);
		// The prompt comes at first launch, not only after a return.
		assertEquals(RurPINPromptActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		tap(page(activity, 3).findViewById(R.id.extras_pin_rl));
		ShadowActivity.IntentForResult pinScreen = startedForResult(activity);
		// A cancelled PIN screen must leave the stored PIN and the secured flag as they were.
		shadow.receiveResult(pinScreen.intent, android.app.Activity.RESULT_CANCELED, new Intent());
		assertEquals("4321", prefs.getString("PIN_CODE", null));
		assertTrue(RurApplication.getInstance().isApplicationSecured());
	}

	private static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Stamped with the current time so the fix looks fresh.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void firstGpsFixGoesToAnalyticsOnce() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled so the activity registers for updates.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		launch();

		shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 30, 40));
		shadowOf(Looper.getMainLooper()).idle();
		// The fix's coordinates reach Flurry with zero tolerance.
		assertArrayEquals(new float[] { 30, 40 }, FlurryAgent.getLocation(), 0);
		// the one fix needed is in, so GPS stops
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

		shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 50, 60));
		shadowOf(Looper.getMainLooper()).idle();
		// A later fix must not replace the first one.
		assertArrayEquals(new float[] { 30, 40 }, FlurryAgent.getLocation(), 0);
	}

	@Test
	public void lastKnownLocationGoesToAnalyticsOnce() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A last known fix lets the activity report at launch without waiting for a new one.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 10, 20));
		launch();
		assertNotNull(FlurryAgent.getLocation());
		assertArrayEquals(new float[] { 10, 20 }, FlurryAgent.getLocation(), 0);

		shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 70, 80));
		shadowOf(Looper.getMainLooper()).idle();
		// Once the last known fix is sent, later fixes are ignored.
		assertArrayEquals(new float[] { 10, 20 }, FlurryAgent.getLocation(), 0);
	}
}
