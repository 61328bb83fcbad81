/*
 * Shows a full-screen error dialog. Its title, body and numeric id travel in the arguments bundle
 * set by newInstance and are read back in onCreate, so they survive the framework recreating the
 * fragment. onAttach keeps the host activity because the OK button may need to finish it. Id 606
 * closes the whole activity, while every other id only dismisses the dialog.
 */
package app.ui;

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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenvidex.coloring.R;

public class ErrorDialog extends DialogFragment implements View.OnClickListener {

    public static ErrorDialog newInstance(int id, String title, String body) {
        ErrorDialog f = new ErrorDialog();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("title", title);
        args.putString("body", body);
        f.setArguments(args);
        return f;
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public String title = null;
    public String body = null;
    public int id = 0;
    public Activity activity = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for the OK handler. Attachment happens before onCreateView, so the field is set
        // by the time the button exists.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        body = getArguments().getString("body");
        id = getArguments().getInt("id");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // MATCH_PARENT together with a transparent background lets the inflated layout cover the
        // whole screen. The decor is made first: making it sets a floating window to wrap its
        // content, which would undo the size when onCreateView's layout is installed.
        dialog.getWindow().getDecorView();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.error_dialog, container);

        Button okBtn = (Button)view.findViewById(R.id.ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 606 ends the host activity instead of returning to it. Any other id,
                // including the default 0, just closes the dialog.
                if (id == 606) {
                    activity.finish();
                }
                else {
                    dismiss();
                }
            }
        });

        TextView errorTitle = (TextView) view.findViewById(R.id.error_title);
        // A missing title or body in the arguments gives null, and setText(null) leaves the text
        // view empty.
        errorTitle.setText(title);

        TextView errorBody = (TextView) view.findViewById(R.id.error_body);
        errorBody.setText(body);

        return view;
    }

    @Override
    public void onClick(View v) {
    }
}
