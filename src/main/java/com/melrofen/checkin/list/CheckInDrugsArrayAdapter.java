/*
 * Binds each drug entry to a row showing its translated name, an optional comment, a notes button
 * and a checkbox, and reuses inflated rows through a holder stored as the row's tag. The holder's
 * position is reset on every bind, and the checkbox and row listeners read it when they fire to
 * write the checked state into CheckInMainActivity.drugsItems, the activity's static list, rather
 * than into this adapter's data field. The notes button starts CheckInAddCommentActivity for a
 * result with the row index and current comment, debounced through the activity's mLastClickTime.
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

public class CheckInDrugsArrayAdapter extends ArrayAdapter<CheckInDrugsItem> {
	private CheckInMainActivity mContext;
	// View lookup cache
	static class CheckInDrugHolder {
	        TextView drugsTv;
	        TextView commentsTv;
	        ImageButton editIb;
	        CheckBox drugCb;
	        /**
	         * Index of the item currently bound to this row; the holder is the tag of both the row
	         * and its checkbox, so listeners made once per inflated row can read it after
	         * recycling.
	         */
	        int position;
	 }
	
	  /**
	   * Resource ID for the View for current row
	   */
	  private int layoutResourceId;
	 
	  /**
	   * A List to store CheckInDrugsItem objects
	   */
	  private List<CheckInDrugsItem> data;
	 
	  public CheckInDrugsArrayAdapter(Activity context, int rowLayoutId, 
			  List<CheckInDrugsItem> objects) {
	    
		  super(context, rowLayoutId, objects);
		  mContext = (CheckInMainActivity) context;
		  layoutResourceId = rowLayoutId;
		  data = objects;
	  } 
	  
	  
	
	 
	  @Override
	  public View getView(int position, View convertView, 
	                ViewGroup parent) {
		  View row = convertView;
		 
		  CheckInDrugHolder holder = null;
		 
		  if(row == null)
		  {
		    // Get LayoutInflater object.
			LayoutInflater inflater = mContext.getLayoutInflater();			
			
			
			// Inflate the custom row layout from XML.
		    row = inflater.inflate(layoutResourceId , parent, false);
		    
		    holder = new CheckInDrugHolder();
		        
        
	        holder.drugsTv = (TextView)row.findViewById(R.id.drug_tv);
	        holder.drugsTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
	        holder.commentsTv = (TextView)row.findViewById(R.id.drug_comments);
	        holder.commentsTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
	        holder.editIb = (ImageButton)row.findViewById(R.id.edit_ib);
	        holder.drugCb = (CheckBox)row.findViewById(R.id.drug_checkbox);
	        // Made once per inflated row; it finds the position through the checkbox tag at event
	        // time, so it keeps following the row after the row is reused.
	        holder.drugCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { 
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { 
	                   CheckInDrugHolder holderTag = (CheckInDrugHolder) buttonView.getTag();
                       CheckInMainActivity.drugsItems
           	            	.get(holderTag.position).setChecked(isChecked);

	            }
	        });
	        holder.position = position;
	        row.setTag(holder);
	        holder.drugCb.setTag(holder);
		  } else {
			  holder = (CheckInDrugHolder) row.getTag();  
		 }
		  
		  
		  // Store and Post the Position of the current position being held by the viewHolder
			holder.position = position;
		
	        CheckInDrugsItem drugsItem = data.get(position);
	        
	        
	        // A null or empty comment counts as none: the text is cleared and hidden so a recycled
	        // row shows no earlier comment, and the plain notes icon is used.
	        if (drugsItem.getComments() != null && !"".equals(drugsItem.getComments())) {
		        holder.commentsTv.setText(drugsItem.getComments());
		        holder.commentsTv.setVisibility(View.VISIBLE);			        
		        holder.editIb.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.checkin_notes_icon_entered));
	        } else {
	        	holder.editIb.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.checkin_notes_icon));
		        holder.commentsTv.setText("");
		        holder.commentsTv.setVisibility(View.GONE);	
	        }
	        holder.drugsTv.setText(drugsItem.getTranslatedDrugName());		        
				        
			holder.editIb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // preventing double, using threshold of 1500 ms
		     		if (SystemClock.elapsedRealtime() - mContext.mLastClickTime < 1500){  
		     		   return; 
		     		}
		 			// Clicks within 1500 ms of the last accepted one return early; for example a
		 			// click at 10,000 ms after one at 9,000 ms gives 1000 < 1500 and is dropped.
		 			mContext.mLastClickTime = SystemClock.elapsedRealtime();
		 			
					Intent intent = new Intent(mContext, CheckInAddCommentActivity.class);
					
					// The holder is the row's tag, so this two-level walk assumes the edit button
					// sits two levels inside the row layout.
					View vParent = (View) v.getParent();
					vParent = (View) vParent.getParent();
					CheckInDrugHolder holder = (CheckInDrugHolder) vParent.getTag();
					
					intent.putExtra("INDEX", holder.position);
					
					// Getting drug comment
					CheckInDrugsItem selectedItem = data.get(holder.position);
					intent.putExtra("CHECK_IN_ADD_COMMENT_ITEM_CURRENT_COMMENT", 
							selectedItem.getComments());
									
					// The result returns to CheckInMainActivity with this request code, and INDEX
					// identifies the row to update.
					mContext.startActivityForResult(intent, Const.CHECK_IN_DRUG_ADD_COMMENT_REQ_CODE);
					 				
				}
			});  
			
			
			// setChecked fires the change listener, which writes into drugsItems at
			// holder.position; the position was reset earlier in this bind, so a recycled row
			// updates its current drug rather than the one it showed before.
			holder.drugCb.setChecked(drugsItem.isChecked());
		   
			
			row.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					 
					CheckInDrugHolder holder = (CheckInDrugHolder) v.getTag();
		            // Toggling the checkbox already fires its change listener, which records the
		            // new state; the following write stores the same value again.
		            holder.drugCb.setChecked(holder.drugCb.isChecked() ? false : true);
		            CheckInMainActivity.drugsItems
	            			.get(holder.position).setChecked(holder.drugCb.isChecked());	
		            
	            }
			});
			
			
			
	        return row;
  }
	
	
	/**
	 * Orders drugs by translated name ignoring case by lowercasing both names before compareTo, so
	 * "aspirin" sorts before "Ibuprofen".
	 */
	public class CheckInDrugsItemComparator implements Comparator<CheckInDrugsItem> {

		@Override
		public int compare(CheckInDrugsItem obj1, CheckInDrugsItem obj2) {

			return obj1.getTranslatedDrugName().toLowerCase().compareTo(obj2.getTranslatedDrugName().toLowerCase());
		}
	}

	public void refresh() {
		// Asks the list view to rebind its visible rows so changed names, comments or checked
		// states appear.
		notifyDataSetChanged();
	}
}
