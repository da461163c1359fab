package com.melrofen.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.checkin.fragment.ActionsFragment;
import com.melrofen.checkin.fragment.DrugsFragment;
import com.melrofen.checkin.fragment.EmotionsFragment;
import com.melrofen.checkin.list.CheckInActionsItem;
import com.melrofen.checkin.list.CheckInDrugsItem;
import com.melrofen.checkin.list.CheckInEmotionsItem;
import com.melrofen.db.Action;
import com.melrofen.db.Drug;
import com.melrofen.db.Emotion;
import com.melrofen.db.InfoAction;
import com.melrofen.db.InfoDrug;
import com.melrofen.db.InfoEmotion;
import com.melrofen.db.MealsDatasource;
import com.melrofen.utils.Const;
import com.melrofen.utils.PINUtils;
import com.melrofen.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Daily check-in screen for one date with three tabs (emotions, actions, drugs). Each tab's
 * fragment shows one of the static lists below, which this activity loads from and saves to the
 * database.
 */
public class CheckInMainActivity extends RiseUpParentActivity {
	
	public Calendar currentDate;
	private MealsDatasource datasource;
	private ImageView nextDayIv;
	private int selectedScreen;
	private Context mContext;
	private TextView mTabTitle;
	/**
	 * Array to store CheckInItems to be added and displayed on fragments 
	 */
	public static ArrayList<CheckInEmotionsItem> emotionsItems;
	public static ArrayList<CheckInActionsItem> actionsItems;
	public static ArrayList<CheckInDrugsItem> drugsItems;
	/**
	 * Variable to store the list of items to be edited by Check In Edit Activity
	 */
	private ArrayList<String> itemsToEdit;
	private FragmentManager fragmentManager;
	private TextView dayTv;
	private TextView emotionsTv;
	private TextView actionsTv;
	private TextView drugsTv;
	public static final String EXTRA_MONTH = "EXTRA_MONTH";
	public static final String EXTRA_ITEM_TYPE = "ITEM_TYPE";
	public static final String EXTRA_ITEMS_TO_EDIT = "ITEMS_TO_EDIT";
	public static final int EMOTIONS = 0;
	public static final int ACTIONS = 1;
	public static final int DRUGS = 2;
	public long mLastClickTime = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_main);

		datasource = new MealsDatasource(this);
		datasource.open();
		selectedScreen = -1;
		mContext = this;
		final Activity activity = this;
		itemsToEdit = new ArrayList<String>();
		
		fragmentManager = getFragmentManager();
		
		//setting custom header data
		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
    	ab.setDisplayShowTitleEnabled(false);
    	ab.setCustomView(R.layout.header_checkin);
    	ab.setDisplayShowCustomEnabled(true);
    	mTabTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
    	mTabTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
    	ImageButton backIv = (ImageButton) ab.getCustomView().findViewById(R.id.back_btn);
    	backIv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
    	
		ImageView editIv = (ImageView)findViewById(R.id.header_edit);
		editIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ignores a second click within 1000 ms. mLastClickTime is shared with the date
				// header, so a click on one also blocks the other for that time.
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				setItemsToEdit();
				Intent intent = new Intent(activity, CheckInEditActivity.class);
				// If no tab is selected, EXTRA_ITEM_TYPE is left out.
				if(selectedScreen==EMOTIONS){
					intent.putExtra(EXTRA_ITEM_TYPE, EMOTIONS);
				} else if(selectedScreen == ACTIONS){
					intent.putExtra(EXTRA_ITEM_TYPE, ACTIONS);
				} else if(selectedScreen == DRUGS){
					intent.putExtra(EXTRA_ITEM_TYPE, DRUGS);
				}
				intent.putStringArrayListExtra(EXTRA_ITEMS_TO_EDIT, itemsToEdit);
				activity.startActivityForResult(intent, Const.CHECK_IN_EDIT_REQ_CODE);
			}
		});
		
		//Emotions item setup
		emotionsTv = (TextView)findViewById(R.id.emotions_tv);
		emotionsTv.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		emotionsTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A click on the tab already shown does nothing, so its fragment is not recreated.
				if(selectedScreen!=EMOTIONS){
					refreshCheckInTabState(EMOTIONS);
					selectedScreen = EMOTIONS;
					EmotionsFragment emotionsFragment = new EmotionsFragment();
					FragmentTransaction ft =fragmentManager.beginTransaction();
					ft.replace(R.id.layoutToReplace, emotionsFragment);
					ft.commit();
				}
			}
		});
		
		//Actions item setup
		actionsTv = (TextView)findViewById(R.id.actions_tv);
		actionsTv.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		actionsTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectedScreen!=ACTIONS){
					refreshCheckInTabState(ACTIONS);
					selectedScreen = ACTIONS;
					ActionsFragment actionsFragment = new ActionsFragment();
					FragmentTransaction ft =fragmentManager.beginTransaction();
					ft.replace(R.id.layoutToReplace, actionsFragment);
					ft.commit();
				}
			}
		});
		
		//Drugs item setup
		drugsTv = (TextView)findViewById(R.id.drugs_tv);
		drugsTv.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		drugsTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(selectedScreen!=DRUGS){
					refreshCheckInTabState(DRUGS);
					selectedScreen = DRUGS;
					DrugsFragment drugsFragment = new DrugsFragment();
					FragmentTransaction ft =fragmentManager.beginTransaction();
					ft.replace(R.id.layoutToReplace, drugsFragment);
					ft.commit();
				}
			}
		});
		
		//Setting default tab pressed(Emotions)
		selectedScreen = EMOTIONS;
		mTabTitle.setText(getResources().getString(R.string.title_activity_check_in_edit_emotions));
		emotionsTv.setTextColor(getResources().getColor(R.color.default_text_color));
		EmotionsFragment emotionsFragment = new EmotionsFragment();
		FragmentTransaction ft =fragmentManager.beginTransaction();
		ft.replace(R.id.layoutToReplace, emotionsFragment);
		ft.commit();
		
		//Initial date setup
		currentDate = Calendar.getInstance();
		currentDate.setTime(new Date());
		
		//CheckInItems arrays initialization
		emotionsItems = new ArrayList<CheckInEmotionsItem>();
		actionsItems = new ArrayList<CheckInActionsItem>();
		drugsItems = new ArrayList<CheckInDrugsItem>();
		
		// The fragment committed above may not have created its adapter yet, so the refresh
		// methods check adapters for null.
		refreshCheckIn();
		
		//Setting date header and the next day arrow transparency
		nextDayIv = (ImageView) findViewById(R.id.next_day_iv);
		dayTv = (TextView) findViewById(R.id.day_tv);
		dayTv.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		dayTv.setText(getDateHeader());
		dayTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				// Save before opening the calendar, whose result (CHECK_IN_CALENDAR_REQ_CODE) replaces
				// currentDate.
				persistCheckIn();
				Intent intent = new Intent(activity, CheckInCalendarActivity.class);
				intent.putExtra(EXTRA_MONTH, currentDate.getTimeInMillis());
				activity.startActivityForResult(intent, Const.CHECK_IN_CALENDAR_REQ_CODE);
			}
		});
		
		//Listener for previous and next day buttons
		LinearLayout previousDayBtn = (LinearLayout) findViewById(R.id.previous_day);
		LinearLayout nextDayBtn = (LinearLayout) findViewById(R.id.next_day);
		
		previousDayBtn.setOnClickListener(new OnClickListener() {
   			@Override
   			public void onClick(View arg0) {
				// Persist before moving the date, since getDBDateStr reads currentDate and the
				// save must go to the day being left.
				persistCheckIn();	
   				currentDate.add(Calendar.DAY_OF_YEAR, -1);
   				refreshCheckIn();
   				dayTv.setText(getDateHeader());
   			}
   		});
		
		nextDayBtn.setOnClickListener(new OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				// The next-day arrow works only while the header is not the "today" string, which
   				// getDateHeader puts in place of the date, so the user cannot move past today.
   				// This relies on that exact string being set.
   				if(!dayTv.getText().equals(activity.getResources().getString(R.string.today_date_header))){
   					persistCheckIn();	
   					currentDate.add(Calendar.DAY_OF_YEAR, 1);
   					refreshCheckIn();
   					dayTv.setText(getDateHeader());
   				}
   			}
   		});
	}

	/**
	 * Sets a specific String to the date header
	 * @return returns the date header
	 */
	private String getDateHeader(){
		String currentDateStr = getCurrentFormattedDate(currentDate);
		Date today = new Date();
		String todayStr = getCurrentFormattedDate(today);
		
		
		// Comparing formatted strings matches by calendar day only, ignoring the time of day. The
		// next-day arrow is dimmed (alpha 110 of 255) when today is shown.
		if(currentDateStr.equals(todayStr)){
			nextDayIv.setAlpha(110);
			currentDateStr = getResources().getString(R.string.today_date_header);
			
		}else{
			nextDayIv.setAlpha(255);
		}
		return currentDateStr;
	}
	
	/**
	 * Transforms a calendar instance into a date String
	 * @param date
	 * @return The date in string format
	 */
	public String getCurrentFormattedDate(Calendar date){
		String dateStr;
		// Spanish-Spain uses a fixed SimpleDateFormat pattern in the default locale; every other
		// locale uses the system DateUtils format.
		if(Locale.getDefault().getISO3Language().equals("spa") && Locale.getDefault().getISO3Country().equals("ESP")){
			SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM, yyyy");	
			dateStr = sdf.format(date.getTime());
		}else{			
			int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE 
					| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
			dateStr = DateUtils.formatDateTime(mContext, date.getTimeInMillis(), flags);
			String fullMonth = DateUtils.formatDateTime(mContext, date.getTimeInMillis(), DateUtils.FORMAT_NO_MONTH_DAY);
			String abbrevMonth = DateUtils.formatDateTime(mContext, date.getTimeInMillis(), DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH);
			// Only when the full month text appears in the date string, a "de <month> de" run is
			// replaced by the abbreviated month. replaceAll reads the built text as a regular
			// expression.
			if(dateStr.contains(fullMonth)){
				dateStr = dateStr.replaceAll("de "+fullMonth+" de", abbrevMonth);
			}
		}
		return dateStr;
	}
	
	/**
	 * Transforms a date instance into a date String
	 * @param date
	 * @return The date in string format
	 */
	private String getCurrentFormattedDate(Date date){
		String dateStr;
		if(Locale.getDefault().getISO3Language().equals("spa") && Locale.getDefault().getISO3Country().equals("ESP")){
			SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM, yyyy");	
			dateStr = sdf.format(date.getTime());
		}else{
			int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE 
					| DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
			dateStr = DateUtils.formatDateTime(mContext, date.getTime(), flags);
			String fullMonth = DateUtils.formatDateTime(mContext, date.getTime(), DateUtils.FORMAT_NO_MONTH_DAY);
			String abbrevMonth = DateUtils.formatDateTime(mContext, date.getTime(), DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_ABBREV_MONTH);
			if(dateStr.contains(fullMonth)){
				dateStr = dateStr.replaceAll("de "+fullMonth+" de", abbrevMonth);
			}
		}
		return dateStr;
	}
	
	/**
	 * Changes between the actions tab, emotions and drugs while storing the data from the current one
	 * and updating data in the newly selected one
	 * @param newlySelectedScreen
	 */
	private void refreshCheckInTabState(int newlySelectedScreen){
		// selectedScreen must still hold the old tab here, so the old tab is saved before the new
		// one is loaded. Callers assign selectedScreen only after this call. On the first call its
		// value is -1 and nothing is saved.
		switch (selectedScreen) {
			case EMOTIONS:
				persistEmotions();
				emotionsTv.setTextColor(getResources().getColor(R.color.gray2));
				break;
			case ACTIONS:
				persistActions();
				actionsTv.setTextColor(getResources().getColor(R.color.gray2));
				break;
			case DRUGS:
				persistDrugs();
				drugsTv.setTextColor(getResources().getColor(R.color.gray2));
				break;
			default:
				break;
		}
		switch (newlySelectedScreen) {
			case EMOTIONS:
				refreshEmotions();
				emotionsTv.setTextColor(getResources().getColor(R.color.default_text_color));
				mTabTitle.setText(getResources().getString(R.string.title_activity_check_in_edit_emotions));
				break;
			case ACTIONS:
				refreshActions();
				actionsTv.setTextColor(getResources().getColor(R.color.default_text_color));
				mTabTitle.setText(getResources().getString(R.string.title_activity_check_in_edit_actions));
				break;
			case DRUGS:
				refreshDrugs();
				drugsTv.setTextColor(getResources().getColor(R.color.default_text_color));
				mTabTitle.setText(getResources().getString(R.string.title_activity_check_in_edit_drugs));
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onResume() {
		// Reset so the first click after returning to this screen is never swallowed by the
		// debounce.
		mLastClickTime = 0;
		datasource.open();
		Log.d("PIN", "LastStoppedActivity: "+RurApplication.getNameOfLastStoppedActivity());
		// The PIN prompt is shown when this activity was the last one stopped, or none was
		// recorded, and no PIN screen is already active.
		if(RurApplication.getNameOfLastStoppedActivity().equals(this.getClass().getName()) || RurApplication.getNameOfLastStoppedActivity().equals(""))
		{
			if(!PINUtils.isPINCodeActive)
				{
					PINUtils.promptPINCode(this);
				}
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Save the open day before the datasource is closed; back navigation and leaving the
		// screen both pass through here.
		persistCheckIn();
		datasource.close();
		RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// onActivityResult runs before onResume, and onPause closed the datasource, so it is
		// reopened here before any query.
		datasource.open();
		if(resultCode==RESULT_OK && requestCode==Const.CHECK_IN_EMOTION_ADD_COMMENT_REQ_CODE){
			// The add-comment results carry a COMMENT and the INDEX of the item in the emotions,
			// actions or drugs list. A missing INDEX defaults to 0.
			String comment = data.getStringExtra("COMMENT");
			int index = data.getIntExtra("INDEX", 0);
			emotionsItems.get(index).setComments(comment);
			EmotionsFragment.adapter.notifyDataSetChanged();
		} else if(resultCode==RESULT_OK && requestCode==Const.CHECK_IN_ACTION_ADD_COMMENT_REQ_CODE){
			String comment = data.getStringExtra("COMMENT");
			int index = data.getIntExtra("INDEX", 0);
			actionsItems.get(index).setComments(comment);
			ActionsFragment.adapter.notifyDataSetChanged();
		} else if(resultCode==RESULT_OK && requestCode==Const.CHECK_IN_DRUG_ADD_COMMENT_REQ_CODE){
			String comment = data.getStringExtra("COMMENT");
			int index = data.getIntExtra("INDEX", 0);
			drugsItems.get(index).setComments(comment);
			DrugsFragment.adapter.notifyDataSetChanged();
		} else if(resultCode==RESULT_OK && requestCode==Const.CHECK_IN_SEARCH_ACTION_REQ_CODE){
			if(data.hasExtra("NEW_INPUT")){
				String newAction = data.getExtras().getString("NEW_INPUT");
				// Delete before create so the default table and the action table each end up with
				// a single row for this name.
				datasource.deleteDefaultActionByName(newAction);
				datasource.createDefaultAction(newAction);
				
				datasource.deleteActionByName(newAction);
				datasource.createAction(newAction);
				syncNewActionsSet(newAction);
			}
		} else if(resultCode==RESULT_OK && requestCode==Const.CHECK_IN_SEARCH_DRUG_REQ_CODE){
			if(data.hasExtra("NEW_INPUT")){
				String newDrug = data.getExtras().getString("NEW_INPUT");
				datasource.deleteDefaultDrugByName(newDrug);
				datasource.createDefaultDrug(newDrug);
				
				datasource.deleteDrugByName(newDrug);
				datasource.createDrug(newDrug);
				syncNewDrugsSet(newDrug);
			}
		} else if(resultCode==RESULT_OK && requestCode==Const.CHECK_IN_ADD_EMOTION_REQ_CODE){
			if(data.hasExtra("INPUT")){
				ArrayList<String> newEmotionSet = data.getStringArrayListExtra("INPUT");
				for(String newEmotion:newEmotionSet){
					datasource.deleteDefaultEmotionByName(newEmotion);
					datasource.createDefaultEmotion(newEmotion);
				}
				syncNewEmotionSet(newEmotionSet);
			}
		} else if(resultCode==RESULT_OK&&requestCode==Const.CHECK_IN_EDIT_REQ_CODE){
			//Retrieving the type of the edited item
			int type = data.getIntExtra("INPUT_TYPE", -1);
			//If were not able to retrieve the type there is no reason to continue
			if(type != -1){
				if(data.hasExtra("INPUT")){
					// INPUT holds the names to keep. The list is rebuilt in the
					// order of these names; current items not named are dropped, and names with no
					// matching item are ignored.
					ArrayList<String> namesToKeep = data.getStringArrayListExtra("INPUT");
					boolean defaultSection;
					switch (type) {
					case EMOTIONS:
						// Checked before the list is rebuilt, so the default table is rewritten
						// only if the list was untouched defaults before the edit. It is then
						// rewritten in the new order.
						defaultSection = defaultEmotions();
						ArrayList<CheckInEmotionsItem> tmpEmotionsList = new ArrayList<CheckInEmotionsItem>();
						for(String item:namesToKeep){
							for(CheckInEmotionsItem listItem: emotionsItems){
								if(item.equals(listItem.getEmotionName())){
									tmpEmotionsList.add(listItem);
									break;
								}
							}
						}
						emotionsItems.clear();
						emotionsItems.addAll(tmpEmotionsList);
						EmotionsFragment.adapter.notifyDataSetChanged();
						if(defaultSection){
							datasource.deleteTable("DEFAULT_EMOTIONS");
							for(CheckInEmotionsItem emotion:emotionsItems){
								datasource.createDefaultEmotion(emotion.getEmotionName());
							}
						}
						break;
					case ACTIONS:
						defaultSection = defaultActions();
						ArrayList<CheckInActionsItem> tmpActionsList = new ArrayList<CheckInActionsItem>();
						for(String item:namesToKeep){
							for(CheckInActionsItem listItem: actionsItems){
								if(item.equals(listItem.getActionName())){
									tmpActionsList.add(listItem);
									break;
								}
							}
						}
						actionsItems.clear();
						actionsItems.addAll(tmpActionsList);
						ActionsFragment.adapter.notifyDataSetChanged();
						if(defaultSection){
							datasource.deleteTable("DEFAULT_ACTIONS");
							for(CheckInActionsItem action:actionsItems){
								datasource.createDefaultAction(action.getActionName());
							}
						}
						break;
					case DRUGS:
						defaultSection = defaultDrugs();
						ArrayList<CheckInDrugsItem> tmpDrugsList = new ArrayList<CheckInDrugsItem>();
						for(String item:namesToKeep){
							for(CheckInDrugsItem listItem: drugsItems){
								if(item.equals(listItem.getDrugName())){
									tmpDrugsList.add(listItem);
									break;
								}
							}
						}
						drugsItems.clear();
						drugsItems.addAll(tmpDrugsList);
						DrugsFragment.adapter.notifyDataSetChanged();
						if(defaultSection){
							datasource.deleteTable("DEFAULT_DRUGS");
							for(CheckInDrugsItem drug:drugsItems){
								datasource.createDefaultDrug(drug.getDrugName());
							}
						}
						break;
					}
				}
			}
		} else if(resultCode == RESULT_OK && requestCode == Const.CHECK_IN_CALENDAR_REQ_CODE){
			if(data.hasExtra("INPUT")){
				// -1 means no timestamp was given and the view falls back to today.
				long timeStamp = data.getLongExtra("INPUT", -1);
				Date initDate = new Date();
				if(timeStamp!=-1){
					initDate.setTime(timeStamp);
				}
				currentDate.setTime(initDate);
				dayTv.setText(getDateHeader());
				datasource.open();
				refreshCheckIn();
			}
		}
	}

	/**
	 * Makes emotionsItems match newEmotionSet: items whose names are still in the set are kept
	 * with their state, others are removed, and new names are added with empty comments.
	 */
	private void syncNewEmotionSet(ArrayList<String> newEmotionSet) {
		//Deleting deleted elements and adding new ones
		ArrayList<CheckInEmotionsItem> emotionItemsToKeep = new ArrayList<CheckInEmotionsItem>();
		ArrayList<CheckInEmotionsItem> emotionItemsToDelete = new ArrayList<CheckInEmotionsItem>();
		ArrayList<String> emotionsToBeAdded = new ArrayList<String>();
		boolean found;
		for(String emotion:newEmotionSet){
			found = false;
			for(CheckInEmotionsItem item:emotionsItems){
				if(item.getEmotionName().equals(emotion)){
					found = true;
					emotionItemsToKeep.add(item);
					break;
				}
			}
			if(!found){
				emotionsToBeAdded.add(emotion);
			}
		}
		for(CheckInEmotionsItem item:emotionsItems){
			if(!emotionItemsToKeep.contains(item))
				emotionItemsToDelete.add(item);
		}
		emotionsItems.removeAll(emotionItemsToDelete);
		for(String emotion:emotionsToBeAdded){
			CheckInEmotionsItem item = new CheckInEmotionsItem(this, emotion,"", CheckInEmotionsItem.STANDARD_ITEM);
			// Inserts before the first item whose translated name compares greater, so an
			// alphabetically ordered list stays ordered; e.g. with [Angry, Sad], "Happy" goes to
			// index 1. compareTo is case-sensitive and compares UTF-16 code units.
			if(emotionsItems.isEmpty()) emotionsItems.add(item);
			else{
				for(int i=0;i<emotionsItems.size();i++){
					if(emotionsItems.get(i).getTranslatedEmotionName().compareTo(item.getTranslatedEmotionName())>0){
						emotionsItems.add(i, item);
						break;
					} else if(i==emotionsItems.size()-1){
						emotionsItems.add(item);
						break;
					}
				}
			}
		}
		//if all same emotions are default we delete them in the database and add them back
		if(defaultEmotions()){
			datasource.deleteTable("DEFAULT_EMOTIONS");
			for(CheckInEmotionsItem emotion : emotionsItems){
				datasource.createDefaultEmotion(emotion.getEmotionName());
			}
		} 
		EmotionsFragment.adapter.refresh();
	}

	private void syncNewActionsSet(String newAction) {
		// An action already in the list is left alone, so the list never holds the same name
		// twice.
		for(CheckInActionsItem item: actionsItems){
			if(item.getActionName().equals(newAction))
				return;
		}
		CheckInActionsItem item = new CheckInActionsItem(this, newAction, CheckInActionsItem.STANDARD_ITEM);
		if(!actionsItems.isEmpty()){
			for(int i=0;i<actionsItems.size();i++){
				// The existing translated name is compared with Utils.getString for the new name,
				// so ordering follows the displayed text rather than the stored name.
				if(actionsItems.get(i).getTranslatedActionsName().compareTo(Utils.getString(this, newAction, R.string.class))>0){
					actionsItems.add(i, item);
					break;
				} else if(i==actionsItems.size()-1){
					actionsItems.add(item);
					break;
				}
			}
		} else{
			actionsItems.add(item);
		}
		if(defaultActions()){
			datasource.deleteTable("DEFAULT_ACTIONS");
			for(CheckInActionsItem action : actionsItems){
				datasource.createDefaultAction(action.getActionName());
			}
		}
		ActionsFragment.adapter.refresh();
	}

	private void syncNewDrugsSet(String newDrug) {
		for(CheckInDrugsItem item:drugsItems){
			if(item.getDrugName().equals(newDrug))
				return;
		}
		CheckInDrugsItem item = new CheckInDrugsItem(this, newDrug, CheckInDrugsItem.STANDARD_ITEM);
		if(!drugsItems.isEmpty()){
			for(int i=0;i<drugsItems.size();i++){
				if(drugsItems.get(i).getTranslatedDrugName().compareTo(Utils.getString(this, newDrug, R.string.class))>0){
					drugsItems.add(i, item);
					break;
				} else if(i==drugsItems.size()-1){
					drugsItems.add(item);
					break;
				}
			}
		} else{
			drugsItems.add(item);
		}
		if(defaultDrugs()){
			datasource.deleteTable("DEFAULT_DRUGS");
			for(CheckInDrugsItem drug : drugsItems){
				datasource.createDefaultDrug(drug.getDrugName());
			}
		}
		DrugsFragment.adapter.refresh();
	}

	/**
	 * Retrieves the logged emotions by date and updates the emotion list, if no records are found,
	 * the list is going to save the default emotions.
	 */
	private void refreshEmotions(){
		// With no logged rows for the day, the list is filled from the default emotions with empty
		// comments. Otherwise the logged names, comments and amounts are used.
		emotionsItems.clear();
		String date = getDBDateStr();
		ArrayList<InfoEmotion> loggedEmotions = (ArrayList<InfoEmotion>) datasource.getLoggedEmotionsByDate(date);
		if(loggedEmotions.isEmpty()){
			ArrayList<Emotion> defaultEmotions = (ArrayList<Emotion>) datasource.getAllDefaultEmotions();
			for(Emotion emotion:defaultEmotions){
				CheckInEmotionsItem item = new CheckInEmotionsItem(this, emotion.getName(), "", CheckInEmotionsItem.STANDARD_ITEM);
				emotionsItems.add(item);
			}
		} else{
			for(InfoEmotion loggedEmotion: loggedEmotions){
				CheckInEmotionsItem item = new CheckInEmotionsItem(this, loggedEmotion.getEmotionName(), loggedEmotion.getComments(), CheckInEmotionsItem.STANDARD_ITEM);
				item.setEmotionAmount(loggedEmotion.getAmount());
				emotionsItems.add(item);
			}
		}
		if(EmotionsFragment.adapter != null) {
			EmotionsFragment.adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Retrieves the logged actions by date and updates the action list, if no records are found,
	 * the list is going to save the default actions. 
	 */
	private void refreshActions(){
		actionsItems.clear();
		String date = getDBDateStr();
		ArrayList<InfoAction> loggedActions = (ArrayList<InfoAction>) datasource.getLoggedActionsByDate(date);

		if(loggedActions.isEmpty()){
			ArrayList<Action> defaultActions = (ArrayList<Action>) datasource.getAllDefaultActions();
			for(Action action:defaultActions){
				CheckInActionsItem item = new CheckInActionsItem(this, action.getName(), CheckInActionsItem.STANDARD_ITEM);
				actionsItems.add(item);
			}
		} else{
			for(InfoAction loggedAction: loggedActions){
				CheckInActionsItem item = new CheckInActionsItem(this, loggedAction.getActionName(), CheckInActionsItem.STANDARD_ITEM);
				
				item.setChecked(loggedAction.isChecked());
							
				// Only a non-empty comment is copied onto the item.
				if(loggedAction.getComments()!=null&&!"".equals(loggedAction.getComments())){
					item.setComments(loggedAction.getComments());
				}
				
				actionsItems.add(item);
			}
		}
		if(ActionsFragment.adapter != null) {
			ActionsFragment.adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Retrieves the logged drugs by date and updates the drug list, if no records are found,
	 * the list is going to save the default drugs. 
	 */
	private void refreshDrugs(){
		drugsItems.clear();
		String date = getDBDateStr();
		ArrayList<InfoDrug> loggedDrugs = (ArrayList<InfoDrug>) datasource.getLoggedDrugsByDate(date);
		if(loggedDrugs.isEmpty()){
			ArrayList<Drug> defaultDrugs = (ArrayList<Drug>) datasource.getAllDefaultDrugs();
			for(Drug drug:defaultDrugs){
				CheckInDrugsItem item = new CheckInDrugsItem(this, drug.getName(), CheckInDrugsItem.STANDARD_ITEM);
				drugsItems.add(item);
			}
		} else{
			for(InfoDrug loggedDrug: loggedDrugs){
				CheckInDrugsItem item = new CheckInDrugsItem(this, loggedDrug.getDrugName(), CheckInDrugsItem.STANDARD_ITEM);
				
				item.setChecked(loggedDrug.isChecked());
				
				if(loggedDrug.getComments()!=null&&!"".equals(loggedDrug.getComments())){
					item.setComments(loggedDrug.getComments());
				}
				
				drugsItems.add(item);
			}
		}
		if(DrugsFragment.adapter != null) {
			DrugsFragment.adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Persists the emotion list into the database and deletes all logged data for a corresponding date
	 */
	private void persistEmotions(){
		String date = getDBDateStr();
		// Delete-then-insert: the list fully replaces the day's rows, so items removed from the
		// list lose their logged row.
		datasource.deleteLoggedEmotionsByDate(date);
		for(CheckInEmotionsItem item: emotionsItems){
			datasource.createLoggedEmotion(date, item.getEmotionName(), item.getEmotionAmount(), item.getComments());
		}
	}
	
	/**
	 * Persists the actions list into the database and deletes all logged data for a corresponding date
	 */
	private void persistActions(){
		String date = getDBDateStr();
		
		datasource.deleteLoggedActionsByDate(date);
		for(CheckInActionsItem item: actionsItems){
			datasource.createLoggedAction(date, item.getActionName(), item.getComments(), item.isChecked());
		}
	}
	
	/**
	 * Persists the drugs list into the database and deletes all logged data for a corresponding date
	 */
	private void persistDrugs(){
		String date = getDBDateStr();
		datasource.deleteLoggedDrugsByDate(date);
		for(CheckInDrugsItem item: drugsItems){
			datasource.createLoggedDrug(date, item.getDrugName(), item.getComments(), item.isChecked());
		}
	}
	
	/**
	 * Persists all the modified default lists and updates a new and modified log in the database
	 * based on the current date value
	 */
	private void persistCheckIn(){
		// A section is written only if it differs from its defaults or the day already has a
		// logged row whose name matches a current item. An untouched default list therefore
		// creates no rows, while a day that was logged is still overwritten when reset to
		// defaults. An empty list never counts as default, so it is persisted, which deletes that
		// day's rows and inserts none.
		if (!defaultEmotions() || existingLoggedEmotions())
			persistEmotions();
		if(!defaultActions() || existingLoggedActions())
			persistActions();
		if(!defaultDrugs() || existingLoggedDrugs()){
			persistDrugs();
		}
	}
	/**
	 * Refreshes all the default lists checking if there is a log stored according to the current
	 * date value
	 */
	private void refreshCheckIn(){
		refreshEmotions();
		refreshActions();
		refreshDrugs();
	}	
	
	/**
	 * Transforms the current date value into a String with a predefined standard format to be stored in the
	 * database
	 * @return String value. Date representation
	 */
	private String getDBDateStr(){
		// Key under which every logged row for a day is stored and looked up, e.g. 5 March 2014
		// gives "05 03 2014". Changing the pattern would orphan rows already saved under the old
		// key.
		SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");
		return formatter.format(currentDate.getTime());
	}
	
	/**
	 * Copies the names of the current tab's items for CheckInEdit; the list is cleared first so
	 * nothing from an earlier tab remains.
	 */
	private void setItemsToEdit(){
		itemsToEdit.clear();
		switch (selectedScreen) {
			case EMOTIONS:
				for(CheckInEmotionsItem item: emotionsItems){
					itemsToEdit.add(item.getEmotionName());
				}
				break;
			case ACTIONS:
				for(CheckInActionsItem item: actionsItems){
					itemsToEdit.add(item.getActionName());
				}
				break;
			case DRUGS:
				for(CheckInDrugsItem item: drugsItems){
					itemsToEdit.add(item.getDrugName());
				}
				break;
			default:
				break;
			}
	}
	
	/**
	 * Checks if one of the emotions' items logged must be saved
	 * @return true (if at least one logged emotion is found)
	 * 		   false(otherwise)
	 */
	private boolean existingLoggedEmotions(){
		// True only if a logged row for the current day has the same name as an item now in the
		// list.
		List<InfoEmotion> emotions = datasource.getLoggedEmotionsByDate(getDBDateStr());
		for(CheckInEmotionsItem emotionItem: emotionsItems){
			for(InfoEmotion loggedEmotion:emotions){
				if(loggedEmotion.getEmotionName().equals(emotionItem.getEmotionName())){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks if one of the action's items logged must be saved
	 * @return true (if at least one logged action is found)
	 * 		   false(otherwise)
	 */
	private boolean existingLoggedActions(){
		List<InfoAction> actions = datasource.getLoggedActionsByDate(getDBDateStr());
		for(CheckInActionsItem item: actionsItems){
			for(InfoAction loggedAction:actions){
				if(loggedAction.getActionName().equals(item.getActionName())){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks if one of the drugs' items logged must be saved
	 * @return true (if at least one logged drug is found)
	 * 		   false(otherwise)
	 */
	private boolean existingLoggedDrugs(){
		List<InfoDrug> drugs = datasource.getLoggedDrugsByDate(getDBDateStr());
		for(CheckInDrugsItem item: drugsItems){
			for(InfoDrug loggedDrug:drugs){
				if(loggedDrug.getDrugName().equals(item.getDrugName())){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks whether every emotion item still has the default configuration (no comments, no amount)
	 * @return true (if the list is not empty and no emotion item differs from the default)
	 *         false (otherwise)
	 */
	private boolean defaultEmotions(){
		// An empty list returns false, so persistCheckIn treats it as changed.
		if(!emotionsItems.isEmpty()){
			for(CheckInEmotionsItem emotionItem : emotionsItems){
				if(!((emotionItem.getComments() == null || "".equals(emotionItem.getComments())) 
						&& emotionItem.getEmotionAmount() == 0)){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether every action item still has the default configuration (no comments, unchecked)
	 * @return true (if the list is not empty and no action item differs from the default)
	 *         false (otherwise)
	 */
	private boolean defaultActions(){
		if(!actionsItems.isEmpty()){
			for(CheckInActionsItem actionItem : actionsItems){
				if(!((actionItem.getComments() == null || "".equals(actionItem.getComments())) 
						&& !actionItem.isChecked())){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Checks whether every drug item still has the default configuration (no comments, unchecked)
	 * @return true (if the list is not empty and no drug item differs from the default)
	 *         false (otherwise)
	 */
	private boolean defaultDrugs(){
		if(!drugsItems.isEmpty()){
			for(CheckInDrugsItem drugsItem : drugsItems){
				if(!((drugsItem.getComments() == null || "".equals(drugsItem.getComments())) 
						&& !drugsItem.isChecked())){
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Sort the emotions list on an alphabetical order if the current list is the default one.
	 */
	@SuppressWarnings("unused")
	private void sortEmotions(){
		if(defaultEmotions()){
			String[] emotions = getResources().getStringArray(R.array.default_emotions);
			if(emotions.length == emotionsItems.size()){
				for(int i=0;i<emotions.length;i++){
					if(!emotions[i].equals(emotionsItems.get(i).getEmotionName())){
						return;
					}
				}
				Collections.sort(emotionsItems, new AddEmotionsActivity.CheckInEmotionsItemComparator());
			}
		}
	}
	
	/**
	 * Sort the actions list on an alphabetical order if the current list is the default one.
	 */
	@SuppressWarnings("unused")
	private void sortActions(){
		if(defaultActions()){
			String[] actions = getResources().getStringArray(R.array.default_actions);
			if(actions.length == actionsItems.size()){
				for(int i=0;i<actions.length;i++){
					if(!actions[i].equals(actionsItems.get(i).getActionName())){
						return;
					}
				}
				Collections.sort(actionsItems, new SearchActionsActivity.CheckInActionsItemComparator());
			}
		}
	}
	
	@Override
	public void onStop() {   
	     super.onStop(); 
	     RurApplication.setNameOfLastStoppedActivity(this.getClass().getName());
	}
}
