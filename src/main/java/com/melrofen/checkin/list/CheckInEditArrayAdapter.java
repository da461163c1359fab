/*
 * Shows editable check-in items with a delete and a swap icon per row, and gives each item a
 * stable id from mIdMap, an item-to-index map built in the constructor and rebuilt after each
 * deletion. Tapping delete opens a confirmation dialog carrying the row position; on confirmation
 * the item's name is appended to the hosting CheckInEditActivity's toDelete list, the item is
 * removed, the map rebuilt and the list redrawn. The context is cast to Activity, and to
 * CheckInEditActivity on deletion, so it must be one.
 */
package com.melrofen.checkin.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RurApplication;
import com.melrofen.checkin.CheckInEditActivity;

import java.util.HashMap;
import java.util.List;

public class CheckInEditArrayAdapter extends ArrayAdapter<CheckInEditItem> {

	private Context mContext;
	// View lookup cache
	static class CheckInEditItemHolder {
		TextView itemTv;
		ImageView deleteIv;
		ImageView swapIv;
		int position;
	}

	/**
	 * Resource ID for the View for current row
	 */
	private int layoutResourceId;

	/**
	 * A List to store CheckInEditItem objects
	 */
	private List<CheckInEditItem> data;

	public CheckInEditArrayAdapter(Context mContext, 
			int rowLayoutId, List<CheckInEditItem> objects) {

		super(mContext, rowLayoutId, objects);
		this.mContext = mContext;
		layoutResourceId = rowLayoutId;
		data = objects;
		// Field initializers run before this body, so mIdMap already exists; each item maps to its
		// starting index, so [A, B, C] gives A to 0, B to 1, C to 2.
		for (int i = 0; i < objects.size(); i++) {
			mIdMap.put(objects.get(i), i);
		}
	} 






	@Override
	public View getView(int position, View convertView, 
			ViewGroup parent) {
		View row = convertView;

		CheckInEditItemHolder holder = null;

		if(row == null)
		{
			// Get LayoutInflater object.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();			


			// Inflate the custom row layout from XML.
			row = inflater.inflate(layoutResourceId , parent, false);

			holder = new CheckInEditItemHolder();

			RelativeLayout rl = (RelativeLayout) row.findViewById(R.id.item_ll);
			holder.itemTv = (TextView)rl.findViewById(R.id.item_tv);
			holder.itemTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
			
			holder.deleteIv = (ImageView) row.findViewById(R.id.delete_iv);
			// Made once per inflated row; the position comes from the icon's tag, which every bind
			// overwrites, so it names the item the row shows now.
			holder.deleteIv.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {

					Integer pos = (Integer) v.getTag();
					
					FragmentManager fm = ((Activity) mContext).getFragmentManager();
					DeleteItemFragment dialogFragment = new DeleteItemFragment();
	
				
	
					Bundle bundle = new Bundle();
					bundle.putInt("POS", pos);
					dialogFragment.setArguments(bundle);
	
					dialogFragment.show(fm, "DeleteMeal");
					
					// Forcing the fragment transaction
				    ((Activity) mContext).getFragmentManager().executePendingTransactions();
				    // show() only queues the fragment; running the pending transactions just
				    // before creates the dialog now, so getDialog() can return it and its alert
				    // message view can be centred.
				    TextView textView = (TextView) (dialogFragment.getDialog().findViewById(android.R.id.message));
				    textView.setGravity(Gravity.CENTER);
				}
			});
			
		
			holder.swapIv = (ImageView) row.findViewById(R.id.swap_iv);
			holder.position = position;
			holder.deleteIv.setTag(position);
			row.setTag(holder);

		} else {
			holder = (CheckInEditItemHolder) row.getTag();  
		}

		// Store and Post the Position of the current position being held by the viewHolder
		holder.position = position;

		holder.deleteIv.setTag(position);
		
		CheckInEditItem item = data.get(position);
		holder.itemTv.setText(item.getTranslatedName());

		holder.deleteIv.setVisibility(View.VISIBLE);
		holder.swapIv.setVisibility(View.VISIBLE);
		
		return row;
	}


	final int INVALID_ID = -1;
	public HashMap<CheckInEditItem, Integer> mIdMap = new HashMap<CheckInEditItem, Integer>();

	@Override
	public long getItemId(int position) {
		// Positions outside 0 to the map size minus one get INVALID_ID (-1); with three items,
		// position 3 returns -1.
		if (position < 0 || position >= mIdMap.size()) {
			return INVALID_ID;
		}
		CheckInEditItem item = getItem(position);
		// The id is the item's index at construction or at the last refreshIdMap, which keeps it
		// matched to the list after deletions.
		return mIdMap.get(item);
	}

	@Override
	public boolean hasStableIds() {
		// Tells the list view that ids from getItemId stay with their items across data changes.
		return true;
	}


	/**
	 * Confirms deleting the item at the POS argument; as an inner class it reads the adapter's
	 * data and context, and the fragment lint check is suppressed for that.
	 */
	@SuppressLint("ValidFragment")
	private class DeleteItemFragment extends DialogFragment {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			

			builder.setMessage(
					getResources().getString(R.string.delete_item_dialog_question) + 
					" " +
					data.get(getArguments().getInt("POS")).getTranslatedName() +
					"?")
					.setPositiveButton(getResources().getString(R.string.delete_item_dialog_del_action),
							new DialogInterface.OnClickListener() {
						// The name is read and added to toDelete before remove, so it comes from
						// the confirmed item; the id map is then rebuilt before notifying so
						// getItemId answers for the shifted positions during the redraw.
						@SuppressWarnings("static-access")
						public void onClick(DialogInterface dialog, int id) {

							((CheckInEditActivity) mContext).toDelete.add             
							(data.get(getArguments().getInt("POS")).getName()); 	
							remove(data.get(getArguments().getInt("POS")));
							refreshIdMap();
							notifyDataSetChanged();
						}
					})
					.setNegativeButton(getResources().getString(R.string.delete_item_dialog_cancel_action), 
							new DialogInterface.OnClickListener() {
						// Cancelling only closes the dialog; nothing is changed.
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}


	/**
	 * Rebuilds the map from the list's current order; after removing B from [A, B, C], A maps to 0
	 * and C to 1.
	 */
	private void refreshIdMap() {
		mIdMap.clear();
		for (int i = 0; i < data.size(); i++) {
			mIdMap.put(data.get(i), i);
		}

	}

}
