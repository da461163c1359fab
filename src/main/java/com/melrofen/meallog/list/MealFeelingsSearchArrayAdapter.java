/*
 * Lists feelings for AddFeelingActivity with type-ahead filtering, click-to-select and a
 * quick-scroll letter. The list passed in is the one ArrayAdapter displays, and a copy kept in
 * originalData is what the filter searches, so each filter pass clears and refills the shown list.
 * A pass keeps the typed prefix, pads short results with blank type 2 rows, and, when nothing real
 * matches, puts an "add feeling" proposal row at the top whose click opens an email chooser. The
 * context must be an AddFeelingActivity: clicks and filter results read and write its
 * addedFeelingIndex, searchValue, saveIv and feelingsList.
 */
package com.melrofen.meallog.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.andraskindler.quickscroll.Scrollable;
import com.melrofen.R;
import com.melrofen.RurApplication;
import com.melrofen.meallog.AddFeelingActivity;
import com.melrofen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MealFeelingsSearchArrayAdapter extends ArrayAdapter<MealFeelingsItem> implements Scrollable {
	
	public static final String EXTRA_LABEL = "LABEL";
	/**
	 * Minimum row count after filtering a non-empty query; short results are padded to this with
	 * blank rows.
	 */
	private static final int DEFAULT_ITEM_NUMBER = 6;

	Context mContext; 
	int layoutResourceId;
	public List<MealFeelingsItem> originalData = null;
	public List<MealFeelingsItem> data = null;
	/**
	 * Maps each first letter of a feeling key to the last index that starts with it, because a
	 * later put overwrites an earlier one: keys "angry" at 0 and "anxious" at 1 give "a" to 1.
	 */
	HashMap<String, Integer> alphaIndexer;
	String[] sections;
	private FeelingFilter feelingFilter;
	String newFeeling;

	public MealFeelingsSearchArrayAdapter(Context context, int layoutResourceId, List<MealFeelingsItem> data) {
        super(context, layoutResourceId, data);
        this.mContext = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.alphaIndexer = new HashMap<String, Integer>();
        for(int i =0;i <data.size();i++){
        	MealFeelingsItem element = data.get(i);
        	// Needs every key to be non-empty, as substring(0, 1) throws on an empty string.
        	this.alphaIndexer.put(element.getFeelingName().substring(0, 1),i);
        }
        Set<String> keys = alphaIndexer.keySet();
        Iterator<String> it = keys.iterator();
        ArrayList<String> keyList = new ArrayList<String>();
        String key;
        
        while(it.hasNext()){
            key = it.next();
            keyList.add(key);
        }
        Collections.sort(keyList);
        sections = new String[keyList.size()];
        keyList.toArray(sections);
        // A separate list is needed here, because publishResults clears data; if both fields held
        // the same list, the full set of feelings would be lost on the first filter pass.
        this.originalData= new ArrayList<MealFeelingsItem>();
        originalData.addAll(data);
        
    }
	
	@Override
	public View  getView(final int position, View convertView, ViewGroup parent) {
	
		View row= convertView;
		FeelingHolder holder = null;
	
		
		//If it is the first time around load the rows
		if (row==null){
			// Inflating through the Activity means the context passed in has to be an Activity.
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			row=inflater.inflate(layoutResourceId, parent, false);
			
			//create the holder
			holder = new FeelingHolder();
			holder.imgIcon = (ImageView) row.findViewById(R.id.feeling_iv);
			holder.txtTitle = (TextView) row.findViewById(R.id.feeling_tv);
			
			//Click listener will handle when any of the rows are clicked
			row.setOnClickListener( new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					
					// The holder is read from the tag, not captured, so the same listener stays
					// right when this row is recycled for another item.
					FeelingHolder holder = (FeelingHolder)v.getTag();
					// Blank padding rows have empty text, so clicks on them do nothing.
					if(holder.txtTitle.getText()!=null&&!"".equals(holder.txtTitle.getText())){
						//propose to add the feeling to rur				
						if(holder.txtTitle.getText().equals(mContext.getResources().getString(R.string.propose_new_activity_add_feeling))){
							final Resources res = mContext.getResources();
							
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_EMAIL,
									new String[] {res.getString(R.string.add_feeling_email_to)});
							String version = "unknown version";
							try {
							    PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getApplicationContext().getPackageName(),0);
							    version = pinfo.versionName;
							} catch (PackageManager.NameNotFoundException e) {
							    e.printStackTrace();
							}
							sendIntent.putExtra(Intent.EXTRA_SUBJECT,res.getString(R.string.add_feeling_email_subject)+" (v. "+version+")");
							sendIntent.putExtra(Intent.EXTRA_TEXT,res.getString(R.string.add_feeling_email_body_part1)+" '"+newFeeling+"' "+res.getString(R.string.add_feeling_email_body_part2));
							// This later type replaces "text/plain" set above, so the chooser
							// offers mail clients.
							sendIntent.setType("message/rfc822");
							((AddFeelingActivity)mContext).startActivityForResult(Intent.createChooser(sendIntent, "Choose an Email client"),211);
							
						}
						//add the index of the clicked element and offer the possibility to save it.
						else{
							
							((AddFeelingActivity)mContext).addedFeelingIndex=holder.position;
							((AddFeelingActivity)mContext).searchValue.setText(holder.txtTitle.getText());
							((AddFeelingActivity)mContext).searchValue.setSelection(((AddFeelingActivity)mContext).searchValue.getText().length());
							((AddFeelingActivity)mContext).saveIv.setVisibility(View.VISIBLE);
							v.setBackgroundResource(R.drawable.item_pressed);	
						}						
					}
				}
			});
			row.setTag(holder);
		}else{
			holder= (FeelingHolder) row.getTag();
		}
		
				
		MealFeelingsItem feelingItem= data.get(position);
		holder.txtTitle.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		holder.txtTitle.setText(feelingItem.getFeelingTranslatedName());
		
		// Holds the item's index in the full list, which is -1 for padding and proposal rows, so
		// they never match a selection.
		holder.position=feelingItem.getOriginalIndex();
		
		//Check if we are displaying the proposal of adding a new feeling element
		if(feelingItem.getType()==2){
			holder.imgIcon.setVisibility(View.GONE);
			holder.txtTitle.setGravity(Gravity.CENTER);
		}else{			
			holder.imgIcon.setVisibility(View.VISIBLE);
			holder.imgIcon.setImageDrawable(feelingItem.getRes());			
			// A recycled type 2 row was centred; a feeling's text goes back to the layout's place.
			holder.txtTitle.setGravity(Gravity.TOP | Gravity.START);
		}
		System.out.println("("+((AddFeelingActivity)mContext).addedFeelingIndex+")");
		//Check if the view needs to be selected or not
		if(((AddFeelingActivity)mContext).addedFeelingIndex!=-1&&((AddFeelingActivity)mContext).addedFeelingIndex==holder.position&&feelingItem.getType()!=2){
			row.setBackgroundResource(R.drawable.item_pressed);	

		}else{
			row.setBackgroundResource(R.drawable.item_unpressed);
		}
						
		return row;
	}
	
	static class FeelingHolder
	{
		ImageView imgIcon;
		TextView txtTitle;
		int position;
	}
	
	@Override
	public Filter getFilter() {
		if (feelingFilter == null)
			feelingFilter = new FeelingFilter();
		
		return feelingFilter;
	}
	
	private class FeelingFilter extends Filter
	{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
	        // If there's nothing to filter on, return the original data for your list
	        if(constraint == null || constraint.length() == 0)
	        {
	            // An empty query gives back the full list unpadded and without a proposal row.
	            results.values = originalData;
	            results.count = originalData.size();
	        }
	        else
	        {
	            List<MealFeelingsItem> feelingsResult = new ArrayList<MealFeelingsItem>();
	            for(MealFeelingsItem f: originalData){
	            	// Case-insensitive prefix match on the shown text: typing "ha" keeps "Happy"
	            	// but not "Unhappy".
	            	if(f.getFeelingTranslatedName().toUpperCase().startsWith(constraint.toString().toUpperCase())){
	            		feelingsResult.add(f);
	            	}
	            }
	            
	            //If there are less than DEFAULT_ITEM_NUMBER feelings, fill up the list with empty elements
	            while(feelingsResult.size()<DEFAULT_ITEM_NUMBER){
	            	feelingsResult.add(new MealFeelingsItem(mContext,"", 2)); //Item type 2 = empty, unclickable
	            }
	            results.values = feelingsResult;
	            results.count = feelingsResult.size();
	        }
	        return results;

		}


		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Clearing and refilling the list the adapter was built with changes what ArrayAdapter
			// shows.
			data.clear();
			data.addAll((List<MealFeelingsItem>) results.values); 
			
			newFeeling = (String) constraint;
			
			// Keeps the save button tied to an exact name, not a prefix: with "Happy" selected,
			// editing the search text to "Happ" finds no exact match, so the selection is cleared
			// and the save icon hidden; typing "Happy" again selects its original index and shows
			// the icon.
			int itemMatchIndex = itemMatch(((AddFeelingActivity)mContext).addedFeelingIndex, constraint.toString());
			System.out.println("itemMatchIndex: "+itemMatchIndex);
			System.out.println("addedFeelingIndex: "+((AddFeelingActivity)mContext).addedFeelingIndex);
			//if the edittext has changed and there was an active item don't show the add button!
			if(((AddFeelingActivity)mContext).addedFeelingIndex!=-1&&itemMatchIndex==-1){
				((AddFeelingActivity)mContext).saveIv.setVisibility(View.INVISIBLE);
				((AddFeelingActivity)mContext).addedFeelingIndex=-1;
				
			}
			//if nothing has changed and there was already an item checked, keep the save button visible.
			else if(itemMatchIndex!=-1){
				((AddFeelingActivity)mContext).saveIv.setVisibility(View.VISIBLE);
				((AddFeelingActivity)mContext).addedFeelingIndex=itemMatchIndex;
			}
			
			// Must run after data is refilled, as it inspects the new contents.
			proposeNewFeeling();
			
			notifyDataSetChanged();
			((AddFeelingActivity)mContext).feelingsList.setSelectionAfterHeaderView();
	        
		}
		
		/**
		 * Looks in the current adapter data for a feeling whose translated name equals the typed value.
		 * @return original index of the matching item, or -1 if none matches
		 */
		private int itemMatch(int index, String valueToTest){
			int itemMatchIndex=-1;
			
			for(int i=0;i<data.size();i++){
				// The comparison is exact and case-sensitive against the resource string for each
				// key, with only the typed value trimmed, and the first match wins.
				if(Utils.getString(mContext,data.get(i).getFeelingName(), R.string.class).equals(valueToTest.trim())){
					itemMatchIndex=data.get(i).getOriginalIndex();
					break;
				}
			}
			return itemMatchIndex;
		}
		
		private void proposeNewFeeling(){
			//offer the possibility to add the current feeling 			
			for(MealFeelingsItem item: data){
				// Any real feeling in the results means no proposal is needed; only a list of
				// blank rows, or an empty one, gets the proposal.
				if(item.getType()!=2){
					return;
				}
			}
			MealFeelingsItem item = new MealFeelingsItem(mContext, (String) mContext.getResources().getText(R.string.propose_new_activity_add_feeling) , 2);
			// Index 0 puts the proposal above the padding; as a type 2 item it shows its raw text
			// centred with no icon.
			data.add(0,item);
			
		}

	}


	@Override
	public String getIndicatorForPosition(int childposition, int groupposition) {
		String translatedName = data.get(childposition).getFeelingTranslatedName().trim();
		// Blank padding rows have no letter, so they give null.
		return (!"".equals(translatedName))?Character.toString(translatedName.charAt(0)).toLowerCase():null;
	}


	@Override
	public int getScrollPosition(int childposition, int groupposition) {
		return childposition;
	}

}
