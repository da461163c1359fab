/*
 * Lets the user pick feelings for a meal from a list loaded from MealsDatasource, with names from
 * the "FEELINGS" extra starting checked. Checked type 0 items are returned as the "INPUT" extra.
 * The footer starts AddFeelingActivity, whose result is an index into predefinedFeelings. A name
 * already listed is scrolled to and checked; a new one is inserted, sorted, scrolled to, checked
 * and recorded in feelingsToAdd. Only submit writes the pending lists to the datasource; discard
 * and back finish without a result.
 */
package com.melrofen.meallog;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.db.Feeling;
import com.melrofen.db.MealsDatasource;
import com.melrofen.meallog.list.MealFeelingsArrayAdapter;
import com.melrofen.meallog.list.MealFeelingsItem;
import com.melrofen.utils.Const;
import com.melrofen.utils.PINUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MealFeelingsActivity extends RiseUpParentActivity {

	private MealFeelingsActivity mInstance;
	public MealsDatasource datasource;
	private boolean cancel;
	private ListView mealList;

	/**
	 * Loaded from resources in onCreate; the add result selects an entry here by index.
	 */
	public String[] predefinedFeelings;
	/**
	 * Names inserted through AddFeelingActivity, written with createFeeling only on submit.
	 */
	public ArrayList<String> feelingsToAdd;
	public ArrayList<String> feelingsToDelete;
	private MealFeelingsArrayAdapter adapter;
	private boolean backPressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meal_feelings);

		// Reset on each create so a new instance starts without the discard flag.
		cancel = false;
		mInstance = this;
				
		datasource = new MealsDatasource(this);
		datasource.open();

		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false); 
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_meal_cards_input_select);
		ab.setDisplayShowCustomEnabled(true);

		Intent intent = getIntent();

		// set title properly
		TextView titleTv = (TextView) this.findViewById(R.id.header_title);
		titleTv.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		titleTv.setText(this.getResources().getString(R.string.title_activity_meal_feelings));

		ImageButton discardBtn = (ImageButton) ab.getCustomView().findViewById(R.id.header_discard);
		discardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel = true;
				mInstance.finish();
			}
		});

		ImageButton submitBtn = (ImageButton) ab.getCustomView().findViewById(R.id.header_submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				for (String feeling : feelingsToDelete)
					datasource.deleteFeeling(feeling);

				// Unlike the behavior screen, there is no lookup before createFeeling, so each
				// pending name is created as given.
				for (String feeling : feelingsToAdd)
					datasource.createFeeling(feeling);

				mInstance.finish();
			}
		});

		feelingsToDelete = new ArrayList<String>();
		feelingsToAdd = new ArrayList<String>();

		predefinedFeelings = this.getResources().getStringArray(R.array.predefined_feelings);
		
		ArrayList<String> selectedFeelingsList = null;
		
		if (intent.hasExtra("FEELINGS")) {
			selectedFeelingsList = intent.getStringArrayListExtra("FEELINGS");
		}
		
		ArrayList<MealFeelingsItem> items = new ArrayList<MealFeelingsItem>();

		List<Feeling> feelings = datasource.getAllFeelings();

		for (Feeling feeling : feelings) {
			MealFeelingsItem item = new MealFeelingsItem(mInstance, feeling.getName(), 0);
			
			// Matching is by exact stored name.
			if (selectedFeelingsList != null && selectedFeelingsList.contains(item.getFeelingName()))
				item.setChecked(true);
			
			items.add(item);
		}

		Collections.sort(items, new MealFeelingsItemComparator());

		mealList = (ListView) this.findViewById(R.id.meal_feelings_list);

		View header = View.inflate(this, R.layout.header_meal_behfeel_listview, null);
		View footer = View.inflate(this, R.layout.footer_meallog_add_more_listview, null);

		// Need to set label and add button behaviour to footer
		TextView moreLabelTv = (TextView)footer.findViewById(R.id.more_label);
		moreLabelTv.setText(this.getResources().getString(R.string.add_feeling_label));
		moreLabelTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());

		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mInstance, AddFeelingActivity.class);
				// The request code must match the one checked in onActivityResult.
				mInstance.startActivityForResult(intent, Const.ADD_FEELING_INPUT_REQ_CODE);
			}
		});

		TextView questionTv = (TextView)header.findViewById(R.id.question);
		questionTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		questionTv.setText(this.getResources().getString(R.string.question_activity_meal_feelings));

		// Header and footer are added before setAdapter, which older Android versions require.
		mealList.addHeaderView(header);
		mealList.addFooterView(footer);

		adapter = new MealFeelingsArrayAdapter(this, R.layout.row_feelings_list, items);

		mealList.setAdapter(adapter);
		mealList.setDivider(null);
	}

	@Override
	public void finish() {
		// Only checked items of type 0 are returned; every item this class creates uses type 0.
		if (!cancel && !backPressed) {
			Intent data = new Intent();
			ArrayList<String> checkedFeelings = new ArrayList<String>();

			for (int i = 0; i < adapter.data.size(); i++) {
				if (adapter.data.get(i).isChecked() && adapter.data.get(i).getType() == 0) // no type -> standard row view
					checkedFeelings.add(adapter.data.get(i).getFeelingName());
			}

			data.putExtra("INPUT", checkedFeelings);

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the predefined index path is handled here; the index goes straight to
		// addElementToDataSet.
		if (resultCode == RESULT_OK && requestCode == Const.ADD_FEELING_INPUT_REQ_CODE)
			if (data.hasExtra("INPUT")) {
				int pos = data.getExtras().getInt("INPUT");
				addElementToDataSet(pos);
			}
	}

	/**
	 * Besides answering whether the name is present, a match scrolls to that row, checks it and
	 * refreshes the list. The scroll position adds the header count because ListView positions
	 * include headers: data index 2 with one header scrolls to position 3.
	 */
	private boolean dataSetContainsItem(String itemName) {
		int index = 0;
		for (MealFeelingsItem item : adapter.data) {
			if (item.getFeelingName().equals(itemName)) {
				mealList.smoothScrollToPosition(index + mealList.getHeaderViewsCount());
				item.setChecked(true);
				adapter.notifyDataSetChanged();
				return true;
			}
			index++;
		} 
		return false;
	}

	/**
	 * A duplicate name is only checked and scrolled to by dataSetContainsItem and is not added to
	 * feelingsToAdd.
	 */
	private void addElementToDataSet(int pos) {
		if (!dataSetContainsItem(predefinedFeelings[pos]))
		{
			MealFeelingsItem newItem = new MealFeelingsItem(this, predefinedFeelings[pos], 0);
			adapter.data.add(0, newItem);
			feelingsToAdd.add(predefinedFeelings[pos]);
			Collections.sort(adapter.data, new MealFeelingsItemComparator());

			// After sorting, the new item's row is found by name so the list can scroll to where
			// the comparator placed it.
			int index = 0;
			for (MealFeelingsItem feelingItem : adapter.data) {
				if (feelingItem.getFeelingName().equals(newItem.getFeelingName())) {
					mealList.smoothScrollToPosition(index + mealList.getHeaderViewsCount());
					// The matched item is the same name as newItem, so newItem is checked and
					// shows checked after the refresh.
					newItem.setChecked(true);
					break;
				}
				index++;
			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reopens the datasource closed in onPause, then prompts for the PIN under the same
     * last-stopped-activity check as the other screens.
     */
    @Override
	protected void onResume() {
		datasource.open();
		
        if ( (RurApplication.getNameOfLastStoppedActivity().equals(this.getClass().getName()) || 
        		RurApplication.getNameOfLastStoppedActivity().equals("")) && !PINUtils.isPINCodeActive)
        	PINUtils.promptPINCode(this);

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Closed on every pause; the submit button writes through it, so the datasource is only
		// open between onResume and onPause after the first start.
		datasource.close();
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		super.onPause();
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}

	/**
	 * Orders by translated name ignoring case, so "calm" sorts before "Happy"; used at load time
	 * and after each insertion.
	 */
	public static class MealFeelingsItemComparator implements Comparator<MealFeelingsItem> {
		public int compare(MealFeelingsItem item1, MealFeelingsItem item2) {
			return item1.getFeelingTranslatedName().toLowerCase().compareTo(item2.getFeelingTranslatedName().toLowerCase());
		}
	}
}
