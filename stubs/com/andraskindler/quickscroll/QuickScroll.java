/*
 * Stand-in for the QuickScroll library: a fast-scroll strip beside a ListView. Dragging along it
 * scrolls the list to the matching row and shows that row's indicator text in a popup.
 */
package com.andraskindler.quickscroll;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class QuickScroll extends View {

	public static final int TYPE_POPUP = 0;
	public static final int STYLE_NONE = 0;
	public static final int BLUE_LIGHT = 0xFF33B5E5;
	public static final int BLUE_LIGHT_SEMITRANSPARENT = 0x8033B5E5;

	private ListView mList;
	private Scrollable mScrollable;
	private TextView mPopup;

	public QuickScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Binds the strip to the list and puts a hidden popup in the centre of the list's parent.
	 * Only the popup type and the invisible style exist here.
	 */
	public void init(int type, ListView list, Scrollable scrollable, int style) {
		mList = list;
		mScrollable = scrollable;
		mPopup = new TextView(getContext());
		mPopup.setGravity(Gravity.CENTER);
		mPopup.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		mPopup.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPopup.setLayoutParams(params);
		((ViewGroup) list.getParent()).addView(mPopup);
	}

	/**
	 * Makes the popup a square of the given number of ems.
	 */
	public void setFixedSize(int ems) {
		int size = (int) (ems * mPopup.getTextSize());
		mPopup.setWidth(size);
		mPopup.setHeight(size);
	}

	public void setPopupColor(int backgroundColor, int borderColor, int borderWidthDp, int textColor,
			float alpha) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(backgroundColor);
		background.setStroke((int) (borderWidthDp * getResources().getDisplayMetrics().density),
				borderColor);
		mPopup.setBackgroundDrawable(background);
		mPopup.setTextColor(textColor);
		mPopup.setAlpha(alpha);
	}

	/**
	 * wrap_content gives a strip 30dp wide rather than the whole width, so the list stays usable.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(widthMeasureSpec)
				: (int) (30 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			scrollTo(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPopup.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	/**
	 * The height of the strip stands for the adapter's rows; y picks the row.
	 */
	private void scrollTo(float y) {
		int count = mList.getAdapter().getCount() - mList.getHeaderViewsCount()
				- mList.getFooterViewsCount();
		if (count <= 0) {
			return;
		}
		int position = (int) (y / getHeight() * count);
		position = Math.max(0, Math.min(count - 1, position));
		mList.setSelection(mList.getHeaderViewsCount() + mScrollable.getScrollPosition(position, 0));
		String indicator = mScrollable.getIndicatorForPosition(position, 0);
		mPopup.setText(indicator);
		mPopup.setVisibility(indicator == null ? View.GONE : View.VISIBLE);
	}
}
