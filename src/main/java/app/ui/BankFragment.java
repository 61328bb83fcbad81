package app.ui;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;

/**
 * The bank (screen 24): the coin balance and the coin packs, each bought through the store. Its
 * labels are the picture it was opened from, (pictureId, fileName, "true", categoryId), or none.
 */
public class BankFragment extends BaseFragment implements View.OnClickListener {

    public static final String[] PACK_SKUS = {"coloring_coins_100", "coloring_coins_250", "coloring_coins_600"};
    public static final int[] PACK_COINS = {100, 250, 600};
    public static final int[] PACK_BUTTONS = {R.id.bankPack100, R.id.bankPack250, R.id.bankPack600};

    public TextView balanceText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PackActivity activity = (PackActivity) getActivity();
        labels = getArguments().getStringArray("ARGS_ID");
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.nav_item_bank));
        }
        View rootView = inflater.inflate(R.layout.fragment_bank, container, false);
        balanceText = (TextView) rootView.findViewById(R.id.bankBalance);
        showBalance(PreferenceHelper.getVersionNumber(activity));
        for (int i = 0; i < PACK_SKUS.length; i++) {
            Button pack = (Button) rootView.findViewById(PACK_BUTTONS[i]);
            pack.setText(getString(R.string.bank_pack, PACK_COINS[i], activity.getSkuPrice(PACK_SKUS[i])));
            pack.setTag(PACK_SKUS[i]);
            pack.setOnClickListener(this);
        }
        return rootView;
    }

    /**
     * A tap on a coin pack buys it.
     */
    @Override
    public void onClick(View view) {
        ((PackActivity) getActivity()).purchaseSku((String) view.getTag(), this);
    }

    public void showBalance(int coins) {
        balanceText.setText(getString(R.string.bank_balance, coins));
    }

    /**
     * Counts the shown balance up to the new one, which already holds the coins gained.
     */
    public void animateCoinsGain(int coins) {
        if (!isAdded()) {
            return;
        }
        int balance = PreferenceHelper.getVersionNumber(getActivity());
        ValueAnimator countUp = ValueAnimator.ofInt(balance - coins, balance);
        countUp.setDuration(1000);
        countUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isAdded()) {
                    showBalance((Integer) animation.getAnimatedValue());
                }
            }
        });
        countUp.start();
    }
}
