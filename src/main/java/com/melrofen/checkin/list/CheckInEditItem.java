package com.melrofen.checkin.list;

import android.content.Context;

import com.melrofen.R;
import com.melrofen.utils.Utils;

/**
 * One row of the edit list: the stored name and the text shown for it. Rows are told apart by
 * object, not by name.
 */
public class CheckInEditItem {

	public static int STANDARD_ITEM = 0;

	private String name;

	private String translatedName;

	public CheckInEditItem(Context ctx, String mName, int mType) {
		name = mName;
		translatedName = Utils.getString(ctx, mName, R.string.class);
	}

	public String getName() {
		return name;
	}

	public String getTranslatedName() {
		return translatedName;
	}
}
