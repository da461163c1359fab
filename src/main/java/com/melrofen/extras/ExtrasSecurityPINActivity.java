package com.melrofen.extras;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.utils.PINUtils;

/**
 * This screen will provide the functionality to enter and confirm the PIN.
 *
 */
public class ExtrasSecurityPINActivity extends RiseUpParentActivity {
	// Reference to the current activity
	private Activity mInstance;

	// Definition of the state whether enter or confirm the PIN
	public final static int CONFIRM_PIN = 0;
	public final static int ENTER_PIN = 1;

	// Variable to help distinguishing between the two states
	public static int state;

	// Set when the user leaves through the header back button, so no PIN is
	// returned
	private boolean cancel;

	// Cancel functionality is performed because of the back press
	private boolean backPressed;

	// Will hold the PIN code input when a subscreen successfully entered and
	// confirmed the correct PIN.
	protected static String pin;

	// Graphic components from the action bar
	public ImageView backIv, saveIv;

	// To avoid double-tap
	private long mLastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extras_security_pin);

		// Send reference to the current activity
		mInstance = this;

		backPressed = false;
		cancel = false;

		// pin is static and shared with the fragments, so it is cleared here to keep an earlier
		// instance's value from being returned.
		pin = "";

		// Show the custom action bar but hide the application icon and the
		// title
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back_save2);
		ab.setDisplayShowCustomEnabled(true);

		TextView headerTitle = (TextView) ab.getCustomView().findViewById(
				R.id.header_title);

		headerTitle.setTypeface(RurApplication.getInstance()
				.getAvenirMediumFont());
		headerTitle.setText(getResources().getString(
				R.string.title_activity_extras_security_pin));

		backIv = (ImageView) ab.getCustomView().findViewById(R.id.header_back);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// To avoid double-tap
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				// Must be set before finish(), which then returns RESULT_CANCELED instead of the
				// PIN.
				cancel = true;
				mInstance.finish();
			}
		});

		saveIv = (ImageView) ab.getCustomView().findViewById(R.id.header_submit);
		saveIv.setVisibility(View.INVISIBLE);
		saveIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// To avoid double-tap
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				// When the application is already secured, an empty PIN is
				// returned
				if (RurApplication.getInstance().isApplicationSecured()) {
					pin = "";
				}
				mInstance.finish();
			}
		});

		// Always go to first the choose a PIN screen, regardless of the reason
		// this activity was created
		goToEnterPINScreen();
	}

	@Override
	public void onBackPressed() {
		// The back key leaves the activity only from the enter state. From the confirm state it
		// replaces the fragment with the enter screen and stays here.
		if (state == ENTER_PIN) {
			backPressed = true;
			super.onBackPressed();
		} else {
			// This is in confirm pin screen -> goto to the main PIN screen
			goToEnterPINScreen();
		}
	}

	@Override
	protected void onPause() {
		RurApplication
				.setNameOfLastStoppedActivity(getClass().getName());

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		RurApplication
				.setNameOfLastStoppedActivity(getClass().getName());
	}

	@Override
	protected void onResume() {
		// Reset the double-tap protection
		mLastClickTime = 0;

		// The PIN prompt opens only when the last recorded stopped activity is this class or
		// nothing is recorded yet. Resuming after another activity that recorded its own name
		// skips it.
		if (RurApplication.getNameOfLastStoppedActivity().equals(
				getClass().getName())
				|| RurApplication.getNameOfLastStoppedActivity().equals("")) {
			// No prompt is opened while PINUtils.isPINCodeActive is set.
			if (!PINUtils.isPINCodeActive) {
				PINUtils.promptPINCode(this);
			}
		}

		super.onResume();
	}

	@Override
	public void finish() {
		// On a normal finish "INPUT" carries pin. It is "" if nothing was stored, or if save was
		// tapped while the application is secured.
		if (!cancel && !backPressed) {
			Intent data = new Intent();
			data.putExtra("INPUT", pin);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}

		backPressed = false;
		super.finish();
	}

	private void goToEnterPINScreen() {
		// Redirect to the enter PIN screen
		ExtrasEnterPINFragment enterPinFragment = new ExtrasEnterPINFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.layoutToReplace, enterPinFragment);
		ft.commit();

		// state is static, so it is shared by every instance and survives this one.
		state = ENTER_PIN;
	}

	public static class HiddenPassTransformationMethod implements
			TransformationMethod {
		/**
		 * One DOT is shown per character, so the field keeps the real length but never shows the
		 * text.
		 */
		private char DOT = '\u2022';

		@Override
		public CharSequence getTransformation(CharSequence charSequence,
				View view) {
			return new PassCharSequence(charSequence);
		}

		@Override
		public void onFocusChanged(View view, CharSequence sourceText,
				boolean focused, int direction, Rect previouslyFocusedRect) {
		}

		private class PassCharSequence implements CharSequence {
			private final CharSequence charSequence;

			public PassCharSequence(CharSequence source) {
				charSequence = source;
			}

			@Override
			public char charAt(int index) {
				// Every index gives DOT, whatever character is stored there.
				return DOT;
			}

			@Override
			public int length() {
				return charSequence.length();
			}

			@Override
			public CharSequence subSequence(int start, int end) {
				// Subsequences are wrapped again, so any slice of the text also stays masked.
				return new PassCharSequence(charSequence.subSequence(start, end));
			}
		}
	}
}
