/*
 * Builds the share screen for one picture and wires its share buttons. onCreate reads the picture
 * id from the arguments and turns on the options menu, which onPrepareOptionsMenu then trims.
 * onCreateView shows the picture: for an original (a filename without "_EDIT") it first places a
 * bundled raw or cached image, then a BitmapLoadTask loads the file named by ARG_FILE and layers
 * it behind an original or in place of an edited one. It then asks the package manager which
 * activities accept an image/jpeg send, shows only the buttons for apps found by label, and gives
 * each button a listener built around the shared Picture. onResume routes the toolbar's navigation
 * click to onClick, which performs a back press.
 */
package com.fenvidex.colouring.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.BitmapLoadTask;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.PictureFiles;
import com.fenvidex.colouring.data.Picture;

import app.gallery.ImageCache;
import app.gallery.PictureLibrary;
import app.ui.BaseFragment;
import app.ui.StoreLinks;
import app.ui.ThumbnailLoader;

import app.io.StreamUtils;
import androidx.appcompat.app.ActionBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Acts as the thumbnail listener for the share image and as the click listener for the toolbar's
 * navigation icon.
 */
public class GalleryScreen extends BaseFragment implements ThumbnailLoader.DrawableListener, View.OnClickListener {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Set in both onCreate and onCreateView from ARG_PICTURE_ID, so it holds the current argument
     * even after the view is rebuilt.
     */
    public String pictureId;

    /**
     * The drawable goes in as the background, so any image drawable already set on share_image
     * stays drawn on top of it.
     */
    @Override
    public void onDrawableLoaded(Drawable drawable, View view) {
        ((ImageView) view.findViewById(R.id.share_image)).setBackground(drawable);
    }

    // Replaces the first 552 bytes of the stored image with the 8-byte PNG signature before decoding.
    public final Bitmap decodeBitmap(byte[] readBytes) {
        // ByteBuffer writes the long big-endian, so these 8 bytes come out most significant byte
        // first.
        byte[] mBase = ByteBuffer.allocate(8).putLong(-8552249625308161526L).array();
        // The buffer is sized for the 8 header bytes plus the whole input, while only the input
        // after its first 552 bytes is copied in, so the final 552 bytes of mData stay zero.
        byte[] mData = new byte[(mBase.length + readBytes.length)];
        System.arraycopy(mBase, 0, mData, 0, mBase.length);
        // With fewer than 552 input bytes the copy length is negative and arraycopy throws
        // IndexOutOfBoundsException, which is not caught here or by the caller.
        System.arraycopy(readBytes, 552, mData, mBase.length, readBytes.length - 552);
        // Returns null when BitmapFactory cannot decode the bytes, which makes onCreateView fall
        // back to the image cache.
        return BitmapFactory.decodeByteArray(mData, 0, mData.length);
    }

