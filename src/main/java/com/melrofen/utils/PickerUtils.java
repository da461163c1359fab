package com.melrofen.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;

public class PickerUtils {

	/**
	 * Colours the hour, minute and AM/PM wheels of a spinner time picker.
	 */
	public static void setTimePickerTextColor(final TimePicker tp, final int color) {
		for (String name : new String[] { "hour", "minute", "amPm" }) {
			View np = tp.findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
			if (np instanceof NumberPicker) {
				setNumberPickerTextColor((NumberPicker) np, color);
			}
		}
	}

	/**
	 * Colours the shown value (its EditText) and the values drawn above and below it (the wheel
	 * paint, a private field of NumberPicker).
	 */
	public static void setNumberPickerTextColor(final NumberPicker np, final int color) {
		for (int i = 0; i < np.getChildCount(); i++) {
			if (np.getChildAt(i) instanceof EditText) {
				((EditText) np.getChildAt(i)).setTextColor(color);
			}
		}
		try {
			Field paintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
			paintField.setAccessible(true);
			((Paint) paintField.get(np)).setColor(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
		np.invalidate();
	}

	/**
	 * With false the value can only be scrolled: the inner EditText cannot take focus, so no
	 * keyboard comes up to type a value.
	 */
	public static void enableNumberPickerManualEditing(final NumberPicker np, final boolean enabled) {
		np.setDescendantFocusability(enabled ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		for (int i = 0; i < np.getChildCount(); i++) {
			if (np.getChildAt(i) instanceof EditText) {
				np.getChildAt(i).setFocusable(enabled);
				np.getChildAt(i).setFocusableInTouchMode(enabled);
			}
		}
	}
}
