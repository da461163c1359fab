/*
 * Hosts a four-tab action bar kept in step with a ViewPager: selecting a tab moves the pager, and
 * swiping the pager selects the tab. The last selected section is saved in shared preferences on
 * pause and restored on create. A RECENTLY_VIEWED intent extra switches the screen into a mode
 * where the third page shows recently viewed skills, rebuilt from stored strings, under a header
 * with back and reset buttons. On resume it registers the notification receiver and may prompt for
 * a PIN, deciding from the last-stopped name kept in RurApplication and from the onResult flag. It
 * also sends one location fix to analytics, taken from either GPS updates or the fused provider's
 * last location.
 */
package com.melrofen;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.melrofen.checkin.CheckInFragment;
import com.melrofen.copingskills.CopingSkill;
import com.melrofen.copingskills.CopingSkillsFragment;
import com.melrofen.copingskills.RecentlyViewedFragment;
import com.melrofen.extras.ExtrasFragment;
import com.melrofen.extras.RiseUpForegroundReceiver;
import com.melrofen.meallog.MealLogFragment;
import com.melrofen.utils.Const;
import com.melrofen.utils.PINUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class RiseUpMainActivity extends FragmentActivity implements ActionBar.TabListener, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * One-second debounce shared by the back and reset click handlers; onResume sets it to 0, so
     * the first tap after returning to the screen is never dropped.
     */
    public long mLastClickTime = 0;
    public static final String MAIN_SHARED_PREFS = "com.melrofen";
    public static final String PIN_CODE_TAG = "PIN_CODE";
    private static final String SELECTED_SECTION_TAG = "SELECTED_SECTION";
    /**
     * Static and replaced on every onCreate, so it always refers to the adapter of the most
     * recently created instance of this screen.
     */
    public static AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    private ActionBar actionBar;
    private TextView mTabTitle;
    private ViewPager mViewPager;
    private Resources mRes;
    /**
     * True means the screen is returning from an activity result, which suppresses the PIN prompt
     * in onResume; onCreate, onPause and onStop clear it, and onActivityResult sets it for most
     * results.
     */
    private boolean onResult = true;
    private SharedPreferences prefs;
    private Activity mInstance;
    /**
     * Index 0 to 3 of the current tab, written by onTabSelected and saved in onPause; it holds -1
     * only until onCreate reads the saved value.
     */
    private int selectedSection = -1;
    /**
     * Read once from the intent. It chooses the header layout and the fragment on page 2, and it
     * is appended to the class name saved as the last stopped activity, so the two modes count as
     * different screens.
     */
    private boolean recentlyViewed = false;
    private ImageView backIv;
    public static ImageView resetIv;
    /**
     * Static list built only in recently-viewed mode; the reset button and onActivityResult read
     * it.
     */
    public static ArrayList<CopingSkill> recentlyViewedSkills;

    protected LocationManager locationManager;
    protected LocationListener locationListener;
    protected Location mLastLocation;
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Registered in onResume and unregistered in onPause, so each registration is paired with the
     * next pause.
     */
    private final RiseUpForegroundReceiver mBroadcastReceiver = new RiseUpForegroundReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.start(this);
        setContentView(R.layout.activity_riseup_main);


        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // A minimum time of 0 and a minimum distance of 0 deliver every GPS fix, but
        // onLocationChanged keeps only the first and then removes the updates.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

        // Connects right away; if onConnected finds a cached fix before any GPS fix arrives, it
        // sends that one and stops the GPS updates.
        buildGoogleApiClient();

        mInstance = this;
        recentlyViewed = getIntent().getBooleanExtra("RECENTLY_VIEWED", false);
        if (recentlyViewed) {
            // A missing key yields null, which leaves the list empty rather than failing.
            Set<String> recentlyViewedSkillsSet = CopingSkillsFragment.copingSkillsSharedPrefs.getStringSet("RECENTLY_VIEWED_SKILLS", null);

            recentlyViewedSkills = new ArrayList<>();
            if (recentlyViewedSkillsSet != null)
                for (String s : recentlyViewedSkillsSet) {
                    // Each entry is split on '#': the first field goes to the constructor, the
                    // second is parsed with Integer.parseInt, and the third becomes the date; for
                    // example "A#5#B" gives A, 5 and B.
                    String[] skillArr = s.split("#");
                    CopingSkill copingSkill = new CopingSkill(skillArr[0], Integer.parseInt(skillArr[1]), this);
                    copingSkill.setDate(skillArr[2]);
                    recentlyViewedSkills.add(copingSkill);

                }
            // Reversing the date comparator puts the skill it ranks latest first in the list.
            Collections.sort(recentlyViewedSkills, Collections.reverseOrder(new CopingSkill.CopingSkillDateComparator()));

        }

        prefs = getSharedPreferences(
                MAIN_SHARED_PREFS, MODE_PRIVATE);
        // Cleared so that a fresh creation never counts as returning from a result, which lets the
        // first onResume prompt for the PIN.
        onResult = false;

        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(
                getSupportFragmentManager());

        actionBar = getActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        // The single-argument setDisplayOptions replaces the whole flag set, leaving only the
        // custom view and home enabled; the home view is then hidden directly.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME);

        // Hide the home icon together with its container.
        View home = findViewById(android.R.id.home);
        ((View) home.getParent()).setVisibility(View.GONE);
        home.setVisibility(View.GONE);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Only the recently-viewed branch wires backIv and resetIv, so they stay null in normal
        // mode; every later use of them in onTabSelected is guarded by recentlyViewed.
        if (!recentlyViewed)
            actionBar.setCustomView(R.layout.header);
        else {
            actionBar.setCustomView(R.layout.header_back_save3);
            actionBar.setDisplayShowCustomEnabled(true);

            backIv = (ImageView) actionBar.getCustomView().findViewById(
                    R.id.header_back);

            backIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap within 1000 ms of the last accepted tap on either button is ignored;
                    // taps at 5000 ms and 5600 ms keep only the first.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // Back closes the screen only while the recently viewed page at position 2 is
                    // selected; on any other tab the tap does nothing.
                    if (actionBar.getSelectedTab().getPosition() == 2) {
                        mInstance.finish();
                    }
                }
            });

            resetIv = (ImageView) actionBar.getCustomView().findViewById(
                    R.id.header_reset);

            resetIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    // The clearing and the preference removal sit inside the loop, so they run
                    // once per registered recently viewed fragment; with none registered, only the
                    // button is hidden.
                    for (RecentlyViewedFragment fr : mAppSectionsPagerAdapter.getFragments()) {

                        recentlyViewedSkills.clear();
                        SharedPreferences.Editor recentlyViewedSkillsEditor = CopingSkillsFragment.copingSkillsSharedPrefs.edit();
                        recentlyViewedSkillsEditor.remove("RECENTLY_VIEWED_SKILLS");
                        // commit writes the removal synchronously before the fragment is asked to
                        // refresh.
                        recentlyViewedSkillsEditor.commit();
                        fr.refreshRecentlyViewedItems();
                    }
                    resetIv.setVisibility(View.GONE);
                }
            });

            // Starts hidden when the recent list is empty, matching what onTabSelected does for
            // position 2.
            if (RecentlyViewedFragment.recentSkillsListIsEmpty()) {
                resetIv.setVisibility(View.GONE);
            }

        }

        // Both header layouts must contain header_title, because this lookup runs in either mode.
        mTabTitle = (TextView) actionBar.getCustomView().findViewById(R.id.header_title);
        // The font comes from RurApplication, whose onCreate has already loaded it by the time any
        // activity is created.
        mTabTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());

        mRes = getResources();

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // The support ViewPager raises any limit below 1 to 1, so one page on each side of the
        // current page stays created.
        mViewPager.setOffscreenPageLimit(0);
        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // When swiping between different app sections, notify
                        // the shown fragment and select the corresponding tab.

                        RurFragmentInterface fragment = (RurFragmentInterface) mAppSectionsPagerAdapter.instantiateItem(mViewPager,
                                position);
                        if (fragment != null) {
                            fragment.fragmentBecameVisible();
                        }

                        // Selecting the tab runs onTabSelected, which calls setCurrentItem with
                        // the same position, keeping tab and pager in step.
                        actionBar.setSelectedNavigationItem(position);
                    }
                });

        // For each of the sections in the app, add a tab to the action bar.

        actionBar.addTab(actionBar
                .newTab()
                .setIcon(R.drawable.check_in_unselected)
                .setTabListener(this));
        // The order in which tabs are added fixes positions 0 to 3, which must match the switches
        // in onTabSelected, onTabUnselected and getItem.
        actionBar.addTab(actionBar
                .newTab()
                .setIcon(R.drawable.meal_log_unselected)
                .setTabListener(this));
        actionBar.addTab(actionBar
                .newTab()
                .setIcon(R.drawable.coping_unselected)
                .setTabListener(this));
        actionBar.addTab(actionBar
                .newTab()
                .setIcon(R.drawable.extras_unselected)
                .setTabListener(this));

        // Restores the section saved by onPause, defaulting to 0; selecting it runs onTabSelected,
        // which sets the icon and title and moves the pager.
        selectedSection = prefs.getInt(SELECTED_SECTION_TAG, 0);
        actionBar.setSelectedNavigationItem(selectedSection);
    }


    @Override
    public void onResume() {

        mLastClickTime = 0;
        IntentFilter intentFilter = new IntentFilter("com.melrofen.notif");
        intentFilter.setPriority(2);
        // RiseUpParentActivity registers the same receiver class with the same action and
        // priority.
        registerReceiver(mBroadcastReceiver, intentFilter);

        // The PIN is prompted only when three things hold. First, the last stopped activity is
        // this class in the same mode (for example "com.melrofen.RiseUpMainActivityfalse"), or nothing
        // has stopped since the process started. Second, no PIN prompt is already active. Third,
        // the screen is not returning from an activity result.
        if (((RurApplication.getNameOfLastStoppedActivity().equals(getClass().getName() + recentlyViewed)) || RurApplication.getNameOfLastStoppedActivity().equals("")) && !PINUtils.isPINCodeActive && !onResult) {
            PINUtils.promptPINCode(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Saved on every pause, so the screen reopens on the last section.
        prefs.edit().putInt(SELECTED_SECTION_TAG, selectedSection).apply();
        unregisterReceiver(mBroadcastReceiver);
        // Recorded here as well as in onStop; since pause precedes stop, the name is already set
        // when the screen is only paused.
        RurApplication.setNameOfLastStoppedActivity(getClass().getName() + recentlyViewed);
        onResult = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with Apptentive.onStart in onStart.
        Apptentive.onStop(this);
        RurApplication.setNameOfLastStoppedActivity(getClass().getName() + recentlyViewed);
        onResult = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Apptentive.onStart(this);
    }

    @Override
    protected void onDestroy() {
        // Nothing may keep this screen after it is gone: no GPS updates and no Play services client.
        locationManager.removeUpdates(this);
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {
        // Puts back the unselected icon; positions outside 0 to 3 are ignored.
        switch (tab.getPosition()) {
            case 0:
                tab.setIcon(R.drawable.check_in_unselected);
                break;
            case 1:
                tab.setIcon(R.drawable.meal_log_unselected);
                break;
            case 2:
                tab.setIcon(R.drawable.coping_unselected);
                break;
            case 3:
                tab.setIcon(R.drawable.extras_unselected);
                break;


        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction fragmentTransaction) {

        // Sets the selected icon and title for the position; in recently-viewed mode it also picks
        // the back logo and whether reset is shown.
        switch (tab.getPosition()) {
            case 0:
                tab.setIcon(R.drawable.check_in_selected);
                mTabTitle.setText(mRes.getString(R.string.tab_title_check_in));

                if (recentlyViewed) {
                    backIv.setImageResource(R.drawable.nav_bar_logo);
                    resetIv.setVisibility(View.GONE);
                }
                selectedSection = 0;
                break;
            case 1:
                tab.setIcon(R.drawable.meal_log_selected);
                mTabTitle.setText(mRes.getString(R.string.tab_title_meal_log));

                if (recentlyViewed) {
                    backIv.setImageResource(R.drawable.nav_bar_logo);
                    resetIv.setVisibility(View.GONE);
                }
                selectedSection = 1;
                break;
            case 2:
                tab.setIcon(R.drawable.coping_selected);
                if (!recentlyViewed) {
                    mTabTitle.setText(mRes
                            .getString(R.string.tab_title_coping_skills));
                } else {
                    mTabTitle.setText(mRes
                            .getString(R.string.tab_title_recently_viewed));

                    // Only the recently viewed page gets this logo and the reset button, which is
                    // shown only while the list has entries.
                    backIv.setImageResource(R.drawable.nav_bar_logo4);

                    if (RecentlyViewedFragment.recentSkillsListIsEmpty()) {
                        resetIv.setVisibility(View.GONE);
                    } else {
                        resetIv.setVisibility(View.VISIBLE);
                    }

                }
                selectedSection = 2;
                break;
            case 3:
                tab.setIcon(R.drawable.extras_selected);
                mTabTitle.setText(mRes.getString(R.string.tab_title_extras));

                if (recentlyViewed) {
                    backIv.setImageResource(R.drawable.nav_bar_logo);
                    resetIv.setVisibility(View.GONE);
                }
                selectedSection = 3;
                break;

        }
        // Runs after the switch for every tab; this call is what moves the pager when a tab is
        // tapped.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {

    }

    /**
     * Uses reflection. For the support ActionBarImplJB it looks up the mActionBar field on the
     * superclass and unwraps the inner action bar, then calls that object's
     * setHasEmbeddedTabs(boolean). Each reflective failure is caught and ignored, so on an action
     * bar without these members the call has no effect.
     */
    public static void setHasEmbeddedTabs(Object inActionBar, boolean inHasEmbeddedTabs) {
        Class<?> actionBarClass = inActionBar.getClass();
        if ("android.support.v7.app.ActionBarImplJB".equals(actionBarClass.getName())) {
            actionBarClass = actionBarClass.getSuperclass();
        }

        try {
            // If the field is absent, the original object and class are kept, and the method
            // lookup below uses them.
            Field actionBarField = actionBarClass.getDeclaredField("mActionBar");
            actionBarField.setAccessible(true);
            Object icsActionBar = actionBarField.get(inActionBar);
            actionBarClass = icsActionBar.getClass();
            inActionBar = icsActionBar;
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (NoSuchFieldException e) {
        }

        try {
            Method setHasEmbeddedTabsMethod = actionBarClass.getDeclaredMethod(
                    "setHasEmbeddedTabs", boolean.class);
            setHasEmbeddedTabsMethod.setAccessible(true);
            setHasEmbeddedTabsMethod.invoke(inActionBar, inHasEmbeddedTabs);
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        }
    }


    @Override
    public void onBackPressed() {

        // Back always finishes this screen rather than moving between tabs.
        this.finish();
    }

    // Fragment container for each application interface
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        SparseArray<Fragment> registeredFragments = new SparseArray<>();
        /**
         * Collects each RecentlyViewedFragment that getItem creates, so the reset button can
         * refresh every one of them.
         */
        public ArrayList<RecentlyViewedFragment> fragments = new ArrayList<>();

        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            switch (i) {
                case 0:
                    fragment = new CheckInFragment();
                    break;
                case 1:
                    fragment = new MealLogFragment();
                    break;
                case 2:
                    if (!recentlyViewed) {
                        fragment = new CopingSkillsFragment();
                    } else {
                        fragment = new RecentlyViewedFragment();
                        fragments.add((RecentlyViewedFragment) fragment);
                    }
                    break;
                case 3:
                    fragment = new ExtrasFragment();
                    break;
                default:

                    fragment = new Fragment();

                    break;

            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Four pages, matching the four tabs added in onCreate.
            return 4;
        }

        public ArrayList<RecentlyViewedFragment> getFragments() {
            return fragments;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static int checkInSelectedQuote = -1;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TEEST", "Code: " + requestCode);
        // Only a successful PIN-setup result changes the PIN: a non-empty INPUT is stored and
        // marks the app secured, while an empty string removes the stored PIN and clears the flag.
        if (resultCode == RESULT_OK && requestCode == Const.EXTRAS_SET_PIN_REQ_CODE) {
            if (data.hasExtra("INPUT")) {

                String pin = data.getStringExtra("INPUT");

                if (!pin.equals("")) {
                    prefs.edit().putString(PIN_CODE_TAG, pin).apply();
                    RurApplication.getInstance().setApplicationSecured(true);
                } else {
                    prefs.edit().remove(PIN_CODE_TAG).apply();
                    RurApplication.getInstance().setApplicationSecured(false);
                }

                Log.d("PIN", "PIN updated");

            }
        } else {

            // The recently viewed skill's result turns off the delete icons and redraws the list.
            // It needs recentlyViewedSkills, which onCreate only builds in recently-viewed mode.
            if (requestCode == Const.COPING_SKILLS_RECENTLY_VIEWED_REQ_CODE) {

                for (CopingSkill skill : recentlyViewedSkills) {
                    skill.setDeleteIconEnabled(false);
                }

                // adapter is a static field of RecentlyViewedFragment; the skills were changed in
                // place, so notifying it redraws them.
                RecentlyViewedFragment.adapter.notifyDataSetChanged();


            } else if (requestCode == 211) {
                // Both remaining branches set onResult the same way. Because onActivityResult runs
                // before onResume, the next PIN check sees the flag and skips the prompt.
                onResult = true;
            } else
                onResult = true;
        }

    }

    /**
     * Set once a location has reached analytics by either path, so later fixes are not sent again.
     */
    boolean locationSent = false;

    @Override
    public void onLocationChanged(Location location) {
        if (!locationSent) {
            // The float cast limits precision; near 40 degrees a float steps by 2^-18, about
            // 3.8e-6 degrees.
            float latitude = (float) location.getLatitude();
            float longitude = (float) location.getLongitude();
            FlurryAgent.setLocation(latitude, longitude);

            locationSent = true;
        }
        // Removes updates on every call, so GPS stays requested only until the first fix arrives.
        locationManager.removeUpdates(this);
    }


    @Override
    public void onProviderDisabled(String provider) {

    }


    @Override
    public void onProviderEnabled(String provider) {

    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


    @Override
    public void onConnected(Bundle connectionHint) {
        // The fused provider's cached fix can be null; only a non-null fix is sent, and only then
        // are GPS updates stopped.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            float latitude = (float) mLastLocation.getLatitude();
            float longitude = (float) mLastLocation.getLongitude();
            FlurryAgent.setLocation(latitude, longitude);
            locationSent = true;
            locationManager.removeUpdates(this);
        }
    }


    @Override
    public void onConnectionSuspended(int cause) {

    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * Registers this activity as both the connection callback and the failure listener, then
     * connects at once, so onConnected or onConnectionFailed is called asynchronously later.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

}
