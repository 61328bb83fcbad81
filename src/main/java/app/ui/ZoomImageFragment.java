/*
 * Shows one gallery post's picture in a zoomable view and wires its share buttons. onCreate reads
 * the image URL, post id and label array from the arguments. onCreateView loads the image, asks
 * which installed apps accept an image/jpeg send intent to find the Feed, WhatsApp and Tweet
 * targets, and hooks up the email, Facebook, generic and app-specific buttons. Every share click
 * first checks storage write permission. saveShareImage then frames the displayed bitmap with a
 * logo and captions, saves it as a JPEG under the public Pictures folder, adds EXIF tags through
 * writeExifMetadata, and returns the file for a PackActivity share method.
 */
package app.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.DrawingFragment;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Post;
import com.fenvidex.colouring.gallery.ImageHelper;
import com.fenvidex.colouring.gallery.ZoomImageView;
import app.gallery.GalleryStore;
import com.koushikdutta.ion.Ion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZoomImageFragment extends BaseFragment implements View.OnClickListener {

    //--------------------------------------------------------------------------
    // OnCreate and OnCreateView
    //--------------------------------------------------------------------------
    public String serverUrl;
    public String postId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // labels[0] is the first key used for the post lookup in onCreateView, and postId is the
        // fallback.
        labels = getArguments().getStringArray("ARGS_ID");
        serverUrl = getArguments().getString("ARG_SERVER_URL");
        postId = getArguments().getString("ARG_POST_ID");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final PackActivity activity = (PackActivity)getActivity();

        ActionBar actionBar = activity.getSupportActionBar();
        String title = getString(R.string.zoom_title);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        labels = getArguments().getStringArray("ARGS_ID");

        final View view = inflater.inflate(R.layout.fragment_zoom_image, container, false);

        final ZoomImageView zoomImageView = (ZoomImageView)view.findViewById(R.id.gallery_detail_zoom_image);
        // The share handlers later take their bitmap from whatever this load placed in
        // zoomImageView.
        ImageHelper.loadImage(serverUrl, zoomImageView);

        // This intent only serves the package query below and is never sent. The empty file URI
        // only gives it a stream extra like a real image share.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("")));
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_tags));

        ResolveInfo feedTarget = null;
        ResolveInfo whatsappTarget = null;
        ResolveInfo tweetTarget = null;
        // Checks every handler's label, so a later match replaces an earlier one. Feed also needs
        // a task affinity containing "instagram". A target left null hides its button in
        // setupShareButton.
        for (ResolveInfo res: activity.getPackageManager().queryIntentActivities(share, 0)) {
            String label = res.loadLabel(activity.getPackageManager()).toString();

            if (label.equalsIgnoreCase("Feed") && res.activityInfo.taskAffinity.contains("instagram")) {
                feedTarget = res;
            }
            if (label.equalsIgnoreCase("WhatsApp")) {
                whatsappTarget = res;
            }
            if (label.equalsIgnoreCase("Tweet")) {
                tweetTarget = res;
            }
        }

        // The post found here supplies the picture_app_id and artist name used by every share
        // button.
        Post item = GalleryStore.getPost(labels[0]);
        if (item == null) {
            item = GalleryStore.getPost(postId);
        }

        ImageButton emailBtn = (ImageButton) view.findViewById(R.id.zoomEmailBtn);
        emailBtn.setOnClickListener(new EmailShareListener(this, activity, zoomImageView, item.picture_app_id, item.name));

        // With a null target and null otherApp this call wires the generic zoomOtherBtn, whose
        // click passes a null target to shareImageToApp.
        setupShareButton(activity, view, zoomImageView, item.picture_app_id, item.name, null, null);

        ImageButton facebookBtn = (ImageButton) view.findViewById(R.id.zoomFacebookBtn);
        // Without the Facebook app, both the button and its spacer are removed so the remaining
        // buttons close up.
        if (PackActivity.hasFacebookApp) {
            facebookBtn.setOnClickListener(new FacebookShareListener(this, activity, zoomImageView, item.picture_app_id, item.name));
        }
        else {
            View facebookSpace = view.findViewById(R.id.facebookBtnSpace);
            facebookSpace.setVisibility(View.GONE);
            facebookBtn.setVisibility(View.GONE);
        }

        setupShareButton(activity, view, zoomImageView, item.picture_app_id, item.name, feedTarget, "Feed");
        setupShareButton(activity, view, zoomImageView, item.picture_app_id, item.name, whatsappTarget, "WhatsApp");
        setupShareButton(activity, view, zoomImageView, item.picture_app_id, item.name, tweetTarget, "Tweet");

        return view;
    }

    //--------------------------------------------------------------------------
    // Button listeners
    //--------------------------------------------------------------------------
    public final void setupShareButton(final PackActivity activity, View view, final ImageView imageView, final String pictureAppId, final String name, ResolveInfo target, String otherApp) {
        // otherApp picks the button: "Feed", "WhatsApp" or "Tweet", matched ignoring case. null or
        // any other value keeps the generic button. For a named target, a null target hides
        // the button.
        ImageButton btn = (ImageButton) view.findViewById(R.id.zoomOtherBtn);
        if (otherApp != null && otherApp.equalsIgnoreCase("Feed")) {
            btn = (ImageButton) view.findViewById(R.id.zoomInstagramBtn);
            if (target == null) {
                btn.setVisibility(View.GONE);
            }
        }
        if (otherApp != null && otherApp.equalsIgnoreCase("WhatsApp")) {
            btn = (ImageButton) view.findViewById(R.id.zoomWhatsappBtn);
            if (target == null) {
                btn.setVisibility(View.GONE);
            }
        }
        if (otherApp != null && otherApp.equalsIgnoreCase("Tweet")) {
            btn = (ImageButton) view.findViewById(R.id.zoomTwitterBtn);
            if (target == null) {
                btn.setVisibility(View.GONE);
            }
        }
        final ResolveInfo info = target;
        // A button hidden above, or already GONE in the layout, gets no listener.
        if (btn.getVisibility() != View.GONE) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click made without the permission only triggers the request; sharing needs
                    // another tap after it is granted.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        activity.requestStoragePermission();
                    } else {
                        Bitmap image = Ion.with(imageView).getBitmap();
                        File sharedImage = ZoomImageFragment.saveShareImage(ZoomImageFragment.this, activity, image, pictureAppId, name);
                        activity.shareImageToApp(sharedImage, pictureAppId, info);
                    }
                }
            });
        }
    }

    /**
     * onResume registers this as the toolbar navigation listener, so the up arrow behaves like
     * Back.
     */
    @Override
    public void onClick(View v) {
        ((PackActivity) getActivity()).onBackPressed();
    }

    /**
     * Builds the share image from the given bitmap, saves it, writes its metadata and returns the
     * file. The fragment supplies the resources and the EXIF step, so it must still be attached
     * when this is called.
     */
    public static File saveShareImage(ZoomImageFragment fragment, PackActivity activity, Bitmap image, String pictureAppId, String name) {
        int width = 768;
        int height = 768;
        int topMarginHeight = 50;
        int leftMarginWidth = 50;
        int rightMarginWidth = 50;
        // The canvas is 868 by 868: 768 plus 50 px on each side across, and 768 plus a 50 px top
        // margin plus another 50 px below.
        int totalHeight = height + topMarginHeight + leftMarginWidth;
        int totalWidth = width + leftMarginWidth + rightMarginWidth;

        Bitmap shareImage = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shareImage);
        canvas.drawColor(Color.WHITE);
        // The picture is drawn unscaled at (50, 50). A 768 by 768 bitmap exactly fills the area
        // inside the margins, and a larger one extends into them.
        canvas.drawBitmap(image, leftMarginWidth, topMarginHeight, null);

        Bitmap logo;
        // The logo is chosen by the app_name string: "colouring" in any case gives colouring_logo,
        // and anything else gives coloring_logo.
        if (activity.getString(R.string.app_name).equalsIgnoreCase("colouring")) {
            logo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.colouring_logo);
        }
        else {
            logo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.coloring_logo);
        }

        // The logo's right edge sits 50 px from the right border, and the logo is centred
        // vertically in the top margin. For example, a 100 by 30 logo lands at x = 868 - 150 = 718
        // and y = (50 - 30) / 2 = 10.
        float logoX = (logo.getWidth() + leftMarginWidth);
        float logoHalfDeltaY = (topMarginHeight - logo.getHeight()) / 2.0f;
        canvas.drawBitmap(logo, totalWidth - logoX, logoHalfDeltaY, null);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        Rect textBounds = new Rect();
        String text = fragment.getResources().getString(R.string.by) + " " + name;
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // textBounds is measured relative to the baseline, so its centreY is usually negative. For
        // bounds from -15 to 5 the centre is -5, and the baseline becomes (50 + 5) / 2 = 27.5.
        float marginBaselineY = (topMarginHeight - textBounds.centerY()) / 2.0f;
        canvas.drawText(text, leftMarginWidth, marginBaselineY, paint);

        String getAppText = fragment.getResources().getString(R.string.get_app);
        paint.getTextBounds(getAppText, 0, getAppText.length(), textBounds);
        // The get-app caption is right-aligned to the picture's right edge at x = 818 minus its
        // width. It sits 818 px below the top caption's baseline, which places it in the bottom
        // margin.
        canvas.drawText(getAppText, leftMarginWidth + width - textBounds.width(), marginBaselineY + (topMarginHeight + height), paint);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The JPEG is encoded in memory at quality 95; the file itself is created only after the
        // target folder exists.
        shareImage.compress(Bitmap.CompressFormat.JPEG, 95, bytes);

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The subfolder is named after the application label, so shares collect under
        // Pictures/<label>.
        String folderName = activity.getString(activity.getApplicationInfo().labelRes);
        File targetDirectory = (new File(dir, folderName));
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }
        boolean shared = true;
        // DrawingFragment.buildShareFile picks the file inside that folder, with the shared flag
        // set and a .jpg suffix.
        File file = DrawingFragment.buildShareFile(activity, targetDirectory, shared, pictureAppId, ".jpg");

        FileOutputStream fileOutputStream = null;
        try {
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);

            byte[] byteData = bytes.toByteArray();
            fileOutputStream.write(byteData);
            // EXIF is written only after the JPEG bytes are in the file, because ExifInterface
            // reads and rewrites the existing image.
            fragment.writeExifMetadata(file, name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return file;
    }

    //--------------------------------------------------------------------------
    // Menu item handling
    //--------------------------------------------------------------------------
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each lookup is null-checked because the menu may not contain every item. All five found
        // entries are hidden while this fragment is shown.
        MenuItem item;

        item = menu.findItem(R.id.action_my_artwork);
        if (item != null) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.action_gallery);
        if (item != null) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.action_home);
        if (item != null) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.action_piggybank);
        if (item != null) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.action_wallet);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        PackActivity activity = (PackActivity)getActivity();
        // On every resume, shows the up arrow and makes this fragment the toolbar's navigation
        // listener, replacing whichever listener was set before.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity.topToolbar.setNavigationOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.N)
    public final void writeExifMetadata(File imageFile, String name) throws IOException {
        ExifInterface exif = new ExifInterface(imageFile.getPath());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            exif.setAttribute(ExifInterface.TAG_ARTIST, name);
            exif.setAttribute(ExifInterface.TAG_COPYRIGHT, getResources().getString(R.string.copyright));
            exif.setAttribute(ExifInterface.TAG_FILE_SOURCE, getResources().getString(R.string.app_url));
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, "image description");
            exif.setAttribute(ExifInterface.TAG_SOFTWARE, getResources().getString(R.string.app_url));
        }
        else {
            exif.setAttribute(ExifInterface.TAG_ARTIST, name);
            exif.setAttribute(ExifInterface.TAG_COPYRIGHT, getResources().getString(R.string.copyright));
            exif.setAttribute(ExifInterface.TAG_FILE_SOURCE, getResources().getString(R.string.app_url));
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, "image description");
            exif.setAttribute(ExifInterface.TAG_SOFTWARE, getResources().getString(R.string.app_url));
        }

        exif.setAttribute("Title", "Acme Art Studio");
        exif.setAttribute("UserTitle", "Acme Art Studio");
        exif.setAttribute("Subject", "Coloring");
        exif.setAttribute("UserSubject", "Coloring");
        exif.setAttribute("Comments", getResources().getString(R.string.copyright));
        exif.setAttribute("UserComments", getResources().getString(R.string.copyright));
        exif.saveAttributes();
    }
}
