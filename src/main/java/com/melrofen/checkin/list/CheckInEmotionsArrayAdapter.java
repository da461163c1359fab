/*
 * Binds each emotion entry to a row with its icon, translated name, a notes button and a seek bar
 * whose progress is shown divided by 30. Rows are reused through a holder kept as the tag of the
 * row and its seek bar, and the holder's position is reset on every bind. Seek bar changes, from
 * the user or from setProgress during binding, are written into CheckInMainActivity.emotionsItems,
 * the activity's static list, not into this adapter's data field. The notes button starts
 * CheckInAddCommentActivity for a result with the row index and current comment.
 */
package com.melrofen.checkin.list;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RurApplication;
import com.melrofen.checkin.CheckInAddCommentActivity;
import com.melrofen.checkin.CheckInMainActivity;
import com.melrofen.utils.Const;

import java.util.List;

public class CheckInEmotionsArrayAdapter extends ArrayAdapter<CheckInEmotionsItem> {
	private CheckInMainActivity mContext;
	// View lookup cache
	static class CheckInEmotionHolder {
	        TextView emotionTv;
	        TextView amountTv;
	        SeekBar amountSb;
	        ImageView emotionIv; 
	        ImageButton editIb;
	        int position;
	}
 
	 /**
	 * Resource ID for the View for current row
	 */
	private int layoutResourceId;
	 
	/**
	* A List to store CheckInEmotionsItem objects
	*/
	private List<CheckInEmotionsItem> data;
	 
	public CheckInEmotionsArrayAdapter(Activity context, int rowLayoutId, 
			  List<CheckInEmotionsItem> objects) {
		
		super(context, rowLayoutId, objects);
		  mContext = (CheckInMainActivity) context;
		  layoutResourceId = rowLayoutId;
		  data = objects;
	  } 
	  
	  
	
	 
	  @Override
	  public View getView(int position, View convertView, 
	                ViewGroup parent) {
		  	View row = convertView;
		  	CheckInEmotionHolder holder = null;
		  	
		  	if(row == null) {
		  		
		  		LayoutInflater inflater = mContext.getLayoutInflater();
					
		  		row = inflater.inflate(layoutResourceId , parent, false);
			    
				holder = new CheckInEmotionHolder();
				
				holder.emotionTv = (TextView)row.findViewById(R.id.emotion_tv);
				
				holder.amountSb = (SeekBar)row.findViewById(R.id.seekbar);
				// One listener per inflated row; it finds the row's holder through the seek bar
				// tag set below, so it follows the row after reuse.
				holder.amountSb.setOnSeekBarChangeListener(new CustomSeekBarOnChangeListener());

				
				holder.editIb = (ImageButton)row.findViewById(R.id.edit_ib);
				
				holder.emotionIv = (ImageView)row.findViewById(R.id.emotion_icon);
				
				holder.amountTv = (TextView)row.findViewById(R.id.emotion_amount_tv);
				
				holder.position = position;
				row.setTag(holder);
				holder.amountSb.setTag(holder);				
		} else {
			holder = (CheckInEmotionHolder) row.getTag();  
		}
		  
		  
		  // Store and Post the Position of the current position being held by the viewHolder
			holder.position = position;
		
	        CheckInEmotionsItem emotionsItem = data.get(position);
	        
	        holder.emotionTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
	        holder.emotionTv.setText(emotionsItem.getTranslatedEmotionName());		    

	        holder.emotionIv.setBackgroundDrawable(emotionsItem.getRes());	
	     	        
	        // A null or empty comment shows the plain notes icon; the comment text itself is not
	        // shown in these rows.
	        if (emotionsItem.getComments() != null && !"".equals(emotionsItem.getComments())) {
		        holder.editIb.setBackgroundDrawable
		   	 		(mContext.getResources().getDrawable(R.drawable.checkin_notes_icon_entered));
	        } else {
	        	holder.editIb.setBackgroundDrawable 
		   	 		(mContext.getResources().getDrawable(R.drawable.checkin_notes_icon));			        
	        }
			        
	        // EditOnClickListener
	        
			holder.editIb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // preventing double, using threshold of 1500 ms
		     		if (SystemClock.elapsedRealtime() - mContext.mLastClickTime < 1500){  
		     		   return; 
		     		}
		 			// Clicks within 1500 ms of the last accepted one return early; the time lives
		 			// on the activity, so an accepted click in another adapter using it also
		 			// counts.
		 			mContext.mLastClickTime = SystemClock.elapsedRealtime();
					Intent intent = new Intent(mContext, CheckInAddCommentActivity.class);
					
					// Only one parent up, so this assumes the edit button is a direct child of the
					// row that carries the holder tag.
					View vParent = (View) v.getParent();
					CheckInEmotionHolder holder = (CheckInEmotionHolder) vParent.getTag();
					
					intent.putExtra("INDEX", holder.position);
					
					// Getting emotion comment
					CheckInEmotionsItem selectedItem = data.get(holder.position);
					intent.putExtra("CHECK_IN_ADD_COMMENT_ITEM_CURRENT_COMMENT",
							selectedItem.getComments());
									
					// The result returns with this request code, and INDEX names the row.
					mContext.startActivityForResult(intent, Const.CHECK_IN_EMOTION_ADD_COMMENT_REQ_CODE);
					 				
				}
			});  
	        
			
			
			// Integer division: an amount of 95 shows 3, and anything below 30 shows 0.
			holder.amountTv.setText
				(String.valueOf(emotionsItem.getEmotionAmount()/30));
			
			// When this differs from the bar's current progress it fires onProgressChanged, which
			// rewrites the text above and stores the amount at holder.position, so the position
			// must already be reset for this bind.
			holder.amountSb.setProgress(emotionsItem.getEmotionAmount());
			
	        		        
	        return row;
  }
	
    
	public void refresh() {
		  notifyDataSetChanged();		
	 }
	
	
	
	// SeekBar Listener
	class CustomSeekBarOnChangeListener implements SeekBar.OnSeekBarChangeListener{

		public CustomSeekBarOnChangeListener() {

		}
		
		 @Override
		   public void onStopTrackingTouch(SeekBar sb) {
		   }
		 
		 @Override
		   public void onStartTrackingTouch(SeekBar sb) {
		   }
		 
		 /**
		  * Runs for drags and for programmatic changes alike, since fromUser is not checked; the
		  * text uses the same division by 30 as getView.
		  */
		 @Override
		   public void onProgressChanged(SeekBar sb, int progress,
		     boolean fromUser) {
			 	((CheckInEmotionHolder) sb.getTag()).amountTv.setText
				(String.valueOf(progress/30));

			 	CheckInMainActivity.emotionsItems.get
				(((CheckInEmotionHolder) sb.getTag()).position)
					.setEmotionAmount(progress);
		   }
	}

}
