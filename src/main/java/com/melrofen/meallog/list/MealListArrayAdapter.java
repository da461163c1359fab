/*
 * Shows the day's meals in MealListActivity, each row with its label and a star or plus icon
 * chosen by type and state. A click opens MealCardsActivity for result (request code 167) with the
 * meal index, label, snack flag, date and, when present, the meal id. The context must be a
 * MealListActivity, since clicks read its predefinedMeals and currentDate. Each row's list
 * position is stored in its view tag, and the click listener reads the position from there.
 */
package com.melrofen.meallog.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrofen.R;
import com.melrofen.RurApplication;
import com.melrofen.meallog.MealCardsActivity;
import com.melrofen.meallog.MealListActivity;
import com.melrofen.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class MealListArrayAdapter extends ArrayAdapter<MealListItem>{

	public static final String EXTRA_DATE = "DATE";
	public static final String EXTRA_MEAL_INDEX = "MEAL_INDEX";
	public static final String EXTRA_MEAL_ID = "MEAL_ID";
	public static final String EXTRA_LABEL = "LABEL";	
	public static final String EXTRA_MEAL_IS_SNACK = "MEAL_IS_SNACK";	
    private Context mContext;
    private int layoutResourceId;
    public List<MealListItem> data = null;
    /**
     * Time of the last accepted click, shared by every row, so a second click anywhere in the list
     * within one second is dropped.
     */
    public long mMealLastClickTime = 0;

   
	public MealListArrayAdapter(Context context, int layoutResourceId, List<MealListItem> data) {
	
		super(context, layoutResourceId, data);
	
		this.mContext=context;
		this.layoutResourceId=layoutResourceId;
        this.data = data;
	}
	
	@Override
	public int getCount() {		
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			convertView = inflater.inflate(layoutResourceId, parent, false);
		}

		// The tag is reset on every call so a recycled view reports its current position, not the
		// one it was first built for.
		convertView.setTag(Integer.valueOf(position));
		MealListItem item = data.get(position);
		TextView textViewItem = (TextView) convertView.findViewById(R.id.meal);
		//Replace extra_snack_label placeholder with the current language translation
		String label = item.getLabel();
		if(label.contains("extra_snack_label")){
			// Labels can hold a "extra_snack_label" placeholder; replaceAll treats it as a regex,
			// which is fine since it has no special characters.
			label = label.replaceAll("extra_snack_label", Utils.getString(mContext,"extra_snack_label", R.string.class));
		}
		
		textViewItem.setText(label);
		textViewItem.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		
		ImageView iv = (ImageView) convertView.findViewById(R.id.meal_icon);
		// Type 0 is a meal with a star by state: 0 gold, 1 grey, anything else unselected; any
		// other type is the plus button for a new snack.
		if (item.getType() == 0){
			switch (item.getState()) {
			case 0://GOLD
				iv.setBackgroundResource(R.drawable.star_gold);
				break;
			case 1://GREY
					iv.setBackgroundResource(R.drawable.star_grey);
				break;
			default://EMPTY
				iv.setBackgroundResource(R.drawable.star_unselected);
				break;
			}
			
		}else{
			 iv.setBackgroundResource(R.drawable.blue_plus_btn);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View selectedItem) {
	        	// Preventing multiple clicks, using threshold of 1 second
	            if (SystemClock.elapsedRealtime() - mMealLastClickTime < 1000){
	            	return;
	            }else{
	                mMealLastClickTime = SystemClock.elapsedRealtime();
	            }
	            
	        	Intent intent = new Intent(mContext, MealCardsActivity.class);

	    		if( data.get(((Integer)selectedItem.getTag())).getType()==0){
	    			intent.putExtra(EXTRA_MEAL_INDEX, (Integer) selectedItem.getTag());
	    			// Positions above the predefined meal count are snacks: with 4 predefined
	    			// meals, position 5 is a snack but position 4 is not, since the test is
	    			// strict.
	    			if(((Integer)selectedItem.getTag())>((MealListActivity) mContext).predefinedMeals.length){
	    				System.out.println("Setting extra: ");
	    				intent.putExtra(EXTRA_MEAL_IS_SNACK, true);
	    				intent.putExtra(EXTRA_LABEL, mContext.getResources().getString(R.string.extra_snack_label));
	    			}else{
	    				intent.putExtra(EXTRA_LABEL, data.get(((Integer)selectedItem.getTag())).getLabel());
	    			}
				}
				else{
					//extra meal, 
					intent.putExtra(EXTRA_LABEL, mContext.getResources().getString(R.string.extra_snack_label));
					intent.putExtra(EXTRA_MEAL_IS_SNACK, true);
					// A new snack takes the next free index, the current row count.
					intent.putExtra(EXTRA_MEAL_INDEX, data.size());
				}
				
	    		
    			SimpleDateFormat formatter = new SimpleDateFormat("dd MM yyyy");
    		    intent.putExtra(EXTRA_DATE, formatter.format(((MealListActivity) mContext).currentDate.getTime()));
    			// Rows in state 2 (shown with the unselected star) send no meal id, so the cards
    			// screen gets only index, label and date.
    			if(data.get(((Integer)selectedItem.getTag())).getState()!=2)
    				intent.putExtra(EXTRA_MEAL_ID, data.get(((Integer)selectedItem.getTag())).getId());
				((MealListActivity) mContext).startActivityForResult(intent, 167);
	        	        	
	        }
	    });
		
		return convertView;
	}

}
