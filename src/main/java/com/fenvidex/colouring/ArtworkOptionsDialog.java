/*
 * Shows a full-screen, untitled menu of actions for one saved artwork, identified by the
 * PICTURE_ID and FILENAME arguments. Each button passes the picture id and file path to the
 * hosting PackActivity and then dismisses the dialog. The actions are reopen, duplicate, start
 * fresh, share, export, and open the picture's gallery category. Delete goes through a
 * ConfirmDialog whose accept handler removes the artwork and its thumbnail. It also removes the
 * base file when no artwork of that picture remains, then refreshes the grid adapter of
 * pictureSource. File naming and copying are left to PictureFiles.
 */
package com.fenvidex.colouring;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.data.Picture;
import com.fenvidex.colouring.gallery.PictureExportTask;

import app.gallery.PictureLibrary;
import app.ui.ConfirmDialog;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

public class ArtworkOptionsDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Grid screen whose adapter is refreshed after a delete; it must be assigned before a delete
     * is confirmed, because the confirm handler uses it without a null check.
     */
    public MyArtworkFragment pictureSource;



    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }


    public ArtworkOptionsDialog() {
        // Empty constructor required for DialogFragment
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int num = getArguments().getInt("id");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The window drops its title bar, fills the screen and gets a transparent background, so
        // only the inflated layout is visible.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.myartwork_dialog, container);
        // Both values come from the arguments bundle, so the dialog must be created with arguments
        // holding these keys; every listener below captures them as finals.
        final String pictureId = getArguments().getString("PICTURE_ID");
        final String filename = getArguments().getString("FILENAME");

        // The host must be a PackActivity, since every button forwards its work to it; any other
        // host fails this cast.
        final PackActivity activity = (PackActivity)getActivity();

        Button continueButton = (Button) view.findViewById(R.id.continueBtn);
        continueButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Reopens the existing artwork file itself, so work continues on the same path.
                activity.startPictureDownload(PictureLibrary.getPicture(pictureId), pictureId, filename, 4, "myart");
                dismiss();
            }
        });

        Button duplicateButton = (Button) view.findViewById(R.id.duplicateBtn);
        duplicateButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                try {
                    // The copy gets a new time-based name in the same folder and is opened at
                    // once; on an I/O error only the failure snackbar appears, and the dialog
                    // closes either way.
                    String dupedFilename = PictureFiles.duplicatePicture(pictureId, filename);
                    activity.startPictureDownload(PictureLibrary.getPicture(pictureId), pictureId, dupedFilename, 4, "myart");
                    activity.showSnackbar(R.string.duplicate_passed, -1, R.color.greenapple);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    activity.showSnackbar(R.string.duplicate_failed, -1, R.color.beanred);
                }
                dismiss();
            }
        });

        // start a new picture
        Button newPicture = (Button) view.findViewById(R.id.newPicture);
        newPicture.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // A locked picture leads to the purchase dialog instead of a new file; only
                // unlocked pictures get a fresh artwork path.
                if(!activity.isPictureUnlocked(pictureId)) {
                 activity.showPurchaseDialog(-1, PictureLibrary.getPicture(pictureId), true);
                 dismiss();
                } else {

                    try {

                        // The returned path is named from the id and the current time in
                        // milliseconds; storage and directory failures map to error codes 700 and
                        // 701, and the dialog closes in each case.
                        File artWork = PictureFiles.createArtworkFileWithRetry(activity, pictureId);
                        final Picture picture = PictureLibrary.getPicture(pictureId);
                        String filename = artWork.getAbsolutePath();
                        activity.startPictureDownload(picture, pictureId, filename, 4, "myart");
                    } catch (PictureFiles.StorageNotMountedException sme) {
                        activity.showErrorDialog(700, "mount error", "PackDetail");
                    } catch (PictureFiles.DirectoryMissingException dme) {
                        activity.showErrorDialog(701, "dir null error", "PackDetail");
                    }

                    dismiss();
                }
            }
        });

        Button deleteButton = (Button) view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete the artwork and its thumbnail, and the base once none are left
                final Context context = v.getContext();
                // The options dialog is dismissed right after this confirmation is shown, so the
                // accept handler relies only on the captured pictureId, filename and context.
                final ConfirmDialog confirmDialog = ConfirmDialog.newInstance(getResources().getString(R.string.confirm_delete_body),
                        getResources().getString(R.string.ok), getResources().getString(R.string.cancel),null,null);
                confirmDialog.posListen = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //do the delete
                        final Picture picture = PictureLibrary.getPicture(pictureId);
                        File file = new File(filename);
                        file.delete();
                        // The thumbnail sits beside the artwork with -thumb before the extension:
                        // /dir/abc1234.png gives /dir/abc1234-thumb.png. The cut is made at the
                        // first .png in the path.
                        String thumbfile = filename.substring(0, filename.indexOf(".png")) + "-thumb.png";
                        file = new File(thumbfile);
                        file.delete();
                        picture.setUserFilename(null);
                        //  if no more exist, delete the base
                        File[] userFiles = picture.getUserFilenames(context);
                        // The base file is removed only when no artwork for this picture remains.
                        // Its path is the folder plus id (dashes as underscores, as ImageCache names
                        // it) plus "_BASE".
                        if (userFiles==null || userFiles.length == 0) {

                            String baseFilename = filename.substring(0, filename.lastIndexOf("/")) + "/" + picture.getId().replace('-', '_') + "_BASE";
                            file = new File(baseFilename);
                            file.delete();
                        }
                        // Reloads the grid so the deleted artwork leaves the list.
                        pictureSource.adapter.refresh();

                        confirmDialog.dismiss();
                    }
                };
                confirmDialog.show(getFragmentManager(), "Confirm Delete");
                dismiss();
            }

        });

            android.widget.Button share = (android.widget.Button) view.findViewById(R.id.share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing is a navigation to destination 5 carrying the id and the artwork
                    // path.
                    activity.navigateTo(5,false,pictureId,filename,"");
                    dismiss();
                }
            });

            android.widget.Button saveToDevice = (android.widget.Button) view.findViewById(R.id.saveToDevice);
            saveToDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without write-storage permission this tap only requests it and exports
                    // nothing.
                    int permissionCheck = ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        activity.requestStoragePermission();
                    } else {

                        PictureExportTask task = new PictureExportTask(activity,
                                activity.mediaScanListener, getResources(), activity, true);
                        final Picture picture = PictureLibrary.getPicture(pictureId);
                        // The library's Picture is pointed at this artwork file before it is
                        // handed to the export task.
                        picture.setFilename(filename);
                        task.execute(picture);
                      }
                    dismiss();
                }
            });


        android.widget.Button moreLikeThis = (android.widget.Button) view.findViewById(R.id.moreLikeThisTextBtn);
        moreLikeThis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery category for this picture id.
                activity.openGalleryCategory(pictureId);
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);


    }
}
