/*
 * Stand-in for the QuickScroll library's Scrollable interface: what a list adapter tells the
 * QuickScroll view about its rows.
 */
package com.andraskindler.quickscroll;

public interface Scrollable {

	/**
	 * Text shown in the popup while the row at childposition is reached; null shows none.
	 */
	String getIndicatorForPosition(int childposition, int groupposition);

	/**
	 * List position to scroll to for the row at childposition.
	 */
	int getScrollPosition(int childposition, int groupposition);
}
