/*
 * Builds the check-in actions tab. It shows CheckInMainActivity's static actionsItems list through
 * a CheckInActionsArrayAdapter and adds an "add action" footer row. Tapping the footer opens
 * SearchActionsActivity for a result. The activity owns the list and receives the result, so this
 * fragment only displays the data.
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
import com.melrofen.checkin.CheckInMainActivity;
import com.melrofen.checkin.SearchActionsActivity;
import com.melrofen.checkin.list.CheckInActionsArrayAdapter;
import com.melrofen.utils.Const;

public class ActionsFragment extends Fragment {
    
    private CheckInMainActivity mainActivity;
    /**
     * Public and static so code outside the fragment can reach the live adapter to refresh it;
     * each onCreateView replaces it with a new adapter over the same shared list.
     */
    public static CheckInActionsArrayAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view= inflater.inflate(R.layout.fragment_checkin_actions,null);
    	mainActivity = (CheckInMainActivity)getActivity();
    	ListView actionsList = (ListView) view.findViewById(R.id.checkin_actions_list);
		View footer = View.inflate(getActivity(), R.layout.footer_checkin_add_more_listview, null);
		
		TextView moreLabelTv = (TextView)footer.findViewById(R.id.more_label);
		moreLabelTv.setText(getResources().getString(R.string.add_action_label));
		moreLabelTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		footer.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View arg0) {
	        	// Shared debounce: a tap counts only if at least 1500 ms have passed since the
	        	// activity's last recorded click. For example, a last click at 10,000 ms and now
	        	// 11,200 ms gives 1,200, so the tap is ignored.
	        	if((SystemClock.elapsedRealtime() - mainActivity.mLastClickTime) >= 1500){
	            	mainActivity.mLastClickTime = SystemClock.elapsedRealtime();
	            	Intent intent = new Intent(getActivity(), SearchActionsActivity.class);
	            	// Started from the activity, so the request code comes back to the activity's
	            	// onActivityResult and not to this fragment.
	            	getActivity().startActivityForResult(intent, Const.CHECK_IN_SEARCH_ACTION_REQ_CODE);
	        	}
	    	}
		});
		
		// The footer is added before setAdapter, because older ListView versions reject footers
		// added afterwards.
		actionsList.addFooterView(footer);
		
    	adapter = new CheckInActionsArrayAdapter(getActivity(),R.layout.row_checkin_actions, CheckInMainActivity.actionsItems );
    	actionsList.setAdapter(adapter);
    	return view;
    }

}
