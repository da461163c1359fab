package com.melrofen.meallog.list;

/**
 * One row of the day's meal list. Type 0 is a meal row with a star, type 1 the add-snack row.
 * State 0 is logged, 1 logged and skipped, 2 no record.
 */
public class MealListItem {
	private String label;
	private int type;
	private int state;
	private long id;

	public MealListItem(String mLabel, int mType) {
		this.label = mLabel;
		this.type = mType;
		// Only logged meals are given a state, so every other row starts with no record.
		this.state = 2;
	}

	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
