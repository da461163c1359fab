/*
 * Lets the user pick emotions for a check-in from those stored in the database. Names passed in
 * "EXTRA_SEL_EMOTIONS" start checked, and rows are sorted case-insensitively by translated name.
 * The footer row opens SearchEmotionsActivity, whose returned index into the predefined emotions
 * array either checks an existing row or inserts a new checked row and queues that name for
 * creation. Database writes wait for submit, which applies queued deletions and then creations and
 * returns the checked names as "INPUT"; discard and back finish with no result set. onResume and
 * onPause reopen and close the datasource and apply the shared PIN-prompt check.
 */
package com.melrofen.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.checkin.list.AddEmotionsArrayAdapter;
import com.melrofen.checkin.list.CheckInEmotionsItem;
import com.melrofen.db.Emotion;
import com.melrofen.db.MealsDatasource;
import com.melrofen.utils.Const;
import com.melrofen.utils.PINUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Emotion changes are kept in memory and committed to the database on submit.
 */
public class AddEmotionsActivity extends RiseUpParentActivity {	
	/**
	 * Kept so the anonymous click listeners can finish this activity and start the search screen.
	 */
	private Activity mInstance;
	private MealsDatasource datasource;
	
	//Emotions to be created in the database on submit
	public ArrayList<String> newEmotionsToAdd;
	//Emotions to be deleted from the database on submit
	public ArrayList<String> newEmotionsToDelete;
	//List of currently selected emotions
	public ArrayList<String> newEmotionsSet;
	
	/**
	 * Set by the discard button so finish skips setting a result; backPressed does the same for
	 * the back key.
	 */
	private boolean cancel;
	private boolean backPressed = false;
		
	public ListView emotionsList;
	private AddEmotionsArrayAdapter adapter;
	private String[] predefinedEmotions;
	
