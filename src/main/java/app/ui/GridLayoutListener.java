/*
 * One-shot layout callback for the drawing fragment. After the first layout pass it copies the
 * fragment's measured size and two padding dimensions into fragment fields. It then scrolls the
 * palette list toward the selected palette.
 */
package app.ui;

import android.view.ViewTreeObserver;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.DrawingFragment;

public class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final DrawingFragment fragment;

    public GridLayoutListener(DrawingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // Removed at once because global layout fires on every layout pass. It must have been
        // registered on the palette list's observer for this call to detach it. If the fragment
        // has no view, nothing is recorded.
        fragment.paletteList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (fragment.getView() != null) {
            fragment.itemSpanHorizontal = fragment.getView().getWidth();
            fragment.itemSpanVertical = fragment.getView().getHeight();
            fragment.originX = fragment.getResources().getDimension(R.dimen.padding_item_width);
            fragment.originY = fragment.getResources().getDimension(R.dimen.padding_item_height);

            int scrollTo = fragment.selectedPaletteIndex;
            // Selected index 3 scrolls to position 4; with no selection (-1) the list scrolls to
            // position 2.
            if (scrollTo != -1) {
                fragment.layoutManager.smoothScrollToPosition(fragment.paletteList, null, scrollTo + 1);
            } else {
                fragment.layoutManager.smoothScrollToPosition(fragment.paletteList,null, 2);
            }
            DrawingFragment.scrollToSelectedPalette(fragment,fragment.paletteList);
        }
    }
}
