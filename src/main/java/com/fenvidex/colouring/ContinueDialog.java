/*
 * Shows a full-screen, title-less dialog of choices for a picture: continue its saved file,
 * duplicate it, start a new copy, or open more like it. It reads PICTURE_ID, FILENAME and
 * CATEGORY_ID from its arguments, CATEGORY_ID being a decimal index into
 * PictureLibrary.getCategories(). Each button calls into the hosting PackActivity and then
 * dismisses the dialog. Continue and duplicate are hidden when there is no file name.
 */
package com.fenvidex.colouring;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import app.gallery.PictureLibrary;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.data.Category;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The dialog's own onClick does nothing; each button gets its own listener in onCreateView.
 */
public class ContinueDialog extends DialogFragment implements OnClickListener {
	@Override
	public void onClick(View v) { }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		int _id = args.getInt("id");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set on the window so the inflated view fills the screen over a transparent background.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.continuenew_dialog, container);

		Bundle args = getArguments();
		final String pictureId = args.getString("PICTURE_ID");
		final String fileName = args.getString("FILENAME");
		String categoryId = args.getString("CATEGORY_ID");

		// parseInt throws if CATEGORY_ID is missing or not a number, so every caller must supply
		// it.
		final int categoryIndex = Integer.parseInt(categoryId);

		// Throws ClassCastException unless the host activity is a PackActivity.
		final PackActivity packActivity = (PackActivity) getActivity();

		Button continueBtn = (Button)v.findViewById(R.id.continueBtn);
		if(fileName == null) {
			continueBtn.setVisibility(View.GONE);
		}
		else {
			continueBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					List<Category> categories = PictureLibrary.getCategories();
					Category category = categories.get(categoryIndex);
					// The English category name is passed on, with "mistake" when the category
					// slot is null.
					String categoryName = "mistake";
					if(category != null) {
						categoryName = category.name.get("en");
					}
					packActivity.startPictureDownload(
							PictureLibrary.getPicture(pictureId), pictureId, fileName, 4, categoryName);
					ContinueDialog.this.dismiss();
				}
			});
		}

		Button duplicateBtn = (Button)v.findViewById(R.id.duplicateBtn);
		if(fileName == null) {
			duplicateBtn.setVisibility(View.GONE);
		}
		else {
			duplicateBtn.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View view) {
					List<Category> categories = PictureLibrary.getCategories();
					Category category = categories.get(categoryIndex);
					String categoryName = "mistake";
					if(category != null) {
						categoryName = category.name.get("en");
					}
					String filename;
					try {
						// The copy's file name is opened instead of the original; on IOException
						// only the failure snackbar shows and nothing is opened.
						filename = PictureFiles.duplicatePicture(pictureId, fileName);
						packActivity.startPictureDownload(
								PictureLibrary.getPicture(pictureId), pictureId, filename, 4, categoryName);
						packActivity.showSnackbar(
								R.string.duplicate_passed, -1, R.color.greenapple);
					} catch (IOException e) {
						packActivity.showSnackbar(
								R.string.duplicate_failed, -1, R.color.beanred);
					}
					// Dismissed after success and after failure alike.
					ContinueDialog.this.dismiss();
				}
			});
		}

		Button newBtn = (Button)v.findViewById(R.id.newPicture);
		newBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A locked picture opens the purchase dialog instead of creating a file.
				if (!packActivity.isPictureUnlocked(pictureId)) {
					packActivity.showPurchaseDialog(categoryIndex, PictureLibrary.getPicture(pictureId), true);
					ContinueDialog.this.dismiss();
				} else {
					try {
						List<Category> categories = PictureLibrary.getCategories();
						Category category = categories.get(categoryIndex);
						String categoryName = "mistake";
						if(category != null) {
							categoryName = category.name.get("en");
						}
						// A new artwork file is created and its absolute path opened; storage or
						// directory errors show error dialogs 700 or 701, and the dialog still
						// closes.
						File artwork = PictureFiles.createArtworkFileWithRetry(packActivity, pictureId);
						packActivity.startPictureDownload(
								PictureLibrary.getPicture(pictureId), pictureId, artwork.getAbsolutePath(), 4, categoryName);
					} catch (PictureFiles.StorageNotMountedException e) { packActivity.showErrorDialog(700, "mount error", "Pack"); } catch (PictureFiles.DirectoryMissingException e) {
						packActivity.showErrorDialog(701, "dir null error", "Pack");
					}
					ContinueDialog.this.dismiss();
				}
			}
		});

		Button textBtn = (Button)v.findViewById(R.id.moreLikeThisTextBtn);
		textBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Passes the picture id, not the category index.
				packActivity.openGalleryCategory(pictureId);
				ContinueDialog.this.dismiss();
			}
		});

		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
