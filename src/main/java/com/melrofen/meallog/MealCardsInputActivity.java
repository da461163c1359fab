/*
 * Shows a free-text editor, taking its title from the "TITLE" extra, its left bar drawable from
 * "LEFT_BAR" and its starting text from "TEXT". When Done finishes it, the typed text is returned
 * as the "INPUT" extra with RESULT_OK; Cancel and back finish without a result. Pausing and
 * stopping record this class name in RurApplication, and resuming prompts for the PIN under the
 * same name check as the meal list activities.
 */
package com.melrofen.meallog;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.utils.PINUtils;

public class MealCardsInputActivity extends RiseUpParentActivity {

	private EditText inputEt;
	/**
	 * Set by Cancel so finish skips the result.
	 */
	private boolean cancel = false;
	/**
	 * Set by onBackPressed so its finish skips the result; finish resets it.
	 */
	private boolean backPressed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meal_cards_input);

		final Activity activity = this;
		
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_meal_cards_input);
		ab.setDisplayShowCustomEnabled(true);

		Intent intent = getIntent();

		// set title properly
		TextView titleTv = (TextView) this.findViewById(R.id.header_title);
		titleTv.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		titleTv.setText(intent.getStringExtra("TITLE"));

		// set left bar color
		ImageView leftBar = (ImageView) this.findViewById(R.id.left_bar);
		// Falls back to color_tag_1 when the caller passes no "LEFT_BAR" extra.
		leftBar.setBackgroundResource(intent.getIntExtra("LEFT_BAR", R.drawable.color_tag_1));

		TextView cancelBtn = (TextView) this.findViewById(R.id.cancel_btn);
		cancelBtn.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel = true;
				activity.finish();
			}
		});

		inputEt = (EditText) this.findViewById(R.id.input);
		inputEt.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		// Allows multi-line text with sentence capitalisation in the keyboard.
		inputEt.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		if (intent.hasExtra("TEXT")) {
			inputEt.setText(intent.getStringExtra("TEXT"));
			// Puts the cursor after the prefilled text so typing appends to it.
			inputEt.setSelection(inputEt.getText().length());
		}

		TextView doneBtn = (TextView) this.findViewById(R.id.done_btn);
		doneBtn.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	@Override
	public void finish() {
		// Done reaches here with both flags false, so only it returns the text; an empty field
		// still returns an empty string.
		if (!cancel && !backPressed) {
			Intent data = new Intent();

			data.putExtra("INPUT", inputEt.getText().toString());

			this.setResult(RESULT_OK, data);
		}

		backPressed = false;
		super.finish();
	}

	@Override
	public void onBackPressed() {
		backPressed = true;
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
        RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
        super.onPause();
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}
	
	@Override
	protected void onResume() {
        // Prompts for the PIN when the last recorded stopped activity is this class or empty and
        // no prompt is already showing.
        if ( (RurApplication.getNameOfLastStoppedActivity().equals(this.getClass().getName()) || 
        		RurApplication.getNameOfLastStoppedActivity().equals("")) && !PINUtils.isPINCodeActive)
        	PINUtils.promptPINCode(this);
		super.onResume();
	}
}