    @Override
    public void onClick(View v) {
        ((PackActivity) getActivity()).onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments with ARG_PICTURE_ID; getArguments() returning null here throws before
        // the view is ever built.
        this.pictureId = getArguments().getString("ARG_PICTURE_ID");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final PackActivity activity = (PackActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        String title = getString(R.string.share_frag_title);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        getArguments().getInt("PARENT_ID");
        this.labels = getArguments().getStringArray("ARGS_ID");
        this.pictureId = getArguments().getString("ARG_PICTURE_ID");
        // imagePath must not be null, since contains() is called on it below and it also names the
        // file handed to BitmapLoadTask.
        final String imagePath = getArguments().getString("ARG_FILE");
        String pictureId = getArguments().getString("ARG_PICTURE_ID");
        View myFragmentView = inflater.inflate(R.layout.fragment_share, container, false);
        myFragmentView.setBackgroundColor(((PackActivity) getActivity()).themeColor);
        ImageView imageView = (ImageView) myFragmentView.findViewById(R.id.share_image);
        // The same Picture object, now pointing at imagePath, is shared by every share handler and
        // listener created below.
        final Picture picture = PictureLibrary.getPicture(pictureId);
        picture.setFilename(imagePath);
        // Example: a path ending in "42_EDIT.png" is an edited copy and skips the bundled or
        // cached original; any other path loads that original first.
        final boolean isOriginal = !imagePath.contains("_EDIT");
        if (isOriginal) {
            Resources res = activity.getResources();
            String uri = PictureFiles.toResourceName("raw/" + pictureId);
            Bitmap originalBitmap = null;
            // Only these two app variants try the bundled raw resource; every other variant goes
            // straight to the image cache.
            if (StoreLinks.isChristianApp(activity) || StoreLinks.isDoodleApp(activity)) {
                InputStream stream = null;
                try {
                    try {
                        // getIdentifier returns 0 for an unknown name and openRawResource then
                        // throws Resources.NotFoundException, which the outer catch absorbs so
                        // originalBitmap stays null.
                        stream = res.openRawResource(res.getIdentifier(uri, "raw", activity.getPackageName()));
                        originalBitmap = decodeBitmap(StreamUtils.readBytes(stream));
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    // No bundled raw image; fall back to the image cache below.
                }
            }
            // Reached both when the raw lookup was skipped and when it failed or did not decode.
            if (originalBitmap == null) {
                ImageCallback imageCallback = new ImageCallback(this, imageView, res);
                ImageCache cache = new ImageCache(activity);
                try {
                    // A non-null return is shown at once; the callback is passed through a weak
                    // reference, so the cache does not keep imageCallback alive on its own.
                    Bitmap bitmap = cache.loadBitmap(activity, pictureId, new WeakReference<>(imageCallback));
                    if (bitmap != null) {
                        imageView.setImageDrawable(new BitmapDrawable(res, bitmap));
                    }
                } catch (PictureFiles.DirectoryMissingException e4) {
                    e4.printStackTrace();
                }
            } else {
                imageView.setImageDrawable(new BitmapDrawable(res, originalBitmap));
            }
        }
        // Only onBitmapLoaded does anything; progress and file notifications are ignored.
        BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(activity, new BitmapLoadTask.BitmapLoadListener() {
            @Override
            public void setProgressValue(int progress) {
            }

            @Override
            public void onFileLoaded(File outputFile) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // For an original the loaded file becomes the background, so the line art set
                // above as the image drawable stays on top; an edited picture simply replaces the
                // image drawable.
                if (isOriginal) {
                    imageView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                } else {
                    imageView.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                }
            }
        }, getResources());
        // The task receives a new Picture built from imagePath alone, not the Picture fetched from
        // the library.
        Picture[] pictures = new Picture[1];
        pictures[0] = new Picture(imagePath);
        bitmapLoadTask.execute(pictures);
        // This intent exists only to ask which installed activities accept an image/jpeg send; the
        // share handlers build their own.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("image/jpeg");
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File("")));
        String text = activity.getString(R.string.share_tags);
        getResources().getString(R.string.get_app);
        intent.putExtra("android.intent.extra.TEXT", text);
        ResolveInfo instagramResolveInfo = null;
        ResolveInfo twitterResolveInfo = null;
        ResolveInfo whatsappResolveInfo = null;
        for (ResolveInfo appsIntent : activity.getPackageManager().queryIntentActivities(intent, 0)) {
            String appName = appsIntent.loadLabel(activity.getPackageManager()).toString();
            // Matching is on the whole visible label, ignoring case: "instagram" matches but
            // "Instagram Lite" does not, and if several activities match, the last one listed is
            // kept.
            if (appName.equalsIgnoreCase("Instagram")) {
                instagramResolveInfo = appsIntent;
            }
            if (appName.equalsIgnoreCase("WhatsApp")) {
                whatsappResolveInfo = appsIntent;
            }
            if (appName.equalsIgnoreCase("Tweet")) {
                twitterResolveInfo = appsIntent;
            }
            appName.equalsIgnoreCase("Google+");
        }
        ImageButton instagramBtn = (ImageButton) myFragmentView.findViewById(R.id.instagramBtn);
        // Each optional button is shown only when its app was found, and its handler is given that
        // app's ResolveInfo.
        if (instagramResolveInfo == null) {
            // Hidden as GONE, the button and its spacer take no room, and the remaining buttons
            // close up.
            instagramBtn.setVisibility(View.GONE);
            myFragmentView.findViewById(R.id.instagramBtnSpace).setVisibility(View.GONE);
        } else {
            ShareIntentCallback instagramShareHandler = new ShareIntentCallback(this, activity, picture, instagramResolveInfo);
            instagramBtn.setOnClickListener(new ExportClickListener(this, activity, instagramShareHandler, picture));
        }
        ImageButton btnTwitter = (ImageButton) myFragmentView.findViewById(R.id.twitterBtn);
        if (twitterResolveInfo == null) {
            btnTwitter.setVisibility(View.GONE);
            myFragmentView.findViewById(R.id.twitterBtnSpace).setVisibility(View.GONE);
        } else {
            ShareFileCallback twitterShareHandler = new ShareFileCallback(this, activity, picture, twitterResolveInfo);
            btnTwitter.setOnClickListener(new PictureDownloadClickListener(this, activity, twitterShareHandler, picture));
        }
        ImageButton btnWhatsapp = (ImageButton) myFragmentView.findViewById(R.id.whatsappBtn);
        if (whatsappResolveInfo == null) {
            btnWhatsapp.setVisibility(View.GONE);
            myFragmentView.findViewById(R.id.whatsappBtnSpace).setVisibility(View.GONE);
        } else {
            ExportResultCallback whatsappShareHandler = new ExportResultCallback(this, activity, picture, whatsappResolveInfo);
            btnWhatsapp.setOnClickListener(new SaveClickListener(this, activity, whatsappShareHandler, picture));
        }
        EditText descriptionEditText = (EditText) myFragmentView.findViewById(R.id.descriptionEditText);
        UploadResultCallback shareTracker = new UploadResultCallback<>(activity);
        // The tracker is shared by the handler and by the click listener created below, and the
        // handler reads the typed description from this EditText.
        PostUploadCallback fenvidexShareHandler = new PostUploadCallback(this, activity, picture, shareTracker, descriptionEditText);
        Context applicationContext = getActivity().getApplicationContext();
        Button btnFenvidexShare = (Button) myFragmentView.findViewById(R.id.fenvidexShare);
        GalleryShareClickListener fenvidexShareClickListener = new GalleryShareClickListener(this, activity, applicationContext, fenvidexShareHandler, picture, shareTracker);
        btnFenvidexShare.setOnClickListener(fenvidexShareClickListener);
        // The listener is set before this check, so in these variants the button is wired but its
        // layout is hidden.
        if (StoreLinks.isChristianApp(applicationContext) || StoreLinks.isDoodleApp(applicationContext)) {
            RelativeLayout fenvidexShareLayout = (RelativeLayout) myFragmentView.findViewById(R.id.fenvidexShareButtonLayout);
            if (fenvidexShareLayout != null) {
                fenvidexShareLayout.setVisibility(View.GONE);
            }
        }
        EmailShareCallback emailShareHandler = new EmailShareCallback(this, activity, picture);
        ((ImageButton) myFragmentView.findViewById(R.id.emailBtn)).setOnClickListener(new EmailClickListener(this, activity, emailShareHandler, picture));
        GenericShareCallback otherShareHandler = new GenericShareCallback(this, activity, picture);
        ((ImageButton) myFragmentView.findViewById(R.id.otherBtn)).setOnClickListener(new PictureShareClickListener(this, activity, otherShareHandler, picture));
        FacebookShareHandler facebookShareHandler = new FacebookShareHandler(this, activity);
        ImageButton btnFacebook = (ImageButton) myFragmentView.findViewById(R.id.facebookBtn);
        // The Facebook button is hidden when PackActivity reports no Facebook app, yet it still
        // receives its listener afterwards.
        if (!PackActivity.hasFacebookApp) {
            myFragmentView.findViewById(R.id.facebookBtnSpace).setVisibility(View.GONE);
            btnFacebook.setVisibility(View.GONE);
        }
        btnFacebook.setOnClickListener(new PictureShareClickListener(this, activity, facebookShareHandler, picture));
        return myFragmentView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Every lookup is null-checked, so a menu lacking any of these items is left as it is.
        MenuItem menuItem = menu.findItem(R.id.action_my_artwork);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        MenuItem menuItem2 = menu.findItem(R.id.action_gallery);
        if (menuItem2 != null) {
            menuItem2.setVisible(false);
        }
        MenuItem homeMenuItem = menu.findItem(R.id.action_home);
        if (homeMenuItem != null) {
            homeMenuItem.setVisible(false);
        }
        MenuItem menuItemPiggy = menu.findItem(R.id.action_piggybank);
        if (menuItemPiggy != null) {
            menuItemPiggy.setVisible(false);
        }
        MenuItem menuItemWallet = menu.findItem(R.id.action_wallet);
        if (menuItemWallet != null) {
            menuItemWallet.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        // The activity must be a PackActivity with a non-null support action bar and topToolbar,
        // or this throws.
        super.onResume();
        PackActivity activity = (PackActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Replaces the toolbar's navigation handler while this screen is resumed, so tapping the
        // up arrow calls onClick and goes back.
        activity.topToolbar.setNavigationOnClickListener(this);
    }
}
