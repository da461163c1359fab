/*
 * Shows the predefined feelings from a resource array as a sorted, searchable list, with a popup
 * quick-scroll and an alphabet column added beside it, and returns the chosen feeling index to the
 * caller. onCreate builds the header, the search filter, the list and the track. finish() decides
 * whether a result is sent from the cancel and backPressed flags. The lifecycle methods open and
 * close the datasource, record the last stopped activity and decide when to prompt for the PIN.
 */
package com.melrofen.meallog;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andraskindler.quickscroll.QuickScroll;
import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.db.MealsDatasource;
import com.melrofen.meallog.list.MealFeelingsItem;
import com.melrofen.meallog.list.MealFeelingsSearchArrayAdapter;
import com.melrofen.utils.PINUtils;

import java.util.ArrayList;
import java.util.Collections;

public class AddFeelingActivity extends RiseUpParentActivity {
	public MealsDatasource datasource;
	public ListView feelingsList;
	private MealFeelingsSearchArrayAdapter adapter;
	/**
	 * Starts at -1 and is sent back as the INPUT extra unless other code changes it before finish.
	 */
	public int addedFeelingIndex = -1;
	public boolean cancel = false;
	private boolean backPressed = false;
	/**
	 * True only between a result for request 211 and the next onPause or onStop, so returning from
	 * that request skips the PIN prompt.
	 */
	private boolean onResult;
	
	public EditText searchValue;
	String[] predefinedFeelings;
	
