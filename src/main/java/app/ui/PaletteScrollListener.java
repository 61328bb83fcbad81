/*
 * Tracks palette list scrolling for the drawing fragment. Each scroll step adds its pixel deltas
 * to the fragment's scrollX and scrollY. Each stop calls scrollToSelectedPalette.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvidex.colouring.DrawingFragment;

public class PaletteScrollListener extends RecyclerView.OnScrollListener {
  public final DrawingFragment df;

  public PaletteScrollListener(DrawingFragment df) {
    this.df = df;
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    synchronized (this) {
      if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        DrawingFragment.scrollToSelectedPalette(df, recyclerView);
      }
    }
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    // These totals keep growing across scrolls; nothing here resets them.
    df.scrollX = df.scrollX + (float) dx;
    df.scrollY = df.scrollY + (float) dy;
  }
}
