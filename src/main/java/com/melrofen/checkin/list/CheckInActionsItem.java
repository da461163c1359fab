/*
 * Holds one selectable action in a check-in. It keeps the raw name, which the comparator sorts on,
 * a display name resolved at construction, a checked flag, an optional comment, a type marker and
 * an index that starts at -1.
 */
package com.melrofen.checkin.list;

import android.content.Context;

import com.melrofen.R;
import com.melrofen.utils.Utils;

public class CheckInActionsItem {
    /**
     * Type markers; the constructor only tests for EMPTY_ITEM, so any other value gets a
     * translated name.
     */
    public static int STANDARD_ITEM = 0;
    public static int EMPTY_ITEM = 1;
    private String translatedActionsName;
	private String actionName;
	private boolean isChecked;
	/**
	 * Null until set; the adapter shows no comment for both null and empty text.
	 */
	private String comments;
	private int type;
	/**
	 * Stays -1 until setOriginalIndex is called.
	 */
	private int originalIndex = -1;
	
	public CheckInActionsItem(Context ctx, String mActionName, int mType) {
		// Standard items resolve their display text through Utils.getString from the raw name and
		// R.string; empty items show the name exactly as given.
		if (mType != CheckInActionsItem.EMPTY_ITEM) {
			translatedActionsName = Utils.getString(ctx, mActionName, R.string.class);
		} else {
			translatedActionsName = mActionName;
		}
		actionName = mActionName;
		this.isChecked = false;
		type = mType;
	}
	public String getTranslatedActionsName() {
		return translatedActionsName;
	}
	public void setTranslatedActionsName(String translatedActionsName) {
		this.translatedActionsName = translatedActionsName;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String mActionName) {
		this.actionName = mActionName;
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
