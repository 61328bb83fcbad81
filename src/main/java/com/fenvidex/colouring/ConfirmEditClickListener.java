/*
 * Enters edit mode when the user confirms editing the base picture. The overlay is hidden, all
 * layers are flattened with the original bitmap drawn on top, and brush tools are set up. The
 * artwork file then gets an _EDIT suffix, and RevertEditClickListener undoes this rename.
 */
package com.fenvidex.colouring;

import android.view.View;

import com.fenvidex.coloring.R;

public class ConfirmEditClickListener implements View.OnClickListener {

	public final DrawingFragment fragment;
    public final PackActivity activity;

	public ConfirmEditClickListener(DrawingFragment fragment, PackActivity activity) {
		this.fragment = fragment;
        this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		fragment.isEditing = true;

		fragment.imageEditor.overlayHidden = true;
		fragment.imageEditor.flattenAll();
		// Drawn after flattening, so the original sits above the flattened colouring.
		fragment.imageEditor.drawCanvas.drawBitmap(fragment.imageEditor.originalBitmap, 0, 0, null);
		fragment.setupBrushTools();
		fragment.imageEditor.invalidate();

		fragment.dialog.dismiss();

		String origFilename = fragment.fileName;
		// replace changes every ".png", so "a.png" becomes "a_EDIT.png".
		String editFileName = fragment.fileName.replace(".png", "_EDIT.png");

		try {
            // The flag is set before the rename and stays true even if the rename fails.
            AnnotateImageView.imageEdited = true;
            PictureFiles.renameArtwork(activity, origFilename, editFileName);

            // In-memory names change only after the rename succeeds, and only then does the
            // snackbar below show.
            fragment.fileName = editFileName;
            fragment.imageEditor.picturePath = editFileName;
            activity.replaceArg(origFilename, editFileName);
            fragment.imageEditor.picture.setFilename(editFileName);
		} catch(PictureFiles.StorageNotMountedException e) {
			// On failure the view stays in edit mode with the old names and no snackbar is shown.
			activity.showErrorDialog(700, "mount error", "Pack");
			return;
		}

		activity.showSnackbar(
                R.string.nav_item_edit_base_picture_confirmed, -1, R.color.greenapple);
	}
}
