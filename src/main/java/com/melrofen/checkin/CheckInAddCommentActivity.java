/*
 * Edits the comment of one check-in list item. The caller passes the item position as "INDEX"
 * along with the current text, and the save button returns the same "INDEX" with the trimmed
 * "COMMENT". The header back button and the system back key finish without setting a result.
 * onPause and onStop record this class name, and onResume applies the shared PIN-prompt check.
 */
package com.melrofen.checkin;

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

/**
 * Edits the comment of a check-in list item and returns it as the result.
 */
public class CheckInAddCommentActivity extends RiseUpParentActivity {	
	private boolean cancel = false;
	private boolean backPressed = false;
	
	EditText inputEt;
	//list item index
	int index;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in_add_comment);
		
        final Activity activity = this; 
        
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back_save);
		ab.setDisplayShowCustomEnabled(true);
		
		
		TextView titleTv = (TextView)findViewById(R.id.header_title);
		titleTv.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		titleTv.setText(getResources().getString(R.string.checkin_add_comment_title));
		
		ImageView backIv = (ImageView)ab.getCustomView().findViewById(R.id.header_back);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel = true;
				activity.finish();
			}
		});
		
		ImageView saveIv = (ImageView)ab.getCustomView().findViewById(R.id.header_submit);
		saveIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save needs no code of its own because finish builds the result whenever neither
				// flag is set.
				activity.finish();
			}
		});
		
        // A missing "INDEX" extra defaults to 0, which is then returned as the first item's
        // position.
        index = getIntent().getIntExtra("INDEX", 0);
        String currentComment = getIntent().getStringExtra("CHECK_IN_ADD_COMMENT_ITEM_CURRENT_COMMENT"); 
                
        inputEt = (EditText)findViewById(R.id.input);
        inputEt.setTypeface(RurApplication.getInstance().getAvenirBookFont());
        inputEt.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES 
									| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		
        // Non-empty text is prefilled, and the cursor is placed after its last character.
        if(currentComment != null && !"".equals(currentComment)) {	
        	inputEt.setText(currentComment);
        	inputEt.setSelection(currentComment.length());
        }		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}
		
	@Override
	public void finish() {
		// The comment is trimmed, so "  fine \n" comes back as "fine", and whitespace-only input
		// becomes an empty string.
		if(!cancel && !backPressed) {
			Intent data = new Intent();
        	data.putExtra("INDEX", index);
        	data.putExtra("COMMENT", inputEt.getText().toString().trim());
        	setResult(RESULT_OK, data);
		}
		backPressed = false;
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		backPressed = true;
		super.onBackPressed();
	};
	
	@Override
	protected void onPause() {
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// The PIN check runs before super.onResume, the same order as in the other check-in
		// screens.
		if ((RurApplication.getNameOfLastStoppedActivity().equals(this.getClass().getName()) || RurApplication.getNameOfLastStoppedActivity().equals("")) && !PINUtils.isPINCodeActive) {
			PINUtils.promptPINCode(this);
		}
		super.onResume();
	}

}
