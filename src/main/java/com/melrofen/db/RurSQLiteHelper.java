/*
 * Defines the schema of the app's local SQLite database "RUR" and fills its lookup tables the
 * first time the database is opened. It has twelve tables: one meal log, five name catalogs
 * (feelings, behaviors, emotions, actions, drugs), three default sets (emotions, actions, drugs),
 * and three dated log tables for actions, drugs and emotions. SQLiteOpenHelper calls onCreate when
 * no database file exists yet. onCreate creates every table and then seeds the catalogs and
 * default sets from string-array resources read through the stored Context. When the stored
 * version is lower than DATABASE_VERSION, onUpgrade drops every table and runs onCreate again, so
 * all logged rows are lost. The public table and column constants are meant for other code that
 * builds queries and ContentValues.
 */
package com.melrofen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrofen.R;
import com.melrofen.utils.Const;

public class RurSQLiteHelper extends SQLiteOpenHelper {

	/*
	 * user meal log table
	 */
	public static final String TABLE_MEAL_LOG = "MEAL_LOG";
	public static final String COLUMN_MEAL_ID = "MEAL_ID";
	public static final String COLUMN_MEAL_NAME = "MEAL_NAME";
    /**
     * The skip flag is stored as text, not as an integer or boolean.
     */
    public static final String COLUMN_MEAL_SKIP_FLAG = "SKIP_FLAG";
    public static final String COLUMN_MEAL_TIME = "TIME";
    public static final String COLUMN_MEAL_DATE = "DATE";
    public static final String COLUMN_MEAL_LOCATION = "LOCATION";
    public static final String COLUMN_MEAL_PARTNER = "PARTNER";
    public static final String COLUMN_MEAL_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_MEAL_FEELINGS = "FEELINGS";
    public static final String COLUMN_MEAL_BEHAVIORS = "BEHAVIORS";
    public static final String COLUMN_MEAL_MORE = "MORE";
	/**
	 * Apart from the id, this is the only integer column in the meal log.
	 */
	public static final String COLUMN_MEAL_INDEX = "MEAL_INDEX";

	/*
	 * list of predefined feelings table
	 */
	public static final String TABLE_FEELINGS = "FEELINGS";
	public static final String COLUMN_FEELING_ID =  "FEELING_ID";
	/**
	 * This holds the same string as COLUMN_MEAL_NAME, so the name column of the FEELINGS table is
	 * called "MEAL_NAME". Queries must use this constant rather than a literal such as
	 * "FEELING_NAME".
	 */
	public static final String COLUMN_FEELING_NAME = "MEAL_NAME";

	/*
	 * list of predefined behaviors table
	 */
	public static final String TABLE_BEHAVIORS = "BEHAVIORS";
	public static final String COLUMN_BEHAVIOR_ID =  "BEHAVIOR_ID";
	public static final String COLUMN_BEHAVIOR_NAME = "BEHAVIOR_NAME";

	/*
	* list of default add emotions
	*/
	public static final String TABLE_EMOTIONS = "EMOTIONS";
	public static final String COLUMN_EMOTION_ID =  "EMOTION_ID";
	public static final String COLUMN_EMOTION_NAME = "EMOTION_NAME";

	/*
	* list of predefined actions
	*/
	public static final String TABLE_ACTIONS = "ACTIONS";
	public static final String COLUMN_ACTION_ID =  "ACTION_ID";
	public static final String COLUMN_ACTION_NAME = "ACTION_NAME";

	/*
	* list of predefined drugs
	*/
	public static final String TABLE_DRUGS = "DRUGS";
	public static final String COLUMN_DRUG_ID =  "DRUG_ID";
	public static final String COLUMN_DRUG_NAME = "DRUG_NAME";

	/*
	* list of default emotions
	*/
	public static final String TABLE_DEFAULT_SET_EMOTIONS = "DEFAULT_EMOTIONS";

	/*
	* list of default actions
	*/
	public static final String TABLE_DEFAULT_SET_ACTIONS = "DEFAULT_ACTIONS";