	public ImageView saveIv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_feeling);
		onResult=false;
		datasource = new MealsDatasource(this);
		datasource.open();
		
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
        ab.setCustomView(R.layout.header_back_save);
        ab.setDisplayShowCustomEnabled(true);
        TextView headerTitle = (TextView)ab.getCustomView().findViewById(R.id.header_title);
        headerTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
        headerTitle.setText(getResources().getString(R.string.title_activity_add_feeling));
        ImageView backIv = (ImageView)ab.getCustomView().findViewById(R.id.header_back);
       
        final Activity activity = this;
        
        backIv.setOnClickListener(new OnClickListener(){
        	
			@Override
			public void onClick(View arg0) {
				// Setting cancel before finish makes finish skip setResult, so the caller gets no
				// INPUT extra.
				cancel = true;
				activity.finish();				
			}
        });
        
        saveIv = (ImageView)ab.getCustomView().findViewById(R.id.header_submit);
        // Starts invisible; when shown, tapping it finishes without setting cancel, so finish
        // sends the result.
        saveIv.setVisibility(View.INVISIBLE);
       
        saveIv.setOnClickListener(new OnClickListener(){
        	
			@Override
			public void onClick(View arg0) {
				activity.finish();				
			}
        });
        
        searchValue = (EditText) findViewById(R.id.feeling_search_value);
		searchValue.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		searchValue.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The adapter is assigned further down in onCreate; this runs only on later edits
				// and refilters on the whole current text.
				adapter.getFilter().filter(s.toString());
			}
		});
		
		predefinedFeelings = getResources().getStringArray(R.array.predefined_feelings);
		ArrayList<MealFeelingsItem> items = new ArrayList<MealFeelingsItem>();
		for(int i = 0; i < predefinedFeelings.length; i++){
			// The array position is stored as the original index so it survives the sort below.
			MealFeelingsItem item = new MealFeelingsItem(this, predefinedFeelings[i], 0, i);
			item.setOriginalIndex(i);
			items.add(item);
		}
		// After sorting, list positions no longer match positions in predefinedFeelings.
		Collections.sort(items, new MealFeelingsActivity.MealFeelingsItemComparator());

		adapter = new MealFeelingsSearchArrayAdapter(this, R.layout.row_search_feeling, items);
		feelingsList = (ListView) findViewById(R.id.meal_feelings_list);
		feelingsList.setAdapter(adapter);
		
		
		QuickScroll fastTrack = (QuickScroll) findViewById(R.id.quickscroll);		
		fastTrack.init(QuickScroll.TYPE_POPUP, feelingsList, adapter, QuickScroll.STYLE_NONE);		
		fastTrack.setFixedSize(2);		
		fastTrack.setPopupColor(QuickScroll.BLUE_LIGHT, QuickScroll.BLUE_LIGHT_SEMITRANSPARENT, 1, Color.WHITE, 1);	

		
		ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
		
		// The alphabet track is added next to the first leaf view of the content
		View leafView=getLeafView(contentParent);
		// The track's RelativeLayout rules only take effect if this parent is a RelativeLayout
		// that contains feeling_search_ll.
		ViewGroup parent=(ViewGroup)leafView.getParent();		
		parent.addView(createAlphabetTrack());

	}
	
	/**
	 * Builds a column 30dp wide, aligned to the parent's right edge below the search row, with one
	 * weight-1 letter per slot so the letters fill its height evenly.
	 */
	private ViewGroup createAlphabetTrack(){
		
		LinearLayout ll = new LinearLayout(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				(int)(30 * getResources().getDisplayMetrics().density),
				LayoutParams.MATCH_PARENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);		
		rlp.addRule(RelativeLayout.BELOW, R.id.feeling_search_ll);
		ll.setLayoutParams(rlp);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(getResources().getColor(R.color.white));
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		llp.weight = 1;
		char a = 'a';
		// On smaller screens only every second letter is shown
		int iterate = 1;
		// Screens under 1024 pixels high use step 2, giving a, c, e … y, which is 13 letters and
		// matches weight sum 13; otherwise all 26 letters are shown.
		if (getResources().getDisplayMetrics().heightPixels < 1024) {
			ll.setWeightSum(13);
			iterate = 2;
		} else {
			ll.setWeightSum(26);
		}
		while (a <= 'z') {
			TextView txtv = new TextView(this);
			txtv.setLayoutParams(llp);
			txtv.setGravity(Gravity.CENTER_HORIZONTAL);
			txtv.setText(Character.toString(a));
			ll.addView(txtv);
			// With step 2 the last letter added is 'y' (121); the next value, 123, is past 'z' and
			// ends the loop.
			a += iterate;
		}
		return ll;
	}
	
	/**
	 * Depth-first search that returns the first non-ViewGroup descendant. Empty groups return null
	 * so the search moves on to the next sibling, and it returns null if no leaf exists.
	 */
	private View getLeafView(View v) {
	    if (v instanceof ViewGroup) {
	        ViewGroup vg = (ViewGroup) v;
	        for (int i = 0; i < vg.getChildCount(); i++) {
	            View res = getLeafView(vg.getChildAt(i));
	            if (res != null)
	                return res;
	        }
	        return null;
	    } else {
	        return v;
	    }
	}
	
	@Override
    public void finish() {
		// A result is set only when neither the header back arrow nor the system back key led
		// here.
		if (!cancel && !backPressed) {
			Intent data = new Intent();
			data.putExtra("INPUT", addedFeelingIndex);
			setResult(Activity.RESULT_OK, data);
		}
		// Clears the flag so a later finish call can send a result again.
		backPressed=false;
		super.finish();
	}
	
	@Override
	public void onBackPressed(){		
		// super.onBackPressed finishes the activity, so the flag must be set before it runs.
		backPressed=true;
		super.onBackPressed();
		
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		datasource.open();
		// Prompts for the PIN when the last stopped activity was this one or none was recorded, no
		// PIN prompt is active, and the activity is not returning from request 211.
		if ((RurApplication.getNameOfLastStoppedActivity().equals(this.getClass().getName())|| RurApplication.getNameOfLastStoppedActivity().equals("") )&& !PINUtils.isPINCodeActive && !onResult){
            PINUtils.promptPINCode(this);
        }
	
		super.onResume();
	}

	@Override
	protected void onPause() {
		datasource.close();
		onResult=false;
		// Records this class name so the next onResume can compare it.
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		onResult=false;
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());

	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==211){
            onResult=true;            
        }

    }
	

}
