/*
 * Adapter for the emotion picker. Each row has a label, an icon, a checkbox and a delete area that
 * is normally hidden. Tapping the row, the icon or the checkbox toggles the item's checked flag. A
 * long press reveals the row's delete area and records it in removeList, and the next toggle hides
 * every revealed delete area. Deleting adds the emotion name to the host activity's
 * newEmotionsToDelete and removes the item from the adapter. Listeners find their item through
 * positions stored in tags and holders, which are rewritten on every bind.
 */
package com.melrofen.checkin.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RurApplication;
import com.melrofen.checkin.AddEmotionsActivity;

import java.util.ArrayList;
import java.util.List;

public class AddEmotionsArrayAdapter extends ArrayAdapter<CheckInEmotionsItem> {
	private int layoutResourceId;
	
	private Context mContext;
	public List<CheckInEmotionsItem> data=null;
	
	/**
	 * Delete areas revealed by long presses since the last toggle; any toggle hides them all and
	 * empties the list.
	 */
	private ArrayList<LinearLayout> removeList;
	
	/**
	 * The context must be an AddEmotionsActivity, because getView casts it to Activity for the
	 * inflater and the delete listener casts it to AddEmotionsActivity.
	 */
	public AddEmotionsArrayAdapter(Context context, int layoutResourceId,
			List<CheckInEmotionsItem> objects) {
		super(context, layoutResourceId, objects);
		this.mContext=context;
		this.layoutResourceId=layoutResourceId;
		// data is the same list passed to super, so removing through the adapter also shrinks data
		// and the positions stay aligned.
		this.data=objects;
		removeList=new ArrayList<LinearLayout>();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    View row = convertView;
	    CheckInEmotionHolder holder = null;
	    
	    if(row == null)
	    {
	        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
	        row = inflater.inflate(layoutResourceId, parent, false);
	        
	        holder = new CheckInEmotionHolder();
	        holder.emotionTv = (TextView)row.findViewById(R.id.emotion_tv);
	        holder.emotionIv = (ImageView) row.findViewById(R.id.emotion_iv);
	        holder.emotionCb = (CheckBox) row.findViewById(R.id.emotion_checkbox);
	        holder.emotionCb.setOnClickListener(new CheckBoxOnClickListener());
	        holder.emotionDeleteLl = (LinearLayout) row.findViewById(R.id.delete_emotion);
	        holder.emotionDeleteLl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The position is read from the tag, which is updated on each bind, so a
					// recycled row deletes the item it currently shows.
					Integer pos = (Integer)v.getTag();
					((AddEmotionsActivity)mContext).newEmotionsToDelete.add(data.get(pos).getEmotionName());
					
					AddEmotionsArrayAdapter.this.remove(data.get(pos));
					AddEmotionsArrayAdapter.this.notifyDataSetChanged();
				}
			});
	        holder.position = position;
	        holder.emotionDeleteLl.setTag(Integer.valueOf(position));
	        
	        row.setTag(holder);
	    }
	    else
	    {
	        holder = (CheckInEmotionHolder)row.getTag();
	    }
	    // Tags are reset on every bind, recycled rows included, because the listeners created once
	    // read their positions from them.
	    holder.emotionCb.setTag(Integer.valueOf(position));
	    holder.emotionIv.setTag(Integer.valueOf(position));
	    
	    holder.position = position;
	    holder.emotionDeleteLl.setTag(Integer.valueOf(position));
	    
	    CheckInEmotionsItem emotionsItem = data.get(position);
	    
	    holder.emotionTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
	    holder.emotionTv.setText(emotionsItem.getTranslatedEmotionName());
	    holder.emotionIv.setBackgroundDrawable(emotionsItem.getRes());
	    holder.emotionCb.setChecked(emotionsItem.isChecked());
	    // Visibility follows the item's own flag, so a recycled row never keeps another item's
	    // delete area showing.
	    if (emotionsItem.isDeleteEnabled()) {
	    	holder.emotionDeleteLl.setVisibility(View.VISIBLE);
	    } else {
	    	holder.emotionDeleteLl.setVisibility(View.GONE);
	    }
	    
	    holder.emotionIv.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Relies on the icon sitting two levels below the row view, whose tag holds the
				// holder.
				View parent = (View)v.getParent().getParent();
				CheckInEmotionHolder holderTag = (CheckInEmotionHolder)parent.getTag();
				int itemPosition = holderTag.position;
				// Flips the checkbox and then copies its new state into the item. For example, an
				// unchecked box becomes checked and the item's flag becomes true.
				holderTag.emotionCb.setChecked(holderTag.emotionCb.isChecked() ? false : true);
				data.get(itemPosition).setChecked(holderTag.emotionCb.isChecked());
				
				for (LinearLayout layout:removeList) {
					layout.setVisibility(View.GONE);
				}
				removeList.clear();
			}
		});
	    
	    row.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				CheckInEmotionHolder holderTag = (CheckInEmotionHolder)v.getTag();
				// Marking the item keeps the delete area shown if the row is rebound; the area is
				// also queued in removeList so the next toggle hides it again.
				data.get(holderTag.position).setDeleteEnabled(true);
				holderTag.emotionDeleteLl.setVisibility(View.VISIBLE);
				removeList.add(holderTag.emotionDeleteLl);
				
				return true;
			}
		});
	    
	    row.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				CheckInEmotionHolder holderTag = (CheckInEmotionHolder)v.getTag();
				int itemPosition = holderTag.position;
				holderTag.emotionCb.setChecked(holderTag.emotionCb.isChecked() ? false : true);
				data.get(itemPosition).setChecked(holderTag.emotionCb.isChecked());
				
				for (LinearLayout layout:removeList) {
					layout.setVisibility(View.GONE);
				}
				removeList.clear();
			}
		});
	    
	    return row;
	}

	static class CheckInEmotionHolder {
		TextView emotionTv;
		ImageView emotionIv;
		CheckBox emotionCb;
		int position;
		LinearLayout emotionDeleteLl;
	}
	
	class CheckBoxOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// By the time the click arrives the CheckBox has already changed state, so isChecked
			// is the new value stored on the item.
			int itemPosition = (Integer) v.getTag();
			data.get(itemPosition).setChecked(((CheckBox) v).isChecked());
			
			for (LinearLayout layout:removeList) {
				layout.setVisibility(View.GONE);
			}
			removeList.clear();
		}

	}	

}
