/*
 * Shows a bonus dialog whose amount newInstance works out from the installed pack ids and credits
 * through PreferenceHelper when OK is pressed. newInstance is the entry point. It stores the
 * amount both in the field and in the arguments bundle, so onCreate can restore it after the
 * framework recreates the fragment through the no-argument constructor. onCreateDialog colours the
 * window with the host PackActivity's theme colour. onCreateView fills in the text and wires the
 * OK button, which plays a coin burst, adds the amount to the stored value and dismisses.
 */
package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.plattysoft.leonids.ParticleSystem;

public class BonusCoinsDialog extends DialogFragment implements Button.OnClickListener {
    public Context context = null;

    public static BonusCoinsDialog newInstance(Context context, String[] installedPacks) {
        BonusCoinsDialog f = new BonusCoinsDialog(context);
        Bundle args = new Bundle();

        // Counts ids that start with "coloring_pack_". The id "coloring_packs_1" is tested first
        // and is never counted, and any other id is ignored.
        int adultCount = 0;
        boolean hasProPack = false;
        for (String pack: installedPacks) {
            if (pack.equals("coloring_packs_1")) {
                hasProPack = true;
            }
            else if (pack.startsWith("coloring_pack_")) {
                adultCount += 1;
            }
        }

        // The pro pack always gets the maximum bonus
        int bonusCoins = 550;
        if (!hasProPack) {
            // Each counted pack is worth 200, capped at 550. For example, 0 packs give 0, 2 give
            // 400, and 3 give 600, which is capped to 550.
            int coins = 200 * adultCount;
            if (coins <= 550) {
                bonusCoins = coins;
            }
            else {
                bonusCoins = 550;
            }
        }

        f.bonusCoins = bonusCoins;
        args.putInt("bonusCoins", bonusCoins);
        f.setArguments(args);

        return f;
    }

    /** For the framework, which recreates the dialog with its arguments. */
    public BonusCoinsDialog() {
        super();
    }

    public BonusCoinsDialog(Context context) {
        super();
        this.context = context;
    }

    public int bonusCoins = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the amount back from the arguments, which survive recreation, unlike the field set
        // in newInstance.
        bonusCoins = getArguments().getInt("bonusCoins");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(),
                R.style.Theme_Material_Light_Dialog_NoMinWidth);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The host must be a PackActivity, because its themeColor becomes the window background.
        PackActivity activity = (PackActivity)getActivity();
        window.setBackgroundDrawable(new ColorDrawable(activity.themeColor));

        return dialog;
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.welcome_dialog, container);

        TextView desc = (TextView) view.findViewById(R.id.welcomeDesc);
        String text = desc.getText().toString();
        // The layout text carries an "XX" placeholder, so with 400 coins the description shows 400
        // in its place.
        text = text.replace("XX", "" + bonusCoins);
        desc.setText(text);

        final Button okButton = (Button)view.findViewById(R.id.okBtn);
        final PackActivity activity = (PackActivity)getActivity();

        final ImageView welcomeImage = (ImageView)view.findViewById(R.id.welcomeImage);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int coinBase = bonusCoins;
                // Creates one particle per coin, each using the coin drawable and living 2000 ms.
                // oneShot emits them all at once from the OK button.
                ParticleSystem anim =
                        new ParticleSystem(activity, coinBase, R.drawable.coin, 2000L);
                anim.setSpeedRange(0.2f, 0.5f);
                anim.oneShot(okButton, coinBase);

                // The credit happens only here, so closing the dialog with Back adds nothing.
                int version = PreferenceHelper.getVersionNumber(activity);
                version = version + bonusCoins;
                PreferenceHelper.saveVersionNumber(activity, version);

                dismiss();
            }
        });

        Dialog dialog = getDialog();
        // Taps outside the dialog are ignored, so it closes only through OK or Back. getDialog
        // already returns the dialog because onCreateDialog runs before onCreateView.
        dialog.setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onClick(View v) {

    }
}
