/*
 * Shows a full-screen, untitled confirmation dialog. The message and button labels travel in the
 * fragment arguments, and the two click listeners are held in plain fields. newInstance fills
 * both, onCreateDialog shapes the window, and onCreateView inflates the layout and wires the
 * buttons from those values.
 */
package app.ui;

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
import com.fenvidex.colouring.PackActivity;

public class ConfirmDialog extends DialogFragment {

    public View.OnClickListener posListen;
    public View.OnClickListener negListen;

    /**
     * The bundle keys must match the ones read back in onCreateView; a null label is stored as
     * null.
     */
    public static ConfirmDialog newInstance(String message, String positiveBtnTxt, String negativeBtnTxt, View.OnClickListener posListen, View.OnClickListener negListen) {
        ConfirmDialog newFragment = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString("MESSAGE", message);
        bundle.putString("POSITIVE", positiveBtnTxt);
        bundle.putString("NEGATIVE", negativeBtnTxt);
        newFragment.setArguments(bundle);
        newFragment.posListen = posListen;
        newFragment.negListen = negListen;
        return newFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Stretches the window over the whole screen and makes its background transparent, so only
        // the inflated layout's own drawing is visible.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.confirm_dialog, container);
        final String message = getArguments().getString("MESSAGE");
        String positiveText = getArguments().getString("POSITIVE");
        String negativeText = getArguments().getString("NEGATIVE");
        ((TextView)view.findViewById(R.id.title)).setText(message);
        Button negative = view.findViewById(R.id.cancel);
        negative.setText(negativeText);
        // A null label, or one equal to the localized cancel string, makes the button simply close
        // the dialog and ignore negListen. The feedback and rate listeners pass R.string.cancel
        // with a null listener, so their cancel button just closes. Any other label hands the
        // click to negListen.
        if (negativeText == null || negativeText.equals(getResources().getString(R.string.cancel))) {
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            negative.setOnClickListener(negListen);
        }
        // Without a positive listener the OK button keeps the layout's own text and gets no
        // handler. posListen is attached as given, so closing the dialog on OK is up to that
        // listener.
        if (posListen != null) {
            Button pos = view.findViewById(R.id.okBtn);
            pos.setText(positiveText);
            pos.setOnClickListener(posListen);
        }
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After every dismissal while the activity's current screen number is 4, the support
        // action bar is hidden again.
        if (PackActivity.currentScreen == 4) {
            ((PackActivity) getActivity()).getSupportActionBar().hide();
        }
    }
}
