/*
 * Lets the user review a list of check-in items of one category, chosen by the ITEM_TYPE extra,
 * and returns the edited list to the caller. onCreate wraps each string of the ITEMS_TO_EDIT extra
 * as a standard CheckInEditItem and gives the list to a DynamicListView and its adapter. The save
 * icon finishes normally, and finish then returns RESULT_OK with the item names as INPUT and the
 * category as INPUT_TYPE. The back icon sets cancel and system back sets backPressed, and either
 * one skips the result. onResume asks for the PIN when this class was the last one recorded as
 * stopped, or when none was recorded.
 */
package com.melrofen.checkin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpParentActivity;
import com.melrofen.RurApplication;
import com.melrofen.checkin.list.CheckInEditArrayAdapter;
import com.melrofen.checkin.list.CheckInEditItem;
import com.melrofen.checkin.list.DynamicListView;
import com.melrofen.utils.PINUtils;

import java.util.ArrayList;

public class CheckInEditActivity extends RiseUpParentActivity {

    private CheckInEditArrayAdapter adapter;
    public DynamicListView itemList;
    private ArrayList<CheckInEditItem> items;
    private int itemType;
    /**
     * Set only by the back icon; when true, finish returns without setting a result.
     */
    public boolean cancel = false;

    /**
     * Set by system back and cleared in finish after the check.
     */
    private boolean backPressed = false;

    public ImageView saveIv;

    /**
     * Shared debounce for the back and save icons: a tap within 1000 ms of the last accepted one
     * is dropped. onResume resets it to 0.
     */
    private long mLastClickTime = 0;

    public ArrayList<String> toDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_in_edit);

        items = new ArrayList<CheckInEditItem>();
        toDelete = new ArrayList<String>();

        ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        ab.setCustomView(R.layout.header_back_save);
        ab.setDisplayShowCustomEnabled(true);
        TextView headerTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
        headerTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());

        // Get type of items passed in (i.e. emotions, actions or drugs)
        itemType = getIntent().getIntExtra("ITEM_TYPE", -1);

        // EMOTIONS, ACTIONS and DRUGS select the title. Any other value, including -1 when the
        // extra is absent, leaves the header title unset.
        switch (itemType) {
            case CheckInMainActivity.EMOTIONS:
                headerTitle.setText(getResources().getString(R.string.title_activity_check_in_edit_emotions));
                break;
            case CheckInMainActivity.ACTIONS:
                headerTitle.setText(getResources().getString(R.string.title_activity_check_in_edit_actions));
                break;
            case CheckInMainActivity.DRUGS:
                headerTitle.setText(getResources().getString(R.string.title_activity_check_in_edit_drugs));
                break;
        }

        ImageView backIv = (ImageView) ab.getCustomView().findViewById(R.id.header_back);
        final Activity activity = this;
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                } else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                cancel = true;
                activity.finish();
            }
        });

        saveIv = (ImageView) ab.getCustomView().findViewById(R.id.header_submit);
        saveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                } else {
                    mLastClickTime = SystemClock.elapsedRealtime();
                }

                // Neither flag is set on this path, so finish builds the RESULT_OK intent.
                activity.finish();
            }
        });

        ArrayList<String> itemsToEdit = getIntent().getStringArrayListExtra("ITEMS_TO_EDIT");
        // When the extra is missing, the list starts empty and saving returns an empty INPUT list.
        if (itemsToEdit != null) {
            for (String itemToEdit : itemsToEdit) {
                CheckInEditItem item = new CheckInEditItem(this, itemToEdit, CheckInEditItem.STANDARD_ITEM);
                items.add(item);
            }
        }

        itemList = (DynamicListView) findViewById(R.id.items_list);
        // The list view and the adapter both receive items, and finish reads the names back from
        // items, so only changes made to this list reach the result.
        itemList.setCheeseList(items);
        adapter = new CheckInEditArrayAdapter(this, R.layout.row_checkin_edit, items);
        itemList.setAdapter(adapter);
        itemList.setChoiceMode(DynamicListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void finish() {
        if (!cancel && !backPressed) {
            Intent data = new Intent();
            ArrayList<String> remainingItems = new ArrayList<String>();
            // Names are copied in the current order of items, so the caller gets any reordering as
            // well as removals.
            for (CheckInEditItem item : items) {
                remainingItems.add(item.getName());
            }
            data.putStringArrayListExtra("INPUT", remainingItems);
            // Returns the category that was received, -1 included, so the caller can tell which
            // list the names belong to.
            data.putExtra("INPUT_TYPE", itemType);
            setResult(Activity.RESULT_OK, data);
        }

        backPressed = false;

        super.finish();
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        // The default back handling calls finish, which sees backPressed and skips the result.
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        RurApplication.setNameOfLastStoppedActivity(getClass().getName());
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        RurApplication.setNameOfLastStoppedActivity(getClass().getName());
    }

    @Override
    protected void onResume() {
        mLastClickTime = 0;

        // Same PIN rule as onResume uses elsewhere: prompt when this class was the last recorded
        // as stopped or nothing is recorded, and no PIN prompt is active.
        if ((RurApplication.getNameOfLastStoppedActivity().equals(getClass().getName()) || RurApplication.getNameOfLastStoppedActivity().equals("")) && !PINUtils.isPINCodeActive) {
            PINUtils.promptPINCode(this);
        }

        super.onResume();
    }
}
