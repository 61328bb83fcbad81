package app.palette;

/**
 * Told when a cell of a PaletteView is tapped.
 */
public interface PaletteListener {
    void onPaletteButtonSelected(OutlineDrawer button);
}
