package com.melrofen.checkin.list;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.melrofen.R;
import com.melrofen.utils.Utils;

/**
 * One row in the emotions check-in list, holding its display name, icon, comment and amount.
 * originalIndex and emotionAmount start at 0 here.
 */
public class CheckInEmotionsItem {

	public static int STANDARD_ITEM = 0;
	public static int EMPTY_ITEM = 1;
	

	/**
	 * Keeps the match position in the original array.
	 */
	private int originalIndex;
	
	/**
	 * This variable will be used to check items 
	 */
	private boolean checked;
	
	/**
	 * This variable will hold an extra info regarding the item consumption at
	 * some point of the day
	 */
	private String comments;
	
	
	/**
	 * Keeps the original checkin emotion name
	 */
	private String emotionName;
	
	/**
	 * Keeps the translated checkin emotion name
	 */
	private String translatedEmotionName;

	/**
	 * Item type; type 2 keeps the emotion name untranslated
	 */
	private int type;

	/**
	 * Icon associated to the corresponding emotion
	 */
	private Drawable res;
	
	/**
	 * If it will be possible to delete or not
	 */
	private boolean deleteEnabled;
	
	/**
	 * This variable will hold an extra info regarding the item behavior
	 * This variable value  should be integer. 
	 */
	private int emotionAmount;
	
	/**
	 * The icon name is the value of the string resource named mEmotionName + "_icon", prefixed
	 * with "emoticon_". For example, a value "x" gives the drawable name "emoticon_x".
	 * emoticon_abandoned is passed as the default drawable.
	 */
	public CheckInEmotionsItem(Context ctx, String mEmotionName, int mType) {  
		
		emotionName = mEmotionName;
		
		// 1. Take name + "_icon" converted to string
		// 2. Get the drawable
		// 3. add to the resource
		
		String correspondingIcon = "emoticon_" + Utils
				.getString(ctx, (mEmotionName + "_icon"), R.string.class);
		res = Utils.getDrawable(ctx,  correspondingIcon, 
				R.drawable.class, 
				ctx.getResources().getDrawable(R.drawable.emoticon_abandoned));
		
		
		checked = false;
		deleteEnabled = false;
		type = mType;
		// Type 2 keeps the raw name; every other type is looked up as a string resource.
		if (mType == 2) {
			translatedEmotionName = mEmotionName;
		} else {
			translatedEmotionName = Utils.getString(ctx, mEmotionName, R.string.class);
		}
	} 
	
public CheckInEmotionsItem(Context ctx, String mEmotionName, String mComments, int mType) {  
		
		emotionName = mEmotionName;
		// A null comment becomes "", so this constructor never leaves comments null; the other
		// constructor does.
		if (mComments == null) {
			comments = "";
		} else {
			comments = mComments;
		}
		
		// 1. Take name + "_icon" converted to string
		// 2. Get the drawable
		// 3. add to the resource
		
		String correspondingIcon = "emoticon_" + Utils
				.getString(ctx, (mEmotionName + "_icon"), R.string.class);
		res = Utils.getDrawable(ctx,  correspondingIcon, 
				R.drawable.class, 
				ctx.getResources().getDrawable(R.drawable.emoticon_abandoned));
		
		
		checked = false;
		deleteEnabled = false;
		type = mType;
		if (mType == 2) {
			translatedEmotionName = mEmotionName;
		} else {
			translatedEmotionName = Utils.getString(ctx, mEmotionName, R.string.class);
		}
	} 
	

	public String getTranslatedEmotionName() {
		return translatedEmotionName;
	}



	public void setTranslatedEmotionName(String translatedEmotionName) {
		this.translatedEmotionName = translatedEmotionName;
	}



	public Drawable getRes() {
		return res;
	}


	public void setRes(Drawable res) {
		this.res = res;
	}


	public String getComments() {
		return comments;
	}


	public void setComments(String comments) {
		this.comments = comments;
	}





	public int getEmotionAmount() {
		return emotionAmount;
	}




	public void setEmotionAmount(int emotionAmount) {
		this.emotionAmount = emotionAmount;
	}




	public boolean isChecked() {
		return checked;
	}



	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public boolean isDeleteEnabled() {
		return deleteEnabled;
	}

	public void setDeleteEnabled(boolean deleteEnabled) {
		this.deleteEnabled = deleteEnabled;
	}

	@Override
	public String toString() {
		return "Name:" + translatedEmotionName + ", Checked: " + checked; 
	}



	public String getEmotionName() {
		return emotionName;
	}



	public void setEmotionName(String emotionName) {
		this.emotionName = emotionName;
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
