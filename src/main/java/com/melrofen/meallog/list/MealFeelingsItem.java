/*
 * Models one row of the feelings list: a key name, the text shown for it, an emoticon drawable
 * found by the name "emoticon_" plus the key, a type, checked and delete flags, and an index into
 * the full list. Types 1 and 2 show the key itself as text, while any other type shows the string
 * resource named by the key.
 */
package com.melrofen.meallog.list;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melrofen.R;
import com.melrofen.utils.Utils;

public class MealFeelingsItem {

	private String feelingName; 
	private String feelingTranslatedName; 
	private Drawable res;
	private int type;
	private boolean isChecked;
	private boolean deleteEnabled;
	/**
	 * Position of this feeling in the full, unfiltered list, or -1 when built without one; the
	 * adapter keeps a selection by this value, not by list position.
	 */
	private int originalIndex;
	
	public MealFeelingsItem(Context ctx, String mFeelingName, int mType){
		super();
		this.feelingName = mFeelingName;
		
		// Types 1 and 2 are not looked up as string resources, so a free label such as "" or a
		// sentence can be used as the key without a resource of that name.
		if(mType==1||mType==2)
			this.feelingTranslatedName = mFeelingName;
		else
		this.feelingTranslatedName = Utils.getString(ctx,mFeelingName, R.string.class);
		
		// The drawable is looked up for every type, including labels with no matching emoticon
		// resource.
		this.res = Utils.getDrawable(ctx,"emoticon_"+this.feelingName, R.drawable.class);
		this.type = mType;
		this.isChecked=false;
		this.deleteEnabled=false;
		this.originalIndex=-1;
	}
	
	public MealFeelingsItem(Context ctx, String mFeelingName, int mType, int mOriginalIndex){
		super();
		this.feelingName = mFeelingName;
		
		if(mType==1||mType==2)
			this.feelingTranslatedName = mFeelingName;
		else
		this.feelingTranslatedName = Utils.getString(ctx,mFeelingName, R.string.class);
		
		this.res = Utils.getDrawable(ctx,"emoticon_"+this.feelingName, R.drawable.class);
		this.type = mType;
		this.isChecked=false;
		this.deleteEnabled=false;	
		this.originalIndex = mOriginalIndex;
	}
		
	
	public String getFeelingName() {
		return feelingName;
	}

	public Drawable getRes() {
		return res;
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

	public String getFeelingTranslatedName() {
		return feelingTranslatedName;
	}

	public void setFeelingTranslatedName(String feelingTranslatedName) {
		this.feelingTranslatedName = feelingTranslatedName;
	}

	public void setOriginalIndex(int originalIndex) {
		this.originalIndex = originalIndex;
	}

}
