/*
 * Shows a four-box PIN entry screen and closes only once the typed digits match the PIN held by
 * RurApplication. Each box masks its character and moves focus to the next box as soon as it holds
 * one character. Filling the fourth box, or pressing Enter in any box, runs validatePin. A wrong
 * PIN shows the result message, shakes the whole content view and clears all boxes. Back is
 * blocked, and onStop clears PINUtils.isPINCodeActive, the shared flag other screens read in
 * onResume to decide whether to show this prompt.
 */
package com.melrofen;

import android.app.ActionBar;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.apptentive.android.sdk.ApptentiveActivity;
import com.melrofen.extras.ExtrasSecurityPINActivity;
import com.melrofen.utils.PINUtils;

public class RurPINPromptActivity extends ApptentiveActivity {
	
	private TextView enterPinLabelTv;
	private TextView confirmResultTv;
	
	private EditText firstDigitEt;
	private EditText secondDigitEt;
	private EditText thirdDigitEt;
	private EditText fourthDigitEt;
	
	private Animation shake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rur_pinprompt);
		
		// The shake animation is loaded once and reused on every failed attempt; setFillAfter
		// keeps the view at the animation's end state once it stops.
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		shake.reset();
		shake.setFillAfter(true);
		
		ActionBar ab = getActionBar();
		
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		
		ab.setCustomView(R.layout.header);
		// Home display is switched on here, but the home icon and its parent container are hidden
		// just below, so only the custom header is seen.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		
		View homeIcon = findViewById(android.R.id.home);
		((View) homeIcon.getParent()).setVisibility(View.GONE);
		homeIcon.setVisibility(View.GONE);

		TextView title = (TextView)ab.getCustomView().findViewById(R.id.header_title);
		title.setTypeface(RurApplication.getInstance().getAvenirRomanFont());
		title.setText("Rise Up + Recover");
		
		enterPinLabelTv = (TextView) findViewById(R.id.enter_pin_tv);
		enterPinLabelTv.setTypeface(RurApplication.getInstance().getAvenirRomanFont(), Typeface.BOLD);
		
		confirmResultTv = (TextView) findViewById(R.id.enter_pin_result_tv);
		confirmResultTv.setTypeface(RurApplication.getInstance().getAvenirRomanFont());
		
		View.OnKeyListener onEnter = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // The key code is left out: it would put the typed PIN digits in the log.
		        Log.d("PIN", "Key pressed: " + event.getAction());
		        
		        if(keyCode == KeyEvent.KEYCODE_ENTER) {
		        	validatePin();
		        }
		        
		        // Returning false leaves the key event unconsumed, so the EditText still handles
		        // the key normally after the Enter check.
		        return false;
			}
		};
		
		firstDigitEt = (EditText) findViewById(R.id.first_digit);
		firstDigitEt.setTransformationMethod(new ExtrasSecurityPINActivity.HiddenPassTransformationMethod());
		firstDigitEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a length of exactly one advances focus; when validatePin clears the boxes
				// with setText(""), this watcher sees length 0 and leaves focus where validatePin
				// puts it.
				if(s.length() == 1) {
					secondDigitEt.requestFocus();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		secondDigitEt = (EditText) findViewById(R.id.second_digit);
		secondDigitEt.setTransformationMethod(new ExtrasSecurityPINActivity.HiddenPassTransformationMethod());
		secondDigitEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 1) {
					thirdDigitEt.requestFocus();
				} 
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		thirdDigitEt = (EditText) findViewById(R.id.third_digit);
		thirdDigitEt.setTransformationMethod(new ExtrasSecurityPINActivity.HiddenPassTransformationMethod());
		thirdDigitEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() == 1) {
					fourthDigitEt.requestFocus();
				} 
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		fourthDigitEt = (EditText) findViewById(R.id.fourth_digit);
		fourthDigitEt.setTransformationMethod(new ExtrasSecurityPINActivity.HiddenPassTransformationMethod());
		fourthDigitEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing the last digit checks the PIN at once, with no separate submit action.
				if(s.length() == 1) {
					validatePin();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		firstDigitEt.setOnKeyListener(onEnter);
		secondDigitEt.setOnKeyListener(onEnter);
		thirdDigitEt.setOnKeyListener(onEnter);
		fourthDigitEt.setOnKeyListener(onEnter);
	}
	
	/**
	 * Success just finishes, uncovering the screen underneath. On failure, clearing the fourth box
	 * re-enters its watcher with length 0, so validatePin does not run again.
	 */
	private void validatePin() {
		if(validPin()) {
			finish();
    	} else {
    		confirmResultTv.setVisibility(View.VISIBLE);
    		getWindow().getDecorView().findViewById(android.R.id.content).startAnimation(shake);
    		
    		firstDigitEt.setText("");
    		secondDigitEt.setText("");
    		thirdDigitEt.setText("");
    		fourthDigitEt.setText("");
    		firstDigitEt.requestFocus();
    	}
	}
	
	/**
	 * Joins the four boxes in order, so "1", "2", "3", "4" gives "1234". A partly filled entry
	 * such as "123" is compared as it stands.
	 */
	private boolean validPin() {
		String pin = firstDigitEt.getText().toString() +
		   	         secondDigitEt.getText().toString() +
		   	         thirdDigitEt.getText().toString() +
		   	         fourthDigitEt.getText().toString();
		
		return pin.equals(RurApplication.getInstance().getPin());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag lets a later onResume in other screens, such as the check-in
		// activities, show this prompt again.
		PINUtils.isPINCodeActive = false;
		// The screen underneath only prompts in onResume when the last stopped name is its own or
		// empty; after this prompt closes the recorded name is this class, so the PIN is not asked
		// for twice.
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}
	
    @Override
    public void onBackPressed() {
        Toast.makeText(this, getResources().getString(R.string.extras_press_home_toast), Toast.LENGTH_SHORT).show();
    }

	@Override
	protected void onPause() {
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		super.onPause();
	}
}
