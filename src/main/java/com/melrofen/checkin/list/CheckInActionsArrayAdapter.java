/*
 * Adapter for the actions tab, used only inside CheckInMainActivity. Each row shows the translated
 * action name, an optional comment, a checkbox and an edit button. Checkbox changes write into
 * CheckInMainActivity.actionsItems at the holder's current position. The edit button opens
 * CheckInAddCommentActivity with the row index and its current comment, and the activity applies
 * the result. A nested comparator orders items by their raw names, and refresh redraws the rows
 * after the shared list changes.
 */
package com.melrofen.checkin.list;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RurApplication;
import com.melrofen.checkin.CheckInAddCommentActivity;
import com.melrofen.checkin.CheckInMainActivity;
import com.melrofen.utils.Const;

import java.util.Comparator;
import java.util.List;

public class CheckInActionsArrayAdapter extends ArrayAdapter<CheckInActionsItem> {
	private int layoutResourceId;
	private CheckInMainActivity mContext;
	private List<CheckInActionsItem> data;

	public CheckInActionsArrayAdapter(Activity context, int layoutResourceId,
			List<CheckInActionsItem> objects) {
		super(context, layoutResourceId, objects);
		// The cast ties the adapter to CheckInMainActivity, whose mLastClickTime and
		// startActivityForResult the edit button uses.
		this.mContext=(CheckInMainActivity) context;
		this.layoutResourceId=layoutResourceId;
		this.data=objects;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    View row = convertView;
	    CheckInActionHolder holder = null;
	    
	    if(row == null)
	    {
	        LayoutInflater inflater = mContext.getLayoutInflater();
	        row = inflater.inflate(layoutResourceId, parent, false);
	        
	        holder = new CheckInActionHolder();
	        holder.actionsTv = (TextView)row.findViewById(R.id.action_tv);
	        holder.actionsTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
	        holder.commentsTv = (TextView)row.findViewById(R.id.action_comments);
	        holder.commentsTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
	        holder.editIb = (ImageButton)row.findViewById(R.id.edit_ib);
	        holder.actionCb = (CheckBox)row.findViewById(R.id.action_checkbox);
	        holder.actionCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Reads the static actionsItems rather than data; the actions fragment passes
					// that same list, so both index the same items.
					CheckInActionsItem item = CheckInMainActivity.actionsItems.get(((CheckInActionHolder)buttonView.getTag()).position);
					item.setChecked(isChecked);
				}
			});
	        
	        holder.position = position;
	        row.setTag(holder);
	        holder.actionCb.setTag(holder);
	        
	    }
	    else
	    {
	        holder = (CheckInActionHolder)row.getTag();
	    }
	    
	    // Set before setChecked below, which fires the change listener that reads this position.
	    // Otherwise a recycled row would write the new item's state onto the old item.
	    holder.position = position;
	    
	    CheckInActionsItem actionsItem = data.get(position);
	    // Null and empty comments are treated alike: the comment text is hidden and the plain
	    // notes icon is shown.
	    if(actionsItem.getComments() != null && !"".equals(actionsItem.getComments())){
	    	holder.commentsTv.setText(actionsItem.getComments());
	    	holder.commentsTv.setVisibility(View.VISIBLE);
	    	holder.editIb.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.checkin_notes_icon_entered));	    
	    }else {
	    	holder.editIb.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.checkin_notes_icon));
	    	holder.commentsTv.setText("");
	    	holder.commentsTv.setVisibility(View.GONE);	    
	    }
	    holder.actionsTv.setText(actionsItem.getTranslatedActionsName());
	    
	    holder.editIb.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A tap is ignored unless 1500 ms have passed since the activity's last recorded
				// click, the same timestamp the tab footers use.
				if((SystemClock.elapsedRealtime() - mContext.mLastClickTime) >= 1500){
	            	mContext.mLastClickTime = SystemClock.elapsedRealtime();
	            	
	            	Intent intent = new Intent(mContext, CheckInAddCommentActivity.class);
					// The button's grandparent is the row view that carries the holder tag.
					View parent = (View)v.getParent().getParent();
					
					CheckInActionHolder holderTag = (CheckInActionHolder)parent.getTag();
					int pos = holderTag.position;
					
					// INDEX travels with the request so the activity knows which item's comment to
					// replace when the result returns.
					intent.putExtra("INDEX", pos);
					intent.putExtra("CHECK_IN_ADD_COMMENT_ITEM_CURRENT_COMMENT", data.get(pos).getComments());
					
					// The request code comes back to CheckInMainActivity with INDEX identifying the
					// edited row.
					mContext.startActivityForResult(intent, Const.CHECK_IN_ACTION_ADD_COMMENT_REQ_CODE);
	        	}
			}
		});
	    holder.actionCb.setChecked(actionsItem.isChecked());
	    row.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				CheckInActionHolder holderTag = (CheckInActionHolder)v.getTag();
				// Flipping the checkbox also fires its change listener, which stores the same new
				// state in the item.
				holderTag.actionCb.setChecked(holderTag.actionCb.isChecked() ? false : true);
				CheckInMainActivity.actionsItems.get(holderTag.position).setChecked(holderTag.actionCb.isChecked());
			}
		});
	    return row;
	}

	static class CheckInActionHolder {
		TextView actionsTv;
		TextView commentsTv;
		CheckBox actionCb;
		ImageButton editIb;
		int position;
	}
	
	public class CheckInActionsItemComparator implements Comparator<CheckInActionsItem> {

		@Override
		public int compare(CheckInActionsItem s1, CheckInActionsItem s2) {
			// Compares the untranslated names lower-cased in the default locale. For example,
			// "Walk" and "run" order as "run" then "walk".
			return s1.getActionName().toLowerCase().compareTo(s2.getActionName().toLowerCase());
		}
	    
	}
	
	/**
	 * Call after actionsItems has been edited elsewhere so the visible rows rebind.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

}
