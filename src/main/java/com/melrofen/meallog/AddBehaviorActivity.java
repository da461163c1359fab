package com.melrofen.meallog;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.melrofen.meallog.list.MealBehaviorItem;
import com.melrofen.meallog.list.MealBehaviorSearchArrayAdapter;
import com.melrofen.utils.PINUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the predefined behaviors, filtered by the search text, and returns the chosen index and
 * any new behavior text to the caller.
 */
public class AddBehaviorActivity extends RiseUpParentActivity {
	// When the activity is used to add new behavior it will return the index
	// where the behavior is saved
	public static String EXTRA_NEW_BEHAVIOR = "NEW_BEHAVIOR_INDEX";

	// Set when the user leaves through the header back button, so no result
	// is returned
	public boolean cancel = false;

	public int addedBehaviorIndex;

	public String newBehavior;

	// Set when the back key is pressed, so no result is returned
	private boolean backPressed;

	private MealsDatasource datasource;

	public ListView behaviorsList;
	private MealBehaviorSearchArrayAdapter adapter;

	// Behaviors list components
	private String[] predefinedBehaviors;

	public EditText searchValue;

	public ImageView saveIv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_behavior);

		// These fields are returned as "INPUT" and "NEW_INPUT" on a normal finish. Unless
		// something changes them, that means -1 and "".
		addedBehaviorIndex = -1;
		newBehavior = "";
    backPressed = false;
    
		// Show the custom action bar but hide the application icon and the
		// title
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back_save);
		ab.setDisplayShowCustomEnabled(true);

		TextView headerTitle = (TextView) ab.getCustomView().findViewById(
				R.id.header_title);
		headerTitle.setTypeface(RurApplication.getInstance()
				.getAvenirMediumFont());
		headerTitle
				.setText(getResources().getString(R.string.title_activity_add_behavior));

		ImageView backIv = (ImageView) ab.getCustomView().findViewById(
				R.id.header_back);
		Activity activity = this;
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// finish() then sets no result, so the caller receives the default
				// RESULT_CANCELED.
				cancel = true;
				activity.finish();
			}
		});

		saveIv = (ImageView) ab.getCustomView().findViewById(
				R.id.header_submit);
		saveIv.setVisibility(View.INVISIBLE);
		saveIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.finish();
			}
		});

		// Create the object that handles the database
		datasource = new MealsDatasource(this);
		// The datasource is also opened in onResume and closed in onPause, so it stays open only
		// while this screen is in the foreground.
		datasource.open();

		// Initialize the search input field
		searchValue = ((EditText) findViewById(R.id.beahvior_search_value));
		searchValue.setTypeface(RurApplication.getInstance()
				.getAvenirBookFont());
		searchValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// adapter is assigned later in onCreate. This only runs on text changes after
				// setup, when adapter is already set.
				adapter.getFilter().filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Nothing to do here
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Nothing to do here
			}
		});

		// Initialize the behaviors list
		predefinedBehaviors = getResources().getStringArray(
				R.array.predefined_behaviors);
		// Each item keeps its position in predefined_behaviors as its original index, because
		// sorting changes the order in the list.
		ArrayList<MealBehaviorItem> items = new ArrayList<MealBehaviorItem>();
		for (int i = 0; i < predefinedBehaviors.length; i++) {
			MealBehaviorItem item = new MealBehaviorItem(this, predefinedBehaviors[i],
					0, i);
			item.setOriginalIndex(i);
			items.add(item);
		}

		// Sort the behavior items
		Collections.sort(items,
				new MealBehaviourActivity.MealBehaviorItemComparator());

		// Define the array adapter that customizes the list view
		adapter = new MealBehaviorSearchArrayAdapter(this, R.layout.row_search_behavior,
				items);

		behaviorsList = ((ListView) findViewById(R.id.meal_behavior_list));
		behaviorsList.setAdapter(adapter);
		QuickScroll fastTrack = (QuickScroll) findViewById(R.id.quickscroll);
		fastTrack.init(QuickScroll.TYPE_POPUP, behaviorsList,
				adapter, QuickScroll.STYLE_NONE);
		fastTrack.setFixedSize(2);

		fastTrack.setPopupColor(QuickScroll.BLUE_LIGHT,
				QuickScroll.BLUE_LIGHT_SEMITRANSPARENT, 1,
				Color.WHITE, 1f);
		
		// Add the alphabet track to the parent of the leaf view
		ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
		// The track is added to the parent of the first leaf found. Its layout rules expect that
		// parent to be a RelativeLayout that holds behavior_search_ll. The layout must contain at
		// least one view that is not a ViewGroup.
		View leafView = getLeafView(rootView);
		ViewGroup leafParent = (ViewGroup) leafView.getParent();
		leafParent.addView(createAlphabetTrack());
	}

	/**
   * This method will create the alphabet tracking quickscroll layout.
   * 
   * @return :
   *  The layout to be displayed with dimensions and characters.
   */
  private ViewGroup createAlphabetTrack() {
      final LinearLayout layout = new LinearLayout(this);
      // 30 dp is converted to pixels and truncated. For example, density 1.5 gives 45 px.
      final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              (int) (30 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      params.addRule(RelativeLayout.BELOW, R.id.behavior_search_ll);
      layout.setLayoutParams(params);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setBackgroundColor(getResources().getColor(R.color.white));
      final LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
      textparams.weight = 1;
      // With a step of 2 the letters are a, c, e … y, 13 in all. The next step reaches '{', which
      // is past 'z'. Each letter has weight 1, so the weight sum must equal the letter count: 13
      // here, 26 with a step of 1.
      int iterate = 2;
      
      // Tall screens show every letter, smaller ones every second letter
      if (getResources().getDisplayMetrics().heightPixels >= 1024) {
      	iterate = 1;
      	layout.setWeightSum(26);
      } else {
      	layout.setWeightSum(13);
      }
      
      for (char character = 'a'; character <= 'z'; character += iterate) {
          final TextView textview = new TextView(this);
          // All letters share one LayoutParams object, so each takes an equal share of the height.
          textview.setLayoutParams(textparams);
          textview.setGravity(Gravity.CENTER_HORIZONTAL);
          textview.setText(Character.toString(character));
          layout.addView(textview);
      }
      return layout;
  }

   /**
    * Searches depth-first in child order and returns the first view that is not a ViewGroup. An
    * empty ViewGroup gives null, and the search then moves on to the next sibling.
    */
   private View getLeafView(final View view) {
      if (view instanceof ViewGroup) {
          final ViewGroup vg = (ViewGroup) view;
          for (int i = 0; i < vg.getChildCount(); i++){
              final View chview = vg.getChildAt(i);
              final View leaf = getLeafView(chview);
              if (leaf != null)
                  return leaf;
          }
          return null;
      } else {
          return view;
      }
  }
	
	@Override
	public void finish() {
		// Check if the activity has ended normally.
		if (!cancel && !backPressed) {
			// The activity ended with success. Send the data to main screen.
			Intent data = new Intent();
			data.putExtra("INPUT", addedBehaviorIndex);
			data.putExtra("NEW_INPUT", newBehavior);
			setResult(RESULT_OK, data);
		}
		
		// Cleared so that a later finish() on this instance is not treated as a back press.
		backPressed = false;
		
		// After finishing, call the super finish method
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Must be set before super.onBackPressed(), which calls finish() and reads this flag.
		backPressed = true;
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		datasource.open();

		// Same PIN prompt rule as the other screens. It fires only when the last recorded stopped
		// activity is this class or none is recorded.
		if (RurApplication.getNameOfLastStoppedActivity().equals(
				getClass().getName())
				|| RurApplication.getNameOfLastStoppedActivity().equals("")) {
			if (!PINUtils.isPINCodeActive) {
				PINUtils.promptPINCode(this);
			}
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// Close the database
		datasource.close();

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
}
