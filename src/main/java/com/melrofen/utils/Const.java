/*
 * Gathers app-wide constants in one class with no methods or mutable fields: integer codes, string
 * keys, date and time patterns in SimpleDateFormat letter syntax, drawable resource ids, and
 * bit-flag sets for Android's DateUtils.
 */
package com.melrofen.utils;

import android.text.format.DateUtils;

import com.melrofen.R;

public class Const {

	// meal log input
	public static final int MEAL_INPUT_REQ_CODE = 0;

	/**
	 * Day, month and year as two, two and four digits separated by spaces; text in this form
	 * compares day first, so sorting it as strings does not give date order.
	 */
	public static final String DB_DATE_FORMAT = "dd MM yyyy";
	/**
	 * HH is the 0-23 hour, so this and the other 24-hour patterns print 21:05 rather than 09:05
	 * PM.
	 */
	public static final String DB_MEAL_LOG_TIME_FORMAT = "HH:mm";
	public static final String MEAL_CARDS_TIME_FORMAT = "HH:mm";
	/**
	 * EEE and MMM render as abbreviated weekday and month names, so the output text follows the
	 * formatter's locale.
	 */
	public static final String MEAL_LIST_DATE_FORMAT = "EEE dd MMM, yyyy";

	// meal log export
	public static final String PDF_MEAL_LOG_DATE_FORMAT = "EEE MMM d yyyy";
	/**
	 * hh is the 01-12 hour and a adds the AM/PM marker, so 21:05 prints as 09:05 PM; the 24h
	 * pattern beside it prints 21:05.
	 */
	public static final String PDF_MEAL_LOG_TIME_FORMAT_12h = "hh:mm a";
	public static final String PDF_MEAL_LOG_TIME_FORMAT_24h = "HH:mm";
	public static final int MEAL_LOG_EXPORT = 0;

	public static final int PENCIL_INPUT_REQ_CODE = 1;

	// emotion input
	public static final int FEELINGS_INPUT_REQ_CODE = 2;
	/**
	 * Twenty-three ascending values; final fixes only the array reference, so code holding it can
	 * still overwrite elements.
	 */
	public static final int[] FEELINGS_DEFAULT_ENTRIES = { 3, 8, 10, 12, 18, 21, 28, 31, 35, 54, 55, 57, 59, 60, 64, 65,
			68, 71, 94, 99, 109, 115, 126 };
	public static final int ADD_FEELING_INPUT_REQ_CODE = 4;

	// actions input
	public static final int BEHAVIOUR_INPUT_REQ_CODE = 3;
	public static final int ADD_BEHAVIOR_INPUT_REQ_CODE = 5;

	public static final String INPUT_TYPE = "INPUT_TYPE";
	public static final String INPUT = "INPUT";
	public static final String NEW_INPUT = "NEW_INPUT";

	public static final String LEFT_BAR_DRAWABLE_EXTRA = "LEFT_BAR";

	/**
	 * Ids from the generated R class are tied to this build's resource table, so they should not
	 * be persisted across builds.
	 */
	public static final int MEAL_LEFT_BAR = R.drawable.color_tag_2;
	public static final int PENCIL_LEFT_BAR = R.drawable.color_tag_6;

	public static final String TITLE_EXTRA = "TITLE";

	public static final String SHARED_PREF_NAME = "twitter_oauth";
	public static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
	public static final String IEXTRA_OAUTH_TOKEN = "oauth_token";
	public static final String IEXTRA_AUTH_URL = "auth_url";
	public static final String SHARED_PREF_KEY_SECRET = "twitter_oauth_token_secret";
	public static final String SHARED_PREF_KEY_TOKEN = "twitter_oauth_token";

	/**
	 * Custom-scheme URI with scheme rur-twitter, host rurtwitterlogin and no path.
	 */
	public static final String TWITTER_CALLBACK_URL = "rur-twitter://rurtwitterlogin";

	public static final int CHECK_IN_EXPORT = 1;

	public static final String CHECK_IN_ADD_COMMENT_ITEM_INDEX = "INDEX";
	public static final String CHECK_IN_ADD_COMMENT_ITEM_COMMENT = "COMMENT";
	public static final String CHECK_IN_ADD_COMMENT_ITEM_CURRENT_COMMENT = "CHECK_IN_ADD_COMMENT_ITEM_CURRENT_COMMENT";

