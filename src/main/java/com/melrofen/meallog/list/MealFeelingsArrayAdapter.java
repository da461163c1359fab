/*
 * Shows feeling items as checkable rows with an icon, in the same way as the behavior list. A tap
 * on the checkbox, the row or the icon writes the checked state into the matching
 * MealFeelingsItem. A long press reveals that row's delete panel, and tapping the panel queues the
 * feeling name in MealFeelingsActivity.feelingsToDelete and removes the item. removeList is shared
 * by all rows, and any checkbox, row or icon tap hides and forgets every revealed panel. The
 * context must be a MealFeelingsActivity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RurApplication;
import com.melrofen.meallog.MealFeelingsActivity;

import java.util.ArrayList;
import java.util.List;

public class MealFeelingsArrayAdapter extends ArrayAdapter<MealFeelingsItem> {
	public static final String EXTRA_LABEL = "LABEL";
	
	private Context mContext;
	private int layoutResourceId;
	public List<MealFeelingsItem> data = null;
	/**
	 * Delete panels revealed by long presses, kept until the next checkbox, row or icon tap hides
	 * them and empties the list.
	 */
	private ArrayList<LinearLayout> removeList;
    /**
     * Elapsed-realtime milliseconds of the last row tap that passed the one-second check in the
     * row listener.
     */
    private long mMealLastClickTime = 0;
	
	public MealFeelingsArrayAdapter(Context context, int textViewResourceId,
										List<MealFeelingsItem> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.layoutResourceId = textViewResourceId;
		this.data = objects;
		removeList = new ArrayList<LinearLayout>();
	}

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		MealFeelingsItem item = data.get(position);
		final int pos = position;
		
		LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
        // A new row is inflated on every call, ignoring any recycled row, so each tag and listener
        // below belongs to this position only.
        row = inflater.inflate(layoutResourceId, parent, false);
        
        // The row tag holds the position; the row listener reads it directly and the icon listener
        // reaches it through the icon's grandparent.
        row.setTag(Integer.valueOf(pos));
        CheckBox cb =(CheckBox) row.findViewById(R.id.feeling_checkbox);
        // Only the checked case is applied, so an unchecked item keeps the checkbox state of the
        // freshly inflated layout.
        if(data.get(pos).isChecked()){
        	cb.setChecked(true);
        } 
        
        cb.setTag(Integer.valueOf(pos));
        cb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((CheckBox)v).isChecked()) 
					data.get((Integer)v.getTag()).setChecked(true);
				else 
					data.get((Integer)v.getTag()).setChecked(false);
				for (LinearLayout remove : removeList) {
                	remove.setVisibility(View.GONE);						
    			}
    			removeList.clear();
			}
        });
        
        final LinearLayout deleteLl = (LinearLayout)row.findViewById(R.id.delete_feeling);
        deleteLl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the tag set by the long press, which is also what made
				// this panel visible.
				Integer pos = (Integer)v.getTag();
				((MealFeelingsActivity)mContext).feelingsToDelete.add(data.get(pos).getFeelingName());
				// remove() also shrinks data, since it is the list given to ArrayAdapter, so later
				// positions shift down before the rows are rebound.
				remove(data.get(pos));
				notifyDataSetChanged();
			}
		});
        
        row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row tap flips its own checkbox and mirrors the new state into the item indexed
				// by the row's tag.
				CheckBox cb =(CheckBox)v.findViewById(R.id.feeling_checkbox);
                if(cb.isChecked()){
                	cb.setChecked(false);
                	data.get((Integer)v.getTag()).setChecked(false);
                }else{
                	cb.setChecked(true);
                	data.get((Integer)v.getTag()).setChecked(true);
                }
                for (LinearLayout remove : removeList) {
                	remove.setVisibility(View.GONE);						
    			}
    			removeList.clear(); 
                
                // The timestamp advances only when at least 1000 ms have passed since the last
                // counted tap; the toggle above has already run either way.
                if (SystemClock.elapsedRealtime() - mMealLastClickTime < 1000){
                    return;
                }
                mMealLastClickTime = SystemClock.elapsedRealtime();
			}
		});
        
        row.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Reveals this row's panel, tags it with the position for the delete listener,
				// flags the item, and records the panel for the next tap to hide.
				deleteLl.setVisibility(View.VISIBLE);
				deleteLl.setTag(Integer.valueOf(pos));
				data.get(pos).setDeleteEnabled(true);
				removeList.add(deleteLl);
				return true;
			}
		});
        
        ImageView iv = ((ImageView)row.findViewById(R.id.feeling_iv));
        // The icon shows the item's drawable as its background.
        iv.setBackgroundDrawable(item.getRes());
        iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// The icon's grandparent is expected to be the tagged row; if no checkbox is found
				// there, the toggle is skipped but revealed panels are still hidden.
				View parent = (View)v.getParent().getParent();
				System.out.println(parent.getClass());
                CheckBox cb =(CheckBox)parent.findViewById(R.id.feeling_checkbox);
                if(cb != null){
                    if(cb.isChecked()){
                    	cb.setChecked(false);
                    	data.get((Integer)parent.getTag()).setChecked(false);
                    }else{
                    	cb.setChecked(true);
                    	data.get((Integer)parent.getTag()).setChecked(true);
                    }
                }
                for (LinearLayout remove : removeList) {
                	remove.setVisibility(View.GONE);						
    			}
    			removeList.clear();
			}
		});
        
        // The label shows the display name in the Avenir Book font.
        TextView textViewItem = ((TextView)row.findViewById(R.id.feeling_tv)); 
        textViewItem.setTypeface(RurApplication.getInstance().getAvenirBookFont());
        textViewItem.setText(item.getFeelingTranslatedName());
        
        return row;
	}

}
