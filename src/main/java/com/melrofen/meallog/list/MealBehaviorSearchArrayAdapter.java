/*
 * Backs the searchable behavior list in AddBehaviorActivity. It pads the list to at least
 * DEFAULT_ITEM_NUMBER rows with blank items, keeps an unfiltered copy, and filters by a
 * case-insensitive prefix of the display name. Row taps and filter results write selection state
 * back into the activity (addedBehaviorIndex, searchValue, saveIv, newBehavior), and getView reads
 * addedBehaviorIndex to highlight the selected row. It also implements Scrollable, giving the
 * quick-scroll indicator the first letter of each row's display name. The context must be an
 * AddBehaviorActivity.
 */
package com.melrofen.meallog.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.andraskindler.quickscroll.Scrollable;
import com.melrofen.R;
import com.melrofen.RurApplication;
import com.melrofen.meallog.AddBehaviorActivity;
import com.melrofen.utils.Const;
import com.melrofen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MealBehaviorSearchArrayAdapter extends ArrayAdapter<MealBehaviorItem> implements Scrollable {
	public static final String EXTRA_LABEL = "LABEL";
	
	private static final int DEFAULT_ITEM_NUMBER = 6;
	
	private Context mContext;
	private int layoutResourceId;

	/**
	 * Snapshot taken after padding; every filter pass reads from it, while data is the displayed
	 * list that publishResults empties and refills.
	 */
	public List<MealBehaviorItem> originalData = null;
	public List<MealBehaviorItem> data = null;
    /**
     * Maps the first letter of each raw name to the last index with that letter, because put
     * overwrites; for "Binge" at 0 and "Bloat" at 1, "B" maps to 1.
     */
    HashMap<String, Integer> alphaIndexer;
    String[] sections;

    private BehaviorFilter behaviorFilter;
    
	public MealBehaviorSearchArrayAdapter(Context context, int textViewResourceId,
										List<MealBehaviorItem> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		this.layoutResourceId = textViewResourceId;
		this.data = objects;
		
        alphaIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < data.size(); i++) {
        	MealBehaviorItem element = data.get(i);
            // substring(0, 1) needs at least one character, so an empty raw name in the incoming
            // list would throw here. The padding items are added only after this loop.
            alphaIndexer.put(element.getBehaviorName().substring(0, 1), i);

        }
        Set<String> keys = alphaIndexer.keySet();
        Iterator<String> it = keys.iterator();
        ArrayList<String> keyList = new ArrayList<String>();

        while (it.hasNext()) {
            String key = it.next();
            keyList.add(key);
        }

        // The section letters are kept in sorted order in the sections array.
        Collections.sort(keyList);

        sections = new String[keyList.size()];
        keyList.toArray(sections);
        
		// Pads to DEFAULT_ITEM_NUMBER rows with type-0 items that have an empty raw name; four
		// real items get two blanks.
		while(data.size()<DEFAULT_ITEM_NUMBER)
			data.add(new MealBehaviorItem(mContext, "", 0));
		
		// A separate list is needed, since clearing data in publishResults would otherwise also
		// empty the source the filter reads.
		originalData = new ArrayList<MealBehaviorItem>();
        originalData.addAll(data);
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		BehaviorHolder holder;

		if (row == null) {
			LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new BehaviorHolder();
			holder.txtTitle = (TextView)row.findViewById(R.id.beahvior_tv);
			// The listener is attached once per inflated row and reads the holder from the view's
			// tag, so it acts on whatever item the recycled row currently shows.
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BehaviorHolder holder = (BehaviorHolder) v.getTag();
					
					// A row with no text does nothing when tapped.
					if(holder.txtTitle.getText()== null || "".equals(holder.txtTitle.getText()))
						return;
					
					((AddBehaviorActivity)mContext).addedBehaviorIndex = holder.position;
	            	((AddBehaviorActivity)mContext).searchValue.setText(holder.txtTitle.getText());
	            	((AddBehaviorActivity)mContext).searchValue.setSelection(((AddBehaviorActivity)mContext).searchValue.getText().length());
	        		((AddBehaviorActivity)mContext).saveIv.setVisibility(View.VISIBLE);
	        		
	        		// Highlights immediately; getView applies the same highlight on later rebinds
	        		// by comparing addedBehaviorIndex.
	        		v.setBackgroundResource(R.drawable.item_pressed);
				}
			});
			row.setTag(holder);
		} else {
			holder = (BehaviorHolder)row.getTag();
		}
		MealBehaviorItem behaviorItem = data.get(position);
    	holder.txtTitle.setTypeface(RurApplication.getInstance().getAvenirBookFont());
		holder.txtTitle.setText(behaviorItem.getBehaviorTranslatedName());
		// Stores the item's original index rather than its list position, so a selection still
		// matches the same behavior after filtering reorders the rows.
		holder.position = behaviorItem.getOriginalIndex();
		
		 // Se ha añadido un nuevo comportamiento desde esta actividad sin confirmaci[on con el boton add
		 // entonces no se resalta nada visualmente
		if(((AddBehaviorActivity)mContext).addedBehaviorIndex != -1
						&& ((AddBehaviorActivity)mContext).addedBehaviorIndex == holder.position
						&& behaviorItem.getType() != 2)
			row.setBackgroundResource(R.drawable.item_pressed);
		else
			row.setBackgroundResource(R.drawable.item_unpressed);
		
		return row;
	}
	
	
	@Override
	public Filter getFilter() {
		// Created on first request and reused afterwards.
		if (behaviorFilter == null) behaviorFilter = new BehaviorFilter();

		return behaviorFilter;
	}
	
	private class BehaviorFilter extends Filter {
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		
		FilterResults results = new FilterResults();
		
		// A non-empty constraint keeps the items whose display name starts with it, ignoring case;
		// "bi" matches "Binge".
		if(constraint!= null && constraint.length() != 0) {
	
			List<MealBehaviorItem> behaviorsResult = new ArrayList<MealBehaviorItem>();
			
			for(MealBehaviorItem f: originalData) {
				if(f.getBehaviorTranslatedName().toUpperCase().startsWith(constraint.toString().toUpperCase())){
					behaviorsResult.add(f);
				}
			}
			
			// Filtered results get type-2 blanks, and getView never highlights type 2, even when
			// an index matches.
			while(behaviorsResult.size()<DEFAULT_ITEM_NUMBER)
				behaviorsResult.add(new MealBehaviorItem(mContext, "", 2));
				
			results.values = behaviorsResult;
			results.count = behaviorsResult.size();
		}
		else {
			// A null or empty constraint restores the full original list, including the
			// constructor's padding.
			results.values = originalData;
			results.count = originalData.size();
		}

		return results;
	}
	
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// data is the list given to ArrayAdapter, so its content is replaced in place rather than
		// swapped for a new list.
		data.clear();
		data.addAll((List<MealBehaviorItem>) results.values);
		
		// Looks for an exact, case-sensitive match of the trimmed text among the rows just
		// published.
		int itemMatchIndex = itemMatch(((AddBehaviorActivity)mContext).addedBehaviorIndex, constraint.toString()); 
		
		System.out.println("itemMatchIndex: "+itemMatchIndex);
		System.out.println("addedBehaviorIndex: "+((AddBehaviorActivity)mContext).addedBehaviorIndex);
		
		// Three outcomes: blank text hides save and clears the selection, an exact match selects
		// that behavior's original index, and anything else becomes a new custom behavior cut to
		// Const.CUSTOM_ITEMS_SIZE_LIMIT characters after trimming.
		if("".equals(((String)constraint).trim())){
			((AddBehaviorActivity)mContext).saveIv.setVisibility(View.INVISIBLE);
			((AddBehaviorActivity)mContext).addedBehaviorIndex = -1;
			((AddBehaviorActivity)mContext).newBehavior = "";
		}else if(!"".equals(((String)constraint).trim()) && itemMatchIndex != -1){
			((AddBehaviorActivity)mContext).saveIv.setVisibility(View.VISIBLE);
			((AddBehaviorActivity)mContext).addedBehaviorIndex = itemMatchIndex;
			((AddBehaviorActivity)mContext).newBehavior = "";
		}else{
			((AddBehaviorActivity)mContext).saveIv.setVisibility(View.VISIBLE);
			((AddBehaviorActivity)mContext).addedBehaviorIndex = -1;
			String behaviorTmp = ((String)constraint).trim();
			if(behaviorTmp.length()>Const.CUSTOM_ITEMS_SIZE_LIMIT)
				((AddBehaviorActivity)mContext).newBehavior = behaviorTmp.substring(0, Const.CUSTOM_ITEMS_SIZE_LIMIT); 
			else
				((AddBehaviorActivity)mContext).newBehavior = behaviorTmp;
		}
		// The list is refreshed and then scrolled back to the top.
		notifyDataSetChanged();
		((AddBehaviorActivity)mContext).behaviorsList.setSelectionAfterHeaderView();
	}
}
	
