/*
 * Stores and reads an app's meal log, its pick lists of feelings, behaviors, emotions, actions and
 * drugs (the last three each with a separate default table), and per-day logged emotions, actions
 * and drugs, all in SQLite. A caller builds the datasource with a Context and calls open() first,
 * because every instance method goes through the shared database field that open() fills. Each
 * create method inserts a row, reads it back by the generated id and maps it to a model object
 * through the matching cursorTo method. Meal feelings and behaviors are packed into one
 * "#"-separated string by getUnifiedInfo and unpacked by splitInfo. The month methods gather
 * distinct logged dates for a calendar view.
 */
package com.melrofen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.melrofen.R;
import com.melrofen.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class MealsDatasource {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Owns the connection; open() takes the writable database from it and close() shuts it, so a
     * new open() is needed after close().
     */
    private RurSQLiteHelper dbHelper;

    /**
     * Projection for MEAL_LOG; cursorToMeal reads columns by position 0 to 11, so reordering or
     * inserting entries here shifts every field it maps.
     */
    private String[] allColumnsMealTable = { 
    		"MEAL_ID", 
    		"MEAL_NAME", 
    		"SKIP_FLAG", 
    		"TIME", 
    		"DATE", 
    		"LOCATION",
    		"PARTNER",
    		"DESCRIPTION",
    		"FEELINGS",  
    		"BEHAVIORS",
    		"MORE",
    		"MEAL_INDEX"};
    
    /**
     * The FEELINGS table keeps the feeling name in a column called MEAL_NAME, and getFeelingByName
     * and deleteFeeling filter on that same column.
     */
    private String[] allColumnsFeelingsTable = { 
    		"FEELING_ID", 
    		"MEAL_NAME" };
    
    private String[] allColumnsBehaviorsTable = { 
    		"BEHAVIOR_ID", 
    		"BEHAVIOR_NAME" };
    
    /**
     * Shared by the EMOTIONS and DEFAULT_EMOTIONS tables, which have the same two-column layout,
     * so cursorToEmotion serves both.
     */
    private String[] allColumnsEmotionsTable = { 
    		"EMOTION_ID", 
    		"EMOTION_NAME" };
    
    /**
     * Shared by ACTIONS and DEFAULT_ACTIONS, both mapped by cursorToAction.
     */
    private String[] allColumnsActionsTable = { 
    		"ACTION_ID", 
    		"ACTION_NAME" };
    
    /**
     * Shared by DRUGS and DEFAULT_DRUGS, both mapped by cursorToDrug.
     */
    private String[] allColumnsDrugsTable = { 
    		"DRUG_ID", 
    		"DRUG_NAME" };
    
    /**
     * Order must match the indexes read in cursorToInfoEmotion: id 0, date 1, name 2, amount 3,
     * comments 4.
     */
    private String[] allColumnsLoggedEmotions = { 
    		"LOGGED_EMOTION_ID", 
    		"LOGGED_EMOTION_DATE", 
    		"LOGGED_EMOTION_NAME",
    		"LOGGED_EMOTION_AMOUNT", 
    		"LOGGED_EMOTION_COMMENTS" };
    
    /**
     * The CHECKED column at index 4 holds "Y" or "N" as written by createLoggedAction.
     */
    private String[] allColumnsLoggedActions = { 
    		"LOGGED_ACTION_ID", 
    		"LOGGED_ACTION_DATE", 
    		"LOGGED_ACTION_NAME",
    		"LOGGED_ACTION_COMMENTS", 
    		"LOGGED_ACTION_CHECKED" };
    
    /**
     * Same layout as the logged actions projection; CHECKED holds "Y" or "N" from
     * createLoggedDrug.
     */
    private String[] allColumnsLoggedDrugs = { 
    		"LOGGED_DRUG_ID", 
    		"LOGGED_DRUG_DATE", 
    		"LOGGED_DRUG_NAME",
    		"LOGGED_DRUG_COMMENTS", 
    		"LOGGED_DRUG_CHECKED" };

    /**
     * Only builds the helper; no database handle exists until open() is called.
     */
    public MealsDatasource(Context context) {
        dbHelper = new RurSQLiteHelper(context);
    }

    /**
     * Must run before any query or insert, since those all dereference the database field set
     * here.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public Meal createMeal(
    		String mealName, 
    		String skipFlag, 
    		String time, 
    		String date, 
    		String location,
    		String partner, 
    		String description, 
    		ArrayList<String> feelings,
    		ArrayList<String> behaviors, 
    		String more, 
    		int mealIndex  ) 
    {
        // Plain fields go in as given; the two lists are flattened because the table stores each
        // as a single text column.
        ContentValues values = new ContentValues();
        values.put("MEAL_NAME", mealName);
        values.put("SKIP_FLAG", skipFlag);
        values.put("TIME", time);
        values.put("DATE", date);
        values.put("LOCATION", location);
        values.put("PARTNER", partner);
        values.put("DESCRIPTION", description);
        values.put("MORE", more);
        // For example ["Happy", "Calm"] becomes "Happy# Calm", and a null list becomes "".
        values.put("FEELINGS", getUnifiedInfo(feelings, "#"));
        values.put("BEHAVIORS", getUnifiedInfo(behaviors, "#"));
        values.put("MEAL_INDEX", mealIndex);
        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, in which case
        // the follow-up query below matches no row.
        long insertId = database.insert("MEAL_LOG", null,
                values);
        // Re-reading by id returns the row as stored, so the Meal carries the generated MEAL_ID
        // and the feelings and behaviors split back into lists.
        Cursor cursor = database.query("MEAL_LOG",
                allColumnsMealTable, "MEAL_ID = "
                        + insertId, null, null, null, null);
        // Positions the cursor on the single matched row, which cursorToMeal needs before reading
        // columns.
        cursor.moveToFirst();
        Meal newMeal = cursorToMeal(cursor);
        cursor.close();
        return newMeal;
    }
    
    /**
     * Same insert-then-reread pattern as createMeal; the name goes into the MEAL_NAME column of
     * FEELINGS.
     */
    public Feeling createFeeling(String feelingName) {
        ContentValues values = new ContentValues();
        values.put("MEAL_NAME", feelingName);
        long insertId = database.insert("FEELINGS", null,
                values);
        Cursor cursor = database.query("FEELINGS",
        		allColumnsFeelingsTable, "FEELING_ID = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();
        Feeling newFeeling = cursorToFeeling(cursor);
        cursor.close();
        return newFeeling;
    }
    
    /**
     * Inserts into BEHAVIORS and returns the stored row with its generated BEHAVIOR_ID.
     */
    public Behavior createBehavior(String behaviorName) {
        ContentValues values = new ContentValues();
        values.put("BEHAVIOR_NAME", behaviorName);
        long insertId = database.insert("BEHAVIORS", null,
                values);
        Cursor cursor = database.query("BEHAVIORS",
        		allColumnsBehaviorsTable, "BEHAVIOR_ID = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();
        Behavior newBehavior = cursorToBehavior(cursor);
        cursor.close();
        return newBehavior;
    }
    
    /**
     * Inserts into EMOTIONS and returns the stored row with its generated EMOTION_ID.
     */
    public Emotion createEmotion(String emotionName) {
        ContentValues values = new ContentValues();
        values.put("EMOTION_NAME", emotionName);
        long insertId = database.insert("EMOTIONS", null,
                values);
        Cursor cursor = database.query("EMOTIONS",
        		allColumnsEmotionsTable, "EMOTION_ID = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();
        Emotion newEmotion = cursorToEmotion(cursor);
        cursor.close();
        return newEmotion;
    }
    
    /**
     * Identical to createEmotion except it targets DEFAULT_EMOTIONS; the same projection works
     * because both tables share their column names.
     */
    public Emotion createDefaultEmotion(String emotionName) {
        ContentValues values = new ContentValues();
        values.put("EMOTION_NAME", emotionName);
        long insertId = database.insert("DEFAULT_EMOTIONS", null,
                values);
        Cursor cursor = database.query("DEFAULT_EMOTIONS",
        		allColumnsEmotionsTable, "EMOTION_ID = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();
        Emotion newEmotion = cursorToEmotion(cursor);
        cursor.close();
        return newEmotion;
    }
    
    /**
     * Inserts into ACTIONS and returns the stored row mapped by cursorToAction.
     */
    public Action createAction(String actionName) {
        ContentValues values = new ContentValues();
        values.put("ACTION_NAME", actionName);
        long insertId = database.insert("ACTIONS", null,
                values);
        Cursor cursor = database.query("ACTIONS",
        		allColumnsActionsTable, "ACTION_ID = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();
        Action newAction = cursorToAction(cursor);
        cursor.close();
        return newAction;
    }
    
    /**
     * Targets DEFAULT_ACTIONS with the same projection and mapper as createAction.
     */
    public Action createDefaultAction(String actionName) {
        ContentValues values = new ContentValues();
        values.put("ACTION_NAME", actionName);
        long insertId = database.insert("DEFAULT_ACTIONS", null,
                values);
        Cursor cursor = database.query("DEFAULT_ACTIONS",
        		allColumnsActionsTable, "ACTION_ID = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();
        Action newAction = cursorToAction(cursor);
        cursor.close();
        return newAction;
    }
    
    /**
     * Inserts into DRUGS and returns the stored row mapped by cursorToDrug.
     */
    public Drug createDrug(String drugName) {
        ContentValues values = new ContentValues();
        values.put("DRUG_NAME", drugName);
        long insertId = database.insert("DRUGS", null,
                values);
        Cursor cursor = database.query("DRUGS",
        		allColumnsDrugsTable, "DRUG_ID = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();
        Drug newDrug = cursorToDrug(cursor);
        cursor.close();
        return newDrug;
    }
    
    /**
     * Targets DEFAULT_DRUGS with the same projection and mapper as createDrug.
     */
    public Drug createDefaultDrug(String drugName) {
        ContentValues values = new ContentValues();
        values.put("DRUG_NAME", drugName);
        long insertId = database.insert("DEFAULT_DRUGS", null,
                values);
        Cursor cursor = database.query("DEFAULT_DRUGS",
        		allColumnsDrugsTable, "DRUG_ID = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();
        Drug newDrug = cursorToDrug(cursor);
        cursor.close();
        return newDrug;
    }

    /**
     * Records one emotion entry for a day; the date string is stored as given, and
     * getLoggedEmotionsByDate and the month queries later match against it as text.
     */
    public InfoEmotion createLoggedEmotion(String date, String emotionName, int amount,
    		String comments) {
        ContentValues values = new ContentValues();
        values.put("LOGGED_EMOTION_DATE", date);
        values.put("LOGGED_EMOTION_NAME", emotionName);
        values.put("LOGGED_EMOTION_AMOUNT", amount);
        values.put("LOGGED_EMOTION_COMMENTS", comments);
        long insertId = database.insert("LOGGED_EMOTIONS", null,
                values);
        Cursor cursor = database.query("LOGGED_EMOTIONS",
        		allColumnsLoggedEmotions, "LOGGED_EMOTION_ID = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();
        InfoEmotion newEmotion = cursorToInfoEmotion(cursor);
        cursor.close();
        return newEmotion;
    }
    
    public InfoAction createLoggedAction(String date, String actionName,
    		String comments, boolean checked ) {
        ContentValues values = new ContentValues();
        values.put("LOGGED_ACTION_DATE", date);
        values.put("LOGGED_ACTION_NAME", actionName);
        values.put("LOGGED_ACTION_COMMENTS", comments);
        // The boolean is stored as "Y" or "N"; cursorToInfoAction turns it back by comparing the
        // lower-cased value with "y".
        if( checked ) {
        	values.put("LOGGED_ACTION_CHECKED", "Y");
        } else {
        	values.put("LOGGED_ACTION_CHECKED", "N");
        }
        long insertId = database.insert("LOGGED_ACTIONS", null,
                values);
        Cursor cursor = database.query("LOGGED_ACTIONS",
        		allColumnsLoggedActions, "LOGGED_ACTION_ID = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();
        InfoAction newAction = cursorToInfoAction(cursor);
        cursor.close();
        return newAction;
    }
    
    /**
     * Same shape as createLoggedAction, writing into LOGGED_DRUGS with a "Y" or "N" checked flag.
     */
    public InfoDrug createLoggedDrug(String date, String drugName,
    		String comments, boolean checked ) {
        ContentValues values = new ContentValues();
        values.put("LOGGED_DRUG_DATE", date);
        values.put("LOGGED_DRUG_NAME", drugName);
        values.put("LOGGED_DRUG_COMMENTS", comments);
        if( checked ) {
        	values.put("LOGGED_DRUG_CHECKED", "Y");
        } else {
        	values.put("LOGGED_DRUG_CHECKED", "N");
        }
        long insertId = database.insert("LOGGED_DRUGS", null,
                values);
        Cursor cursor = database.query("LOGGED_DRUGS",
        		allColumnsLoggedDrugs, "LOGGED_DRUG_ID = "
                        + insertId, null, null, null, null);
        cursor.moveToFirst();
        InfoDrug newDrug = cursorToInfoDrug(cursor);
        cursor.close();
        return newDrug;
    }
    
    /**
     * Reads by column position, so the cursor must come from a query using allColumnsFeelingsTable
     * and already sit on a row.
     */
    private Feeling cursorToFeeling(Cursor cursor) {
    	Feeling feeling = new Feeling();
    	feeling.setId(cursor.getLong(0));
    	feeling.setName(cursor.getString(1));
        return feeling;
    }
    
    /**
     * Expects a cursor positioned on a row of the BEHAVIORS projection: id at 0, name at 1.
     */
    private Behavior cursorToBehavior(Cursor cursor) {
    	Behavior behavior = new Behavior();
    	behavior.setId(cursor.getLong(0));
    	behavior.setName(cursor.getString(1));
        return behavior;
    }

    /**
     * Indexes follow allColumnsMealTable; indexes 8 and 9 hold the "#"-joined strings, which are
     * turned back into trimmed lists.
     */
    private Meal cursorToMeal(Cursor cursor) {
    	Meal meal = new Meal();
    	meal.setId(cursor.getLong(0));
    	meal.setMealName(cursor.getString(1));
    	meal.setSkipFlag(cursor.getString(2));
    	meal.setTime(cursor.getString(3));
    	meal.setDate(cursor.getString(4));
    	meal.setLocation(cursor.getString(5));
    	meal.setPartner(cursor.getString(6));
    	meal.setDescription(cursor.getString(7));
    	meal.setFeelings(splitInfo(cursor.getString(8), "#"));
    	meal.setBehaviors(splitInfo(cursor.getString(9), "#"));
    	meal.setMore(cursor.getString(10));
    	meal.setMealIndex(cursor.getInt(11));
        return meal;
    }
    
    /**
     * Used for both EMOTIONS and DEFAULT_EMOTIONS rows.
     */
    private Emotion cursorToEmotion(Cursor cursor) {
    	Emotion emotion = new Emotion();
    	emotion.setId(cursor.getLong(0));
    	emotion.setName(cursor.getString(1));
        return emotion;
    }
    
    private Action cursorToAction(Cursor cursor) {
    	Action action = new Action();
    	action.setId(cursor.getLong(0));
    	action.setName(cursor.getString(1));
        return action;
    }
    
    private Drug cursorToDrug(Cursor cursor) {
    	Drug drug = new Drug();
    	drug.setId(cursor.getLong(0));
    	drug.setName(cursor.getString(1));
        return drug;
    }
    
    /**
     * The amount at index 3 is read as an int, matching the int written by createLoggedEmotion.
     */
    private InfoEmotion cursorToInfoEmotion(Cursor cursor) {
    	InfoEmotion emotion = new InfoEmotion();
    	emotion.setId(cursor.getLong(0));
    	emotion.setDate(cursor.getString(1));
    	emotion.setEmotionName(cursor.getString(2));
    	emotion.setAmount(cursor.getInt(3));
    	emotion.setComments(cursor.getString(4));
        return emotion;
    }
    
    private InfoAction cursorToInfoAction(Cursor cursor) {
    	InfoAction action = new InfoAction();
    	action.setId(cursor.getLong(0));
    	action.setDate(cursor.getString(1));
    	action.setActionName(cursor.getString(2));
    	action.setComments(cursor.getString(3));
    	// Only "y" or "Y" maps to true; "N" or any other text maps to false.
    	if( cursor.getString(4).toLowerCase().equals("y") ) {
    		action.setChecked(true);
    	} else {
    		action.setChecked(false);
    	}
        return action;
    }
    
    private InfoDrug cursorToInfoDrug(Cursor cursor) {
    	InfoDrug drug = new InfoDrug();
    	drug.setId(cursor.getLong(0));
    	drug.setDate(cursor.getString(1));
    	drug.setDrugName(cursor.getString(2));
    	drug.setComments(cursor.getString(3));
    	// Same "y"/"Y" test as cursorToInfoAction for the drug checked flag.
    	if( cursor.getString(4).toLowerCase().equals("y") ) {
    		drug.setChecked(true);
    	} else {
    		drug.setChecked(false);
    	}
        return drug;
    }

    /**
     * Returns every FEELINGS row in the order the query yields them; on an empty table moveToFirst
     * leaves the cursor after the last row, so the loop is skipped and an empty list comes back.
     */
    public List<Feeling> getAllFeelings() {
    	List<Feeling> feelings = new ArrayList<Feeling>();

        Cursor cursor = database.query("FEELINGS",
        		allColumnsFeelingsTable, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	Feeling feeling = cursorToFeeling(cursor);
        	feelings.add(feeling);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return feelings;
    }
    
    /**
     * Same full-table walk as getAllFeelings over BEHAVIORS.
     */
    public List<Behavior> getAllBehaviors() {
    	List<Behavior> behaviors = new ArrayList<Behavior>();

        Cursor cursor = database.query("BEHAVIORS",
        		allColumnsBehaviorsTable, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	Behavior behavior = cursorToBehavior(cursor);
        	behaviors.add(behavior);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return behaviors;
    }

    /**
     * Loads the whole meal log without a filter or ordering; each row's packed lists are split by
     * cursorToMeal.
     */
    public List<Meal> getAllMeals() {
    	List<Meal> meals = new ArrayList<Meal>();

        Cursor cursor = database.query("MEAL_LOG",
        		allColumnsMealTable, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	Meal meal = cursorToMeal(cursor);
        	meals.add(meal);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return meals;
    }
    
    /**
     * Full walk of EMOTIONS; the default list is read separately by getAllDefaultEmotions.
     */
    public List<Emotion> getAllEmotions() {
    	List<Emotion> emotions = new ArrayList<Emotion>();

        Cursor cursor = database.query("EMOTIONS",
        		allColumnsEmotionsTable, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	Emotion emotion = cursorToEmotion(cursor);
        	emotions.add(emotion);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return emotions;
    }
    
    /**
     * Full walk of DEFAULT_EMOTIONS using the shared emotion projection.
     */
    public List<Emotion> getAllDefaultEmotions() {
    	List<Emotion> emotions = new ArrayList<Emotion>();

        Cursor cursor = database.query("DEFAULT_EMOTIONS",
        		allColumnsEmotionsTable, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	Emotion emotion = cursorToEmotion(cursor);
        	emotions.add(emotion);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return emotions;
    }

    /**
     * Full walk of ACTIONS.
     */
    public List<Action> getAllActions() {
    	List<Action> actions = new ArrayList<Action>();

        Cursor cursor = database.query("ACTIONS",
        		allColumnsActionsTable, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	Action action = cursorToAction(cursor);
        	actions.add(action);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return actions;
    }

    /**
     * Full walk of DEFAULT_ACTIONS.
     */
    public List<Action> getAllDefaultActions() {
    	List<Action> actions = new ArrayList<Action>();

        Cursor cursor = database.query("DEFAULT_ACTIONS",
        		allColumnsActionsTable, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	Action action = cursorToAction(cursor);
        	actions.add(action);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return actions;
    }
    
    /**
     * Full walk of DRUGS.
     */
    public List<Drug> getAllDrugs() {
    	List<Drug> drugs = new ArrayList<Drug>();

        Cursor cursor = database.query("DRUGS",
        		allColumnsDrugsTable, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	Drug drug = cursorToDrug(cursor);
        	drugs.add(drug);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return drugs;
    }
    
    /**
     * Full walk of DEFAULT_DRUGS.
     */
    public List<Drug> getAllDefaultDrugs() {
    	List<Drug> drugs = new ArrayList<Drug>();

        Cursor cursor = database.query("DEFAULT_DRUGS",
        		allColumnsDrugsTable, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	Drug drug = cursorToDrug(cursor);
        	drugs.add(drug);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return drugs;
    }

    /**
     * Returns the first row whose name matches exactly, or null when none does; the name is bound
     * as a parameter rather than spliced into the SQL.
     */
    public Behavior getBehaviorByName(String behaviorName) {
    	Behavior behavior = null;
        Cursor cursor = database.query("BEHAVIORS",
                allColumnsBehaviorsTable, "BEHAVIOR_NAME=?",
                new String[] { behaviorName }, null, null, null);
        // With duplicate names only the first row returned by the query is mapped.
        if (cursor != null && cursor.getCount() > 0 ){
            cursor.moveToFirst();
            behavior = cursorToBehavior(cursor);
        }
        cursor.close();
        return behavior;   
    }
    
    /**
     * Looks up by the MEAL_NAME column of FEELINGS and returns null when nothing matches.
     */
    public Feeling getFeelingByName(String feelingName) {
    	Feeling feeling = null;
        Cursor cursor = database.query("FEELINGS",
                allColumnsFeelingsTable, "MEAL_NAME=?",
                new String[] { feelingName }, null, null, null);
        if (cursor != null && cursor.getCount() > 0 ){
            cursor.moveToFirst();
            feeling = cursorToFeeling(cursor);
        }
        cursor.close();
        return feeling;   
    }
    
    /**
     * Matches DATE as an exact string, so the caller must pass the same format that createMeal
     * stored.
     */
    public List<Meal> getAllMealsByDate(String date) {
    	List<Meal> meals = new ArrayList<Meal>();
        Cursor cursor = database.query("MEAL_LOG",
                allColumnsMealTable, "DATE=?",
                new String[] { date }, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	Meal meal = cursorToMeal(cursor);
        	meals.add(meal);
            cursor.moveToNext();
        }
        cursor.close();
        return meals;
    }

    /**
     * Returns null when no row has this id; the id is a long, so concatenating it into the
     * selection yields a plain numeric comparison.
     */
    public Meal getMealById(long id) {
    	Meal meal = null;
        Cursor cursor = database.query("MEAL_LOG",
        		allColumnsMealTable, "MEAL_ID = " + id,
                        null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            meal = cursorToMeal(cursor);
        }        
        cursor.close();
        return meal;
    } 
    
    /**
     * Returns the distinct meal dates whose stored text contains the argument's two-digit month,
     * parsed back into Date objects.
     */
    public ArrayList<Date> getLoggedDaysByMonth(Date date) {
    	ArrayList<Date> dates = new ArrayList<Date>();
    	// Stored DATE values are expected in "dd MM yyyy" form; rows that do not parse are printed
    	// and left out of the result.
    	SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");
    	SimpleDateFormat queryFormatter = new SimpleDateFormat("MM");
    	// For a date in March this yields "03", giving the pattern '%03%'; the LIKE is a substring
    	// test over the whole DATE text, so it is not tied to the month position or to the
    	// argument's year.
    	String search = queryFormatter.format(date);
    	System.out.println(search);
        String query = "SELECT distinct DATE" + 
        		" FROM MEAL_LOG" + 
        		" where DATE like '%" + search + "%'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while( !cursor.isAfterLast() ) {
        	System.out.println("DATE: " + cursor.getString(0));
        	try {
				dates.add(formatter.parse(cursor.getString(0)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
        	cursor.moveToNext();
        }
        cursor.close();
        return dates;
    }
    
    /**
     * Same month search as getLoggedDaysByMonth, but over all three check-in tables, returning the
     * union of their dates.
     */
    public ArrayList<Date> getLoggedCheckInsByMonth(Date date) {
    	TreeSet<Date> dates = new TreeSet<Date>();
    	SimpleDateFormat queryFormatter = new SimpleDateFormat("MM");
    	String search = queryFormatter.format(date);
    	// Each helper call returns a TreeSet, so dates are already sorted and distinct within one
    	// table.
    	TreeSet<Date> emotionDates = getDatesForCheckInLoggedItem(search, 
    			"LOGGED_EMOTIONS", 
    			"LOGGED_EMOTION_DATE");
    	TreeSet<Date> actionDates = getDatesForCheckInLoggedItem(search, 
    			"LOGGED_ACTIONS", 
    			"LOGGED_ACTION_DATE");
    	TreeSet<Date> drugDates = getDatesForCheckInLoggedItem(search, 
    			"LOGGED_DRUGS", 
    			"LOGGED_DRUG_DATE");
    	
    	// Adding into one TreeSet removes dates present in more than one table, so a day with both
    	// an emotion and a drug entry appears once, in ascending order.
    	dates.addAll(emotionDates);
    	dates.addAll(actionDates);
    	dates.addAll(drugDates);
    	
    	// The list is built from the set's contents first, so clearing the set afterwards leaves
    	// the returned list intact.
    	ArrayList<Date> datesArrayList = new ArrayList<Date>(dates);
    	dates.clear();
        return datesArrayList;
    }
    
    /**
     * The table and column names are concatenated straight into the SQL, so only the fixed names
     * passed by getLoggedCheckInsByMonth belong here.
     */
    private TreeSet<Date> getDatesForCheckInLoggedItem(String month, String tableName, 
    		String dateColumnName) {
    	TreeSet<Date> dates = new TreeSet<Date>();   
    	// Same "dd MM yyyy" parsing as getLoggedDaysByMonth; rows that fail to parse are skipped
    	// after printing the stack trace.
    	SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");
    	
        String query = "SELECT distinct " + dateColumnName + " FROM " + tableName + " where " 
        		+ dateColumnName + " like '%" + month + "%'";
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while( !cursor.isAfterLast() ) {
        	try {
				dates.add(formatter.parse(cursor.getString(0)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
        	cursor.moveToNext();
        }
        cursor.close();	
    	return dates;
    }
    
    /**
     * Returns every logged emotion for all days.
     */
    public List<InfoEmotion> getAllLoggedEmotions() {
    	List<InfoEmotion> loggedEmotions = new ArrayList<InfoEmotion>();
        Cursor cursor = database.query("LOGGED_EMOTIONS",
        		allColumnsLoggedEmotions, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	InfoEmotion emotion = cursorToInfoEmotion(cursor);
        	loggedEmotions.add(emotion);
            cursor.moveToNext();
        }
        cursor.close();
        return loggedEmotions;
    }
    
	/**
	 * Exact text match on the stored date, the same key used by getCheckInByDate and
	 * deleteLoggedEmotionsByDate.
	 */
	public List<InfoEmotion> getLoggedEmotionsByDate(String date) {
		List<InfoEmotion> loggedEmotions = new ArrayList<InfoEmotion>();
        Cursor cursor = database.query("LOGGED_EMOTIONS",
        		allColumnsLoggedEmotions, "LOGGED_EMOTION_DATE=?", 
        		new String[] { date }, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	InfoEmotion emotion = cursorToInfoEmotion(cursor);
        	loggedEmotions.add(emotion);
            cursor.moveToNext();
        }
        cursor.close();
        return loggedEmotions;
	}
	
	/**
	 * Exact-date lookup in LOGGED_ACTIONS, with checked flags converted to booleans.
	 */
	public List<InfoAction> getLoggedActionsByDate(String date) {
		List<InfoAction> loggedActions = new ArrayList<InfoAction>();
        Cursor cursor = database.query("LOGGED_ACTIONS",
        		allColumnsLoggedActions, "LOGGED_ACTION_DATE=?", 
        		new String[] { date }, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	InfoAction action = cursorToInfoAction(cursor);
        	loggedActions.add(action);
            cursor.moveToNext();
        }
        cursor.close();
        return loggedActions;
	}
	
	/**
	 * Exact-date lookup in LOGGED_DRUGS.
	 */
	public List<InfoDrug> getLoggedDrugsByDate(String date) {
		List<InfoDrug> loggedDrugs = new ArrayList<InfoDrug>();
        Cursor cursor = database.query("LOGGED_DRUGS",
        		allColumnsLoggedDrugs, "LOGGED_DRUG_DATE=?", 
        		new String[] { date }, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
        	InfoDrug drug = cursorToInfoDrug(cursor);
        	loggedDrugs.add(drug);
            cursor.moveToNext();
        }
        cursor.close();
        return loggedDrugs;
	}
	
	/**
	 * Assembles one day's check-in from three separate queries; a day with nothing logged still
	 * yields a CheckIn holding the date and three empty lists.
	 */
	public CheckIn getCheckInByDate(String date) {
		CheckIn checkIn = new CheckIn();
		checkIn.setDate(date);
		// The casts hold because each by-date method builds its result as an ArrayList.
		ArrayList<InfoEmotion> loggedEmotions = 
				(ArrayList<InfoEmotion>) getLoggedEmotionsByDate(date);
		ArrayList<InfoAction> loggedActions = 
				(ArrayList<InfoAction>) getLoggedActionsByDate(date);
		ArrayList<InfoDrug> loggedDrugs = 
				(ArrayList<InfoDrug>) getLoggedDrugsByDate(date);
		checkIn.setEmotions(loggedEmotions);
		checkIn.setActions(loggedActions);
		checkIn.setDrugs(loggedDrugs);
		return checkIn;
	}
	
	/**
	 * Meals are addressed by date plus their per-day MEAL_INDEX; returns true when at least one
	 * row was removed, and removes every row that shares the pair.
	 */
	public boolean deleteMeal(String date, long index) {
		return database.delete("MEAL_LOG", 
				"DATE=? AND " + 
				"MEAL_INDEX=?", 
				new String[] { date, String.valueOf(index) }) > 0;
	}
	
	/**
	 * Deletes by the MEAL_NAME column of FEELINGS, matching how createFeeling stores the name.
	 */
	public boolean deleteFeeling(String name) {
		return database.delete("FEELINGS", 
				"MEAL_NAME=?", 
				new String[] { name }) > 0;
	}
	
	/**
	 * Removes every BEHAVIORS row with this exact name; true if any went.
	 */
	public boolean deleteBehavior(String name) {
		return database.delete("BEHAVIORS", 
				"BEHAVIOR_NAME=?", 
				new String[] { name }) > 0;
	}

	/**
	 * Deletes a single meal by its primary key; false when the id does not exist.
	 */
	public boolean deleteMealById(long mealId) {
		return database.delete("MEAL_LOG", 
				"MEAL_ID=?", 
				new String[] { String.valueOf(mealId) }) > 0;
	}
	
	/**
	 * Removes all EMOTIONS rows with this name; DEFAULT_EMOTIONS is untouched.
	 */
	public boolean deleteEmotionByName(String emotionName) {
		return database.delete("EMOTIONS", 
				"EMOTION_NAME=?", 
				new String[] { emotionName }) > 0;
	}
	
	/**
	 * Removes matching rows from DEFAULT_EMOTIONS only.
	 */
	public boolean deleteDefaultEmotionByName(String emotionName) {
		return database.delete("DEFAULT_EMOTIONS", 
				"EMOTION_NAME=?", 
				new String[] { emotionName }) > 0;
	}
	
	/**
	 * Removes matching rows from ACTIONS only.
	 */
	public boolean deleteActionByName(String actionName) {
		return database.delete("ACTIONS", 
				"ACTION_NAME=?", 
				new String[] { actionName }) > 0;
	}
	
	/**
	 * Removes matching rows from DEFAULT_ACTIONS only.
	 */
	public boolean deleteDefaultActionByName(String actionName) {
		return database.delete("DEFAULT_ACTIONS", 
				"ACTION_NAME=?", 
				new String[] { actionName }) > 0;
	}
	
	/**
	 * Removes matching rows from DRUGS only.
	 */
	public boolean deleteDrugByName(String drugName) {
		return database.delete("DRUGS", 
				"DRUG_NAME=?", 
				new String[] { drugName }) > 0;
	}
	
	/**
	 * Removes matching rows from DEFAULT_DRUGS only.
	 */
	public boolean deleteDefaultDrugByName(String drugName) {
		return database.delete("DEFAULT_DRUGS", 
				"DRUG_NAME=?", 
				new String[] { drugName }) > 0;
	}
	
	/**
	 * Clears one day's emotion entries, for example before writing a replacement set for that
	 * date.
	 */
	public boolean deleteLoggedEmotionsByDate(String date) {
		return database.delete("LOGGED_EMOTIONS", 
				"LOGGED_EMOTION_DATE=?", 
				new String[] { date }) > 0;
	}
	
	/**
	 * Clears one day's action entries; false when there were none.
	 */
	public boolean deleteLoggedActionsByDate(String date) {
		return database.delete("LOGGED_ACTIONS", 
				"LOGGED_ACTION_DATE=?", 
				new String[] { date }) > 0;
	}
	
	/**
	 * Clears one day's drug entries; false when there were none.
	 */
	public boolean deleteLoggedDrugsByDate(String date) {
		return database.delete("LOGGED_DRUGS", 
				"LOGGED_DRUG_DATE=?", 
				new String[] { date }) > 0;
	}
	
	/**
	 * A null where clause makes SQLiteDatabase.delete remove every row while keeping the table
	 * itself; the name is used as given.
	 */
	public void deleteTable(String tableName){
		database.delete(tableName, null, null);
	}
	
	/**
	 * Joins entries as "item" + sep + " "; a null or empty list gives "".
	 */
	public static String getUnifiedInfo(ArrayList<String> infoList, String sep) {
		String result = "";
		if( infoList != null ) {
			for( String info : infoList ) {
				result += info + sep + " ";
			}
			// Remove trailing separator and space
			if(result.length() > 2) {
				result = result.substring(0, result.length() - 2);
			}
			return result;
		} else {
			return result;
		}		
	}
	
	/**
	 * The inverse of getUnifiedInfo: "Happy# Calm" split on "#" gives "Happy" and " Calm", trimmed
	 * to "Happy" and "Calm"; null or "" gives an empty list.
	 */
	public static ArrayList<String> splitInfo(String unifiedInfo, String sep) {
		ArrayList<String> infoList = new ArrayList<String>();
		if ( unifiedInfo == null || "".equals(unifiedInfo) ) {
			return infoList;
		} else {
			// String.split treats sep as a regular expression and drops trailing empty pieces.
			String[] infoArr = unifiedInfo.split(sep);
			for( String info : infoArr) {
				infoList.add(info.trim());
			}
			return infoList;
		}
	}
	
	/**
	 * Each entry is passed to Utils.getString with the R.string class, and the resulting strings
	 * are sorted before joining, so output order follows the returned text rather than the input
	 * order.
	 */
	public static String getUnifiedTranslatedInfo(Context ctx, ArrayList<String> infoList, 
			String sep) {
		String result = "";
		ArrayList<String> translatedInfoList = new ArrayList<String>();
		
		for( String info : infoList ) {
			translatedInfoList.add(Utils.getString(ctx, info, R.string.class));
		}
		
		Collections.sort(translatedInfoList);
		
		for( String info : translatedInfoList ) {
			result += info + sep + " ";
		}
		// Remove trailing separator and space
		if(result.length() > 2) {
			result = result.substring(0, result.length() - 2);
		}
		
		return result;
	}
	
	/**
	 * Splits and trims like splitInfo; null or "" returns an empty list.
	 */
	public static ArrayList<String> splitTranslatedInfo(String unifiedInfo, String sep) {
		ArrayList<String> infoList = new ArrayList<String>();
		if ( unifiedInfo == null || "".equals(unifiedInfo) ) {
			return infoList;
		} else {
			String[] infoArr = unifiedInfo.split(sep);
			for( String info : infoArr) {
				info = info.trim();	
				infoList.add(info);
			}
			return infoList;
		}
	}

}
