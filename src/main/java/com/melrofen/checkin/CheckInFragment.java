/*
 * Check-in tab of the main screen: it shows a quote, an export button and a button that opens
 * CheckInMainActivity. A quote is picked by index from the quotes string array, and the index is
 * kept in RiseUpMainActivity.checkInSelectedQuote. Because of that, the same quote comes back on
 * recreate, on resume and when the tab becomes visible, until a tap on the quote picks a new
 * random one. Each entry is split at ':' into attribution and text. The export and add taps share
 * a 1500 ms debounce stored on the host activity.
 */
package com.melrofen.checkin;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RiseUpMainActivity;
import com.melrofen.RurApplication;
import com.melrofen.RurFragmentInterface;
import com.melrofen.export.ExportDialogFragment;
import com.melrofen.utils.Const;

import java.util.Random;

public class CheckInFragment extends Fragment implements RurFragmentInterface {

    /**
     * The host activity must be a RiseUpMainActivity; the cast in onCreateView fails otherwise.
     */
    private RiseUpMainActivity mainActivity;
    public TextView tvQuote;
    public TextView tvQuoteAttribution;
    public TextView tvCheckInAddBtn;
    public String[] quotesArr;
    public String[] exportOptions;

    public CheckInFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkin, container, false);
        mainActivity = (RiseUpMainActivity)this.getActivity();

        quotesArr = getResources().getStringArray(R.array.quotes);
        // Entries are read as "attribution:text". With "Author:Keep going", part 0 becomes "~
        // Author" and part 1 becomes the quote text; anything after a second colon is not shown.
        String[] splitQuote = quotesArr[new Random().nextInt(quotesArr.length)].split(":");

        LinearLayout quoteLl = (LinearLayout) rootView.findViewById(R.id.quote_ll);
        tvQuote = (TextView)rootView.findViewById(R.id.meal_log_quote);
        tvQuote.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
        quoteLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshQuote();
            }
        });

        tvQuoteAttribution = (TextView)rootView.findViewById(R.id.meal_log_quote_attribution);
        tvQuoteAttribution.setTypeface(RurApplication.getInstance().getCochinBoldItalicFont());
        tvQuote.setText(splitQuote[1]);
        tvQuoteAttribution.setText("~ " + splitQuote[0]);

        TextView tvExport = (TextView) rootView.findViewById(R.id.meal_log_export_btn);
        tvExport.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
        tvExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timestamp lives on mainActivity, so a tap on export and a tap on add within
                // 1500 ms of each other count as one.
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime < 1500) {
                    return;
                } else {
                    mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                }

                ExportDialogFragment dialogFragment = new ExportDialogFragment(Const.CHECK_IN_EXPORT);
                dialogFragment.show(getFragmentManager(), "Export");
            }
        });

        TextView tvAdd = (TextView) rootView.findViewById(R.id.meal_log_and_checkin_add_btn);
        tvAdd.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
        tvAdd.setText(getResources().getString(R.string.checkin_add_btn_label));
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime < 1500) {
                    return;
                } else {
                    mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
                }

                Intent intent = new Intent(getActivity(), CheckInMainActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // Must come after the text views are found; it overwrites the text set above with the
        // stored quote, or with a new one when none is stored.
        displayOldQuote();
        return rootView;
    }

    @Override
    public void onResume() {
        displayOldQuote();
        super.onResume();
    }

    @Override
    public void fragmentBecameVisible() {
        // tvQuote is null until onCreateView has run, and displayOldQuote would fail without it.
        if (tvQuote != null) displayOldQuote();
    }

    private void refreshQuote() {
        quotesArr = getResources().getStringArray(R.array.quotes);
        // Stored on the main activity so that the choice outlives this fragment instance. Any
        // index from 0 to length - 1 can come up, including the current one.
        RiseUpMainActivity.checkInSelectedQuote = new Random().nextInt(quotesArr.length);
        String[] splitQuote = quotesArr[RiseUpMainActivity.checkInSelectedQuote].split(":");
        // Unlike the first display in onCreateView, the text here is trimmed and wrapped in double
        // quotes.
        tvQuote.setText("\"" + splitQuote[1].trim() + "\"");
        tvQuoteAttribution.setText("~ " + splitQuote[0]);
    }

    private void displayOldQuote() {
        // -1 means no quote chosen yet, so a fresh random one is picked and stored.
        if (RiseUpMainActivity.checkInSelectedQuote != -1) {
            quotesArr = getResources().getStringArray(R.array.quotes);
            String[] splitQuote = quotesArr[RiseUpMainActivity.checkInSelectedQuote].split(":");
            tvQuote.setText("\"" + splitQuote[1].trim() + "\"");
            tvQuoteAttribution.setText("~ " + splitQuote[0]);
        } else {
            refreshQuote();
        }
    }

}