/**
 * Scans the displayed rows in order and returns the originalIndex of the first one whose resolved
 * raw name equals the trimmed constraint, or -1 when none does.
 */
private int itemMatch(int index, String constraint){
	
	for(int i = 0; i < data.size(); i++){
		System.out.println(Utils.getString(mContext, data.get(i).getBehaviorName(), R.string.class));
		System.out.println(constraint.trim());
		if(Utils.getString(mContext, data.get(i).getBehaviorName(), R.string.class).equals(constraint.trim())){
			return data.get(i).getOriginalIndex();		
		}
	}
	return -1;
}
	
	@Override
	public String getIndicatorForPosition(int childposition, int groupposition) {
        // Blank padding rows have no indicator, and other rows give the lowercase first character
        // of their trimmed display name.
        String translatedName = data.get(childposition).getBehaviorTranslatedName().trim();
		return !"".equals(translatedName) ? Character.toString(translatedName.charAt(0)).toLowerCase() : null;
	}

	@Override
	public int getScrollPosition(int childposition, int groupposition) {
		// Each scroll position is simply the child position.
		return childposition;
	}
	
	/**
	 * The holder keeps the title view and the item's original index, so the click listener can
	 * report the selection.
	 */
	static class BehaviorHolder {
		TextView txtTitle;
		int position;
	}
	
}
