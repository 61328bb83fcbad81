package app.ui;

import android.widget.ImageView;

/**
 * Casts the tag to ImageView, so any other tag type throws ClassCastException.
 */
public class CategoryImageCallback implements k8.g_2 {

	public CategoryImageCallback(CategoryAdapter adapter) {

	}
	
	@Override
	public void a(Exception e, Object tag) {
		// The tag must be an ImageView or the cast throws.
		ImageView v = (ImageView) tag;
	}

}
