/*
 * Backs the searchable check-in action list of a SearchActionsActivity. Typing runs through the
 * filter: performFiltering keeps the items whose translated name starts with the query, ignoring
 * case, and pads the result with blank rows. publishResults then refills the shown list and sets
 * the activity's addedActionIndex, newAction and save icon. Clicking a row writes that item's
 * original index and text back into the activity's search field. The activity fields are shared
 * between rows, filter and activity, and the adapter also supplies first-letter indicators for
 * quick scrolling.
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
import com.melrofen.checkin.SearchActionsActivity;
import com.melrofen.utils.Const;
import com.melrofen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchActionsArrayAdapter extends ArrayAdapter<CheckInActionsItem> implements Scrollable {
	/**
	 * Minimum row count of a non-empty search, for example 2 matches get 4 blank EMPTY_ITEM rows
	 * appended.
	 */
	private static final int DEFAULT_ITEM_NUMBER = 6;

	Context mContext;
	int layoutResourceId;
	/**
	 * originalData is a copy of the full list taken at construction, while data is the same list
	 * handed to super, so refilling data changes what the ArrayAdapter shows.
	 */
	public List<CheckInActionsItem> originalData = null;
	public List<CheckInActionsItem> data = null;
	String[] sections;
	/**
	 * Maps each first character to the index of the last item with that initial, since a later put
	 * with the same key overwrites the earlier index.
	 */
	HashMap<String, Integer> alphaIndexer;
	ActionsFilter actionsFilter;

	String match = "";
	String newAction;

	public SearchActionsArrayAdapter(Context mContext, int layoutResourceId, List<CheckInActionsItem> data) {
		super(mContext, layoutResourceId, data);
		this.mContext = mContext;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
		this.alphaIndexer = new HashMap<String, Integer>();

		// Each translated name must be at least one character long, otherwise substring(0, 1)
		// throws.
		for (int i = 0; i < this.data.size(); i++) {
			CheckInActionsItem element = this.data.get(i);
			alphaIndexer.put(element.getTranslatedActionsName().substring(0, 1), i);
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

		this.originalData = new ArrayList<CheckInActionsItem>();

		// The copy must be taken before any filtering, because publishResults clears data and
		// would otherwise lose the full set.
		this.originalData.addAll(this.data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CheckInActionHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new CheckInActionHolder();
			holder.actionTv = (TextView) row.findViewById(R.id.action_tv);
			holder.actionTv.setTypeface(RurApplication.getInstance().getAvenirBookFont());
			// Only a placeholder, since the bind step below always overwrites position with the
			// item's original index.
			holder.position = position;

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The holder is read from the clicked view's tag, so a recycled row reports
					// the item it is bound to now rather than the one it was created for.
					CheckInActionHolder holder = (CheckInActionHolder) v.getTag();
					// Padding rows carry empty text, so clicking them changes nothing.
					if (holder.actionTv.getText() != null && !"".equals(holder.actionTv.getText())) {
						((SearchActionsActivity) mContext).addedActionIndex = holder.position;
						((SearchActionsActivity) mContext).searchValue.setText(holder.actionTv.getText());
						((SearchActionsActivity) mContext).searchValue.setSelection(((SearchActionsActivity) mContext).searchValue
						                .getText().length());
						v.setBackgroundResource(R.drawable.item_pressed);
					}
				}
			});

			row.setTag(holder);
		} else {
			holder = (CheckInActionHolder) row.getTag();
		}

		CheckInActionsItem actionsItem = data.get(position);
		holder.actionTv.setTag(position);
		// The holder keeps the item's index in the full list, not its row position, so a selection
		// survives filtering, which reorders rows.
		holder.position = actionsItem.getOriginalIndex();
		holder.actionTv.setText(actionsItem.getTranslatedActionsName());

		// A row is highlighted only when its original index equals the activity's chosen index and
		// it is not a padding row, and every other row is reset because views are reused.
		if (((SearchActionsActivity) mContext).addedActionIndex != -1
		                && ((SearchActionsActivity) mContext).addedActionIndex == holder.position
		                && actionsItem.getType() != CheckInActionsItem.EMPTY_ITEM) {
			row.setBackgroundResource(R.drawable.item_pressed);
		} else {
			row.setBackgroundResource(R.drawable.item_unpressed);
		}

		return row;
	}

	@Override
	public Filter getFilter() {
		if (actionsFilter == null)
			actionsFilter = new ActionsFilter();

		return actionsFilter;
	}

	private class ActionsFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			if (constraint == null || constraint.length() == 0) {
				// An empty query restores the full list, unpadded.
				results.values = originalData;
				results.count = originalData.size();
			} else {
				List<CheckInActionsItem> actionsResult = new ArrayList<CheckInActionsItem>();

				for (CheckInActionsItem f : originalData) {
					// Case-insensitive prefix test, for example the query "ru" keeps "Running" but
					// not "Brunch".
					if (f.getTranslatedActionsName().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
						actionsResult.add(f);
					}
				}

				// pad the list with empty rows up to the minimum row count
				while (actionsResult.size() < DEFAULT_ITEM_NUMBER) {
					// The blank name gives empty row text, which the click handler ignores.
					actionsResult.add(new CheckInActionsItem(mContext, "", CheckInActionsItem.EMPTY_ITEM));
				}

				results.values = actionsResult;
				results.count = actionsResult.size();
			}

			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Runs on the UI thread, and the result list is a separate list from data, so clearing
			// data first is safe.
			data.clear();
			data.addAll((List<CheckInActionsItem>) results.values);

			newAction = (String) constraint;

			// Looks for an exact match in the list just published, which may include padding rows.
			int itemMatchIndex = itemMatch(((SearchActionsActivity) mContext).addedActionIndex, constraint.toString());

			// A blank or whitespace query hides the save icon and clears both the selection and
			// the pending new action.
			if (((String) constraint).trim().isEmpty()) {
				((SearchActionsActivity) mContext).saveIv.setVisibility(View.INVISIBLE);
				((SearchActionsActivity) mContext).addedActionIndex = -1;
				((SearchActionsActivity) mContext).newAction = "";

			} else if (((SearchActionsActivity) mContext).addedActionIndex != -1 && itemMatchIndex == -1
			                && ((String) constraint).trim().isEmpty() == false) {
				((SearchActionsActivity) mContext).saveIv.setVisibility(View.VISIBLE);
				((SearchActionsActivity) mContext).addedActionIndex = -1;

				String actionTmp = ((String) constraint).trim();

				// A custom action longer than Const.CUSTOM_ITEMS_SIZE_LIMIT keeps only its first
				// CUSTOM_ITEMS_SIZE_LIMIT characters, and shorter text is kept whole.
				if (actionTmp.length() > Const.CUSTOM_ITEMS_SIZE_LIMIT) {
					((SearchActionsActivity) mContext).newAction = actionTmp.substring(0, Const.CUSTOM_ITEMS_SIZE_LIMIT);
				} else {
					((SearchActionsActivity) mContext).newAction = actionTmp;
				}

			} else if (((SearchActionsActivity) mContext).addedActionIndex != -1 && itemMatchIndex == -1) {

				((SearchActionsActivity) mContext).saveIv.setVisibility(View.INVISIBLE);
				((SearchActionsActivity) mContext).addedActionIndex = -1;
				((SearchActionsActivity) mContext).newAction = "";
			} else if (itemMatchIndex != -1) {
				((SearchActionsActivity) mContext).saveIv.setVisibility(View.VISIBLE);
				((SearchActionsActivity) mContext).addedActionIndex = itemMatchIndex;
				((SearchActionsActivity) mContext).newAction = match;
			} else {
				((SearchActionsActivity) mContext).saveIv.setVisibility(View.VISIBLE);
				((SearchActionsActivity) mContext).addedActionIndex = -1;

				// With no exact match, the trimmed query becomes the proposed custom action,
				// limited in the same way.
				String actionTmp = ((String) constraint).trim();

				if (actionTmp.length() > Const.CUSTOM_ITEMS_SIZE_LIMIT) {
					((SearchActionsActivity) mContext).newAction = actionTmp.substring(0, Const.CUSTOM_ITEMS_SIZE_LIMIT);
				} else {
					((SearchActionsActivity) mContext).newAction = actionTmp;
				}
			}

			// Redraws with the new rows and then scrolls the list back to its top.
			notifyDataSetChanged();
			((SearchActionsActivity) mContext).actionsList.setSelectionAfterHeaderView();
		}

		/**
		 * Returns the original index of the first row whose string from Utils.getString equals the
		 * trimmed query exactly, case included, storing that row's untranslated action name in
		 * match, or returns -1.
		 */
		private int itemMatch(int index, String constraint) {

			for (int i = 0; i < data.size(); i++) {
				if (Utils.getString(mContext, data.get(i).getActionName(), R.string.class).equals(constraint.trim())) {
					match = data.get(i).getActionName();
					return data.get(i).getOriginalIndex();
				}
			}

			return -1;
		}

	}

	@Override
	public String getIndicatorForPosition(int childposition, int groupposition) {
		String translatedName = this.data.get(childposition).getTranslatedActionsName().trim();
		// Returns the lowercased first letter for the quick-scroll indicator, or null for a row
		// whose name is blank.
		return !"".equals(translatedName) ? Character.toString(translatedName.charAt(0)).toLowerCase() : null;
	}

	@Override
	public int getScrollPosition(int childposition, int groupposition) {
		// Rows map one to one onto scroll positions.
		return childposition;
	}

	static class CheckInActionHolder {
		TextView actionTv;
		int position;
	}

}
