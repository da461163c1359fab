/*
 * Lets the user search a fixed list of emotions read from the predefined_emotions string array and
 * return an index. Items carry their array position, are sorted with AddEmotionsActivity's
 * comparator and are filtered by SearchEmotionsArrayAdapter as the search text changes. Back
 * cancels, and save lets finish return addedEmotionIndex under "INPUT". The onResult flag, set in
 * onActivityResult for request code 211 and cleared in onPause and onStop, suppresses the PIN
 * prompt on the resume that follows that result.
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
import com.melrofen.checkin.list.CheckInEmotionsItem;
import com.melrofen.checkin.list.SearchEmotionsArrayAdapter;
import com.melrofen.utils.PINUtils;
import com.melrofen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class SearchEmotionsActivity extends RiseUpParentActivity {

    /**
     * Filled from the predefined_emotions array resource in onCreate; each element becomes one
     * list item.
     */
    private String[] predefinedEmotions;

    public EditText searchValue;

    private SearchEmotionsArrayAdapter adapter;

    /**
     * Public, so code holding this activity can set it; finish sends it under "INPUT", and it is
     * -1 if nothing changed it.
     */
    public int addedEmotionIndex = -1;
    /**
     * Set by the back header button, which makes finish skip setResult.
     */
    private boolean cancel = false;

    public ListView emotionsList;

    public ImageView saveIv;

    /**
     * True between a request-code-211 result and the next onPause or onStop; while true, onResume
     * skips the PIN prompt.
     */
    private boolean onResult;

    /**
     * Raised by onBackPressed before the default back handling calls finish, so the back key sets
     * no result; finish clears it.
     */
    private boolean backPressed = false;

    /**
     * elapsedRealtime of the last accepted header tap; back and save share it, so taps at 2000 ms
     * and 2500 ms count once.
     */
    private long mLastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_emotions);

        onResult = false;

        ActionBar ab = getActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);

        ab.setCustomView(R.layout.header_back_save);
        ab.setDisplayShowCustomEnabled(true);

        TextView headerTitle = (TextView) ab.getCustomView().findViewById(R.id.header_title);
        headerTitle.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
        headerTitle.setText(getResources().getString(R.string.title_activity_search_emotions));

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
        // Starts hidden, and this file's text watcher never changes its visibility.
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
                // Every change reruns the adapter's asynchronous Filter with the full current
                // text.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        predefinedEmotions = this.getResources().getStringArray(
                R.array.predefined_emotions);

        // Setup the data source.
        ArrayList<CheckInEmotionsItem> items = new ArrayList<CheckInEmotionsItem>();

        for (int i = 0; i < predefinedEmotions.length; i++) {
            CheckInEmotionsItem item = new CheckInEmotionsItem(this,
                    predefinedEmotions[i],
                    CheckInEmotionsItem.STANDARD_ITEM);
            // The position in the resource array is stored before sorting, so it still identifies
            // the emotion after the list is reordered.
            item.setOriginalIndex(i);
            items.add(item); // add the item to the data source
        }

        /**
         * Sort the list
         */
        Collections.sort(items, new AddEmotionsActivity.CheckInEmotionsItemComparator());

        // The watcher registered above uses adapter, so it relies on no text change arriving
        // before this assignment.
        adapter = new SearchEmotionsArrayAdapter(this, R.layout.row_search_emotion, items);
        emotionsList = (ListView) findViewById(R.id.emotions_list);
        emotionsList.setAdapter(adapter);

        QuickScroll fastTrack = (QuickScroll) findViewById(R.id.quickscroll);
        fastTrack.init(QuickScroll.TYPE_POPUP, emotionsList, adapter,
                QuickScroll.STYLE_NONE);
        fastTrack.setFixedSize(2);
        fastTrack.setPopupColor(QuickScroll.BLUE_LIGHT, QuickScroll.BLUE_LIGHT_SEMITRANSPARENT, 1, Color.WHITE, 1);

        // The alphabet track is appended to the parent of the view Utils.getLeafView returns for
        // the content root.
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
        View topMostView = Utils.getLeafView(rootView);
        ViewGroup leafParent = (ViewGroup) topMostView.getParent();
        leafParent.addView(Utils.createAlphabetTrack(this));
    }

    @Override
    public void finish() {
        // With neither flag set, as after a save tap, the caller receives addedEmotionIndex under
        // "INPUT"; otherwise no result is set.
        if (!cancel && !backPressed) {
            Intent data = new Intent();
            data.putExtra("INPUT", addedEmotionIndex);
            setResult(RESULT_OK, data);
        }

        backPressed = false;

        super.finish();
    }

    @Override
    public void onBackPressed() {
        backPressed = true;

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Clearing here limits the suppression to the single resume that directly follows the
        // result.
        onResult = false;

        RurApplication.setNameOfLastStoppedActivity(SearchEmotionsActivity.this.getClass().getName());

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        onResult = false;

        RurApplication.setNameOfLastStoppedActivity(SearchEmotionsActivity.this.getClass().getName());
    }

    @Override
    protected void onResume() {
        mLastClickTime = 0L;

        // Prompts for the PIN only when the recorded name is this class or empty, isPINCodeActive
        // is false and no 211 result has just arrived.
        if ((RurApplication.getNameOfLastStoppedActivity().equals(SearchEmotionsActivity.this.getClass().getName()) || (RurApplication.getNameOfLastStoppedActivity().equals(""))) && (!PINUtils.isPINCodeActive) && !onResult) {
            PINUtils.promptPINCode(this);
        }

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs before onResume when an activity this screen started returns, so
        // setting onResult here skips the PIN prompt on that resume.
        if (requestCode == 211) {
            onResult = true;
        }
    }
}
