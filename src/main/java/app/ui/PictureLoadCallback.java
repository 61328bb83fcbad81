package app.ui;

/**
 * The load result and error are both ignored, and the dialog argument is not kept.
 */
public class PictureLoadCallback implements k8.g_2 {
    public PictureLoadCallback(UnlockPictureDialog f) {
    }

    @Override
    public void a(Exception e, Object obj) {
    }
}
