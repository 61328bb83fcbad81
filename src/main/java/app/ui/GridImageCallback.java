/*
 * Completion callback for picture-grid thumbnail downloads; Ion passes it any error and the loaded
 * result.
 */
package app.ui;

import android.widget.ImageView;

import com.koushikdutta.async.future.FutureCallback;

public class GridImageCallback implements FutureCallback {

	public GridImageCallback(PictureGridAdapter adapter) {

	}
	
	@Override
	public void onCompleted(Exception e, Object tag) {
		ImageView v = (ImageView) tag;
	}

}
