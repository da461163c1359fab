package com.melrofen.checkin.list;

import android.content.Context;

import com.melrofen.R;
import com.melrofen.utils.Utils;

/**
 * One row in the drugs check-in list. Comments stay null until set, and the adapter treats that as
 * no comment.
 */
public class CheckInDrugsItem {

	public static int STANDARD_ITEM = 0;
	public static int EMPTY_ITEM = 1;

	/**
	 * Keeps the match position in the original array.
	 */
	private int originalIndex = -1;

	/**
	 * This variable will be used to check items 
	 */
	private boolean isChecked;

	/**
	 * This variable will hold an extra info regarding the item consumption at
	 * some point of the day
	 */
	private String comments;

	/**
	 * Keeps the original checkin drug name
	 */
	private String drugName;

	/**
	 * Keeps the translated checkin drug name
	 */
	private String translatedDrugName;

	/**
	 * It can be STANDARD_ITEM (0) or EMPTY_ITEM (1)
	 */
	private int type;

	/**
	 * Names of non-EMPTY_ITEM items are looked up as string resources through Utils.getString. An
	 * EMPTY_ITEM keeps the given text as its displayed name. New items always start unchecked.
	 */
	public CheckInDrugsItem(Context ctx, String mDrugName, int mType) {

		if (mType != EMPTY_ITEM) {
			translatedDrugName = Utils.getString(ctx, mDrugName, R.string.class);
		} else {
			translatedDrugName = mDrugName; 
		}
		drugName = mDrugName;
		isChecked = false;
		type = mType;
	}



	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getTranslatedDrugName() {
		return translatedDrugName;
	}

	public void setTranslatedDrugName(String translatedDrugName) {
		this.translatedDrugName = translatedDrugName;
	}



	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOriginalIndex() {
		return originalIndex;
	}

	public void setOriginalIndex(int originalIndex) {
		this.originalIndex = originalIndex;
	}





}
