/*
 * One-shot scroll listener. The first time the list reaches the idle state, it removes itself and
 * posts a jump to targetPosition, so a smooth scroll that stops short still lands on that item.
 */
package app.ui;

import android.os.Handler;
import android.widget.AbsListView;

public class ScrollToPositionListener implements AbsListView.OnScrollListener {

    public final int targetPosition;

    public ScrollToPositionListener(final int targetPosition) {
        this.targetPosition = targetPosition;
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(final AbsListView view, int scrollState) {
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Removing itself first means later idle states do not repeat the selection.
            view.setOnScrollListener(null);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.setSelection(targetPosition);
                }
            });
        }

    }

}
