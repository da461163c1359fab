/*
 * Drives the searchable check-in drug list of a SearchDrugsActivity with the same flow as the
 * action adapter. The filter keeps drugs whose translated name starts with the query, ignoring
 * case, and pads the result to six rows. publishResults refills the shown list and updates the
 * activity's addedDrugIndex, newDrug and save icon, choosing between a cleared search, an exact
 * known drug and a new custom drug. Clicking a row copies the drug's original index and name into
 * the activity's search field. Rows, filter and activity all read and write these activity fields.
 */
package com.melrofen.checkin.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.andraskindler.quickscroll.Scrollable;
import com.melrofen.R;
import com.melrofen.RurApplication;
import com.melrofen.checkin.SearchDrugsActivity;
import com.melrofen.utils.Const;
import com.melrofen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchDrugsArrayAdapter extends ArrayAdapter<CheckInDrugsItem> implements Scrollable {
	/**
	 * Padding target for non-empty searches, for example a single match gets 5 blank rows so that
	 * at least 6 rows are shown.
	 */
	private static final int DEFAULT_ITEM_NUMBER = 6;

	Context mContext;
	int layoutResourceId;
	/**
	 * The filter always searches the full copy in originalData, because data is the adapter's live
	 * backing list and is cleared on each publish.
	 */
	public List<CheckInDrugsItem> originalData = null;
	public List<CheckInDrugsItem> data = null;
	String[] sections;
	/**
	 * Built from the first character of each translated drug name, and a repeated initial keeps
	 * the last index seen.
	 */
	HashMap<String, Integer> alphaIndexer;
	DrugsFilter drugsFilter;

	String match = "";
	String newDrug;

	public SearchDrugsArrayAdapter(Context mContext, int layoutResourceId, List<CheckInDrugsItem> data) {
		super(mContext, layoutResourceId, data);
		this.mContext = mContext;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
		this.alphaIndexer = new HashMap<String, Integer>();

		// Throws if any translated drug name is empty, because of substring(0, 1).
		for (int i = 0; i < this.data.size(); i++) {
			CheckInDrugsItem element = this.data.get(i);
			this.alphaIndexer.put(element.getTranslatedDrugName().substring(0, 1), i);
		}

		Set<String> keys = alphaIndexer.keySet();
		Iterator<String> it = keys.iterator();
		ArrayList<String> keyList = new ArrayList<String>();
		while (it.hasNext()) {
			String key = it.next();
			keyList.add(key);
		}
		Collections.sort(keyList);
		sections = new String[keyList.size()];
		keyList.toArray(sections);

		this.originalData = new ArrayList<CheckInDrugsItem>();

		// The snapshot precedes any filtering, so it holds every drug given at construction.
		this.originalData.addAll(this.data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CheckInDrugHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new CheckInDrugHolder();
			holder.drugTv = (TextView) row.findViewById(R.id.drug_tv);
			holder.drugTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
			holder.position = position;

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The clicked view's tag gives the holder currently bound to it, which matters
					// because rows are recycled.
					CheckInDrugHolder holder = (CheckInDrugHolder) v.getTag();
					// Blank padding rows are not selectable.
					if (holder.drugTv.getText() != null && !"".equals(holder.drugTv.getText())) {
						((SearchDrugsActivity) mContext).addedDrugIndex = holder.position;
						((SearchDrugsActivity) mContext).searchValue.setText(holder.drugTv.getText());
						((SearchDrugsActivity) mContext).searchValue.setSelection(((SearchDrugsActivity) mContext).searchValue.getText()
						                .length());
						v.setBackgroundResource(R.drawable.item_pressed);
					}
				}

			});

			row.setTag(holder);
		} else {
			holder = (CheckInDrugHolder) row.getTag();
		}

		CheckInDrugsItem drugsItem = data.get(position);
		holder.drugTv.setTag(position);
		// Stores the drug's index in the full list, which addedDrugIndex is compared against.
		holder.position = drugsItem.getOriginalIndex();
		holder.drugTv.setText(drugsItem.getTranslatedDrugName());

		// Highlights the chosen drug wherever it now sits in the filtered rows, never a padding
		// row, and every other row is reset to the plain background.
		if (((SearchDrugsActivity) mContext).addedDrugIndex != -1 && ((SearchDrugsActivity) mContext).addedDrugIndex == holder.position
		                && drugsItem.getType() != CheckInDrugsItem.EMPTY_ITEM) {
			row.setBackgroundResource(R.drawable.item_pressed);
		} else {
			row.setBackgroundResource(R.drawable.item_unpressed);
		}

		return row;
	}

	@Override
	public Filter getFilter() {
		if (drugsFilter == null)
			drugsFilter = new DrugsFilter();

		return drugsFilter;
	}

	private class DrugsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			if (constraint == null || constraint.length() == 0) {
				// An empty constraint brings back every drug, with no padding.
				results.values = originalData;
				results.count = originalData.size();
			} else {
				List<CheckInDrugsItem> drugsResult = new ArrayList<CheckInDrugsItem>();

				for (CheckInDrugsItem f : originalData) {
					// Both sides are upper-cased, so the query "AS" matches "aspirin".
					if (f.getTranslatedDrugName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
						drugsResult.add(f);
					}
				}

				// pad the list with empty rows up to the minimum row count
				while (drugsResult.size() < DEFAULT_ITEM_NUMBER) {
					// Padding items carry an empty name and the EMPTY_ITEM type.
					drugsResult.add(new CheckInDrugsItem(mContext, "", CheckInDrugsItem.EMPTY_ITEM));
				}

				results.values = drugsResult;
				results.count = drugsResult.size();
			}

			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Replaces the rows on the UI thread with the list built in the background.
			data.clear();
			data.addAll((List<CheckInDrugsItem>) results.values);

			newDrug = (String) constraint;

			// Exact-match lookup over the freshly published rows.
			int itemMatchIndex = itemMatch(((SearchDrugsActivity) mContext).addedDrugIndex, constraint.toString());

			// Whitespace-only input counts as empty, so it clears the selection and the pending
			// new drug and hides the save icon.
			if (((String) constraint).trim().isEmpty()) {

				((SearchDrugsActivity) mContext).saveIv.setVisibility(View.INVISIBLE);
				((SearchDrugsActivity) mContext).addedDrugIndex = -1;
				((SearchDrugsActivity) mContext).newDrug = "";

			} else if (((SearchDrugsActivity) mContext).addedDrugIndex != -1 && itemMatchIndex == -1
			                && ((String) constraint).trim().isEmpty() == false) {
				((SearchDrugsActivity) mContext).saveIv.setVisibility(View.VISIBLE);
				((SearchDrugsActivity) mContext).addedDrugIndex = -1;
				String drugTmp = ((String) constraint).trim();

				// Input longer than Const.CUSTOM_ITEMS_SIZE_LIMIT is cut to that many characters
				// before it is offered as a new drug.
				if (drugTmp.length() > Const.CUSTOM_ITEMS_SIZE_LIMIT)
					((SearchDrugsActivity) mContext).newDrug = drugTmp.substring(0, Const.CUSTOM_ITEMS_SIZE_LIMIT);
				else
					((SearchDrugsActivity) mContext).newDrug = drugTmp;
			} else if (((SearchDrugsActivity) mContext).addedDrugIndex != -1 && itemMatchIndex == -1) {
				((SearchDrugsActivity) mContext).saveIv.setVisibility(View.INVISIBLE);
				((SearchDrugsActivity) mContext).addedDrugIndex = -1;
				((SearchDrugsActivity) mContext).newDrug = "";
			} else if (itemMatchIndex != -1) {
				((SearchDrugsActivity) mContext).saveIv.setVisibility(View.VISIBLE);
				((SearchDrugsActivity) mContext).addedDrugIndex = itemMatchIndex;
				((SearchDrugsActivity) mContext).newDrug = match;
			} else {
				((SearchDrugsActivity) mContext).saveIv.setVisibility(View.VISIBLE);
				((SearchDrugsActivity) mContext).addedDrugIndex = -1;
				// The text matches no listed drug exactly, so the trimmed input becomes the
				// proposed new drug.
				String drugTmp = ((String) constraint).trim();

				if (drugTmp.length() > Const.CUSTOM_ITEMS_SIZE_LIMIT)
					((SearchDrugsActivity) mContext).newDrug = drugTmp.substring(0, Const.CUSTOM_ITEMS_SIZE_LIMIT);
				else
					((SearchDrugsActivity) mContext).newDrug = drugTmp;
			}

			// The list is redrawn before it is scrolled back to the top.
			notifyDataSetChanged();
			((SearchDrugsActivity) mContext).drugsList.setSelectionAfterHeaderView();
		}

		/**
		 * Compares each row's string from Utils.getString with the trimmed query,
		 * case-sensitively, and on the first equal row stores its untranslated drug name in match
		 * and returns its original index, or returns -1 when no row matches.
		 */
		private int itemMatch(int index, String constraint) {

			for (int i = 0; i < data.size(); i++) {
				if (Utils.getString(mContext, data.get(i).getDrugName(), R.string.class).equals(constraint.trim())) {
					match = data.get(i).getDrugName();
					return data.get(i).getOriginalIndex();
				}
			}

			return -1;
		}

		private void proposeNewDrug() {

			boolean proposeNewDrug = true;

			for (CheckInDrugsItem drug : data) {
				proposeNewDrug = drug.getType() == CheckInDrugsItem.EMPTY_ITEM;

				if (proposeNewDrug == false)
					break;
			}

		}

	}

	@Override
	public String getIndicatorForPosition(int childposition, int groupposition) {
		String translatedName = this.data.get(childposition).getTranslatedDrugName().trim();
		// Returns null for a blank name, otherwise the lowercased first character.
		return !"".equals(translatedName) ? Character.toString(translatedName.charAt(0)).toLowerCase() : null;
	}

	@Override
	public int getScrollPosition(int childposition, int groupposition) {
		return childposition;
	}

	static class CheckInDrugHolder {
		TextView drugTv;
		int position;
	}

}
