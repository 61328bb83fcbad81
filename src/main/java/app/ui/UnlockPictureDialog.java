/*
 * Offers ways to unlock a locked picture. Unless StoreLinks reports the Christian or the Doodle
 * app, it shows a coin balance and lets the user spend coins, watch a rewarded ad, open the bank
 * screen or browse the picture's category. In those two builds it shows a priced purchase button
 * and hides the coin and ad controls. The picture, category and direct flag come in through
 * arguments read in onCreate. onCreateView keeps the inflated view in dialogView so
 * refreshAdButton and refreshBankBalanceText can update it later.
 */
package app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Picture;

import app.ads.AdRewardListener;
import app.ads.AdScreenCallback;
import app.coins.CoinWallet;
import app.gallery.ImageCache;
import app.gallery.PictureLibrary;

import com.google.android.gms.analytics.HitBuilders;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ImageViewFuture;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class UnlockPictureDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "unlock";

    /**
     * Copied from the arguments in onCreate; categoryId and directNew are passed on to openPicture
     * after a successful coin unlock.
     */
    public int categoryId;
    public String pictureId;
    public boolean directNew;
    /**
     * Root of the inflated layout. It is null until onCreateView runs, and both refresh methods
     * depend on it.
     */
    public View dialogView;

    /**
     * purchaseCycleMode is stored under the key packPurchaseKey. Values go into the arguments
     * bundle, which the framework hands back when it recreates the fragment.
     */
    public static UnlockPictureDialog newInstance(int page, boolean purchaseCycleMode, int categoryId, String pictureId, boolean directNew) {
        UnlockPictureDialog f = new UnlockPictureDialog();
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        args.putString("pictureId", pictureId);
        args.putBoolean("directNew", directNew);
        args.putBoolean("packPurchaseKey", purchaseCycleMode);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from the arguments here gives recreated instances the same values as the first
        // one.
        categoryId = getArguments().getInt("categoryId");
        pictureId = getArguments().getString("pictureId");
        directNew = getArguments().getBoolean("directNew");
        getArguments().getBoolean("packPurchaseKey");

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Untitled dialog with the activity's themeColor as its window background; the cast
        // requires the host to be a PackActivity.
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Material_Light_Dialog_NoMinWidth);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(((PackActivity)getActivity()).themeColor));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.unlock_picture_dialog, container);
        final PackActivity activity = ((PackActivity)getActivity());
        final ImageView unlockImage = (ImageView)view.findViewById(R.id.unlockImage);
        // The bank image is set first and stays if the picture id is not found in the library.
        unlockImage.setImageResource(R.drawable.bank2);

        Picture p = PictureLibrary.pictures.get(pictureId);
        Resources resources = activity.getResources();

        if (p != null) {
            // Example: thumb "cat-01" becomes "cat_01", and "cat_01break" unless the build is the
            // Christian or Doodle app.
            String thumbName = p.getThumb().replace("-", "_");
            if (!StoreLinks.isChristianApp(activity) && !StoreLinks.isDoodleApp(activity)) {
                thumbName = thumbName + "break";
            }
            // getIdentifier returns 0 when the package has no raw resource with that name, and
            // that sends the code to the download path below.
            int resourceId = resources.getIdentifier(thumbName, "raw", unlockImage.getContext().getPackageName());
            if (resourceId != 0) {
                InputStream inputStream = null;
                Bitmap btmp;
                try {
                    inputStream = resources.openRawResource(resourceId);
                    btmp = BitmapFactory.decodeStream(inputStream);
                    final BitmapDrawable d = new BitmapDrawable(resources, btmp);
                    unlockImage.setImageDrawable(d);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                // The remote name never has the break suffix. For thumb "cat-01" the URL ends in
                // /thumbs/cat_01_large.png on a high-end device and /thumbs/cat_01.png otherwise.
                String fileName = p.getThumb().replace("-", "_");
                String urlStr = ImageCache.baseUrl + "/thumbs/" + fileName;
                if (Colouring.isHighEndDevice(activity)) {
                    urlStr = urlStr + "_large.png";
                } else {
                    urlStr = urlStr + ".png";
                }
                // Ion shows the placeholder until the download completes and then sets the image
                // on the view; the callback receives the result.
                Builders.IV.F<?> requestBuilder = Ion.with(unlockImage);
                requestBuilder.placeholder(R.drawable.thumb_placeholder);
                ImageViewFuture future = requestBuilder.load(urlStr);
                PictureLoadCallback callback = new PictureLoadCallback(this);
                future.setCallback(callback);
            }
        }
        final View rootLayout = view;
        final Context ctx = getActivity().getApplicationContext();
        // Coin flow for every build except the Christian and Doodle apps; the else branch sets up
        // a priced purchase instead.
        if (!StoreLinks.isChristianApp(ctx)
                && !StoreLinks.isDoodleApp(ctx)) {
            Context balanceContext = getActivity().getApplicationContext();
            // fill in bank balance text with actual amount
            TextView bankInfoText = (TextView) view.findViewById(R.id.unlockBalanceDesc);
            String bankInfoStr = getString(R.string.bank_balance_desc);
            // Throws NullPointerException if no wallet instance exists; the balance itself is read
            // through PreferenceHelper.getVersionNumber.
            Objects.requireNonNull(CoinWallet.getInstance());
            // The XX placeholder in the balance text is replaced by the stored number, so a stored
            // 25 shows 25 in its place.
            bankInfoText.setText(bankInfoStr.replace("XX", "" + PreferenceHelper.getVersionNumber(balanceContext)));
            Button moreLikeThisTextBtn = (Button) view.findViewById(R.id.moreLikeThisTextBtn);
            moreLikeThisTextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is looked up again at click time instead of using the one
                    // captured when the view was built.
                    PackActivity activity = ((PackActivity) getActivity());
                    activity.openGalleryCategory(pictureId);
                    dismiss();
                }
            });

            Button buyPictureBtn = (Button) view.findViewById(R.id.buyPictureBtn);
            TextView buyPictureTxt = (TextView) view.findViewById(R.id.buyPictureBtnOverlay);
            // The price label is defaultPageSize followed by the localized coins word, the same
            // value the buy handler compares against and deducts.
            buyPictureTxt.setText(PictureLibrary.defaultPageSize + " " + getResources().getString(R.string.coins));

            buyPictureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackActivity activity = ((PackActivity) getActivity());
                    Objects.requireNonNull(CoinWallet.getInstance());
                    // The price is the index's ulc (10 coins). With fewer, locked_popup is shown
                    // and the dialog stays open.
                    final int coinCount = PreferenceHelper.getVersionNumber(ctx);
                    // With enough coins the dialog always closes, whether or not the second check
                    // lets the deduction happen.
                    if (coinCount >= PictureLibrary.defaultPageSize) {
                        boolean found = false;
                        int pound = PreferenceHelper.getVersionNumber(ctx);
                        // Deducts the price from the stored balance, so 25 becomes 15. found
                        // records whether the deduction happened.
                        if (PreferenceHelper.getVersionNumber(ctx) >= PictureLibrary.defaultPageSize) {
                            PreferenceHelper.saveVersionNumber(ctx, pound - PictureLibrary.defaultPageSize);
                            found = true;
                        }
                        if (found) {
                            // The picture id is added to the set stored under cycleMan. commit
                            // writes synchronously, so the unlock is saved before openPicture
                            // runs.
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                            // A copy: the set the preferences hand out must not be changed.
                            Set<String> unlockedIds = new HashSet<>(prefs.getStringSet("cycleMan", new HashSet<>()));
                            SharedPreferences.Editor editor = prefs.edit();
                            unlockedIds.add(pictureId);
                            editor.putStringSet("cycleMan", unlockedIds);
                            editor.commit();
                            activity.openPicture(categoryId, pictureId, directNew);
                        } else {
                            // Reached only if the second balance check fails after the first one
                            // passed.
                            activity.showSnackbarOnView(rootLayout, R.string.unlock_fail, -1, R.color.beanred);
                        }
                        dismiss();
                    } else {
                        activity.showSnackbarOnView(rootLayout, R.string.locked_popup, -1, R.color.greenapple);
                    }
                }
            });

            Button unlockEarnMoreBtn = (Button) view.findViewById(R.id.unlockEarnMoreBtn);
            // XX in the button's own text is replaced with PictureLibrary.columnCount.
            unlockEarnMoreBtn.setText(unlockEarnMoreBtn.getText().toString().replace("XX", "" + PictureLibrary.columnCount));

            final TextView bankEarnMoreBtnTxt = (TextView) view.findViewById(R.id.bankEarnMoreBtnOverlay);

            unlockEarnMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network is checked first; with no connection nothing is loaded or
                    // tracked.
                    boolean connected = Colouring.isNetworkConnected(activity.getApplicationContext());

                    if (!connected) {
                        activity.showSnackbarOnView(rootLayout, R.string.no_network, -1, R.color.beanred);
                    } else if (activity.interstitialHelper.ad != null) {
                        // The current orientation goes into the static pendingOrientation before
                        // the full-screen ad is shown. A screen callback and a reward listener,
                        // both tied to the interstitial helper, are attached first.
                        PackActivity.pendingOrientation = activity.getResources().getConfiguration().orientation;
                        activity.interstitialHelper.ad.setFullScreenContentCallback(new AdScreenCallback(activity.interstitialHelper, activity));
                        activity.interstitialHelper.ad.show(activity, new AdRewardListener(activity.interstitialHelper));
                        // Both ad branches send an Advert tracking event with the current stored
                        // balance as its value; they differ only in the action text.
                        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                        eventBuilder.setCategory("Advert");
                        eventBuilder.setAction("Show");
                        Objects.requireNonNull(CoinWallet.getInstance());
                        int coinCount = PreferenceHelper.getVersionNumber(ctx);
                        eventBuilder.setValue(coinCount);
                        Colouring.sendTrackingEvent(eventBuilder.build());

                    } else {
                        // With no ad ready, a load is requested and the user is told that no ad is
                        // available.
                        activity.interstitialHelper.loadAd(activity);
                        activity.showSnackbarOnView(rootLayout, R.string.no_ad_toast, -1, R.color.greenapple);
                        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
                        eventBuilder.setCategory("Advert");
                        eventBuilder.setAction("No advert to show");
                        Objects.requireNonNull(CoinWallet.getInstance());
                        int coinCount = PreferenceHelper.getVersionNumber(ctx);
                        eventBuilder.setValue(coinCount);
                        Colouring.sendTrackingEvent(eventBuilder.build());
                    }
                }
            });

            Button bankBtn = (Button) view.findViewById(R.id.bankBtn);
            bankBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackActivity activity = ((PackActivity)getActivity());
                    // Hands openScreen the current picture id, the file name, the string "true"
                    // and the home fragment's current page as text, then closes the dialog.
                    activity.openScreen(24, false, activity.getCurrentPictureId(), activity.fileName, "true", activity.homeFragment.currentPage + "");
                    dismiss();
                }
            });
            // Must be set before refreshAdButton, which does nothing while dialogView is null.
            dialogView = view;
            refreshAdButton();
        } else {
            // Purchase flow: the balance text is set without any replacement, and the title
            // switches to the unlock description.
            TextView bankInfoText = (TextView)view.findViewById(R.id.unlockBalanceDesc);
            bankInfoText.setText(getString(R.string.bank_balance_desc));
            TextView titleText = (TextView)view.findViewById(R.id.unlockPictureTitle);
            titleText.setText(R.string.unlock_dialog_desc);
            Button buyPictureBtn = (Button) view.findViewById(R.id.buyPictureBtn);
            buyPictureBtn.setText(getString(R.string.unlockPictureBtn));
            TextView buyPictureTxt = (TextView) view.findViewById(R.id.buyPictureBtnOverlay);
            // The price text comes from the activity for the fixed SKU book1_psalms.
            String sku = "book1_psalms";
            String priceText = activity.getSkuPrice(sku);
            buyPictureTxt.setText(priceText);

            buyPictureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackActivity activity = ((PackActivity) getActivity());
                    throw new RuntimeException("ROBIN - ADD THIS CODE BACK IN ");
                }
            });
            // hide unsupported elements
            Button unlockBtn = (Button) view.findViewById(R.id.unlockEarnMoreBtn);
            unlockBtn.setVisibility(View.GONE);
            TextView unlockOverlay = (TextView) view.findViewById(R.id.bankEarnMoreBtnOverlay);
            unlockOverlay.setVisibility(View.GONE);
            Button bankBtn = (Button) view.findViewById(R.id.bankBtn);
            bankBtn.setVisibility(View.GONE);

            // hide coins
            ImageView coin1 = (ImageView) view.findViewById(R.id.coin1);
            coin1.setVisibility(View.GONE);
            View coin2 = (View) view.findViewById(R.id.coin2);
            coin2.setVisibility(View.GONE);
            View coin3 = (View) view.findViewById(R.id.coin3);
            coin3.setVisibility(View.GONE);

            View bankEarnVideo = view.findViewById(R.id.bankEarnVideo);
            bankEarnVideo.setVisibility(View.GONE);
        }
        // Assigned again so that dialogView is set in both branches.
        dialogView = view;
        return view;
    }

    /**
     * Does nothing before the view is made. The watch-ad label and video icon follow whether an
     * ad is loaded.
     */
    public void refreshAdButton() {
        PackActivity activity = (PackActivity) getActivity();
        if (dialogView != null) {
            ImageView videoIcon = (ImageView) dialogView.findViewById(R.id.bankEarnVideo);
            TextView overlay = (TextView) dialogView.findViewById(R.id.bankEarnMoreBtnOverlay);
            // interstitialHelper.ad is read at call time, so calling this again after an ad loads
            // or is shown brings the label and icon up to date.
            if (activity.interstitialHelper.ad != null) {
                overlay.setText(R.string.watch_ad);
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                overlay.setText(R.string.no_ad);
                videoIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs onCreateView to have run: with dialogView null, findViewById throws
     * NullPointerException. The text is rebuilt from the resource on each call, so repeated calls
     * always show the latest stored number in place of XX, for example the reduced balance right
     * after a coin unlock.
     */
    public final void refreshBankBalanceText(PackActivity activity) {
        TextView bankInfoText = (TextView)dialogView.findViewById(R.id.unlockBalanceDesc);
        String bankInfoStr = activity.getString(R.string.bank_balance_desc);
        CoinWallet wallet = CoinWallet.getInstance();
        Context appContext = activity.getApplicationContext();
        Objects.requireNonNull(wallet);
        int currency = PreferenceHelper.getVersionNumber(appContext);
        bankInfoText.setText(bankInfoStr.replace("XX", "" + currency));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {

    }
}
