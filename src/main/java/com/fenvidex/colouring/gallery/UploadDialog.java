/*
 * Builds the upload progress dialog from the shared confirm_dialog layout: the title shows the
 * MESSAGE argument, the cancel button is removed and the OK button gets the POSITIVE text. The
 * arguments bundle must be set before the view is created, or getArguments() returns null here.
 */
package com.fenvidex.colouring.gallery;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvidex.coloring.R;

/**
 * Shows MESSAGE while a post is uploaded. UploadResultCallback then puts the server's answer in
 * the title and shows the OK button (POSITIVE), which closes the dialog.
 */
public class UploadDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_dialog, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("MESSAGE"));
        view.findViewById(R.id.cancel).setVisibility(View.GONE);
        Button ok = view.findViewById(R.id.okBtn);
        ok.setText(getArguments().getString("POSITIVE"));
        // INVISIBLE keeps the button's space in the layout, unlike GONE, so showing it later does
        // not change the dialog's size.
        ok.setVisibility(View.INVISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
