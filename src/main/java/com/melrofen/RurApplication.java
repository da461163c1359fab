/*
 * Loads the app's typefaces from assets once at process start, initializes analytics, and exposes
 * itself through a static instance, so activities can reach fonts and PIN state. It also holds the
 * process-wide name of the last stopped activity, which starts as an empty string; the main screen
 * writes and compares it to decide whether to prompt for a PIN. The secured flag is derived at
 * startup from whether a PIN is stored, and setters keep it in step as the PIN changes.
 */
package com.melrofen;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.flurry.android.FlurryAgent;

public class RurApplication extends Application {

    private Typeface avenirRomanFont;
    private Typeface avenirHeavyFont;
    private Typeface avenirMediumFont;
    private Typeface avenirBookFont;
    private Typeface cochinFont;
    private Typeface cochinBoldFont;
    private Typeface cochinBoldItalicFont;
    /**
     * Reset to "" on each process start; the main screen's onResume treats "" as a fresh start.
     */
    private  static String nameOfLastStoppedActivity;

    private boolean applicationSecured;

    public Typeface getAvenirHeavyFont() {
        return avenirHeavyFont;
    }

    public Typeface getAvenirMediumFont() {
        return avenirMediumFont;
    }

    public Typeface getAvenirRomanFont() {
        return avenirRomanFont;
    }

    public Typeface getCochinFont() {
        return cochinFont;
    }

    public Typeface getCochinBoldFont() {
        return cochinBoldFont;
    }

    public Typeface getCochinBoldItalicFont() {
        return cochinBoldItalicFont;
    }

    public Typeface getAvenirBookFont() {
	return avenirBookFont;
    }

    private static RurApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();

        FlurryAgent.setLogEnabled(BuildConfig.DEBUG);
        FlurryAgent.init(this, getString(R.string.flurry_api_key));
        // Set before the fonts and before the preferences read below, which goes through it.
        mInstance = this;
        // createFromAsset throws when the asset is missing, so each of these file names must exist
        // in assets.
        avenirRomanFont = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Roman.otf");
        avenirHeavyFont = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Heavy.otf");
	avenirMediumFont = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
	avenirBookFont = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        cochinFont = Typeface.createFromAsset(getAssets(), "Cochin.otf");
        cochinBoldFont = Typeface.createFromAsset(getAssets(), "Cochin_LT_Bold.ttf");
        cochinBoldItalicFont = Typeface.createFromAsset(getAssets(), "Cochin_LT_Bold_Italic.ttf");

        nameOfLastStoppedActivity = "";
        
        SharedPreferences prefs = mInstance.getSharedPreferences(
                                                                 RiseUpMainActivity.MAIN_SHARED_PREFS, MODE_PRIVATE);
        // A missing key defaults to "", which counts as no PIN.
        String pinCode = prefs.getString(RiseUpMainActivity.PIN_CODE_TAG, "");
        
	if(pinCode.equals("")) {
	    applicationSecured = false;
	} else {
	    applicationSecured = true;
	}
	
    }
    
    
    public static RurApplication getInstance(){
        return mInstance;
    }
    
    public static String getNameOfLastStoppedActivity() {
        return nameOfLastStoppedActivity;
    }

    public static void setNameOfLastStoppedActivity(String nameOfLastStoppedActivity) {
        RurApplication.nameOfLastStoppedActivity = nameOfLastStoppedActivity;
    }

    public boolean isApplicationSecured() {
        return applicationSecured;
    }
        
    public void setApplicationSecured(boolean applicationSecured) {
	this.applicationSecured = applicationSecured;
    }
        
    public String getPin() {
	
	SharedPreferences prefs = mInstance.getSharedPreferences(
                RiseUpMainActivity.MAIN_SHARED_PREFS, MODE_PRIVATE);
	// Reads preferences on each call instead of caching, so it returns the latest stored PIN, or
	// "" when none is set.
	return prefs.getString(RiseUpMainActivity.PIN_CODE_TAG, "");
	
    }

}
