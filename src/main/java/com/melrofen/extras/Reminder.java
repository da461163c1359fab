package com.melrofen.extras;

/**
 * One reminder, stored by Gson as JSON in the "REMINDERS" preferences under its label. The field
 * names are the JSON keys, so renaming one stops stored reminders from loading.
 */
public class Reminder {
	private String label;
	private boolean enabled;
	private String message;
	private String time;
	private boolean defaultMessage;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isDefaultMessage() {
		return defaultMessage;
	}

	public void setDefaultMessage(boolean defaultMessage) {
		this.defaultMessage = defaultMessage;
	}
}
