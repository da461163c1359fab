package com.melrofen.checkin.list;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melrofen.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A list whose rows are dragged into a new order by their swap handle (R.id.swap_iv). Each step
 * swaps two items in the list given to setCheeseList; the dragged row is followed by its adapter
 * id and shown checked.
 */
public class DynamicListView extends ListView {

	private static final long INVALID_ID = -1;

	private ArrayList<CheckInEditItem> mCheeseList;

	private long mMobileItemId = INVALID_ID;

	public DynamicListView(Context context) {
		super(context);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCheeseList(ArrayList<CheckInEditItem> cheeseList) {
		mCheeseList = cheeseList;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMobileItemId == INVALID_ID) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				moveTo((int) ev.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setItemChecked(getPositionForId(mMobileItemId), false);
				mMobileItemId = INVALID_ID;
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Starts a drag when the touch lands on a row's swap handle.
	 */
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION || mCheeseList == null) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(R.id.swap_iv);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect bounds = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		offsetDescendantRectToMyCoords(handle, bounds);
		if (!bounds.contains(x, y)) {
			return false;
		}
		mMobileItemId = getAdapter().getItemId(position);
		setItemChecked(position, true);
		return true;
	}

	/**
	 * Moves the dragged item, one swap at a time, to the row under y; near the top or bottom
	 * edge the list scrolls on.
	 */
	private void moveTo(int y) {
		int target = pointToPosition(getWidth() / 2, y);
		int position = getPositionForId(mMobileItemId);
		if (target != INVALID_POSITION && position != INVALID_POSITION && target != position) {
			int step = target > position ? 1 : -1;
			for (int i = position; i != target; i += step) {
				Collections.swap(mCheeseList, i, i + step);
			}
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
			setItemChecked(target, true);
		}
		int edge = getHeight() / 8;
		if (y < edge) {
			smoothScrollBy(-edge, 100);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge, 100);
		}
	}

	private int getPositionForId(long itemId) {
		for (int i = 0; i < getCount(); i++) {
			if (getAdapter().getItemId(i) == itemId) {
				return i;
			}
		}
		return INVALID_POSITION;
	}
}
