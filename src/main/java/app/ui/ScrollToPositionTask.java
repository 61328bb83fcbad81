/*
 * Runnable that smoothly scrolls a list so the item at position ends at the top edge, offset 0.
 */
package app.ui;

import android.widget.AbsListView;

public class ScrollToPositionTask implements Runnable {

    public final AbsListView view;
    public final int position;
    public ScrollToPositionTask(final AbsListView view, final int position) {
        this.view = view;
        this.position = position;
    }
    @Override
    public void run() {
        view.smoothScrollToPositionFromTop(position, 0);
    }
}
