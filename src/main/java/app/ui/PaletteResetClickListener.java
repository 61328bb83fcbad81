/*
 * Restores the selected palette to its original colours and selection, refreshes the palette list
 * and the drawing, closes the fragment's dialog and confirms with a snackbar.
 */
package app.ui;

import android.view.View;

import app.palette.HexPalette;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.DrawingFragment;
import com.fenvidex.colouring.PackActivity;

public class PaletteResetClickListener implements android.view.View.OnClickListener {
    public final DrawingFragment fragment;
    public final PackActivity activity;

    public PaletteResetClickListener(DrawingFragment fragment, PackActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Needs a valid selectedPaletteIndex; -1 would make get throw.
        HexPalette palette = fragment.palettes.get(fragment.selectedPaletteIndex);
        // Copies colors.length entries, so original must be at least that long. The array is
        // overwritten in place, not replaced.
        System.arraycopy(palette.original, 0, palette.colors, 0, palette.colors.length);
        palette.selected = palette.originalSelected;
        fragment.paletteAdapter.notifyDataSetChanged();
        fragment.updatePalette(fragment.palettes.get(fragment.selectedPaletteIndex).colors);
        fragment.dialog.dismiss();
        activity.showSnackbar(R.string.palette_reset, -1, R.color.greenapple);
    }
}
