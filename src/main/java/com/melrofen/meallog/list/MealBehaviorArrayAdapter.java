/*
 * Shows behavior items as checkable rows. A checkbox tap or a tap anywhere on the row writes the
 * checked state into the matching MealBehaviorItem. A long press reveals that row's delete panel,
 * and tapping the panel queues the behavior name in MealBehaviourActivity.behaviorsToDelete and
 * removes the item from the adapter. removeList is shared by all rows and holds the panels
 * currently revealed; any checkbox or row tap hides and forgets them. The context must be a
 * MealBehaviourActivity, since it is cast both for inflation and for the delete queue.
 */
package com.melrofen.meallog.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RurApplication;
import com.melrofen.meallog.MealBehaviourActivity;

import java.util.ArrayList;
import java.util.List;

public class MealBehaviorArrayAdapter extends ArrayAdapter<MealBehaviorItem> {
	public static final String EXTRA_LABEL = "LABEL";
	
	private Context mContext;
	private int layoutResourceId;

	public List<MealBehaviorItem> data = null;
	/**
	 * Delete panels revealed by long presses; each one stays visible until the next checkbox or
	 * row tap hides it and this list is emptied.
	 */
	private ArrayList<LinearLayout> removeList;
    /**
     * Elapsed-realtime milliseconds of the last row tap that passed the one-second check at the
     * end of the row listener.
     */
    private long mMealLastClickTime = 0;

	public MealBehaviorArrayAdapter(Context context, int textViewResourceId, List<MealBehaviorItem> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.layoutResourceId = textViewResourceId;
		this.data = objects;
		removeList = new ArrayList<LinearLayout>();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		MealBehaviorItem item = data.get(position);
		final int pos = position;
		LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
        // The recycled row is ignored and a new one is inflated on every call, so every listener
        // and tag below is bound freshly to this position.
        row = inflater.inflate(layoutResourceId, parent, false);
        CheckBox cb = (CheckBox)row.findViewById(R.id.behavior_checkbox);
        
		// Only the checked case is set, so an unchecked item keeps whatever state the freshly
		// inflated layout gives the checkbox.
		if(data.get(pos).isChecked()){
        	cb.setChecked(true);
        }
        
        // The position tag is how the checkbox listener, and the row listener through the
        // checkbox, find their data item.
        cb.setTag(Integer.valueOf(pos));
        cb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((CheckBox)v).isChecked())
					data.get((Integer)v.getTag()).setChecked(true);
				else
					data.get((Integer)v.getTag()).setChecked(false);
				// Any checkbox tap cancels pending deletions by hiding every revealed delete
				// panel.
				for (LinearLayout remove : removeList) {
                	remove.setVisibility(View.GONE);						
    			}
    			removeList.clear();
			}
        });
        
        final LinearLayout deleteLl = (LinearLayout)row.findViewById(R.id.delete_behavior);
        deleteLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This tag is written by the long-press listener, the same step that makes the
				// panel visible and tappable.
				Integer pos = (Integer)v.getTag();
				((MealBehaviourActivity)mContext).behaviorsToDelete.add(data.get(pos).getBehaviorName());
				// data is the list handed to ArrayAdapter, so remove() shrinks it too and later
				// positions shift down by one before the refresh rebinds the rows.
				remove(data.get(pos));
				notifyDataSetChanged();
			}
		});
        
        row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row tap flips the checkbox inside that row and takes the item index from the
				// checkbox's tag.
				CheckBox cb = (CheckBox)v.findViewById(R.id.behavior_checkbox);
				if(cb.isChecked()){
					cb.setChecked(false);
					data.get((Integer)cb.getTag()).setChecked(false);
				}else{
					cb.setChecked(true);
					data.get((Integer)cb.getTag()).setChecked(true);
				}
				for (LinearLayout remove : removeList) {
                	remove.setVisibility(View.GONE);						
    			}
    			removeList.clear();
    			
                // The toggle has already happened, and the timestamp advances only when at least
                // 1000 ms have passed; for taps at 0, 600 and 1200 ms, the 600 ms tap returns
                // early, so the 1200 ms tap is measured against 0 and updates the timestamp.
                if (SystemClock.elapsedRealtime() - mMealLastClickTime < 1000){
                    return;
                }
                mMealLastClickTime = SystemClock.elapsedRealtime();
			}
		});
        
        row.setOnLongClickListener(new OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				// The long press reveals this row's panel, tags it with the position for the
				// delete listener, flags the item, and records the panel so the next tap can hide
				// it.
				deleteLl.setVisibility(View.VISIBLE);
				deleteLl.setTag(Integer.valueOf(pos));
				data.get(pos).setDeleteEnabled(true);
				removeList.add(deleteLl);
				return true;
			}
		});
        
        // The row shows the display name rather than the raw behavior name.
        TextView textViewItem = ((TextView)row.findViewById(R.id.beahvior_tv));
        textViewItem.setText(item.getBehaviorTranslatedName());
    	textViewItem.setTypeface(RurApplication.getInstance().getAvenirRomanFont());
        
        return row;
	}
}