	/*
	* list of default drugs
	*/
	public static final String TABLE_DEFAULT_SET_DRUGS = "DEFAULT_DRUGS";

	/*
	* logged actions
	*/
	public static final String TABLE_LOGGED_ACTIONS = "LOGGED_ACTIONS";
	/**
	 * Each logged entry is its own row that carries its date as text, so one check-in date can
	 * have many rows in each log table.
	 */
	public static final String COLUMN_LOGGED_ACTION_ID =  "LOGGED_ACTION_ID";
	public static final String COLUMN_LOGGED_ACTION_DATE =  "LOGGED_ACTION_DATE";
	public static final String COLUMN_LOGGED_ACTION_NAME = "LOGGED_ACTION_NAME";
	public static final String COLUMN_LOGGED_ACTION_COMMENTS = "LOGGED_ACTION_COMMENTS";
	/**
	 * The checked state is kept as text, so readers must compare strings, not numbers.
	 */
	public static final String COLUMN_LOGGED_ACTION_CHECKED = "LOGGED_ACTION_CHECKED";

	/*
	* logged emotions
	*/
	public static final String TABLE_LOGGED_EMOTIONS = "LOGGED_EMOTIONS";
	public static final String COLUMN_LOGGED_EMOTION_ID =  "LOGGED_EMOTION_ID";
	public static final String COLUMN_LOGGED_EMOTION_DATE =  "LOGGED_EMOTION_DATE";
	public static final String COLUMN_LOGGED_EMOTION_NAME = "LOGGED_EMOTION_NAME";
	/**
	 * The amount is the only numeric value column across the three log tables.
	 */
	public static final String COLUMN_LOGGED_EMOTION_AMOUNT = "LOGGED_EMOTION_AMOUNT";
	public static final String COLUMN_LOGGED_EMOTION_COMMENTS = "LOGGED_EMOTION_COMMENTS";


	/*
	* logged drugs
	*/
	public static final String TABLE_LOGGED_DRUGS = "LOGGED_DRUGS";
	public static final String COLUMN_LOGGED_DRUG_ID =  "LOGGED_DRUG_ID";
	public static final String COLUMN_LOGGED_DRUG_DATE =  "LOGGED_DRUG_DATE";
	public static final String COLUMN_LOGGED_DRUG_NAME = "LOGGED_DRUG_NAME";
	public static final String COLUMN_LOGGED_DRUG_COMMENTS = "LOGGED_DRUG_COMMENTS";
	public static final String COLUMN_LOGGED_DRUG_CHECKED = "LOGGED_DRUG_CHECKED";

	/**
	 * Held because onCreate does not run in the constructor but later, on the first open. The init
	 * methods need it then to read their string arrays.
	 */
	private Context mContext;

	// Database creation sql statement
	private static final String DATABASE_CREATE_MEAL_TABLE = "create table " + TABLE_MEAL_LOG
	        + "(" 
			+ COLUMN_MEAL_ID + " integer primary key autoincrement, " 
			+ COLUMN_MEAL_NAME+" text,"  
	        + COLUMN_MEAL_SKIP_FLAG + " text, " 
			+ COLUMN_MEAL_TIME + " text, " 
			+ COLUMN_MEAL_DATE+" text,"
	        + COLUMN_MEAL_LOCATION + " text, " 
			+ COLUMN_MEAL_PARTNER + " text, " 
			+ COLUMN_MEAL_DESCRIPTION + " text, "
	        + COLUMN_MEAL_FEELINGS + " text, "
			+ COLUMN_MEAL_BEHAVIORS + " text, "
			+ COLUMN_MEAL_MORE + " text,"
			+ COLUMN_MEAL_INDEX + " integer)";
	
	
	private static final String DATABASE_CREATE_FEELINGS_TABLE = "create table " + TABLE_FEELINGS
	        + "(" 
			+ COLUMN_FEELING_ID + " integer primary key autoincrement, " 
			+ COLUMN_FEELING_NAME + " text)";
	
