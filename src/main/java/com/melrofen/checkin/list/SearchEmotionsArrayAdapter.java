/*
 * Backs the emotion search list by showing each emotion item as an icon and a translated name,
 * filtering the list by a typed prefix, and reporting taps back to the hosting search activity.
 * The constructor keeps a private copy of the starting items in originalData. The filter always
 * searches that copy while rewriting data, the list the ArrayAdapter itself displays. Selection
 * state lives in the activity's addedEmotionIndex: getView reads it to highlight a row, and both
 * the row click listener and publishResults write it. The context passed in must be that search
 * activity, because it is cast to it throughout.
 */
package com.melrofen.checkin.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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
import com.melrofen.checkin.SearchEmotionsActivity;
import com.melrofen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchEmotionsArrayAdapter extends ArrayAdapter<CheckInEmotionsItem> implements Scrollable {

	Context mContext;
	int layoutResourceId;
	/**
	 * Unfiltered copy taken in the constructor; filtering never modifies it, so every new query
	 * starts from the full set.
	 */
	public List<CheckInEmotionsItem> originalData = null;
	/**
	 * The same list handed to the ArrayAdapter superclass, so clearing and refilling it in
	 * publishResults changes what the list shows.
	 */
	public List<CheckInEmotionsItem> data = null;
	EmotionsFilter emotionsFilter;
	/**
	 * Maps a first character to the index of the last item starting with it, because later puts
	 * overwrite earlier ones; e.g. 'Angry' at 0 and 'Anxious' at 1 leave 'A' mapped to 1.
	 */
	HashMap<String, Integer> alphaIndexer;
	String[] sections;
	/**
	 * Last filter text, used as the proposed emotion in the email body.
	 */
	String newEmotion;
	/**
	 * Filtered results shorter than this are padded with empty items, so a non-empty query always
	 * yields at least six rows.
	 */
	private static final int DEFAULT_ITEM_NUMBER = 6;

	public SearchEmotionsArrayAdapter(Context mContext, int layoutResourceId, List<CheckInEmotionsItem> data) {
		super(mContext, layoutResourceId, data);
		this.mContext = mContext;
		this.layoutResourceId = layoutResourceId;
		this.data = data;

		alphaIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < data.size(); i++) {
			CheckInEmotionsItem element = this.data.get(i);
			// Each translated name must be at least one character long, otherwise substring(0, 1)
			// throws.
			alphaIndexer.put(element.getTranslatedEmotionName()
					.substring(0, 1), i);
		}

		Set<String> keys = alphaIndexer.keySet();

		Iterator<String> it = keys.iterator();
		ArrayList<String> keyList = new ArrayList<String>();
		while (it.hasNext()) {
			String key = it.next();
			keyList.add(key);
		}

		// Sections end up holding the distinct first characters in sorted order.
		Collections.sort(keyList);

		sections = new String[keyList.size()];
		keyList.toArray(sections);

		this.originalData = new ArrayList<CheckInEmotionsItem>();
		// Copied before any filtering, so originalData keeps the full list after data is cleared.
		this.originalData.addAll(this.data);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final CheckInEmotionHolder holder;

		// Only a newly inflated row gets a holder and a click listener; recycled rows reuse both
		// through the tag, so the listener reads the holder's current values rather than those
		// from inflation time.
		if (row == null) {
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new CheckInEmotionHolder();
			holder.emotionTv = (TextView) row.findViewById(R.id.emotion_tv);
			holder.emotionIv = (ImageView) row.findViewById(R.id.emotion_iv);
			holder.position = position;

			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final CheckInEmotionHolder holder = (CheckInEmotionHolder) v
							.getTag();
					// Padding rows have empty text, so taps on them do nothing.
					if ((holder.emotionTv.getText() != null)
							&& (!"".equals(holder.emotionTv.getText()))) {
						// The proposal row is recognised by its text equalling the proposal
						// string; tapping it opens an email chooser suggesting newEmotion instead
						// of selecting anything.
						if (holder.emotionTv
								.getText()
								.equals(mContext
										.getResources()
										.getString(
												R.string.propose_new_activity_add_emotion))) {
							Resources res = mContext.getResources();
							final Intent sendIntent = new Intent(
									Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent
									.putExtra(
											Intent.EXTRA_EMAIL,
											new String[] { res
													.getString(R.string.add_emotion_email_to) });
							// Fallback text if the package lookup fails, so the subject is still
							// built.
							String appVersion = "unknown version";
							try {
								PackageInfo pInfo = mContext
										.getPackageManager()
										.getPackageInfo(
												mContext
														.getApplicationContext()
														.getPackageName(), 0);
								appVersion = pInfo.versionName;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							sendIntent
									.putExtra(
											Intent.EXTRA_SUBJECT,
											res
													.getString(R.string.add_emotion_email_subject)
													+ " (v. "
													+ appVersion
													+ ")");
							String emailBody = res
									.getString(R.string.add_emotion_email_body_part1)
									+ " '"
									+ newEmotion
									+ "' "
									+ res
											.getString(R.string.add_emotion_email_body_part2);
							sendIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
							// Replaces the earlier text/plain type, so the chooser is built for
							// message/rfc822.
							sendIntent.setType("message/rfc822");
							((SearchEmotionsActivity) mContext).startActivityForResult(
									Intent.createChooser(
											sendIntent,
											mContext.getResources()
													.getString(
															R.string.export_email_client_choice_text)),
									211);
						} else {
							((SearchEmotionsActivity) mContext).addedEmotionIndex = holder.position;
							((SearchEmotionsActivity) mContext).searchValue.setText(holder.emotionTv
									.getText());
							((SearchEmotionsActivity) mContext).searchValue.setSelection(((SearchEmotionsActivity) mContext).searchValue
									.getText().length());
							((SearchEmotionsActivity) mContext).saveIv
									.setVisibility(View.VISIBLE);
							// The preceding lines record the original index as the selection, copy
							// the name into the search field with the cursor at its end, and show
							// the save button; this line highlights the row at once, and getView
							// keeps it highlighted on rebind.
							v.setBackgroundResource((R.drawable.item_pressed));
						}
					}
				}
			});
			row.setTag(holder);
		} else {
			holder = (CheckInEmotionHolder) row.getTag();
		}

		CheckInEmotionsItem emotionsItem = data.get(position);
		// Overwrites the inflation-time position with the item's index in the unfiltered list, so
		// a selection keeps pointing at the same emotion after filtering moves rows.
		holder.position = emotionsItem.getOriginalIndex();
		holder.emotionIv.setTag(position);
		holder.emotionTv.setTypeface(RurApplication.getInstance()
				.getAvenirBookFont());
		holder.emotionTv.setText(emotionsItem.getTranslatedEmotionName());
		// Empty padding and proposal items get no icon.
		if (emotionsItem.getType() != CheckInEmotionsItem.EMPTY_ITEM) {
			holder.emotionIv.setBackgroundDrawable(emotionsItem.getRes());
		} else {
			holder.emotionIv.setBackgroundDrawable(null);
		}

		// A row is highlighted only when a selection exists, it equals this item's original index,
		// and the item is not empty; every other case resets the background, which recycled rows
		// need.
		if ((((SearchEmotionsActivity) mContext).addedEmotionIndex != -1)
				&& (((SearchEmotionsActivity) mContext).addedEmotionIndex == holder.position)
				&& (emotionsItem.getType() != CheckInEmotionsItem.EMPTY_ITEM)) {
			row.setBackgroundResource((R.drawable.item_pressed));
		} else {
			row.setBackgroundResource((R.drawable.item_unpressed));
		}

		return row;
	}

	@Override
	public Filter getFilter() {
		if (emotionsFilter == null) {
			emotionsFilter = new EmotionsFilter();
		}
		return emotionsFilter;
	}

	private class EmotionsFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			// An empty query restores the full unfiltered list, without padding.
			if (constraint == null || constraint.length() == 0) {

				results.values = originalData;
				results.count = originalData.size();
			} else {
				List<CheckInEmotionsItem> emotionsResult = new ArrayList<CheckInEmotionsItem>();
				for (CheckInEmotionsItem f : originalData) {
					// Case-insensitive prefix match; e.g. 'an' keeps 'Angry' and 'Anxious', and if
					// only those two match, four empty items follow.
					if (f.getTranslatedEmotionName().toUpperCase()
							.startsWith(constraint.toString().toUpperCase()))
						emotionsResult.add(f);
				}

				// Pad the results with empty items up to DEFAULT_ITEM_NUMBER
				while (emotionsResult.size() < DEFAULT_ITEM_NUMBER) {
					emotionsResult.add(new CheckInEmotionsItem(mContext, "",
							CheckInEmotionsItem.EMPTY_ITEM));
				}

				results.values = emotionsResult;
				results.count = emotionsResult.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Refilled in place rather than replaced, because the superclass holds this same list.
			data.clear();
			data.addAll((List<CheckInEmotionsItem>) results.values);
			newEmotion = (String) constraint;
			// Looks for an exact, case-sensitive match between an item name and the trimmed query,
			// giving that item's original index or -1.
			int itemMatchIndex = itemMatch(
					((SearchEmotionsActivity) mContext).addedEmotionIndex,
					constraint.toString());

			// A selection that no longer matches exactly is dropped and the save button hidden; an
			// exact match becomes the selection and shows the button, even when nothing was
			// selected before.
			if ((((SearchEmotionsActivity) mContext).addedEmotionIndex != -1)
					&& (itemMatchIndex == -1)) {
				((SearchEmotionsActivity) mContext).saveIv
						.setVisibility(View.INVISIBLE);
				((SearchEmotionsActivity) mContext).addedEmotionIndex = -1;
			} else {
				if (itemMatchIndex != -1) {
					((SearchEmotionsActivity) mContext).saveIv
							.setVisibility(View.VISIBLE);
					((SearchEmotionsActivity) mContext).addedEmotionIndex = itemMatchIndex;
				}
			}
			// Runs after the selection update and inserts the proposal row when no real item
			// matched.
			proposeNewEmotion();

			notifyDataSetChanged();
			((SearchEmotionsActivity) mContext).emotionsList.setSelectionAfterHeaderView();

		}

		/**
		 * Compares the string Utils.getString returns for each item's emotion name, not
		 * getTranslatedEmotionName, and stops at the first match.
		 */
		private int itemMatch(int index, String constraint) {
			int matchIndex = -1;
			for (int i = 0; i < data.size(); i++) {
				if (Utils.getString(mContext, data.get(i).getEmotionName(), R.string.class).equals(constraint.trim())) {
					matchIndex = data.get(i).getOriginalIndex();
					break;
				}
			}
			return matchIndex;
		}

		/**
		 * When data holds only empty items, as after a query with no matches, puts a proposal row
		 * at index 0; any non-empty item ends the method without change.
		 */
		private void proposeNewEmotion() {

			for (CheckInEmotionsItem item : data) {
				if (item.getType() != CheckInEmotionsItem.EMPTY_ITEM)
					return;
			}

			CheckInEmotionsItem item = new CheckInEmotionsItem(
					mContext,
					(String) mContext.getResources().getText(
							R.string.propose_new_activity_add_emotion),
					CheckInEmotionsItem.EMPTY_ITEM);
			data.add(0, item);

		}

	}

	static class CheckInEmotionHolder {
		ImageView emotionIv;
		TextView emotionTv;
		int position;
	}

	/**
	 * Gives the quick-scroll indicator the lower-cased first letter of the row's name, or null for
	 * rows whose name is blank.
	 */
	@Override
	public String getIndicatorForPosition(int childposition, int groupposition) {
		String translatedName = data.get(childposition)
				.getTranslatedEmotionName().trim();
		if (!"".equals(translatedName)) {
			return Character.toString(translatedName.charAt(0)).toLowerCase();
		} else {
			return null;
		}
	}

	@Override
	public int getScrollPosition(int childposition, int groupposition) {
		// Rows map one-to-one to scroll positions.
		return childposition;
	}

}