	/**
	 * Time of the last accepted header or footer click from SystemClock.elapsedRealtime; clicks
	 * within 1000 ms of it are ignored.
	 */
	private long mLastClickTime = 0; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_emotions);
		
		datasource = new MealsDatasource(this);
		datasource.open();
		
		//Initialize various list that will keep track of the individual changes made to emotions
        newEmotionsToDelete = new ArrayList<String>();
        newEmotionsToAdd = new ArrayList<String>();
        newEmotionsSet = new ArrayList<String>();
        
        mInstance = this; 
        
        //Obtain the emotions that have been previously selected 
        ArrayList<String> selectedEmotions = getIntent().getStringArrayListExtra("EXTRA_SEL_EMOTIONS");
        
        //Initialize actionbar buttons
		ActionBar ab = getActionBar();
		
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
	
		ab.setCustomView(R.layout.header_meal_cards_input_select);
		ab.setDisplayShowCustomEnabled(true);
		
		TextView headerTitle = (TextView)ab.getCustomView().findViewById(R.id.header_title);
		headerTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		headerTitle.setText(getResources().getString(R.string.title_activity_add_emotions));
		
		ImageButton discardBtn = (ImageButton)ab.getCustomView().findViewById(R.id.header_discard);
    	discardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debounces double taps: a click at 5000 ms followed by one at 5600 ms gives 600 <
				// 1000, so the second click is dropped.
				if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				   return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				cancel = true;
				mInstance.finish();
			}
		});
		
		ImageButton submitBtn = (ImageButton)ab.getCustomView().findViewById(R.id.header_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				   return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Deletions run before creations, so a name in both lists is deleted first and
				// then created.
				for(String emo : newEmotionsToDelete) {
					datasource.deleteEmotionByName(emo);
				}
				for(String emo : newEmotionsToAdd) {
					datasource.createEmotion(emo);
				}
				// The result is rebuilt from the adapter's checked rows rather than tracked as
				// changes happen, and it must be filled before finish, which reads it.
				newEmotionsSet.clear();
				for(CheckInEmotionsItem item : adapter.data) {
					if(item.isChecked()) {
						newEmotionsSet.add(item.getEmotionName());
					}
				}
				mInstance.finish();
			}
		});
		
		predefinedEmotions = getResources().getStringArray( R.array.predefined_emotions );
		
		ArrayList<CheckInEmotionsItem> defaultItems = new ArrayList<CheckInEmotionsItem>();
		
		// With no "EXTRA_SEL_EMOTIONS" extra, selectedEmotions is null and every row starts
		// unchecked.
		List<Emotion> emotions = datasource.getAllEmotions();
		for(Emotion emotion: emotions) {
			CheckInEmotionsItem item = new CheckInEmotionsItem(this, emotion.getName(), CheckInEmotionsItem.STANDARD_ITEM);
			if(selectedEmotions != null && selectedEmotions.contains(emotion.getName())) {
				item.setChecked(true);
			}
			defaultItems.add(item);
		}
		
		Collections.sort(defaultItems, new CheckInEmotionsItemComparator());
		
		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		View footer = View.inflate(this,R.layout.footer_meallog_add_more_listview, null);
		TextView moreLabelTv = (TextView)footer.findViewById(R.id.more_label);
		moreLabelTv.setText(getResources().getString(R.string.add_emotion_label));
		moreLabelTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
				   return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				Intent i = new Intent(mInstance, SearchEmotionsActivity.class);
				// The request code must match the check in onActivityResult.
				mInstance.startActivityForResult(i, Const.CHECK_IN_SEARCH_EMOTION_REQ_CODE);
			}
		});
		
		adapter = new AddEmotionsArrayAdapter(this,R.layout.row_add_emotions, defaultItems);
		
		emotionsList = (ListView)findViewById(R.id.emotions_list);
		emotionsList.addFooterView(footer);
		emotionsList.setAdapter(adapter);
	}
	
	/**
	 * Called after SearchEmotionsActivity 
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returned position of -1 means the search screen chose nothing, so the list is left
		// unchanged. Any other value is an index into predefinedEmotions, so the search screen
		// must use the same string array.
		if(resultCode == RESULT_OK) {
			if(requestCode == Const.CHECK_IN_SEARCH_EMOTION_REQ_CODE) {
				if(data.hasExtra("INPUT")) {
					int pos = data.getExtras().getInt("INPUT");
					if(pos != -1) {
						addElementToDataSet(data.getExtras().getInt("INPUT"));
					} 
				}
			}
		}
    }
	
	/**
	 * Handles checkbox selection in case the item is already in the list but not checked
	 * @return boolean
	 */
	private boolean dataSetContainsItem(String itemName) {
		// index counts rows of adapter.data, which match list positions because the only extra
		// view is the footer after them. A match is scrolled to and checked, and the loop stops at
		// the first equal name.
		int index = 0;
		for(CheckInEmotionsItem item : adapter.data) {
			if(item.getEmotionName().equals(itemName)) {
				emotionsList.smoothScrollToPosition(index);
				item.setChecked(true);
				adapter.notifyDataSetChanged();
				return true;
			}
			index++;
		}
		return false;
	}
	
	/**
	 * Adds an item to the data set, sorts the new set, and scrolls to the new item 
	 */
	private void addElementToDataSet(int pos) {
		// A name already in the list is only checked again and not queued, so this path never adds
		// a name to newEmotionsToAdd twice.
		if(!dataSetContainsItem(predefinedEmotions[pos])) {
			CheckInEmotionsItem newItem = new CheckInEmotionsItem(mInstance, predefinedEmotions[pos], CheckInEmotionsItem.STANDARD_ITEM);
			newEmotionsToAdd.add(predefinedEmotions[pos]);
			adapter.data.add(0, newItem);
			// Inserting at 0 and then re-sorting puts the new row in its alphabetical place. The
			// loop then finds that place by untranslated name so it can scroll to the row and
			// check it.
			Collections.sort(adapter.data, new CheckInEmotionsItemComparator());
			int index = 0;
			for(CheckInEmotionsItem emotionItem : adapter.data) {
				if(emotionItem.getEmotionName().equals(newItem.getEmotionName())) {
					emotionsList.smoothScrollToPosition(index);
					newItem.setChecked(true);
					break;
				}
				index++;
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void finish() {
		// Only submit reaches setResult with both flags false; otherwise the caller gets the
		// default cancelled result. backPressed is reset so a later finish is not treated as back.
		if(!cancel && !backPressed) {
			Intent data = new Intent();
			data.putStringArrayListExtra("INPUT", newEmotionsSet);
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
	
    public static class CheckInEmotionsItemComparator implements Comparator<CheckInEmotionsItem> {
        @Override
        public int compare(CheckInEmotionsItem one, CheckInEmotionsItem two) {
            // Lowercasing the translated names makes "anger" sort before "Bored", since "anger" <
            // "bored", and the order follows the displayed language.
            return one.getTranslatedEmotionName().toLowerCase().compareTo(two.getTranslatedEmotionName().toLowerCase());
        }

    }

    @Override
	protected void onResume() {
		// Resetting the click time means the first click after returning is never debounced. The
		// datasource is reopened because onPause closed it.
		mLastClickTime = 0;
		datasource.open();
		// Prompt for the PIN unless another app screen was just shown or the prompt is already up
		if ((RurApplication.getNameOfLastStoppedActivity().equals(this.getClass().getName()) || RurApplication.getNameOfLastStoppedActivity().equals("")) && !PINUtils.isPINCodeActive) {
			PINUtils.promptPINCode(this);
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		datasource.close();
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}
}
