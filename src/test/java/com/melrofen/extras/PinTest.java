/*
 * Robolectric tests for the PIN settings screen (ExtrasSecurityPINActivity) and the unlock prompt
 * (RurPINPromptActivity). type() fills the four digit fields in DIGITS order and idles the main
 * looper so each screen reacts to the full PIN. The settings screen's step is read from its static
 * state field, moving from ENTER_PIN to CONFIRM_PIN. storePin() saves a PIN in the main shared
 * preferences and marks the app secured, which makes the settings screen remove the PIN and makes
 * other screens ask for it. setUp turns the static PIN flag off before each test.
 */
package com.melrofen.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpMainActivity;
import com.melrofen.RurApplication;
import com.melrofen.RurPINPromptActivity;
import com.melrofen.utils.PINUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Choosing, changing and removing the PIN, and unlocking with it. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

	/**
	 * Field order matters: type() puts the PIN's i-th character into DIGITS[i].
	 */
	private static final int[] DIGITS = { R.id.first_digit, R.id.second_digit, R.id.third_digit, R.id.fourth_digit };

	@Before
	public void setUp() {
		PINUtils.isPINCodeActive = false;
	}

	private static void storePin(String pin) {
		RuntimeEnvironment.getApplication().getSharedPreferences(RiseUpMainActivity.MAIN_SHARED_PREFS, 0).edit()
				.putString(RiseUpMainActivity.PIN_CODE_TAG, pin).commit();
		RurApplication.getInstance().setApplicationSecured(true);
	}

	/**
	 * Expects a PIN of at least four characters and uses the first four.
	 */
	private static void type(Activity a, String pin) {
		for (int i = 0; i < DIGITS.length; i++) {
			((EditText) a.findViewById(DIGITS[i])).setText(pin.substring(i, i + 1));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertCleared(Activity a) {
		for (int id : DIGITS) {
			assertEquals("", ((EditText) a.findViewById(id)).getText().toString());
		}
	}

	private static void assertShaken(View view) {
		// Any animation started on the view counts as the shake.
		assertFalse("shaken", shadowOf(view).getAnimations().isEmpty());
	}

	private static void save(ExtrasSecurityPINActivity a) {
		// Two seconds of looper time pass before the click, as in the header-back test, so work
		// posted after the confirm step has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		a.saveIv.performClick();
	}

	private static ExtrasSecurityPINActivity openPinScreen() {
		ExtrasSecurityPINActivity a = Robolectric.buildActivity(ExtrasSecurityPINActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void setPinAfterConfirmingIt() {
		ExtrasSecurityPINActivity a = openPinScreen();
		EditText first = (EditText) a.findViewById(R.id.first_digit);
		first.setText("1");
		// The field shows a bullet, not the typed digit.
		assertEquals("typed digits are masked", '\u2022', first.getLayout().getText().charAt(0));
		assertTrue(a.findViewById(R.id.second_digit).hasFocus());
		type(a, "1234");
		// Four matching-length digits move the screen to the confirm step with focus back on the
		// first field.
		assertEquals(ExtrasSecurityPINActivity.CONFIRM_PIN, ExtrasSecurityPINActivity.state);
		assertTrue(a.findViewById(R.id.first_digit).hasFocus());
		// The save icon stays hidden until the confirmation matches.
		assertEquals(View.INVISIBLE, a.saveIv.getVisibility());
		type(a, "1234");
		assertEquals(View.VISIBLE, a.saveIv.getVisibility());
		save(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The chosen PIN is returned to the caller in the INPUT extra.
		assertEquals("1234", shadowOf(a).getResultIntent().getStringExtra("INPUT"));
	}

	@Test
	public void mismatchShakesAndAsksAgainAndBackSteps() {
		ExtrasSecurityPINActivity a = openPinScreen();
		type(a, "1234");
		// A different confirmation shakes the digit row, clears the fields and stays on the
		// confirm step.
		type(a, "1243");
		assertEquals(View.INVISIBLE, a.saveIv.getVisibility());
		assertShaken(((ViewGroup) a.findViewById(R.id.layoutToReplace)).getChildAt(0));
		assertCleared(a);
		assertTrue(a.findViewById(R.id.first_digit).hasFocus());
		assertEquals(ExtrasSecurityPINActivity.CONFIRM_PIN, ExtrasSecurityPINActivity.state);

		// Back from the confirm step goes back to the enter step, and back from there cancels.
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ExtrasSecurityPINActivity.ENTER_PIN, ExtrasSecurityPINActivity.state);
		assertFalse(a.isFinishing());
		assertCleared(a);
		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void headerBackCancelsEvenWithAConfirmedPin() {
		ExtrasSecurityPINActivity a = openPinScreen();
		type(a, "5555");
		type(a, "5555");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The header back icon cancels even after a matching confirmation.
		a.backIv.performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void saveWhenSecuredRemovesThePin() {
		storePin("1111");
		ExtrasSecurityPINActivity a = openPinScreen();
		type(a, "2222");
		type(a, "2222");
		save(a);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// On a secured app, saving returns an empty INPUT, which removes the PIN.
		assertEquals("", shadowOf(a).getResultIntent().getStringExtra("INPUT"));
	}

	@Test
	public void unlockScreenOpensOnReturnAndTakesOnlyTheRightPin() {
		storePin("4321");
		Activity screen = Robolectric.buildActivity(ExtrasRemindersActivity.class).setup().get();
		// Opening a screen while secured starts the unlock prompt.
		Intent prompt = shadowOf(screen).getNextStartedActivity();
		assertEquals(RurPINPromptActivity.class.getName(), prompt.getComponent().getClassName());
		// The prompt is built from the intent it was started with.
		Activity lock = Robolectric.buildActivity(RurPINPromptActivity.class, prompt).setup().get();

		TextView wrong = (TextView) lock.findViewById(R.id.enter_pin_result_tv);
		assertEquals(View.GONE, wrong.getVisibility());
		// A wrong PIN shows the error text, shakes the content view, clears the digits and keeps
		// the prompt open.
		type(lock, "4312");
		assertEquals(View.VISIBLE, wrong.getVisibility());
		assertShaken(lock.findViewById(android.R.id.content));
		assertCleared(lock);
		assertTrue(lock.findViewById(R.id.first_digit).hasFocus());
		assertFalse(lock.isFinishing());

		// Back cannot leave the prompt; it only shows the press-home toast.
		lock.onBackPressed();
		assertFalse(lock.isFinishing());
		assertEquals(lock.getString(R.string.extras_press_home_toast), ShadowToast.getTextOfLatestToast());

		// a digit typed on a hardware keyboard leaves no trace of itself in the log
		lock.findViewById(R.id.first_digit).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
		// Log entries under "PIN" must exist, so the loop below really checks that none of them
		// holds the key code.
		assertFalse(ShadowLog.getLogsForTag("PIN").isEmpty());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PIN")) {
			assertFalse(item.msg, item.msg.contains(String.valueOf(KeyEvent.KEYCODE_7)));
		}

		// The stored PIN closes the prompt.
		type(lock, "4321");
		assertTrue(lock.isFinishing());
	}
}
