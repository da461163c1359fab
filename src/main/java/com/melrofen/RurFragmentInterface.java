package com.melrofen;

/**
 * Implemented by the fragments shown in the main activity's pager, which
 * notifies them when their page becomes visible.
 */
public interface RurFragmentInterface {

    /**
     * Called by the main screen's pager each time this fragment's page becomes the selected page.
     */
    public void fragmentBecameVisible();
}
