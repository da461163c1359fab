/*
 * Lets the user search the stored drugs and return a choice. onCreate opens MealsDatasource, turns
 * each drug from getAllDrugs into a CheckInDrugsItem that remembers its position in that list,
 * sorts the items by translated name and gives them to SearchDrugsArrayAdapter, whose filter
 * reruns on every edit of the search field. The header back and save buttons share one debounce
 * timestamp. Back sets cancel so no result is set, while save lets finish return addedDrugIndex
 * under "INPUT" and newDrug under "NEW_INPUT". onPause closes the datasource and records this
 * class name, and onResume reopens it and may prompt for the PIN.
 */
package com.melrofen.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.andraskindler.quickscroll.QuickScroll;
import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.checkin.list.CheckInDrugsItem;
import com.melrofen.checkin.list.SearchDrugsArrayAdapter;
import com.melrofen.db.Drug;
import com.melrofen.db.MealsDatasource;
import com.melrofen.utils.PINUtils;
import com.melrofen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SearchDrugsActivity extends RiseUpParentActivity {

    /**
     * Opened in onCreate and each onResume and closed in each onPause, so it is open while the
     * activity is in the foreground.
     */
    private MealsDatasource datasource;

    public EditText searchValue;

    private SearchDrugsArrayAdapter adapter;

    /**
     * Set by the back header button; while true, finish skips setResult and the caller receives
     * the default canceled result.
     */
    public boolean cancel = false;

    public int addedDrugIndex = -1;
    /**
     * Public, so code holding this activity can set it; finish sends addedDrugIndex under "INPUT"
     * and this under "NEW_INPUT", which are -1 and empty if nothing changed them.
     */
    public String newDrug = "";

    public ListView drugsList;

    public ImageView saveIv;

    /**
     * Raised by onBackPressed right before the default back handling calls finish, so the back key
     * returns no result; finish clears it.
     */
    private boolean backPressed = false;

    /**
     * Time of the last accepted header tap from elapsedRealtime, shared by back and save; a tap at
     * 3000 ms followed by one at 3900 ms is ignored, because 900 < 1000.
     */
    private long mLastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_drugs);

        datasource = new MealsDatasource(this);
        datasource.open();

        ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        // Swaps in a custom header layout; its title, back and submit views are found below via
        // getCustomView.
        ab.setCustomView(R.layout.header_back_save);
        ab.setDisplayShowCustomEnabled(true);

        TextView headerTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
        headerTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
        headerTitle.setText(getResources().getString(R.string.title_activity_search_drugs));

        // For a German default locale, the header title is set to 16 scaled pixels through
        // setTextSize(float).
        if (Locale.getDefault().getLanguage().equals("de")) {
            headerTitle.setTextSize(16f);
        }

        final Activity activity = this;

        ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.header_back);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                cancel = true;
                activity.finish();
            }
        });

        saveIv = (ImageView) ab.getCustomView().findViewById(R.id.header_submit);
        // Hidden until the search field holds text, as toggled by the watcher below.
        saveIv.setVisibility(View.INVISIBLE);
        saveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                activity.finish();
            }
        });

        searchValue = (EditText) findViewById(R.id.feeling_search_value);
        searchValue.setTypeface(RurApplication.getInstance().getAvenirBookFont());

        // Same German-only size reduction for the search field.
        if (Locale.getDefault().getLanguage().equals("de")) {
            searchValue.setTextSize(16f);
        }

        searchValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Shows save for any non-empty text, including only spaces, and hides it once the
                // field is emptied.
                if (!"".equals(s.toString())) {
                    saveIv.setVisibility(View.VISIBLE);
                } else {
                    saveIv.setVisibility(View.INVISIBLE);
                }

                // The adapter's Filter runs asynchronously, so the visible rows may lag the latest
                // keystroke briefly.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Setup the data source.
        ArrayList<CheckInDrugsItem> items = new ArrayList<CheckInDrugsItem>();
        // The cast requires getAllDrugs to return an ArrayList; any other List type fails with
        // ClassCastException.
        ArrayList<Drug> newDrugs = (ArrayList<Drug>) datasource
                .getAllDrugs();

        for (int i = 0; i < newDrugs.size(); i++) {
            CheckInDrugsItem item = new CheckInDrugsItem(this,
                    newDrugs.get(i).getName(),
                    CheckInDrugsItem.STANDARD_ITEM);
            // Recorded before sorting, so the index still points into the getAllDrugs list after
            // the sort reorders the items.
            item.setOriginalIndex(i);
            items.add(item); // add the item to the data source
        }

        /**
         * Sort the list
         */
        Collections.sort(items, new CheckInDrugsItemComparator());

        // The text watcher added above uses adapter, so it depends on no text change firing before
        // this assignment.
        adapter = new SearchDrugsArrayAdapter(this, R.layout.row_search_drug, items);
        drugsList = (ListView) findViewById(R.id.drugs_list);
        drugsList.setAdapter(adapter);

        QuickScroll fastTrack = (QuickScroll) findViewById(R.id.quickscroll);
        // The QuickScroll popup is tied to the same ListView and adapter as the drug rows.
        fastTrack.init(QuickScroll.TYPE_POPUP, drugsList, adapter,
                QuickScroll.STYLE_NONE);
        fastTrack.setFixedSize(2);
        fastTrack.setPopupColor(QuickScroll.BLUE_LIGHT, QuickScroll.BLUE_LIGHT_SEMITRANSPARENT, 1, Color.WHITE, 1);

        // The alphabet track from Utils.createAlphabetTrack goes into the parent of the view that
        // Utils.getLeafView returns for the content root.
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        View topMostView = Utils.getLeafView(rootView);
        ViewGroup leafParent = (ViewGroup) topMostView.getParent();
        leafParent.addView(Utils.createAlphabetTrack(this));
    }

    /**
     * Comparator to sort the list by translated name, ignoring case.
     */

    public static class CheckInDrugsItemComparator implements
            Comparator<CheckInDrugsItem> {
        @Override
        public int compare(CheckInDrugsItem object1,
                           CheckInDrugsItem object2) {
            // Names are lowercased in the default locale, then compared by code units with
            // String.compareTo: "Aspirin" and "ibuprofen" become "aspirin" and "ibuprofen", so
            // Aspirin sorts first, and names with accented initials land after "z".
            return object1.getTranslatedDrugName().toLowerCase().compareTo(object2.getTranslatedDrugName().toLowerCase());
        }
    }

    @Override
    public void finish() {
        // A save tap leaves cancel and backPressed false, so both extras are sent; the back button
        // or back key leaves the result unset.
        if (!cancel && !backPressed) {
            Intent data = new Intent();
            data.putExtra("INPUT", addedDrugIndex);
            data.putExtra("NEW_INPUT", newDrug);
            setResult(RESULT_OK, data);
        }

        // Reset so the flag only covers the finish call the back key caused.
        backPressed = false;

        super.finish();
    }

    @Override
    public void onBackPressed() {
        backPressed = true;

        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Zeroing the timestamp lets the first header tap after resuming pass the debounce check
        // immediately.
        mLastClickTime = 0L;

        datasource.open();

        // Prompts for the PIN when the recorded last-stopped name is this class or empty, and
        // PINUtils.isPINCodeActive is false. onPause here records this class, so coming back to
        // this same screen matches.
        if ((RurApplication.getNameOfLastStoppedActivity().equals(SearchDrugsActivity.this.getClass().getName()) || (RurApplication.getNameOfLastStoppedActivity().equals(""))) && (!PINUtils.isPINCodeActive)) {
            PINUtils.promptPINCode(this);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Closes the datasource before recording the name; onResume opens it again.
        datasource.close();
        RurApplication.setNameOfLastStoppedActivity(SearchDrugsActivity.this.getClass().getName());

        super.onPause();
    }

    @Override
    public void onStop() {
        // Sets the same class name that onPause recorded, after super.onStop returns.
        super.onStop();
        RurApplication.setNameOfLastStoppedActivity(SearchDrugsActivity.this.getClass().getName());
    }
}