	private static final String DATABASE_CREATE_BEHAVIORS_TABLE = "create table " + TABLE_BEHAVIORS
	        + "(" 
			+ COLUMN_BEHAVIOR_ID + " integer primary key autoincrement, "
			+ COLUMN_BEHAVIOR_NAME + " text)";

	private static final String DATABASE_CREATE_EMOTIONS_TABLE = "create table " + TABLE_EMOTIONS
			+ "("
			+ COLUMN_EMOTION_ID + " integer primary key autoincrement, "
			+ COLUMN_EMOTION_NAME + " text)";

	private static final String DATABASE_CREATE_ACTIONS_TABLE = "create table " + TABLE_ACTIONS
			+ "("
			+ COLUMN_ACTION_ID+ " integer primary key autoincrement, "
			+ COLUMN_ACTION_NAME + " text)";

	private static final String DATABASE_CREATE_DRUGS_TABLE = "create table " + TABLE_DRUGS
			+ "("
			+ COLUMN_DRUG_ID+ " integer primary key autoincrement, "
			+ COLUMN_DRUG_NAME + " text)";

	/**
	 * The default-set tables reuse the catalog column constants, so DEFAULT_EMOTIONS has the same
	 * column names as EMOTIONS and the same constants work on either table.
	 */
	private static final String DATABASE_CREATE_DEFAULT_EMOTIONS_TABLE = "create table " + TABLE_DEFAULT_SET_EMOTIONS
			+ "("
			+ COLUMN_EMOTION_ID + " integer primary key autoincrement, "
			+ COLUMN_EMOTION_NAME + " text)";

	private static final String DATABASE_CREATE_DEFAULT_ACTIONS_TABLE = "create table " + TABLE_DEFAULT_SET_ACTIONS
			+ "("
			+ COLUMN_ACTION_ID+ " integer primary key autoincrement, "
			+ COLUMN_ACTION_NAME + " text)";

	private static final String DATABASE_CREATE_DEFAULT_DRUGS_TABLE = "create table " + TABLE_DEFAULT_SET_DRUGS
			+ "("
			+ COLUMN_DRUG_ID+ " integer primary key autoincrement, "
			+ COLUMN_DRUG_NAME + " text)";

	private static final String DATABASE_CREATE_LOGGED_ACTIONS_TABLE = "create table " + TABLE_LOGGED_ACTIONS
			+ "("
			+ COLUMN_LOGGED_ACTION_ID+ " integer primary key autoincrement, "
			+ COLUMN_LOGGED_ACTION_DATE+ " text, "
			+ COLUMN_LOGGED_ACTION_NAME + " text, "
			+ COLUMN_LOGGED_ACTION_COMMENTS+ " text, "
			+ COLUMN_LOGGED_ACTION_CHECKED + " text)";

	private static final String DATABASE_CREATE_LOGGED_DRUGS_TABLE = "create table " + TABLE_LOGGED_DRUGS
			+ "("
			+ COLUMN_LOGGED_DRUG_ID+ " integer primary key autoincrement, "
			+ COLUMN_LOGGED_DRUG_DATE+ " text, "
			+ COLUMN_LOGGED_DRUG_NAME + " text, "
			+ COLUMN_LOGGED_DRUG_COMMENTS+ " text, "
			+ COLUMN_LOGGED_DRUG_CHECKED + " text)";

	private static final String DATABASE_CREATE_LOGGED_EMOTIONS_TABLE = "create table " + TABLE_LOGGED_EMOTIONS
			+ "("
			+ COLUMN_LOGGED_EMOTION_ID+ " integer primary key autoincrement, "
			+ COLUMN_LOGGED_EMOTION_DATE+ " text, "
			+ COLUMN_LOGGED_EMOTION_NAME + " text, "
			+ COLUMN_LOGGED_EMOTION_AMOUNT + " integer, "
			+ COLUMN_LOGGED_EMOTION_COMMENTS + " text)";

