package app.palette;

/**
 * Told when a shade of a ShadeView is tapped.
 */
public interface ShadeListener {
    void onShadeSelected(SwatchShape shade);
}
