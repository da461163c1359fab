/*
 * Lets the user pick behaviors for a meal from a list loaded from MealsDatasource, and returns the
 * checked names as the "INPUT" extra. Names passed in the "BEHAVIORS_ARR" extra start checked. The
 * list footer starts AddBehaviorActivity, and its result adds either a predefined entry by index
 * or a typed name to the adapter's data, recording it in behaviorsToAdd. Only the submit button
 * writes behaviorsToDelete and behaviorsToAdd to the datasource before finishing; discard and back
 * finish without setting a result. The datasource is opened in onCreate and each onResume, and
 * closed in onPause.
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
import com.melrofen.db.Behavior;
import com.melrofen.db.MealsDatasource;
import com.melrofen.meallog.list.MealBehaviorArrayAdapter;
import com.melrofen.meallog.list.MealBehaviorItem;
import com.melrofen.utils.Const;
import com.melrofen.utils.PINUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MealBehaviourActivity extends RiseUpParentActivity {

	/**
	 * Holds this activity so the anonymous click listeners can call finish and
	 * startActivityForResult on it.
	 */
	private MealBehaviourActivity mInstance;
	public MealsDatasource datasource;
	/**
	 * Set by the discard button so finish skips setting a result.
	 */
	private boolean cancel;
	private String[] predefinedBehaviors;
	/**
	 * Names added through AddBehaviorActivity during this visit; they reach the datasource only
	 * when submit is pressed.
	 */
	public ArrayList<String> behaviorsToAdd;
	public ArrayList<String> behaviorsToDelete;
	private MealBehaviorArrayAdapter adapter;
	/**
	 * Set by onBackPressed so the finish it leads to skips the result; finish resets it to false.
	 */
	private boolean backPressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meal_behaviour);

		mInstance = this;

		datasource = new MealsDatasource(this);
		// Must be open before getAllBehaviors below reads the stored behaviors.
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
		titleTv.setText(this.getResources().getString(R.string.title_activity_meal_behaviour));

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
				// Deletions run before additions, so a name in both lists is deleted first and
				// then created.
				for (String behavior : behaviorsToDelete)
					datasource.deleteBehavior(behavior);

				for (String behavior : behaviorsToAdd) {
					System.out.println("BehvaiorToAdd: " + behavior);
					// The lookup skips names already stored, so a repeated submit does not create
					// a second row for the same name.
					if (datasource.getBehaviorByName(behavior) == null)
						datasource.createBehavior(behavior);
				}
				mInstance.finish();
			}
		});

		behaviorsToAdd = new ArrayList<String>();
		behaviorsToDelete = new ArrayList<String>();

		predefinedBehaviors = this.getResources().getStringArray(R.array.predefined_behaviors);
		
		ArrayList<String> selectedBehaviorsList = null;

		// Without this extra every item starts unchecked.
		if (intent.hasExtra("BEHAVIORS_ARR")) {
			selectedBehaviorsList = intent.getStringArrayListExtra("BEHAVIORS_ARR");
		}

		ArrayList<MealBehaviorItem> items = new ArrayList<MealBehaviorItem>();

		List<Behavior> behaviors = datasource.getAllBehaviors();

		for (Behavior behavior : behaviors) {
			MealBehaviorItem item = new MealBehaviorItem(mInstance, behavior.getName(), 0);
			
			// Matching is by exact stored name, not by translated name.
			if (selectedBehaviorsList != null && selectedBehaviorsList.contains(item.getBehaviorName()))
				item.setChecked(true);
			
			items.add(item);
		}

		// Sorted by lower-cased translated name, the same order kept after every later insertion.
		Collections.sort(items, new MealBehaviorItemComparator());

		ListView mealList = (ListView) this.findViewById(R.id.meal_behavior_list);

		View header = View.inflate(this, R.layout.header_meal_behfeel_listview, null);
		View footer = View.inflate(this, R.layout.footer_meallog_add_more_listview, null);

		// Need to set label and add button behaviour to footer
		TextView moreLabelTv = (TextView)footer.findViewById(R.id.more_label);
		moreLabelTv.setText(this.getResources().getString(R.string.add_behavior_label));
		moreLabelTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());

		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mInstance, AddBehaviorActivity.class);
				// The request code must match the one checked in onActivityResult.
				mInstance.startActivityForResult(intent, Const.ADD_BEHAVIOR_INPUT_REQ_CODE);
			}
		});

		// Header and footer are added before setAdapter, which older Android versions require.
		mealList.addHeaderView(header);
		mealList.addFooterView(footer);

		TextView questionTv = (TextView)header.findViewById(R.id.question);
		questionTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		questionTv.setText(this.getResources().getString(R.string.question_activity_meal_behavior));

		adapter = new MealBehaviorArrayAdapter(this, R.layout.row_behaviour_list, items);

		mealList.setAdapter(adapter);
		mealList.setDivider(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The two extras are checked separately, so one result could add both a predefined entry
		// and a typed name.
		if (resultCode == RESULT_OK && requestCode == Const.ADD_BEHAVIOR_INPUT_REQ_CODE) {

			// If we selected a predefined behavior
			if (data.hasExtra("INPUT")) {
				int pos = data.getExtras().getInt("INPUT");

				// An index of -1 adds nothing; any other value is used as an index into
				// predefinedBehaviors.
				if (pos != -1) {
					addElementToDataSet(data.getExtras().getInt("INPUT"));
				}
			}

			// In case we add a new Behavior
			if (data.hasExtra("NEW_INPUT")) {
				String newBehavior = data.getExtras().getString("NEW_INPUT");
				addElementToDataSet(newBehavior);
			}
		}
	}

	/**
	 * Linear scan of the adapter's data comparing stored names exactly, so "Snacking" and
	 * "snacking" count as different items.
	 */
	private boolean dataSetContainsItem(String itemName) {
		for(MealBehaviorItem item : adapter.data) {
			if (item.getBehaviorName().equals(itemName))
				return true;
		}
		return false;
	}

	/**
	 * The new item is unchecked; inserting at 0 and then re-sorting lets the comparator decide its
	 * final row.
	 */
	private void addElementToDataSet(int pos) {
		if (!dataSetContainsItem(predefinedBehaviors[pos])) {
			MealBehaviorItem newItem = new MealBehaviorItem(mInstance, predefinedBehaviors[pos], 0);
			behaviorsToAdd.add(predefinedBehaviors[pos]);
			adapter.data.add(0, newItem);
			Collections.sort(adapter.data, new MealBehaviorItemComparator());
			adapter.notifyDataSetChanged();
		}
	}

	private void addElementToDataSet(String behavior) {
		System.out.println("addelementtodataset: " + behavior);
		// Names already listed, or that are empty after trimming such as "   ", are ignored.
		if (!dataSetContainsItem(behavior) && !behavior.trim().equals("")) {
			MealBehaviorItem newItem = new MealBehaviorItem(mInstance, behavior, 0);
			behaviorsToAdd.add(behavior);
			adapter.data.add(0, newItem);
			Collections.sort(adapter.data, new MealBehaviorItemComparator());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the checked names in the adapter's current sorted order; after discard or back no
	 * result is set.
	 */
	@Override
	public void finish() {
		if (!cancel && !backPressed) {
			Intent data = new Intent();
			ArrayList<String> selectedBehaviors = new ArrayList<String>();

			for (int i = 0; i < adapter.data.size(); i++) {
				if (adapter.data.get(i).isChecked())
					selectedBehaviors.add(adapter.data.get(i).getBehaviorName());
			}

			data.putExtra("INPUT", selectedBehaviors);

			this.setResult(RESULT_OK, data);
		}

		// Reset so a later finish on this instance is not treated as a back press.
		backPressed = false;
		super.finish();
	}

	@Override
	public void onBackPressed() {
		backPressed = true;
		super.onBackPressed();
	}
	
	/**
	 * Returns true without adding any items.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Prompts for the PIN when the last recorded stopped activity is this class or empty and no
	 * prompt is already active. Because onPause and onStop store this class's name, the name
	 * matches whenever nothing else records its name between this activity pausing and resuming.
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
		// Closed on every pause and reopened in onResume; since onResume follows onCreate, open is
		// called twice on first start.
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
	 * Orders by translated name ignoring case via toLowerCase, so "apple" sorts before "Banana";
	 * it is used both at load time and after each insertion.
	 */
	public static class MealBehaviorItemComparator implements Comparator<MealBehaviorItem> {
		public int compare(MealBehaviorItem item1, MealBehaviorItem item2) {
			return item1.getBehaviorTranslatedName().toLowerCase().compareTo(item2.getBehaviorTranslatedName().toLowerCase());
		}
	}
}
