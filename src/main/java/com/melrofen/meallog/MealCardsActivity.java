/*
 * Shows a form for adding or editing one meal and saves it through MealsDatasource. onCreate wires
 * the header buttons, the skip toggle and every row. The time, location and partner rows insert a
 * picker layout into meal_cards_ll at a fixed child index and remove it on done, on cancel or on a
 * second tap. The description, note, feelings and behaviour rows start other activities, whose
 * results come back to onActivityResult under the key "INPUT". The listeners share the chosen
 * indices, the feelings and behaviour lists and the picker-open flags, and those flags decide
 * where a picker is inserted. For an existing meal, autoCompleteFields fills the views from the
 * stored record; saving deletes that record by mealId and creates a new one.
 */
package com.melrofen.meallog;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.apptentive.android.sdk.Apptentive;
import com.melrofen.R;
import com.melrofen.RurApplication;
import com.melrofen.db.Meal;
import com.melrofen.db.MealsDatasource;
import com.melrofen.extras.RiseUpForegroundReceiver;
import com.melrofen.utils.Const;
import com.melrofen.utils.PINUtils;
import com.melrofen.utils.PickerUtils;
import com.melrofen.utils.Utils;

import java.lang.reflect.Field;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Meal entry and edit screen. Each row opens an inline picker inside meal_cards_ll or a separate
 * input screen. Saving replaces the meal the card was opened with.
 */
