/*
 * Callbacks that report scale, position and drag-start changes from touch handling.
 */
package app.ui;

public interface GestureChangeListener {
    void	onScaleChanged (float scale);
    void	onPositionChanged (float positionX, float positionY);
    void	onDragStart (float rawX, float rawY);
}
