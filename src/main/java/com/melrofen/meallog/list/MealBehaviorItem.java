/*
 * Holds one behavior entry: its raw name, the text shown for it, a type, checked and delete flags,
 * and an index into an original value array. The first constructor keeps the raw name as the
 * display text when the type is 1 and otherwise resolves it through Utils.getString against
 * R.string. The second constructor always resolves it and also records the index.
 */
package com.melrofen.meallog.list;

import android.content.Context;

import com.melrofen.R;
import com.melrofen.utils.Utils;

public class MealBehaviorItem {
	private String behaviorName;
	private String behaviorTranslatedName;
	private int type; // 1 keeps the name untranslated
	/**
	 * Set by the list adapters when a checkbox or row is tapped; both constructors start it as
	 * false.
	 */
	private boolean isChecked;
	/**
	 * Set to true by the adapters on a long press; both constructors start it as false.
	 */
	private boolean deleteEnabled;
	private int originalIndex; // Index to get it from original value array
	
	public MealBehaviorItem(Context ctx, String mBehaviorName, int mType) {
		this.behaviorName = mBehaviorName;
		if(mType == 1){
			this.behaviorTranslatedName = this.behaviorName;
		}else{
			// The raw name is used as the lookup key for a string resource to produce the display
			// text.
			this.behaviorTranslatedName = Utils.getString(ctx, mBehaviorName, R.string.class);
		}
		this.type = mType;
		this.isChecked = false;
		this.deleteEnabled = false;
		// -1 marks an item with no original index, which itemMatch in the search adapter then
		// returns just as it does for no match.
		this.originalIndex = -1;
	}
	
	public MealBehaviorItem(Context ctx, String mBehaviorName, int mType, int mOriginalIndex) {
		this.behaviorName = mBehaviorName;
		// Unlike the first constructor, this one resolves the name whatever the type is.
		this.behaviorTranslatedName = Utils.getString(ctx, mBehaviorName, R.string.class);
		this.type = mType;
		this.isChecked = false;
		this.deleteEnabled = false;
		this.originalIndex = mOriginalIndex;
	}

	public String getBehaviorName() {
		return behaviorName;
	}
		
	public int getType() {
		return type;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isDeleteEnabled() {
		return deleteEnabled;
	}

	public void setDeleteEnabled(boolean deleteEnabled) {
		this.deleteEnabled = deleteEnabled;
	}

	public int getOriginalIndex() {
		return originalIndex;
	}

	public String getBehaviorTranslatedName() {
		return behaviorTranslatedName;
	}

	public void setBehaviorTranslatedName(String behaviorTranslatedName) {
		this.behaviorTranslatedName = behaviorTranslatedName;
	}

	public void setOriginalIndex(int originalIndex) {
		this.originalIndex = originalIndex;
	}
	
}
