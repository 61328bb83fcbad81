/*
 * Shows a full-screen, untitled dialog with a transparent window background holding report buttons
 * for one picture, whose id comes from the PICTURE_ID argument. onCreateView opens a
 * CommentReportHelper and gives it, the activity and the id to one click listener per report type.
 * onDismiss closes that helper. The dialog field holds whichever ConfirmDialog a listener opened,
 * so the matching OK handler can dismiss it.
 */
package com.fenvidex.colouring.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;

import app.ui.ConfirmDialog;

/**
 * Presents options for reporting an image. Three types of report are supported: reporting the user,
 * potential duplicate, and abuse.
 */
public class ReportDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Null until onCreateView runs, which is why onDismiss checks it before closing.
     */
    public CommentReportHelper database = null;
    public ConfirmDialog dialog;

    @Override
    public void onClick(View v) {

    }

    public ReportDialogFragment() {
        super();
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window matches the parent and has a transparent background, so only what the
        // inflated layout draws is visible.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.gallery_report_dialog, container);
        // A missing argument bundle throws here, and a bundle without PICTURE_ID yields 0.
        int pictureId = getArguments().getInt("PICTURE_ID");

        // The hosting activity must be a PackActivity or this cast throws. All three listeners
        // receive the same activity and helper.
        final PackActivity activity = (PackActivity) getActivity();
        database = new CommentReportHelper(activity);

        ((Button)rootView.findViewById(R.id.reportUser)).setOnClickListener(new ReportUserClickListener(this, activity, database, pictureId));
        ((Button)rootView.findViewById(R.id.duplicate)).setOnClickListener(new ReportDuplicateClickListener(this, activity, database, pictureId));
        ((Button)rootView.findViewById(R.id.abuse)).setOnClickListener(new ReportAbuseClickListener(this, activity, database, pictureId));
        ((Button)rootView.findViewById(R.id.blockUserFromComment)).setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Closes the helper opened in onCreateView. The null check covers a dismiss that happens
        // before any view was created.
        if(database != null) database.close();
    }
}
