package app.ui;

/**
 * Told of each step of a fling (the distance moved since the last step) and of its end.
 */
public interface FlingListener {
    void apply(float dx, float dy);

    void end();
}
