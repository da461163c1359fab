package com.melrofen.meallog;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TimePicker;

/**
 * Spinner time picker whose minute wheel can step by an interval. After setMinInterval(10) the
 * wheel shows 00, 10, ... 50 and every minute value in and out is the step index 0 to 5.
 * The listener hears only the user's changes, not setCurrentHour or setCurrentMinute.
 */
public class StyledTimePicker extends TimePicker {
	private boolean settingTime = false;

	public StyledTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMinInterval(int interval) {
		NumberPicker minutePicker = (NumberPicker) findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
		int step = minutePicker.getValue() / interval;
		String[] values = new String[60 / interval];
		for (int i = 0; i < values.length; i++) {
			values[i] = String.format("%02d", i * interval);
		}
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(values.length - 1);
		minutePicker.setDisplayedValues(values);
		minutePicker.setValue(step);
	}

	@Override
	public void setOnTimeChangedListener(final OnTimeChangedListener listener) {
		super.setOnTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hour, int minute) {
				if (!settingTime && listener != null) {
					listener.onTimeChanged(view, hour, minute);
				}
			}
		});
	}

	@Override
	public void setCurrentHour(Integer hour) {
		settingTime = true;
		super.setCurrentHour(hour);
		settingTime = false;
	}

	@Override
	public void setCurrentMinute(Integer minute) {
		settingTime = true;
		super.setCurrentMinute(minute);
		settingTime = false;
	}
}
