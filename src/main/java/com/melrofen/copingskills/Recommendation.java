/*
 * Collects five slider ratings, shows each as one of six level labels, and keeps the values in
 * default shared preferences so they last after the screen is left. onCreate wires the views and
 * header buttons, and SeekBarProgress attaches a listener that passes each slider's value through
 * setRatingLabel. onResume reads the stored values back into the sliders, which in turn refreshes
 * their labels. The back button, the submit button and onPause all write the same SEEKBAR1 to
 * SEEKBAR5 keys, and submit also starts the Random activity with the five values as extras.
 * onPause, onStop and onResume share a last-stopped-activity name through RurApplication to decide
 * when to ask for the PIN.
 */
package com.melrofen.copingskills;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.utils.PINUtils;

public class Recommendation extends RiseUpParentActivity {

	SeekBar seekbar1, seekbar2, seekbar3, seekbar4, seekbar5;

	/**
	 * Last value reported by any of the five sliders; every listener writes to this one field, so
	 * it only reflects the most recent change.
	 */
	int progress;

	TextView question1 , question2, question3 , question4, question5 ;
	TextView rating1 , rating2 , rating3 , rating4, rating5 ;
	
	/**
	 * Values from the latest save (back, submit or onPause); submit also passes these to Random.
	 */
	int savedProgress1, savedProgress2, savedProgress3, savedProgress4,savedProgress5;
	/**
	 * Values read back in onResume, 0 for any key that was never saved.
	 */
	int loadedProgress1, loadedProgress2, loadedProgress3, loadedProgress4,loadedProgress5;
	SharedPreferences mPreferences;
	SharedPreferences.Editor editor ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommendation);
		
		question1 = (TextView) findViewById(R.id.recommendation_label1);
		question1.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		question2 = (TextView) findViewById(R.id.recommendation_label2); 
		question2.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		question3 = (TextView) findViewById(R.id.recommendation_label3); 
		question3.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		question4 = (TextView) findViewById(R.id.recommendation_label4); 
		question4.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		question5 = (TextView) findViewById(R.id.recommendation_label5);
		question5.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		rating1 = (TextView) findViewById(R.id.level_label1);
		rating1.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		rating2 = (TextView) findViewById(R.id.level_label2);
		rating2.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		rating3 = (TextView) findViewById(R.id.level_label3);
		rating3.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		rating4 = (TextView) findViewById(R.id.level_label4);
		rating4.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		rating5 = (TextView) findViewById(R.id.level_label5); 
		rating5.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		seekbar1 = (SeekBar) findViewById(R.id.recommendation_seekBar1);
		seekbar2 = (SeekBar) findViewById(R.id.recommendation_seekBar2);
		seekbar3 = (SeekBar) findViewById(R.id.recommendation_seekBar3);
		seekbar4 = (SeekBar) findViewById(R.id.recommendation_seekBar4);
		seekbar5 = (SeekBar) findViewById(R.id.recommendation_seekBar5);
		
		// Listeners are attached before onResume restores saved values, so the later setProgress
		// calls update the labels as well.
		SeekBarProgress(seekbar1, rating1) ;
		SeekBarProgress(seekbar2, rating2) ;
		SeekBarProgress(seekbar3, rating3) ;
		SeekBarProgress(seekbar4, rating4) ;
		SeekBarProgress(seekbar5, rating5) ;
		
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		editor = mPreferences.edit();

		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back_save2);
		ab.setDisplayShowCustomEnabled(true);

		TextView mTabTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
		mTabTitle.setText(getResources().getString(R.string.title_recommendation));
		mTabTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		
		
		
		ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.header_back);
		// Lets the anonymous listeners reach the activity, since inside them this refers to the
		// listener.
		final Recommendation recommendation =this;
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				
				// Writes under the same keys onResume reads, and commit writes synchronously
				// before the activity finishes.
				SharedPreferences.Editor editor = mPreferences.edit();

				savedProgress1 = seekbar1.getProgress();
				editor.putInt("SEEKBAR1", savedProgress1);

				savedProgress2 = seekbar2.getProgress();
				editor.putInt("SEEKBAR2", savedProgress2);
				
				savedProgress3 = seekbar3.getProgress();
				editor.putInt("SEEKBAR3", savedProgress3);
				
				savedProgress4 = seekbar4.getProgress();
				editor.putInt("SEEKBAR4", savedProgress4);
				
				savedProgress5 = seekbar5.getProgress();
				editor.putInt("SEEKBAR5", savedProgress5);
				
				editor.commit();			
				
				
				recommendation.finish();
		
			} 	
		});


		ImageView doneIv = (ImageView) ab.getCustomView().findViewById(R.id.header_submit);
		doneIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				SharedPreferences.Editor editor = mPreferences.edit();

				savedProgress1 = seekbar1.getProgress();
				editor.putInt("SEEKBAR1", savedProgress1);

				savedProgress2 = seekbar2.getProgress();
				editor.putInt("SEEKBAR2", savedProgress2);
				
				savedProgress3 = seekbar3.getProgress();
				editor.putInt("SEEKBAR3", savedProgress3);
				
				savedProgress4 = seekbar4.getProgress();
				editor.putInt("SEEKBAR4", savedProgress4);
				
				savedProgress5 = seekbar5.getProgress();
				editor.putInt("SEEKBAR5", savedProgress5);
				
				editor.commit();
				
				// Each extra carries one slider's saved value under its own key, e.g. slider 2 at
				// 35 arrives as bodyimage = 35. finish is not called here, so this activity stays
				// beneath Random.
				Intent intent = new Intent(recommendation,Random.class);
				intent.putExtra("D911",  savedProgress1);
				intent.putExtra("bodyimage", savedProgress2);
				intent.putExtra("journal", savedProgress3);
				intent.putExtra("relationships", savedProgress4);
				intent.putExtra("mindfulness", savedProgress5);
				recommendation.startActivity(intent);
								
			} 	
		});
		
		// Every label starts at level 1, which matches a slider at 0. When onResume restores an
		// unchanged 0, setProgress reports no change, so this text is what remains.
		rating1.setText(getString(R.string.answer_level1));
		rating2.setText(getString(R.string.answer_level1));
		rating3.setText(getString(R.string.answer_level1));
		rating4.setText(getString(R.string.answer_level1));
		rating5.setText(getString(R.string.answer_level1));




	}

	/**
	 * Attaches a listener that rewrites the given label whenever the slider moves, whether by
	 * touch or by setProgress. rating is final so the anonymous listener can capture it.
	 */
	public void SeekBarProgress(SeekBar seekBar, final TextView rating)
	{
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {     

			@Override             
			public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {                 
				progress = progressValue; 
				// Every listed id takes the same path; a slider with any other id leaves its label
				// unchanged.
				switch (seekBar.getId()) {                     
				case R.id.recommendation_seekBar1:   
					setRatingLabel(rating, progress);
					break;
				case R.id.recommendation_seekBar2:
					setRatingLabel(rating, progress);
					break;
				case R.id.recommendation_seekBar3:
					setRatingLabel(rating, progress);
					break;
				case R.id.recommendation_seekBar4:
					setRatingLabel(rating, progress);
					break;
				case R.id.recommendation_seekBar5:
					setRatingLabel(rating, progress);
					break;
				
				}
			}              

			@Override             
			public void onStartTrackingTouch(SeekBar seekBar) {                            
			}              

			@Override             
			public void onStopTrackingTouch(SeekBar seekBar) {                            
			}        
		});
	}
	 /**
	  * Maps a value to one of six labels in steps of ten: 0 to 10 is level 1, 11 to 20 is level 2,
	  * and so on up to 51 to 60 for level 6. For example, 35 gives level 4. A value above 60
	  * matches no branch and leaves the text as it was, while anything at or below 10, including
	  * negatives, gives level 1.
	  */
	 public void setRatingLabel (TextView label,int value)
	 {
		 if(value<=10)
			{
				label.setText(getString(R.string.answer_level1));
			}
			if(value >10 && value <=20)
			{
				label.setText(getString(R.string.answer_level2));
			}
			if(value >20 && value <=30)
			{
				label.setText(getString(R.string.answer_level3));
			}
			if(value >30 && value <=40)
			{
				label.setText(getString(R.string.answer_level4));
			}
			if(value >40 && value <=50)
			{
				label.setText(getString(R.string.answer_level5));
			}
			if(value >50 && value <=60)
			{
				label.setText(getString(R.string.answer_level6));
			}
		 
	 }
	 

	 
	 @Override
		protected void onPause() {
			// Records this activity's name before pausing, and onResume compares it to decide on
			// the PIN prompt.
			RurApplication.setNameOfLastStoppedActivity(getClass().getName());
			super.onPause();

			// Saves here too, so the current ratings are kept whatever route leaves the screen.
			SharedPreferences.Editor editor = mPreferences.edit();


			savedProgress1 = seekbar1.getProgress();
			editor.putInt("SEEKBAR1", savedProgress1);
			
			savedProgress2 = seekbar2.getProgress();
			editor.putInt("SEEKBAR2", savedProgress2);
			
			savedProgress3 = seekbar3.getProgress();
			editor.putInt("SEEKBAR3", savedProgress3);
			
			savedProgress4 = seekbar4.getProgress();
			editor.putInt("SEEKBAR4", savedProgress4);
			
			savedProgress5 = seekbar5.getProgress();
			editor.putInt("SEEKBAR5", savedProgress5);
			
			editor.commit();
		}
	 
	 @Override
		protected void onResume() {

			// Prompts for the PIN when the recorded name is this activity or empty, and
			// PINUtils.isPINCodeActive is false.
			if ((RurApplication.getNameOfLastStoppedActivity().equals(getClass().getName()) || RurApplication.getNameOfLastStoppedActivity().equals("")) &&
				!PINUtils.isPINCodeActive) {
				PINUtils.promptPINCode(this);
			}
			super.onResume();

		
			// Missing keys default to 0. Setting progress fires the SeekBarProgress listener
			// whenever the value changes, which updates the matching label.
			loadedProgress1 = mPreferences.getInt("SEEKBAR1",0);
			seekbar1.setProgress(loadedProgress1);
			
			loadedProgress2 = mPreferences.getInt("SEEKBAR2",0);
			seekbar2.setProgress(loadedProgress2);
			
			loadedProgress3 = mPreferences.getInt("SEEKBAR3",0);
			seekbar3.setProgress(loadedProgress3);
			
			loadedProgress4 = mPreferences.getInt("SEEKBAR4",0);
			seekbar4.setProgress(loadedProgress4);
			
			loadedProgress5 = mPreferences.getInt("SEEKBAR5",0);
			seekbar5.setProgress(loadedProgress5);
		}
	 
	 public void onStop() {
			super.onStop();
			// Recorded after super.onStop as well as in onPause, so both lifecycle exits leave the
			// same name.
			RurApplication.setNameOfLastStoppedActivity(getClass().getName());
		}

	

}
