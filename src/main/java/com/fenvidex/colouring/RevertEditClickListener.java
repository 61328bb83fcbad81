/*
 * Leaves edit mode by showing the overlay again and renaming the artwork back from its _EDIT name.
 * On success it switches to fill tools and shows a confirmation snackbar, mirroring
 * ConfirmEditClickListener.
 */
package com.fenvidex.colouring;

import android.view.View;

import com.fenvidex.coloring.R;

public class RevertEditClickListener implements View.OnClickListener {

	public final DrawingFragment fragment;
    public final PackActivity activity;

	public RevertEditClickListener(DrawingFragment fragment, PackActivity activity) {
		this.fragment = fragment;
        this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		fragment.isEditing = false;
		fragment.imageEditor.overlayHidden = false;
		fragment.imageEditor.invalidate();

		fragment.dialog.dismiss();

		String editFilename = fragment.fileName;
		// "a_EDIT.png" becomes "a.png"; a name without the suffix is left unchanged.
		String origFileName = editFilename.replace("_EDIT.png", ".png");

		try {
            AnnotateImageView.imageEdited = true;
            PictureFiles.renameArtwork(activity, fragment.fileName, origFileName);

			fragment.fileName = origFileName;
			fragment.imageEditor.picturePath = origFileName;
            activity.replaceArg(editFilename, origFileName);

			// Fill tools come only after a successful rename; on failure the overlay is already
			// visible while the tools and names stay as they were.
			fragment.setupFillTools();
		} catch(PictureFiles.StorageNotMountedException e) {
			activity.showErrorDialog(700, "mount error", "Pack");
			return;
		}

        activity.showSnackbar(
                R.string.nav_item_revert_base_picture_confirmed, -1, R.color.greenapple);
	}
}