	/**
	 * Changing this name points the helper at a different file, which starts empty and is created
	 * through onCreate.
	 */
	private static final String DATABASE_NAME = "RUR";
	/**
	 * Raising this value wipes existing data. For example, a device that stored version 7 and then
	 * opens with 8 gets onUpgrade(db, 7, 8), which drops every table and reseeds it.
	 */
	private static final int DATABASE_VERSION = 8;

	public RurSQLiteHelper(Context context) {
		// Passing a null CursorFactory means the default cursors are used. The database file is
		// not opened or created here, only on the first getReadableDatabase or getWritableDatabase
		// call.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All tables must exist before the seeding calls below, because each init method inserts
		// into a table created here.
		db.execSQL(DATABASE_CREATE_MEAL_TABLE);
		db.execSQL(DATABASE_CREATE_FEELINGS_TABLE);
		db.execSQL(DATABASE_CREATE_BEHAVIORS_TABLE);
		db.execSQL(DATABASE_CREATE_EMOTIONS_TABLE);
		db.execSQL(DATABASE_CREATE_ACTIONS_TABLE);
		db.execSQL(DATABASE_CREATE_DRUGS_TABLE);
		db.execSQL(DATABASE_CREATE_DEFAULT_EMOTIONS_TABLE);
		db.execSQL(DATABASE_CREATE_DEFAULT_ACTIONS_TABLE);
		db.execSQL(DATABASE_CREATE_DEFAULT_DRUGS_TABLE);
		db.execSQL(DATABASE_CREATE_LOGGED_ACTIONS_TABLE);
		db.execSQL(DATABASE_CREATE_LOGGED_DRUGS_TABLE);
		db.execSQL(DATABASE_CREATE_LOGGED_EMOTIONS_TABLE);

		// The catalogs are filled from resources on every fresh creation. A new AUTOINCREMENT
		// table starts at id 1, so ids follow the order of each resource array.
		initFeelings(db);
		initBehaviors(db);
		initEmotions(db);
		initActions(db);
		initDrugs(db);

		// The default sets are filled from their own arrays and hold names only, with no link to
		// catalog ids.
		initDefaultEmotions(db);
		initDefaultActions(db);
		initDefaultDrugs(db);
	}
	/**
	 * Inserts only the feelings whose positions appear in Const.FEELINGS_DEFAULT_ENTRIES. For
	 * example, if it held 0 and 2, the first and third strings of predefined_feelings become rows
	 * 1 and 2. An index outside the array throws and aborts onCreate.
	 */
	private void initFeelings(SQLiteDatabase db){
		String[] predefinedFeelings = mContext.getResources().getStringArray(R.array.predefined_feelings);
		// The loop length comes from the index list, not from the resource array, so extra
		// resource entries are ignored.
		for (int i = 0; i < Const.FEELINGS_DEFAULT_ENTRIES.length; i++) {
			ContentValues values = new ContentValues();
			values.put(RurSQLiteHelper.COLUMN_FEELING_NAME,
					predefinedFeelings[Const.FEELINGS_DEFAULT_ENTRIES[i]]);
			db.insert(RurSQLiteHelper.TABLE_FEELINGS, null, values);
		}
	}

	private void initBehaviors(SQLiteDatabase db){
		// The array must have at least six entries. Otherwise the indexed read below throws
		// ArrayIndexOutOfBoundsException, and onCreate fails.
		String[] predefinedBehaviors = mContext.getResources().getStringArray(R.array.predefined_behaviors);
		// only the first six predefined behaviors are inserted
		for (int i = 0; i < 6; i++) {
			ContentValues values = new ContentValues();
			values.put(RurSQLiteHelper.COLUMN_BEHAVIOR_NAME,
					predefinedBehaviors[i]);
			db.insert(RurSQLiteHelper.TABLE_BEHAVIORS, null, values);
		}
	}

