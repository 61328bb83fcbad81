package com.fenvidex.colouring.gallery;

import android.widget.AbsListView;

/**
 * A Runnable that moves a list view's selection to a given position.
 */
public class ListSelectionRunnable implements Runnable {

    public final AbsListView listView;
    public final int position;

    /**
     * Stores the view and target position so the selection can be applied later from a posted
     * Runnable.
     */
    public ListSelectionRunnable(AbsListView listView, int position) {
        this.listView = listView;
        this.position = position;
    }

    @Override
    public void run() {
        listView.setSelection(position);
    }
}