@SuppressLint("ValidFragment")
public class MealCardsActivity extends FragmentActivity implements
		OnCheckedChangeListener {
	
	/**
	 * Intent extra keys shared with the screens this one starts. The label is the screen title and
	 * is passed on to AffirmationActivity; EXTRA_TEXT carries the current text into the input
	 * screen.
	 */
	public static final String EXTRA_LABEL = "LABEL";
	public static final String EXTRA_TEXT = "TEXT";
	public static final String EXTRA_FEELINGS_EMPTY = "FEELINGS_EMPTY";
	public static final String EXTRA_FEELINGS_TO_ADD_ARR = "FEELINGS_TO_ADD";
	public static final String EXTRA_SELECTED_FEELINGS_ARR = "FEELINGS";
	public static final String EXTRA_BEHAVIORS_TO_ADD_ARR = "BEHAVIORS_TO_ADD_ARR";
	public static final String EXTRA_SELECTED_BEHAVIORS_ARR = "BEHAVIORS_ARR";
	public static final String EXTRA_BEHAVIORS_EMPTY = "BEHAVIORS_EMPTY";
	
	/**
	 * The time picker's minute value is a step count, not minutes. The code multiplies it by 10 to
	 * get minutes and divides stored minutes by 10 to get a step, so step 3 is 30 minutes and a
	 * stored 47 minutes becomes step 4, shown as 40.
	 */
	private static final int TIME_PICKER_INTERVAL = 10;
	/**
	 * One debounce timestamp for the save, input, feelings, behaviour and delete listeners. A tap
	 * on any of them within 1000 ms of the last accepted tap is ignored.
	 */
	public long mLastClickTime = 0;
	/**
	 * Each flag is true while its inline picker is inside meal_cards_ll. The time flag moves the
	 * location and partner picker slot from index 3 to index 4. The location and partner flags
	 * keep those two pickers from being open at the same time.
	 */
	private boolean timeSelected = false;
	private boolean locationSelected = false;
	private boolean partnerSelected = false;
	/**
	 * Set only after a confirmed deletion, so that finish() returns RESULT_OK with mealIndex.
	 */
	private boolean deleteFlag = false;
	private boolean isSnack = false;	
	
	/**
	 * Indices into the partners and locations arrays, where -1 means nothing is chosen. They are
	 * saved as strings, so -1 is stored as "-1".
	 */
	private int selectedPartner = -1;
	private int selectedLocation = -1;
	/**
	 * Snapshot of the choice taken when a picker opens with an existing value. Cancel restores
	 * from it.
	 */
	private int latestSelectedPartner = -1;
	private int latestSelectedLocation = -1;
	
	private String[] locations;
	private String[] partners;
	private LinearLayout deleteLl;
	private ToggleButton skipTb;
	private TextView timeTv, locationTv, partnerTv, smileyTv, mealDesc,
			pencilDesc, behaviourTv;
	/**
	 * Raw feeling and behaviour values passed to createMeal. The rows show them translated through
	 * getUnifiedTranslatedInfo.
	 */
	private ArrayList<String> currentFeelings;
	private ArrayList<String> currentBehaviors;
	/**
	 * Meal date as a "dd MM yyyy" string. futureTime and saveTime parse it to place the picked
	 * hour and minute on that day.
	 */
	private String date;
	/**
	 * Passed from the "MEAL_INDEX" extra, with -1 as the default. It is stored with the meal and
	 * handed back as the result after a deletion.
	 */
	private int mealIndex;
	/**
	 * -1 means a new meal. Any other value is the record that is prefilled, replaced on save and
	 * removed by the delete dialog.
	 */
	private long mealId;
	private MealCardsActivity mInstance;
	private MealsDatasource datasource;
	StyledTimePicker timePicker ;
	/**
	 * Registered in onResume for the action "com.melrofen.notif" with priority 2, and unregistered
	 * in onPause.
	 */
	final RiseUpForegroundReceiver mBroadcastReceiver = new RiseUpForegroundReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentBehaviors = new ArrayList<String>();
		currentFeelings = new ArrayList<String>();

		// Opened here, opened again in onResume and closed in onPause, so it is open only while
		// the screen is in the foreground.
		datasource = new MealsDatasource(this);
		datasource.open();

		// Initialize the location and partner String arrays
		locations = getResources().getStringArray(R.array.locations);
		partners = getResources().getStringArray(R.array.partners);

		Intent intent = getIntent();
		// Check if this is the add new meal case or edit existing one
		if (intent.hasExtra("MEAL_ID")) {
			// The MEAL_ID layout contains the delete row. The findViewById(R.id.delete_btn) call
			// below depends on this choice.
			setContentView(R.layout.activity_meal_cards_delete);
		} else {
			setContentView(R.layout.activity_meal_cards);
		}
		
		if (intent.hasExtra("MEAL_IS_SNACK")) {
			isSnack = intent.getBooleanExtra("MEAL_IS_SNACK", false);
		}
		
		mInstance = this;
		final String activityTitle = intent.getStringExtra(EXTRA_LABEL);
		date = intent.getStringExtra("DATE");
		mealIndex = intent.getIntExtra("MEAL_INDEX", -1);
		mealId = -1;
		if (intent.hasExtra("MEAL_ID")) {
			mealId = intent.getLongExtra("MEAL_ID", -1);
		}

		final ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(R.layout.header_back_save);
		// Show the custom header view
		ab.setDisplayShowCustomEnabled(true);

		// Setup title label
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		titleTv.setText(activityTitle);

		// Setup back button and add functionality to go to previous activity
		ImageButton backIb = (ImageButton) findViewById(R.id.header_back);
		backIb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mInstance.finish();
			}

		});

		// Setup save button to go to Affirmation activity
		ImageButton submitIb = (ImageButton) findViewById(R.id.header_submit);
		submitIb.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Debounce: a second save within one second would otherwise delete and create
				// twice.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				String skipFlagStr;
				// "D" marks a skipped question and "N" an answered one. autoCompleteFields checks
				// for "D" to restore the toggle.
				if (skipTb.isChecked()) {
					skipFlagStr = "D";
				} else {
					skipFlagStr = "N";
				}
				// The time is saved exactly as displayed, in the device's 12h or 24h style. Both
				// readers of it try both patterns.
				final String time = (String) timeTv.getText();
				String mealName;
				
				if(isSnack){
					// A snack is named by a fixed prefix plus its displayed time, so snacks saved
					// at 10:20 and 15:40 get different names. Regular meals use the screen title.
					mealName = "extra_snack_label "+time;
				}else{
					mealName = activityTitle;
				}
				try {
					// Saving replaces the record this card was opened with: it is removed first and
					// a new one is created. Snacks can share a mealIndex, so nothing else is removed.
					final boolean deleted = mealId != -1 && datasource.deleteMealById(mealId);
					System.out.println(deleted);
				} catch (Exception e) {
					// If the deletion throws, the handler returns before createMeal, so no new
					// record is written and the screen stays open.
					return;
				}
				// An unchosen location or partner is saved as "-1", which autoCompleteFields reads
				// back as empty.
				String selectedLocationIndex = String.valueOf(selectedLocation);
				String selectedPartnerIndex = String.valueOf(selectedPartner);
				Meal meal = datasource.createMeal(mealName, skipFlagStr,
						time, date, selectedLocationIndex,
						selectedPartnerIndex,
						(String) mealDesc.getText(), currentFeelings,
						currentBehaviors,
						(String) pencilDesc.getText(), mealIndex);
				System.out.println(meal);

				// After saving, the affirmation screen opens with the same title. This handler
				// does not finish the current activity.
				final Intent intent = new Intent(mInstance,
						AffirmationActivity.class);
				intent.putExtra(EXTRA_LABEL, activityTitle);
				mInstance.startActivity(intent);
			}

		});

		// Setup skip this q
		final TextView skipQuestionTv = (TextView) findViewById(R.id.skip_question_tv);
		skipQuestionTv.setTypeface(RurApplication.getInstance()
				.getAvenirBookFont());

		skipTb = (ToggleButton) findViewById(R.id.skip_question_tb);
		skipTb.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		skipTb.setGravity(Gravity.LEFT);
		skipTb.setGravity(Gravity.CENTER_VERTICAL);
		// The left padding of 7 matches the unchecked layout that onCheckedChanged applies.
		skipTb.setPadding(7, 0, 0, 0);
		
		// The activity is the toggle's listener; see onCheckedChanged.
		skipTb.setOnCheckedChangeListener(this);

		// Setup meal descr
		final OnClickListener mealInputBtnListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				// The input screen receives the title, a colour-bar drawable and the current text.
				// Its reply returns with MEAL_INPUT_REQ_CODE.
				Intent intent = new Intent(mInstance,
						MealCardsInputActivity.class);
				intent.putExtra("TITLE",
						activityTitle);
				intent.putExtra("LEFT_BAR",
						R.drawable.color_tag_2);
				intent.putExtra(EXTRA_TEXT, mealDesc.getText());
				mInstance.startActivityForResult(intent,
						Const.MEAL_INPUT_REQ_CODE);
			}

		};
		// Setup pencil meal descr
		final OnClickListener pencilInputBtnListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();

				Intent intent = new Intent(mInstance,
						MealCardsInputActivity.class);
				intent.putExtra("TITLE",
						activityTitle);
				// Same input screen with a different colour bar. The separate request code lets
				// onActivityResult put the reply into pencilDesc instead of mealDesc.
				intent.putExtra("LEFT_BAR",
						R.drawable.color_tag_6);
				intent.putExtra(EXTRA_TEXT, pencilDesc.getText());
				mInstance.startActivityForResult(intent,
						Const.PENCIL_INPUT_REQ_CODE);
			}

		};
		// Setup desription input
		ImageButton mealBtn = (ImageButton) findViewById(R.id.meal_btn);
		mealBtn.setOnClickListener(mealInputBtnListener);
		mealDesc = (TextView) findViewById(R.id.meal_description);
		mealDesc.setOnClickListener(mealInputBtnListener);
		mealDesc.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		RelativeLayout mealRl = (RelativeLayout) findViewById(R.id.meal_rl);
		mealRl.setOnClickListener(mealInputBtnListener);

		// Setup pencil desription input
		ImageButton pencilBtn = (ImageButton) findViewById(R.id.pencil_btn);
		pencilBtn.setOnClickListener(pencilInputBtnListener);
		pencilDesc = (TextView) findViewById(R.id.pencil_description);
		pencilDesc.setOnClickListener(pencilInputBtnListener);
		pencilDesc.setTypeface(RurApplication.getInstance()
				.getAvenirBookFont());
		RelativeLayout pencilRl = (RelativeLayout) findViewById(R.id.pencil_rl);
		pencilRl.setOnClickListener(pencilInputBtnListener);

		// Location input button
		locationTv = (TextView) findViewById(R.id.location_value);
		locationTv.setTypeface(RurApplication.getInstance()
				.getAvenirBookFont());
		final ImageButton locationBtn = (ImageButton) findViewById(R.id.location_btn);
		final OnClickListener locationListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Three cases. If the location picker is open, a tap closes it and keeps the
				// current choice. If no picker is open, a tap builds and inserts a new one. If the
				// partner picker is open, the tap does nothing.
				if (locationSelected) {
					LinearLayout mealCardsLL = (LinearLayout) mInstance
							.findViewById(R.id.meal_cards_ll);

					// Translate the locations Strings
					String[] translatedLocations = new String[locations.length];
					for (int i = 0; i < locations.length; i++) {
						translatedLocations[i] = Utils.getString(mInstance,
								locations[i], R.string.class);
					}

					// With the time picker at index 2, the location picker sits at index 4;
					// otherwise it sits at index 3.
					if (timeSelected) {
						mealCardsLL.removeViewAt(4);
					} else {
						mealCardsLL.removeViewAt(3);
					}
					locationSelected = false;

					// No picker value is read here. The value-change listener has already updated
					// selectedLocation while the user scrolled, so only the label is refreshed.
					if (selectedLocation != -1) {
						locationTv.setText(translatedLocations[selectedLocation]);
					}
				} 
				// When the picker for location is not visible, show the picker
				else if (!locationSelected && !partnerSelected) {
					final LinearLayout mealCardsLL = (LinearLayout) mInstance
							.findViewById(R.id.meal_cards_ll);

					// A new custom_text_input layout is inflated on every opening, with its own
					// picker and buttons.
					final LinearLayout customLL = (LinearLayout) View.inflate(
							mInstance, R.layout.custom_text_input, null);

					TextView questionTv = (TextView) customLL
							.findViewById(R.id.question);
					questionTv.setTypeface(RurApplication.getInstance()
							.getAvenirBookFont());

					// Customize the question label in the popup
					questionTv.setText(getResources().getString(
							R.string.location_question_activity_meal_cards));

					// Translate the locations Strings
					final String[] translatedLocations = new String[locations.length];
					// Each raw array entry is resolved to a localized label by Utils.getString
					// against R.string. The picker shows the labels, but the stored choice is the
					// array index.
					for (int i = 0; i < locations.length; i++) {
						translatedLocations[i] = Utils.getString(mInstance,
								locations[i], R.string.class);
					}

					// The picker for the locations
					final NumberPicker picker = (NumberPicker) customLL
							.findViewById(R.id.valuePicker);
					// Set the values
					picker.setMinValue(0);
					// The range 0 to length-1 makes the picker value usable directly as an index
					// into both arrays.
					picker.setMaxValue(translatedLocations.length - 1);
					picker.setDisplayedValues(translatedLocations);

					// Cancel any pending long press
					picker.cancelLongPress();
					PickerUtils.setNumberPickerTextColor(picker,
							getResources().getColor(R.color.default_text_color));
					changeDivider(picker);
					PickerUtils.enableNumberPickerManualEditing(picker, false);

					// Move to previously picked value when opening the picker
					if (selectedLocation != -1) {
						picker.setValue(selectedLocation);
						latestSelectedLocation = selectedLocation;
					}

					// Live update: each scroll step immediately sets the choice and the label.
					// Opening the picker without scrolling leaves the choice at -1 until Done is
					// pressed.
					picker.setOnValueChangedListener(new OnValueChangeListener() {
						@Override
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {
							// The desired value
							selectedLocation = picker.getValue();

							locationTv.setText(translatedLocations[picker
									.getValue()]);
						}
					});

					// Cancel the picker and the changes done
					final TextView cancelBtn = (TextView) customLL
							.findViewById(R.id.cancel_btn);
					cancelBtn.setTypeface(RurApplication.getInstance()
							.getAvenirMediumFont());
					cancelBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (timeSelected) {
								mealCardsLL.removeViewAt(4);
							} else {
								mealCardsLL.removeViewAt(3);
							}
							locationSelected = false;
							// Set to previously selected value
							if (latestSelectedLocation != -1) {
								// Cancel restores the value from when the picker was opened, or
								// clears the field and the choice if there was none.
								selectedLocation = latestSelectedLocation;
								locationTv
										.setText(translatedLocations[latestSelectedLocation]);
							} else {
								selectedLocation = -1;
								locationTv.setText("");
							}
						}
					});

					// Confirm the changes from the picker
					final TextView doneBtn = (TextView) customLL
							.findViewById(R.id.done_btn);
					doneBtn.setTypeface(RurApplication.getInstance()
							.getAvenirMediumFont());
					doneBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (timeSelected) {
								mealCardsLL.removeViewAt(4);
							} else {
								mealCardsLL.removeViewAt(3);
							}
							locationSelected = false;
							// The desired value
							selectedLocation = picker.getValue();
							locationTv.setText(translatedLocations[picker
									.getValue()]);
						}
					});

					// Inserting at the same index the close paths remove from keeps both in step
					// with the time picker flag.
					if (timeSelected) {
						mealCardsLL.addView(customLL, 4);
					} else {
						mealCardsLL.addView(customLL, 3);
					}
					locationSelected = true;
				}

			}
		};
		locationBtn.setOnClickListener(locationListener);
		locationTv.setOnClickListener(locationListener);
		LinearLayout locationLl = (LinearLayout) findViewById(R.id.location_ll);
		locationLl.setOnClickListener(locationListener);

		// Partner input button
		ImageButton partnerBtn = (ImageButton) findViewById(R.id.partner_btn);
		partnerTv = (TextView) findViewById(R.id.partner_value);
		partnerTv
				.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		final OnClickListener partnerListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the location listener, using the partner arrays and the partner flags.
				if (partnerSelected) {
					LinearLayout mealCardsLL = (LinearLayout) mInstance
							.findViewById(R.id.meal_cards_ll);
					String[] translatedPartners = new String[partners.length];
					for (int i = 0; i < partners.length; i++) {
						translatedPartners[i] = Utils.getString(mInstance,
								partners[i], R.string.class);
					}

					if (timeSelected) {
						mealCardsLL.removeViewAt(4);
					} else {
						mealCardsLL.removeViewAt(3);
					}
					partnerSelected = false;

					if (selectedPartner != -1) {
						partnerTv.setText(translatedPartners[selectedPartner]);
					}

				} 
				// When the picker for partner is not visible, show the picker
				else if (!locationSelected && !partnerSelected) {
					final LinearLayout mealCardsLL = (LinearLayout) mInstance
							.findViewById(R.id.meal_cards_ll);

					final LinearLayout customLL = (LinearLayout) View.inflate(
							mInstance, R.layout.custom_text_input, null);
					TextView questionTv = (TextView) customLL
							.findViewById(R.id.question);
					questionTv.setTypeface(RurApplication.getInstance()
							.getAvenirBookFont());
					// Customize question label in the popup
					questionTv.setText(getResources().getString(
							R.string.partner_question_activity_meal_cards));

					// Translate the Strings for partners
					final String[] translatedPartners = new String[partners.length];
					for (int i = 0; i < partners.length; i++) {
						translatedPartners[i] = Utils.getString(mInstance,
								partners[i], R.string.class);
					}

					// The Number picker for the partners
					final NumberPicker picker = (NumberPicker) customLL
							.findViewById(R.id.valuePicker);
					// Set the values
					picker.setMinValue(0);
					// partners.length equals translatedPartners.length, so the range matches the
					// displayed values.
					picker.setMaxValue(partners.length - 1);
					picker.setDisplayedValues(translatedPartners);

					// Cancel any pending long press
					picker.cancelLongPress();
					PickerUtils.setNumberPickerTextColor(picker,
							getResources().getColor(R.color.default_text_color));
					changeDivider(picker);
					PickerUtils.enableNumberPickerManualEditing(picker, false);

					// Move to previously picked value when opening the picker
					if (selectedPartner != -1) {
						picker.setValue(selectedPartner);
						latestSelectedPartner = selectedPartner;
					}

					picker.setOnValueChangedListener(new OnValueChangeListener() {
						@Override
						public void onValueChange(NumberPicker picker,
								int oldVal, int newVal) {
							// The desired value
							selectedPartner = picker.getValue();

							partnerTv.setText(translatedPartners[picker
									.getValue()]);
							// Redraws the picker after the label is updated.
							picker.invalidate();
						}
					});

					// Cancel the picker and the changes done
					TextView cancelBtn = (TextView) customLL
							.findViewById(R.id.cancel_btn);
					cancelBtn.setTypeface(RurApplication.getInstance()
							.getAvenirMediumFont());
					cancelBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (timeSelected) {
								mealCardsLL.removeViewAt(4);
							} else {
								mealCardsLL.removeViewAt(3);
							}
							partnerSelected = false;
							// Set to previously selected value
							if (latestSelectedPartner != -1) {
								selectedPartner = latestSelectedPartner;
								partnerTv
										.setText(translatedPartners[latestSelectedPartner]);
							} else {
								selectedPartner = -1;
								partnerTv.setText("");
							}
						}
					});

					// Confirm the changes from the picker
					TextView doneBtn = (TextView) customLL
							.findViewById(R.id.done_btn);
					doneBtn.setTypeface(RurApplication.getInstance()
							.getAvenirMediumFont());
					doneBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (timeSelected) {
								mealCardsLL.removeViewAt(4);
							} else {
								mealCardsLL.removeViewAt(3);
							}
							partnerSelected = false;
							// The desired value
							selectedPartner = picker.getValue();
							partnerTv.setText(translatedPartners[selectedPartner]);
						}
					});

					if (timeSelected) {
						mealCardsLL.addView(customLL, 4);
					} else {
						mealCardsLL.addView(customLL, 3);
					}
					partnerSelected = true;

				}

			}
		};
		partnerBtn.setOnClickListener(partnerListener);
		partnerTv.setOnClickListener(partnerListener);
		LinearLayout partnerLl = (LinearLayout) findViewById(R.id.partner_ll);
		partnerLl.setOnClickListener(partnerListener);

		timeTv = (TextView) findViewById(R.id.time_value);
		timeTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());

		// Default to the current time
		if (DateFormat.is24HourFormat(mInstance)) {
			timeTv.setText(new SimpleDateFormat("HH:mm").format(new Date()));
		} else {
			timeTv.setText(new SimpleDateFormat("hh:mm a").format(new Date()));
		}

		ImageButton timeBtn = (ImageButton) findViewById(R.id.time_btn);
		final OnClickListener timeListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap inserts the time picker. A tap while it is open commits the time
				// through saveTime, just as Done does.
				if (!timeSelected) {
					final LinearLayout mealCardsLL = (LinearLayout) mInstance
							.findViewById(R.id.meal_cards_ll);

					final LinearLayout customLL = (LinearLayout) View.inflate(
							mInstance, R.layout.custom_time_input, null);

					// The row's value view is looked up on the activity, not in the inflated
					// picker layout.
					final TextView tv = (TextView) findViewById(R.id.time_value);
					tv.setTypeface(RurApplication.getInstance()
							.getAvenirBookFont());
					String savedTimeStr = (String) tv.getText();
					// Kept in a field because saveTime reads the hour and minute step from it
					// after this listener returns.
					timePicker = (StyledTimePicker) customLL
							.findViewById(R.id.time_picker);
					timePicker.setIs24HourView(DateFormat
							.is24HourFormat(mInstance));
					// Blocks focus on the picker's child views.
					timePicker
							.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
					timePicker.cancelLongPress();

					PickerUtils.setTimePickerTextColor(timePicker, mInstance
							.getResources().getColor(
									R.color.default_text_color));

					timePicker.setMinInterval(TIME_PICKER_INTERVAL);

					timePicker
							.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
								@Override
								public void onTimeChanged(
										TimePicker tp, int hour,
										int minute) {
									// Don't allow a time in the future
									if (futureTime(hour, minute
											* TIME_PICKER_INTERVAL)) {
										// When the picked hour and minute on the meal date are
										// later than now, the picker snaps back to the current
										// hour and minute step. For example, at 14:37 it shows
										// hour 14 and step 3.
										Date now = new Date();
										timePicker.setCurrentHour(now
												.getHours());
										timePicker.setCurrentMinute(now
												.getMinutes()
												/ TIME_PICKER_INTERVAL);
									}
								}
							});

					// Show previously saved time
					if (savedTimeStr != null && !"".equals(savedTimeStr)) {

						SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");
						SimpleDateFormat sdf12 = new SimpleDateFormat(
								"hh:mm a");

						Date savedDate = null;
						// The 12h pattern needs an AM/PM marker, so a 24h string such as "14:05"
						// fails here and is then parsed by the 24h pattern.
						try {
							// Try 12h format first
							savedDate = sdf12.parse(savedTimeStr);
						} catch (ParseException e) {
						}
						if (savedDate == null) {
							try {
								// Second chance, try 24h format
								savedDate = sdf24.parse(savedTimeStr);
							} catch (ParseException e) {
							}
						}
						// The minute step is truncated by integer division: 47 minutes gives step
						// 4, which saveTime later writes back as 40.
						if (savedDate != null) {
							timePicker.setCurrentHour(savedDate.getHours());
							timePicker.setCurrentMinute(savedDate.getMinutes()
									/ TIME_PICKER_INTERVAL);
						}
					}

					// Cancel the picker and the changes done
					TextView cancelBtn = (TextView) customLL
							.findViewById(R.id.cancel_btn);
					cancelBtn.setTypeface(RurApplication.getInstance()
							.getAvenirMediumFont());
					cancelBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cancel removes the picker at index 2 and leaves the displayed time
							// unchanged.
							mealCardsLL.removeViewAt(2);
							timeSelected = false;
						}
					});

					// Confirm the changes from the picker
					TextView doneBtn = (TextView) customLL
							.findViewById(R.id.done_btn);
					doneBtn.setTypeface(RurApplication.getInstance()
							.getAvenirMediumFont());
					doneBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							saveTime();
						}
					});
					// The time picker always goes directly under the time row at index 2, above
					// the location and partner slot.
					mealCardsLL.addView(customLL, 2);
					timeSelected = true;
				} else {
					saveTime();
				}
			}
		};
		timeBtn.setOnClickListener(timeListener);
		timeTv.setOnClickListener(timeListener);
		RelativeLayout timeRl = (RelativeLayout) findViewById(R.id.time_rl);
		timeRl.setOnClickListener(timeListener);

		ImageButton smileyBtn = (ImageButton) findViewById(R.id.smiley_btn);
		final OnClickListener smileyListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shared one-second debounce, as for the other launching rows.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				Intent intent = new Intent(mInstance,
						MealFeelingsActivity.class);

				// Current feelings are sent only when the row shows text, so an empty row opens
				// the feelings screen with nothing preselected.
				String smileyValue = smileyTv.getText().toString();
				if (smileyValue != null && !"".equals(smileyValue)) {
					intent.putExtra(EXTRA_SELECTED_FEELINGS_ARR,
							currentFeelings);
				}
				mInstance.startActivityForResult(intent,
						Const.FEELINGS_INPUT_REQ_CODE);
			}
		};
		smileyBtn.setOnClickListener(smileyListener);
		RelativeLayout smileyRl = (RelativeLayout) findViewById(R.id.smiley_rl);
		smileyRl.setOnClickListener(smileyListener);

		smileyTv = (TextView) findViewById(R.id.smiley_description);
		smileyTv.setTypeface(RurApplication.getInstance()
				.getAvenirBookFont());
		smileyTv.setOnClickListener(smileyListener);

		ImageButton behaviourBtn = (ImageButton) findViewById(R.id.behaviour_btn);
		final OnClickListener behaviourListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				Intent intent = new Intent(mInstance,
						MealBehaviourActivity.class);

				// Same rule for behaviours: the list is attached only when the row is non-empty.
				String behaviorValue = (String) behaviourTv.getText();
				if (behaviorValue != null && !"".equals(behaviorValue)) {
					intent.putStringArrayListExtra(
							EXTRA_SELECTED_BEHAVIORS_ARR,
							currentBehaviors);
				}
				mInstance.startActivityForResult(intent,
						Const.BEHAVIOUR_INPUT_REQ_CODE);

			}
		};
		behaviourBtn.setOnClickListener(behaviourListener);
		RelativeLayout behaviourRl = (RelativeLayout) findViewById(R.id.behaviour_rl);
		behaviourRl.setOnClickListener(behaviourListener);

		behaviourTv = (TextView) findViewById(R.id.beahviour_description);
		behaviourTv.setTypeface(RurApplication.getInstance()
				.getAvenirBookFont());
		behaviourTv.setOnClickListener(behaviourListener);

		// The delete row is wired only for an existing meal, which is also when the layout
		// containing it was inflated.
		if (mealId != -1) {
			deleteLl = (LinearLayout) findViewById(R.id.delete_btn);
			deleteLl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
						return;
					}
					mLastClickTime = SystemClock.elapsedRealtime();
					final FragmentManager fm = getFragmentManager();
					final DeleteMealDialogFragment dialogFragment = new DeleteMealDialogFragment();
					dialogFragment.show(fm, "DeleteMeal");
					// Running the pending transactions creates the dialog now, so getDialog()
					// returns it and its message can be centred.
					mInstance.getFragmentManager().executePendingTransactions();
					TextView text = ((TextView) dialogFragment.getDialog()
							.findViewById(android.R.id.message));
					text.setGravity(Gravity.CENTER);
				}

			});
		}

		if (mealId != -1) {
			autoCompleteFields(mealId);
		}

	}
	
	/**
	 * Prefills the form from the stored meal; if getMealById returns null, the defaults stay. The
	 * stored time is parsed as 12h, then as 24h, and reformatted to the device style; if both
	 * fail, the text is set to null. Location and partner come back as index strings, where "-1"
	 * leaves the field empty and a non-numeric value makes parseInt throw.
	 */
	private void autoCompleteFields(long mealId) {
		Meal meal = datasource.getMealById(mealId);
		if (meal != null) {
			SimpleDateFormat sdf24 = new SimpleDateFormat("HH:mm");
			SimpleDateFormat sdf12 = new SimpleDateFormat("hh:mm a");

			Date time = null;
			String timeStr = null;
			try {
				time = sdf12.parse(meal.getTime());
			} catch (ParseException e) {
			}
			if (time == null) {
				try {
					time = sdf24.parse(meal.getTime());
				} catch (ParseException e) {
				}
			}

			if (time != null) {
				if (DateFormat.is24HourFormat(mInstance)) {
					timeStr = sdf24.format(time);
				} else {
					timeStr = sdf12.format(time);
				}
			}
			timeTv.setText(timeStr);

			int locationIndex = Integer.parseInt(meal.getLocation());
			String locationValue = "";
			if (locationIndex != -1) {
				selectedLocation = locationIndex;
				locationValue = Utils.getString(this,
						locations[selectedLocation], R.string.class);
			}
			locationTv.setText(locationValue);

			int partnerIndex = Integer.parseInt(meal.getPartner());
			String partnerValue = "";
			if (partnerIndex != -1) {
				selectedPartner = partnerIndex;
				partnerValue = Utils.getString(this, partners[selectedPartner],
						R.string.class);
			}
			partnerTv.setText(partnerValue);

			mealDesc.setText(meal.getDescription());
			smileyTv.setText(MealsDatasource.getUnifiedTranslatedInfo(this,
					meal.getFeelings(), ","));
			behaviourTv.setText(MealsDatasource.getUnifiedTranslatedInfo(this,
					meal.getBehaviors(), ","));
			pencilDesc.setText(meal.getMore());
			// Skip this question
			if (meal.getSkipFlag().equals("D")) {
				skipTb.setChecked(true);
			} else {
				// it should be already false, set it just in case
				skipTb.setChecked(false);
			}

			// Behaviours are copied into the existing list. currentFeelings is instead reassigned
			// to the list returned by getFeelings, so later clear and addAll calls act on that
			// list.
			currentBehaviors.clear();
			currentBehaviors.addAll(meal.getBehaviors());
			currentFeelings = meal.getFeelings();

		}
	}

	/**
	 * Called only from the delete dialog, just before the screen finishes. It restores the current
	 * time and empties every field and the toggle.
	 */
	private void resetFields() {
		// Default to the current time
		if (DateFormat.is24HourFormat(mInstance)) {
			timeTv.setText(new SimpleDateFormat("HH:mm").format(new Date()));
		} else {
			timeTv.setText(new SimpleDateFormat("hh:mm a").format(new Date()));
		}
		locationTv.setText("");
		partnerTv.setText("");
		mealDesc.setText("");
		smileyTv.setText("");
		behaviourTv.setText("");
		pencilDesc.setText("");
		// Skip this question
		skipTb.setChecked(false);
	}

	/**
	 * A result is set only after a deletion: RESULT_OK with mealIndex under "INPUT". Leaving
	 * through back or after saving sets no result here.
	 */
	@Override
	public void finish() {
		if (deleteFlag) {
			Intent data = new Intent();
			data.putExtra("INPUT", mealIndex);
			setResult(RESULT_OK, data);
			deleteFlag = false;
		}
		super.finish();
	}

	/**
	 * Replies are routed by request code, and results other than RESULT_OK are ignored, so
	 * cancelling an input screen keeps the old value. For feelings and behaviours, an OK reply
	 * without "INPUT" clears both the list and the row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Check which request we're responding to
		if (resultCode == RESULT_OK && requestCode == Const.MEAL_INPUT_REQ_CODE) {
			if (data.hasExtra("INPUT")) {
				String text = data.getExtras().getString(
						"INPUT");
				mealDesc.setText(text);
			}
		} else if (resultCode == RESULT_OK
				&& requestCode == Const.PENCIL_INPUT_REQ_CODE) {
			if (data.hasExtra("INPUT")) {
				String text = data.getExtras().getString(
						"INPUT");
				pencilDesc.setText(text);
			}
		} else if (resultCode == RESULT_OK
				&& requestCode == Const.FEELINGS_INPUT_REQ_CODE) {
			// The feeling activity was returned
			if (data.hasExtra("INPUT")) {
				// Clearing and refilling keeps the same list object that createMeal will receive.
				currentFeelings.clear();
				currentFeelings.addAll(data.getExtras().getStringArrayList(
						"INPUT"));
				smileyTv.setText(MealsDatasource.getUnifiedTranslatedInfo(this,
						currentFeelings, ","));
			} else {
				// No feelings selected
				smileyTv.setText("");
				currentFeelings.clear();
			}
		} else if (resultCode == RESULT_OK
				&& requestCode == Const.BEHAVIOUR_INPUT_REQ_CODE) {

			System.out
					.println("resultCode == RESULT_OK && requestCode == Const.BEHAVIOUR_INPUT_REQ_CODE");
			if (data.hasExtra("INPUT")) {
				currentBehaviors.clear();
				currentBehaviors.addAll(data.getExtras().getStringArrayList(
						"INPUT"));
				behaviourTv.setText(MealsDatasource.getUnifiedTranslatedInfo(
						this, currentBehaviors, ","));
			} else {
				// No behaviors selected
				behaviourTv.setText("");
				currentBehaviors.clear();
			}
		}
	}

	/**
	 * Reports the menu as shown without inflating any items.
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
	 * Uses reflection to list NumberPicker's declared fields and print each name. It calls
	 * setAccessible(true) on the one named mSelectionDivider.
	 */
	private void changeDivider(NumberPicker picker) {
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		for (Field pf : pickerFields) {
			System.out.println(pf.getName());
			if (pf.getName().equals("mSelectionDivider")) {
				pf.setAccessible(true);
			}
		}
	}

	/**
	 * Moves the toggle text to the right, with right padding, when checked, and back to the left,
	 * with left padding, when unchecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			skipTb.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			skipTb.setPadding(0, 0, 7, 0);
		} else {
			skipTb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			skipTb.setPadding(7, 0, 0, 0);

		}

	}

	/**
	 * Reopens the datasource and registers the receiver. The PIN prompt appears when the last
	 * stopped activity was this one or none was recorded (empty name), and no PIN prompt is
	 * already active.
	 */
	@Override
	protected void onResume() {
		datasource.open();
		IntentFilter filter = new IntentFilter("com.melrofen.notif");
		filter.setPriority(2);
		registerReceiver(mBroadcastReceiver, filter);
		
		if (RurApplication.getNameOfLastStoppedActivity().equals(getClass().getName()) || RurApplication.getNameOfLastStoppedActivity().equals("")){
			if (!PINUtils.isPINCodeActive)
				PINUtils.promptPINCode(this);
		}
		
		super.onResume();
	}

	/**
	 * Closes the datasource and unregisters the receiver, both done in onResume. Records this
	 * activity as the last stopped one, which onResume checks.
	 */
	@Override
	protected void onPause() {
		datasource.close();
		unregisterReceiver(mBroadcastReceiver);
		RurApplication.setNameOfLastStoppedActivity(getClass().getName());
		super.onPause();
	}
	
	/**
	 * Builds a calendar from the meal date with the given hour and minute and compares it with
	 * now. For example, on today's date at 14:00, hour 23 with minute 50 is in the future. A date
	 * parse failure only prints the stack trace.
	 */
	private boolean futureTime(int hour, int min) {
		Calendar calendarNow = Calendar.getInstance();
		calendarNow.setTime(new Date());

		Calendar calendarSaved = Calendar.getInstance();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MM yyyy");
		try {
			calendarSaved.setTime(dateFormatter.parse(date));
			calendarSaved.set(Calendar.HOUR_OF_DAY, hour);
			calendarSaved.set(Calendar.MINUTE, min);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (calendarSaved.after(calendarNow)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Removes the time picker at index 2, then places the picked hour and minute step on the meal
	 * date and clamps the result to now. For example, at 14:37 today, hour 15 with step 2 (15:20)
	 * is later than now, so 14:37 is shown. If the date fails to parse, the text becomes an empty
	 * string.
	 */
	private void saveTime() {

		final LinearLayout mealCardsLL = (LinearLayout) mInstance
				.findViewById(R.id.meal_cards_ll);
		mealCardsLL.removeViewAt(2);
		timeSelected = false;
		String timeStr = "";
		Calendar calendarNow = Calendar.getInstance();
		calendarNow.setTime(new Date());
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MM yyyy");
		Calendar calendarSaved = Calendar.getInstance();
		try {
			// Take the date from the meal's date string
			calendarSaved.setTime(dateFormatter.parse(date));
			// Pick up hour and minutes from selected value
			calendarSaved.set(Calendar.HOUR_OF_DAY,
					timePicker.getCurrentHour());
			calendarSaved.set(Calendar.MINUTE, timePicker.getCurrentMinute()
					* TIME_PICKER_INTERVAL);

			Format formatter;
			if (DateFormat.is24HourFormat(mInstance)) {
				formatter = new SimpleDateFormat("HH:mm");
			} else {
				formatter = new SimpleDateFormat("hh:mm a");
			}
			// Never show a time later than now
			if (calendarNow.before(calendarSaved)) {
				timeStr = formatter.format(calendarNow.getTime());
			} else {
				timeStr = formatter.format(calendarSaved.getTime());
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		timeTv.setText(timeStr);
	}
	
	/**
	 * Inner, non-static dialog that uses the activity's datasource and mealId. The positive button
	 * deletes the meal, sets deleteFlag, resets the fields and finishes, which returns mealIndex.
	 * The negative button only closes the dialog.
	 */
	private class DeleteMealDialogFragment extends DialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getResources().getString(R.string.delete_dialog_question_meal_cards_input))
			// Add action buttons
					.setPositiveButton(getResources().getString(R.string.delete_dialog_del_action_meal_cards_input),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									datasource.deleteMealById(mealId);
									deleteFlag = true;
									resetFields();
									mInstance.finish();
								}
							}).setNegativeButton(getResources().getString(R.string.delete_dialog_cancel_action_meal_cards_input),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}
	/**
	 * Notifies the feedback SDK after the base class stops, and records this activity's name
	 * again, as onPause does.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Apptentive.onStop(this);
		RurApplication.setNameOfLastStoppedActivity(getClass().getName());
	}

	/**
	 * Notifies the feedback SDK once the base class has started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Apptentive.onStart(this);
	}
}
