package com.melrofen.meallog;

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

/**
 * Shows a random inspirational quote and opens export or the meal list.
 */
public class MealLogFragment extends Fragment implements RurFragmentInterface {

	public TextView tvQuote;
	public TextView tvQuoteAttribution;
	public String[] quotesArr;
	public String[] exportOptions;
	private RiseUpMainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.fragment_meal_log, container, false);

		mainActivity = (RiseUpMainActivity)getActivity();
		
		// initialize array of inspirational quotes/attribution
		quotesArr = getResources().getStringArray(R.array.quotes);
		
		// pick a random inspirational quote and split into quote/attribution
		String[] splitQuote = quotesArr[new Random().nextInt(quotesArr.length)].split(":");
		
		LinearLayout quoteLl = (LinearLayout)rootView.findViewById(R.id.quote_ll);
		
		// reference to the inspirational quote, set the font, and set an onClickListener to refresh quote
		tvQuote = (TextView)rootView.findViewById(R.id.meal_log_quote);
		tvQuote.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		quoteLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshQuote();
			}
		});
		
		// reference to the quote attribution and set font
		tvQuoteAttribution = (TextView)rootView.findViewById(R.id.meal_log_quote_attribution);
		tvQuoteAttribution.setTypeface(RurApplication.getInstance().getCochinBoldItalicFont());
		
		// Shown unquoted here, but onResume calls refreshQuote right after, which trims and quotes
		// it.
		tvQuote.setText(splitQuote[1]);
		tvQuoteAttribution.setText("~ " + splitQuote[0]);
		

		// reference to the export button - set the font and set an onClickListener to allow export or cancel options
		TextView tvExport = (TextView)rootView.findViewById(R.id.meal_log_export_btn);
		tvExport.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		tvExport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// keep track of multiple quick clicks
				if(SystemClock.elapsedRealtime() - mainActivity.mLastClickTime < 1500){
					return;
				}
				mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
				
				ExportDialogFragment dialogFragment = new ExportDialogFragment(Const.MEAL_LOG_EXPORT);
				dialogFragment.show(getFragmentManager(), "Export");
			}
		});
		
		// reference to the add meal button and set an onClickListener
		TextView tvAdd = (TextView)rootView.findViewById(R.id.meal_log_and_checkin_add_btn);
		tvAdd.setTypeface(RurApplication.getInstance().getAvenirMediumFont());
		tvAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// keep track of multiple quick clicks
				if(SystemClock.elapsedRealtime() - mainActivity.mLastClickTime < 1500){
					return;
				}
				mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
				
				Intent intent = new Intent(getActivity(), MealListActivity.class);
				getActivity().startActivity(intent);
			}
		});

		return rootView;
	}
	
	@Override
	public void onResume(){
		refreshQuote();
		super.onResume();
	}
	
	// handle a switch back into the MealLogFragment
	@Override
	public void fragmentBecameVisible() {
		// This can be called before onCreateView has found the views, so skip until they exist.
		if(tvQuote != null) {
			refreshQuote();
		}
	}
	
	
	
	private void refreshQuote(){
		quotesArr = getResources().getStringArray(R.array.quotes);
		String[] splitQuote = quotesArr[new Random().nextInt(quotesArr.length)].split(":");
		
		tvQuote.setText("\"" + splitQuote[1].trim() + "\"");
		tvQuoteAttribution.setText("~ " + splitQuote[0]);
	}

}
