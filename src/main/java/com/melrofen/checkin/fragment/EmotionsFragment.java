/*
 * Builds the check-in emotions tab. It lists CheckInMainActivity's static emotionsItems and adds
 * an "add emotion" footer. Tapping the footer opens AddEmotionsActivity for a result and passes
 * along the names already in the check-in, so the picker knows the current selection. The result
 * returns to the activity, which updates emotionsItems and can refresh this tab through the static
 * adapter.
 */
package com.melrofen.checkin.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RurApplication;
import com.melrofen.checkin.AddEmotionsActivity;
import com.melrofen.checkin.CheckInMainActivity;
import com.melrofen.checkin.list.CheckInEmotionsArrayAdapter;
import com.melrofen.checkin.list.CheckInEmotionsItem;
import com.melrofen.utils.Const;

import java.util.ArrayList;

public class EmotionsFragment extends Fragment {

	private CheckInMainActivity mainActivity;
	private ListView emotionsList;
	/**
	 * Intent extra key under which the picker receives the names of the emotions already chosen.
	 */
	public static final String EXTRA_SELECTED_EMOTIONS = "EXTRA_SEL_EMOTIONS";
	/**
	 * Public and static for outside refreshes; each view creation installs a fresh adapter over
	 * emotionsItems.
	 */
	public static CheckInEmotionsArrayAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.fragment_checkin_emotions,null);

		mainActivity = (CheckInMainActivity)getActivity();


		emotionsList = (ListView) view.findViewById(R.id.checkin_emotions_list);
		View footer = View.inflate(getActivity(), R.layout.footer_checkin_add_more_listview, null);

		TextView moreLabelTv = (TextView)footer.findViewById(R.id.more_label);
		moreLabelTv.setText(getResources().getString(R.string.add_emotion_label));
		moreLabelTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		footer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A tap is ignored unless 1500 ms have passed since the last click recorded on the
				// activity, a timestamp shared with the other tabs.
				if((SystemClock.elapsedRealtime() - mainActivity.mLastClickTime) >= 1500){
					mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
					Intent intent = new Intent(getActivity(), AddEmotionsActivity.class);
					// Collects the untranslated names in list order. With no emotions chosen yet,
					// an empty list is sent rather than no extra.
					ArrayList<String> alreadySelectedEmotions = new ArrayList<String>();
					for (CheckInEmotionsItem emotionItem:CheckInMainActivity.emotionsItems) {
						alreadySelectedEmotions.add(emotionItem.getEmotionName());
					}
					intent.putStringArrayListExtra(EXTRA_SELECTED_EMOTIONS, alreadySelectedEmotions);
					// Started from the activity, so the request code comes back to the activity's
					// onActivityResult.
					getActivity().startActivityForResult(intent, Const.CHECK_IN_ADD_EMOTION_REQ_CODE);
				}
			}
		});

		// Added before setAdapter, which older ListView versions require.
		emotionsList.addFooterView(footer);

		adapter = new CheckInEmotionsArrayAdapter(getActivity(),R.layout.row_checkin_emotions, CheckInMainActivity.emotionsItems );
		emotionsList.setAdapter(adapter);
		return view;
	}

}
