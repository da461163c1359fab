/*
 * Lets the user search the stored actions and close with a result. onCreate opens MealsDatasource,
 * wraps each action from getAllActions in a CheckInActionsItem that remembers its position in that
 * list, sorts the items by translated name and hands them to SearchActionsArrayAdapter, whose
 * filter reruns on every edit of the search field. The back and save header buttons share one
 * debounce timestamp. Back sets cancel so finish returns nothing, while save lets finish return
 * newAction under "NEW_INPUT". The datasource is closed in onPause and reopened in onResume, which
 * may also ask for the PIN.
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
import com.melrofen.checkin.list.CheckInActionsItem;
import com.melrofen.checkin.list.SearchActionsArrayAdapter;
import com.melrofen.db.Action;
import com.melrofen.db.MealsDatasource;
import com.melrofen.utils.PINUtils;
import com.melrofen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchActionsActivity extends RiseUpParentActivity {

    /**
     * Opened in onCreate and in each onResume, and closed in each onPause, so it is open while the
     * activity is in the foreground.
     */
    private MealsDatasource datasource;

    public EditText searchValue;

    private SearchActionsArrayAdapter adapter;

    /**
     * Set by the back header button; once true, finish never calls setResult, so the caller gets
     * the default canceled result.
     */
    public boolean cancel = false;

    public int addedActionIndex = -1;
    /**
     * Public, so code holding this activity can change it; finish sends it under "NEW_INPUT" and
     * it stays empty unless changed.
     */
    public String newAction = "";

    public ListView actionsList;

    public ImageView saveIv;

    /**
     * Raised by onBackPressed just before the default back handling calls finish, so that path
     * returns no result; finish clears it again.
     */
    private boolean backPressed = false;

    /**
     * elapsedRealtime of the last accepted header tap, shared by both buttons; back at 8000 ms
     * followed by save at 8400 ms ignores the save, because 400 < 1000.
     */
    private long mLastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_actions);

        datasource = new MealsDatasource(this);
        datasource.open();

        ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        // Replaces the standard action bar with a layout whose title, back and submit views are
        // looked up below through getCustomView.
        ab.setCustomView(R.layout.header_back_save);
        ab.setDisplayShowCustomEnabled(true);

        TextView headerTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
        headerTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
        headerTitle.setText(getResources().getString(R.string.title_activity_search_actions));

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
        // Hidden until the search field holds text; the text watcher below toggles it.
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
        searchValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text shows save, even spaces only, and clearing the field hides it
                // again.
                if (!"".equals(s.toString())) {
                    saveIv.setVisibility(View.VISIBLE);
                } else {
                    saveIv.setVisibility(View.INVISIBLE);
                }

                // Filter.filter works asynchronously, so the list can update a moment after the
                // keystroke that asked for it.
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
        ArrayList<CheckInActionsItem> items = new ArrayList<CheckInActionsItem>();
        // The cast requires getAllActions to return an ArrayList; any other List type throws
        // ClassCastException here.
        ArrayList<Action> newActions = (ArrayList<Action>) datasource
                .getAllActions();

        for (int i = 0; i < newActions.size(); i++) {
            CheckInActionsItem item = new CheckInActionsItem(this,
                    newActions.get(i).getName(),
                    CheckInActionsItem.STANDARD_ITEM);
            // The index is set before sorting, so it keeps the item's position in the
            // getAllActions list after the sort moves it.
            item.setOriginalIndex(i);
            items.add(item); // add the item to the data source
        }

        /**
         * Sort the list
         */
        Collections.sort(items, new CheckInActionsItemComparator());

        // The watcher registered above dereferences adapter, so it relies on no text change
        // arriving before this assignment.
        adapter = new SearchActionsArrayAdapter(this, R.layout.row_search_action, items);
        actionsList = (ListView) findViewById(R.id.actions_list);
        actionsList.setAdapter(adapter);

        QuickScroll fastTrack = (QuickScroll) findViewById(R.id.quickscroll);
        // The popup scrubber is bound to the same list and adapter as the rows it scrolls.
        fastTrack.init(QuickScroll.TYPE_POPUP, actionsList, adapter,
                QuickScroll.STYLE_NONE);
        fastTrack.setFixedSize(2);
        fastTrack.setPopupColor(QuickScroll.BLUE_LIGHT, QuickScroll.BLUE_LIGHT_SEMITRANSPARENT, 1, Color.WHITE, 1);

        // The alphabet track built by Utils.createAlphabetTrack is appended to the parent of
        // whatever view Utils.getLeafView returns for the content root, not to the root itself.
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        View topMostView = Utils.getLeafView(rootView);
        ViewGroup leafParent = (ViewGroup) topMostView.getParent();
        leafParent.addView(Utils.createAlphabetTrack(this));
    }

    /**
     * Comparator to sort the list by translated name, ignoring case.
     */

    public static class CheckInActionsItemComparator implements
            Comparator<CheckInActionsItem> {
        @Override
        public int compare(CheckInActionsItem object1,
                           CheckInActionsItem object2) {
            // Both names are lowercased with the default locale and compared by String.compareTo,
            // which orders UTF-16 code units: "apple" against "Banana" compares "apple" with
            // "banana", so apple comes first, while a name starting with "é" sorts after one
            // starting with "z".
            return object1.getTranslatedActionsName().toLowerCase().compareTo(object2.getTranslatedActionsName().toLowerCase());
        }
    }

    @Override
    public void finish() {
        // A save tap leaves both flags false, so the result carries "NEW_INPUT"; the back button
        // or back key skips it.
        if (!cancel && !backPressed) {
            Intent data = new Intent();
            data.putExtra("NEW_INPUT", newAction);
            setResult(RESULT_OK, data);
        }

        // Cleared so the flag only affects the finish call the back key triggered.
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
        // Resetting to zero lets the first header tap after resuming pass the 1000 ms check
        // straight away.
        mLastClickTime = 0L;

        // Reopens the datasource that onPause closed.
        datasource.open();

        // The PIN is prompted when the name last recorded by onPause or onStop is this class or
        // empty, and PINUtils.isPINCodeActive is false. Because this class records its own name on
        // pause, returning to it from the background matches. Returning from another activity that
        // recorded its own name does not match.
        if ((RurApplication.getNameOfLastStoppedActivity().equals(SearchActionsActivity.this.getClass().getName()) || (RurApplication.getNameOfLastStoppedActivity().equals(""))) && (!PINUtils.isPINCodeActive)) {
            PINUtils.promptPINCode(this);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // The datasource is closed before the name is recorded; onResume reopens it.
        datasource.close();
        RurApplication.setNameOfLastStoppedActivity(SearchActionsActivity.this.getClass().getName());

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records the same class name as onPause, again after super.onStop has run.
        RurApplication.setNameOfLastStoppedActivity(SearchActionsActivity.this.getClass().getName());
    }
}
