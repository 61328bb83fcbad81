package app.ui;

import com.fenvidex.colouring.ZoomImageView2;

import java.util.concurrent.TimeUnit;

/**
 * Thread that moves the view by a decaying fling velocity and sleeps on lock between flings.
 */
public class FlingAnimator extends Thread {

    public final ZoomImageView2 view;
    public boolean running = false;
    public boolean animating = false;
    public VelocityFling fling;
    public long lastTime = -1;
    public final Object lock = new Object();

    public FlingAnimator(ZoomImageView2 view) {
        super("GestureImageViewAnimator");
        this.view = view;
    }

    @Override
    public void run() {
        boolean shouldAnimate;
        running = true;
        while (running) {
            while (animating && fling != null) {
                // Move by the distance covered since the last frame, then decay the velocity;
                // the fling ends once either velocity drops to 10 or below.
                long newTime = System.currentTimeMillis();
                VelocityFling current = fling;
                // For example, 16 ms at 1000 px/s moves 16 px. At 0.95 per frame, a velocity of
                // 1000 drops to 10 after about 90 frames.
                float seconds = (newTime - lastTime) / 1000.0F;
                float offsetX = current.velocityX * seconds;
                float offsetY = current.velocityY * seconds;
                current.velocityX *= 0.95F;
                current.velocityY *= 0.95F;
                if (Math.abs(current.velocityX) > 10.0F && Math.abs(current.velocityY) > 10.0F) {
                    shouldAnimate = true;
                } else {
                    shouldAnimate = false;
                }
                FlingListener action = current.listener;
                if (action != null) {
                    action.apply(offsetX, offsetY);
                    if (!shouldAnimate) action.end();
                }
                animating = shouldAnimate;
                view.postInvalidate();
                lastTime = newTime;
                // Waits up to 32 ms per try for the view to release a frame permit. An interrupt
                // ends the fling.
                while (animating) {
                    try {
                        if (view.frameSemaphore.tryAcquire(32, TimeUnit.MILLISECONDS)) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        animating = false;
                    }
                }
            }
            // Code that starts a fling or stops the thread must notify lock. Running and animating
            // are checked again here, so a stop or fling made before the wait does not block.
            synchronized (lock) {
                if (running && !animating) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

}