	public static final int CHECK_IN_EMOTION_ADD_COMMENT_REQ_CODE = 6;
	public static final int CHECK_IN_ACTION_ADD_COMMENT_REQ_CODE = 7;
	public static final int CHECK_IN_DRUG_ADD_COMMENT_REQ_CODE = 8;

	public static final int CHECK_IN_SEARCH_EMOTION_REQ_CODE = 9;
	public static final int CHECK_IN_SEARCH_ACTION_REQ_CODE = 10;

	public static final int CHECK_IN_SEARCH_DRUG_REQ_CODE = 11;
	public static final int CHECK_IN_ADD_EMOTION_REQ_CODE = 12;

	public static final int CHECK_IN_EDIT_REQ_CODE = 13;
	public static final int CHECK_IN_CALENDAR_REQ_CODE = 14;

	/**
	 * MM alone yields only the two-digit month, 01 to 12, so the same month in different years
	 * formats identically.
	 */
	public static final String QUERY_DATE_FORMAT = "MM";

	public static final int CUSTOM_ITEMS_SIZE_LIMIT = 25;

	// DateUtils format flags
	public static final int PDF_HEADER_LOCALE_DATE_FORMAT = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
			| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;

	/**
	 * Bit flags for DateUtils.formatDateTime; build new values by OR-ing DateUtils constants.
	 */
	public static final int PDF_HEADER_WEEKLY_CHECK_IN_LOCALE_DATE_FORMAT = DateUtils.FORMAT_SHOW_WEEKDAY
			| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
	/**
	 * Holds exactly the weekly check-in header flags, so both give identical text; the general
	 * header set differs only by FORMAT_SHOW_YEAR.
	 */
	public static final int PDF_FOOTER_LOCALE_DATE_FORMAT = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
			| DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
	public static final String PDF_HEADER_WEEKLY_CHECK_IN_YEAR_FORMAT = "yyyy";
	public static final int PDF_HEADER_WEEK_DAY_CHECK_IN_LOCALE_FORMAT = DateUtils.FORMAT_SHOW_WEEKDAY
			| DateUtils.FORMAT_ABBREV_WEEKDAY;

	// coping skills
	public static final String SHARED_PREF_COPING_SKILLS = "COPING_SKILLS";

	/**
	 * Same pattern as the 24H variant below; the 12H variant swaps in hh and the a marker.
	 */
	public static final String RECENTLY_VIEWED_SKILLS_TIME_FORMAT = "EEE dd MMM HH:mm";

	public static final String RECENTLY_VIEWED_SKILLS_TIME_FORMAT_12H = "EEE dd MMM hh:mm a";
	public static final String RECENTLY_VIEWED_SKILLS_TIME_FORMAT_24H = "EEE dd MMM HH:mm";

	public static final int COPING_SKILLS_RECENTLY_VIEWED_REQ_CODE = 101;

	/**
	 * The footer flag set plus FORMAT_SHOW_TIME, so the output adds the time of day.
	 */
	public static final int RECENTLY_VIEWED_LOCALE_DATE_FORMAT = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
			| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;

	// extras
	public static final String EXTRAS_REMINDERS_TIME_FORMAT = "HH:mm";
	public static final int EXTRAS_ADD_REMINDER_REQ_CODE = 20;
	public static final int EXTRAS_ADD_ALERT_MESSAGE_REQ_CODE = 21;
	public static final int EXTRAS_BROWSER_REQ_CODE = 22;
	public static final int EXTRAS_SET_PIN_REQ_CODE = 30;

	// time formats
	public static final String TIME_FORMAT_24H = "HH:mm";
	public static final String TIME_FORMAT_12H = "hh:mm a";

	/**
	 * Alias of the general header flag set, so editing that set changes this one too.
	 */
	public static final int LOCALE_DATE_FORMAT = PDF_HEADER_LOCALE_DATE_FORMAT;

	public static final String ANDROID_RESOURCE = "android.resource://";
	public static final String FORESLASH = "/";

}