	/**
	 * Reads the default_add_emotions array and inserts one row per entry, in array order. An empty
	 * array leaves the table empty.
	 */
	private void initEmotions(SQLiteDatabase db){
		String[] predefinedEmotions = mContext.getResources().getStringArray(R.array.default_add_emotions);
		for(String name:predefinedEmotions) {
			ContentValues values = new ContentValues();
			values.put(RurSQLiteHelper.COLUMN_EMOTION_NAME,
					name);
			db.insert(RurSQLiteHelper.TABLE_EMOTIONS, null, values);
		}
	}

	/**
	 * Copies every predefined_actions entry in order, including any duplicates, because the name
	 * column has no unique constraint.
	 */
	private void initActions(SQLiteDatabase db){
		String[] predefinedActions = mContext.getResources().getStringArray(R.array.predefined_actions);
		for(String name:predefinedActions) {
			ContentValues values = new ContentValues();
			values.put(RurSQLiteHelper.COLUMN_ACTION_NAME,
					name);
			db.insert(RurSQLiteHelper.TABLE_ACTIONS, null, values);
		}
	}

	/**
	 * Copies every predefined_drugs entry in order. Duplicate names become separate rows.
	 */
	private void initDrugs(SQLiteDatabase db){
		String[] predefinedDrugs = mContext.getResources().getStringArray(R.array.predefined_drugs);
		for(String name:predefinedDrugs) {
			ContentValues values = new ContentValues();
			values.put(RurSQLiteHelper.COLUMN_DRUG_NAME,
					name);
			db.insert(RurSQLiteHelper.TABLE_DRUGS, null, values);
		}
	}

	/**
	 * Fills DEFAULT_EMOTIONS from its own default_emotions array, separate from the EMOTIONS
	 * catalog seeded from default_add_emotions.
	 */
	private void initDefaultEmotions(SQLiteDatabase db){
		String[] defaultEmotions = mContext.getResources().getStringArray(R.array.default_emotions);
		for(String name:defaultEmotions) {
			ContentValues values = new ContentValues();
			values.put(RurSQLiteHelper.COLUMN_EMOTION_NAME,
					name);
			db.insert(RurSQLiteHelper.TABLE_DEFAULT_SET_EMOTIONS, null, values);
		}
	}

	/**
	 * Copies every default_actions entry into DEFAULT_ACTIONS, one row each.
	 */
	private void initDefaultActions(SQLiteDatabase db){
		String[] defaultActions = mContext.getResources().getStringArray(R.array.default_actions);
		for(String name:defaultActions) {
			ContentValues values = new ContentValues();
			values.put(RurSQLiteHelper.COLUMN_ACTION_NAME,
					name);
			db.insert(RurSQLiteHelper.TABLE_DEFAULT_SET_ACTIONS, null, values);
		}
	}

	/**
	 * Copies every default_drugs entry into DEFAULT_DRUGS, one row each.
	 */
	private void initDefaultDrugs(SQLiteDatabase db){
		String[] defaultDrugs = mContext.getResources().getStringArray(R.array.default_drugs);
		for(String name:defaultDrugs) {
			ContentValues values = new ContentValues();
			values.put(RurSQLiteHelper.COLUMN_DRUG_NAME,
					name);
			db.insert(RurSQLiteHelper.TABLE_DEFAULT_SET_DRUGS, null, values);
		}
	}

	/**
	 * oldVersion and newVersion are not read. Every upgrade, from any older version, takes the
	 * same drop-and-recreate path.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps the drops from failing when an older schema lacks one of these tables.
		// No foreign keys are declared, so the drop order does not matter.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MEAL_LOG);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEELINGS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BEHAVIORS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMOTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DRUGS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEFAULT_SET_EMOTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEFAULT_SET_ACTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEFAULT_SET_DRUGS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGGED_ACTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGGED_EMOTIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGGED_DRUGS);
		// Recreates the full schema and reseeds the catalog and default-set tables. Meal and
		// logged rows do not come back.
		onCreate(db);
	}

}
