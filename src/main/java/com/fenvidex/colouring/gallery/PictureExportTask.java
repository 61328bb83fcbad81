/*
 * Renders a picture into an image file on a background thread and hands the file to a listener on
 * the main thread. The constructor chosen sets the mode. With a URI, the image at that path is
 * shrunk to a 150 by 150 JPEG and written back over itself. Otherwise the picture's saved
 * colouring is combined with its line art and saved under the public Pictures folder, as a framed
 * PNG with logo and captions or as a plain 768-pixel JPEG. A weakly held listener gets the file,
 * or null on cancellation or when no picture could be exported.
 */
package com.fenvidex.colouring.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.BitmapLoadTask.BitmapLoadListener;
import com.fenvidex.colouring.DrawingFragment;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.PictureFiles;
import com.fenvidex.colouring.data.Picture;
import com.fenvidex.colouring.server.rest.data.Customer;

import app.gallery.ImageCache;
import app.ui.StoreLinks;
import app.io.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public class PictureExportTask extends AsyncTask<Picture, Void, File> {

    public final Resources resources;
    /**
     * Held weakly so a pending task does not keep the listener alive; results are dropped once it
     * has been collected.
     */
    public final WeakReference<BitmapLoadListener> listenerRef;
    public final Context context;
    /**
     * Left false by the URI constructor; it only matters in picture mode.
     */
    public boolean hasLogo;
    public PackActivity activity = null;
    /**
     * Non-null only through the first constructor, and that is what selects the thumbnail mode in
     * doInBackground.
     */
    public Uri imageUri;


    public PictureExportTask(Context context, BitmapLoadListener listener, Resources resources, PackActivity activity, Uri uri) {
        this.resources = resources;
        this.context = context;
        this.activity = activity;
        this.imageUri = uri;
        this.listenerRef = new WeakReference<BitmapLoadListener>(listener);
    }

    public PictureExportTask(Context context, BitmapLoadListener listener, Resources resources, PackActivity activity, boolean hasLogo) {
        this.resources = resources;
        this.context = context;
        this.activity = activity;
        this.hasLogo = hasLogo;
        this.listenerRef = new WeakReference<BitmapLoadListener>(listener);
    }

    // Replaces the 552-byte prefix of the stored template with the PNG signature before decoding
    public final Bitmap decodeBitmap(byte[] raw) {


        // Eight bytes, filled big-endian from the long.
        byte hashKey[] = ByteBuffer.allocate(8).putLong(0x89504e470d0a1a0aL).array();

        // The input must be at least 552 bytes or the arraycopy below throws. For example, a
        // 1000-byte input gives a 1008-byte array: bytes 0 to 7 are the signature and bytes 8 to
        // 455 are copied from input bytes 552 to 999.
        byte clean[] = new byte[raw.length + hashKey.length];

        System.arraycopy(hashKey, 0, clean, 0, hashKey.length);
        System.arraycopy(raw, 552, clean, hashKey.length, raw.length - 552);

        Bitmap bitmap = BitmapFactory.decodeByteArray(clean, 0, clean.length);

        return bitmap;
    }

    public final File saveBitmap(Picture picture, Bitmap bitmap, Bitmap.CompressFormat format) {

        ByteArrayOutputStream jpegBAS = new ByteArrayOutputStream();
        // Compresses into memory at quality 95; the quality value is ignored for PNG.
        bitmap.compress(format, 95, jpegBAS);

        File picsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment
                .DIRECTORY_PICTURES), DrawingFragment.getAppName(activity));
        if (!picsFolder.exists()) {
            picsFolder.mkdirs();
        }

        // The extension follows the format: .png for PNG and .jpg for anything else.
        File file = DrawingFragment.buildShareFile(activity, picsFolder, true, picture.getId(), format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");

        FileOutputStream outStream = null;

        // Write errors are only printed, and the File is returned either way.
        try {
            file.createNewFile();
            outStream = new FileOutputStream(file);
            outStream.write(jpegBAS.toByteArray());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    @Override
    public File doInBackground(Picture... params) {

        File export = null;
        FileOutputStream out = null;

        // Thumbnail mode. The picture parameters are not read here.
        if (imageUri != null) {
            Bitmap finalImage = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(finalImage);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inMutable = false;


            Bitmap cropped = BitmapFactory.decodeFile(imageUri.getPath(), opt);

            // The null source rect stretches the whole decoded image onto the 150 by 150 square,
            // so aspect ratio is not kept.
            c.drawBitmap(cropped, null, new RectF(0, 0, 150, 150), null);


            ByteArrayOutputStream jpegBAS = new ByteArrayOutputStream();
            finalImage.compress(Bitmap.CompressFormat.JPEG, 95, jpegBAS);

            // Writes back to the same path it was decoded from, replacing the original with the
            // JPEG thumbnail.
            File file = new File(imageUri.getPath());
            try {
                out = new FileOutputStream(file);
                out.write(jpegBAS.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            export = file;


        } else {

            Context context = this.context;
            // Only the first picture argument is exported.
            Picture picture = params[0];

            if (picture != null && picture.getId() != null) {
                Bitmap template = null;
                String resourceName = "raw/" + picture.getId();
                resourceName = PictureFiles.toResourceName(resourceName);
                // The bundled raw template is only looked up in these app variants; every other
                // variant goes straight to the cache.
                if (app.ui.StoreLinks.isChristianApp(context) || app.ui.StoreLinks.isDoodleApp(context)) {
                    InputStream in = null;
                    try {
                        // getIdentifier returns 0 for a missing resource, and openRawResource then
                        // throws NotFoundException, which is caught below.
                        int drawable = this.resources.getIdentifier(resourceName, "raw", this.context.getPackageName());
                        in = this.resources.openRawResource(drawable);
                        byte[] raw = StreamUtils.readBytes(in);
                        template = decodeBitmap(raw);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        // no bundled resource, the template comes from the cache below
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Cache fallback; template can still be null if the directory is missing or the
                // line art can't be downloaded.
                if (template == null) {
                    ImageCache cache = new ImageCache(context);
                    try {
                        // The same weak listener reference is handed to the cache loader.
                        template = cache.loadBitmap(context, picture.getId(), listenerRef);
                    } catch (PictureFiles.DirectoryMissingException e) {
                        e.printStackTrace();
                    }
                }

                Bitmap finalImage = null;
                File file = new File(picture.getFilename());
                if (file.exists()) {
                    Bitmap colouring = null;
                    try {
                        colouring = PictureFiles.loadBitmap(file);
                        // Fallback order: the saved file, then the same path with "-BACKUP", then
                        // a white bitmap of the picture's size.
                        if (colouring == null) {
                            String backupPath = picture.getFilename() + "-BACKUP";
                            file = new File(backupPath);
                            if (file.exists()) {
                                colouring = PictureFiles.loadBitmap(file);
                            }
                            if (colouring == null) {
                                colouring = Bitmap.createBitmap(picture.getSize(), picture.getSize(), Bitmap.Config.ARGB_8888);
                                colouring.eraseColor(Color.WHITE);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    finalImage = colouring;
                } else {
                    int width = picture.getSize();
                    int height = picture.getSize();
                    // A size of 0 means no size is recorded; the blank canvas then becomes 1536 by
                    // 1536.
                    if (width == 0) {
                        width = 768 * 2;
                        height = 768 * 2;
                    }
                    finalImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    finalImage.eraseColor(Color.WHITE);
                }


                // Filenames containing "_EDIT" are exported without the line art overlay; all
                // others get the template drawn on top of the colouring.
                boolean isTemplate = !picture.getFilename().contains("_EDIT");
                // Without its line art the picture can't be exported; null reports the failure.
                if (isTemplate && template == null) {
                    return null;
                }

                if (hasLogo) {

                    int padding = 50;
                    // 1536 plus a 50-pixel margin on each side gives a 1636 by 1636 canvas.
                    int width = 1536 + padding + padding;
                    int height = 1536 + padding + padding;
                    Bitmap exportImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    Canvas c = new Canvas(exportImage);
                    c.drawColor(Color.WHITE);

                    // Drawn at its own pixel size and not scaled, so only a 1536-pixel picture
                    // fills the inner area exactly.
                    c.drawBitmap(finalImage, padding, padding, null);

                    if (isTemplate) c.drawBitmap(template, padding, padding, null);


                    //logo

                    Bitmap logoBmp;

                    String appName = context.getString(R.string.app_name);

                    // The logo variant is chosen from the app name string, ignoring case.
                    if (appName.equalsIgnoreCase("colouring"))
                        logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.colouring_logo);
                    else
                        logoBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.coloring_logo);


                    // Right-aligned to the inner edge. The top offset is integer-divided: a
                    // 30-pixel-high logo gives (50 - 30) / 2 = 10.
                    int logoX = width - padding - logoBmp.getWidth();
                    int logoY = (padding - logoBmp.getHeight()) / 2;

                    c.drawBitmap(logoBmp, logoX, logoY, null);

                    Paint textPaint = new Paint();
                    textPaint.setColor(Color.BLACK);
                    textPaint.setAntiAlias(true);
                    textPaint.setTextSize(20f);
                    Rect bounds = new Rect();

                    Customer customer = ProfileFragment.loadCustomer(activity);
                    // The alias is preferred and the name is used when it is null; the author line
                    // is skipped if both are null or empty.
                    String customerName = customer.getAlias();
                    if (customerName == null) {
                        customerName = customer.getName();
                    }

                    String text = null;

                    if(customerName!=null && !customerName.isEmpty()) {
                        text = context.getResources().getString(R.string.by) + " " + customerName;
    
                        textPaint.getTextBounds(text, 0, text.length(), bounds);
                        // bounds.centerY() is negative for text above the baseline. A centerY of
                        // -7 puts the baseline at (50 + 7) / 2 = 28.5, inside the top margin.
                        float textY = ((padding - bounds.centerY()) / 2f);
    
                        c.drawText(text, padding, textY, textPaint);
                    }

                    text = context.getResources().getString(R.string.by);

                    // The "by" string is measured only to get a baseline offset for the bottom
                    // caption.
                    textPaint.getTextBounds(text, 0, text.length(), bounds);

                    // The same margin offset is shifted down by height - padding, moving it into
                    // the bottom margin, e.g. 1586 + 28.5 = 1614.5.
                    float textY = ((padding - bounds.centerY()) / 2f) + height - padding;

                    text = context.getResources().getString(R.string.get_app);
                    textPaint.getTextBounds(text, 0, text.length(), bounds);
                    // Right-aligns the get-app caption to the inner edge of the canvas.
                    float textX = width - padding - bounds.width();


                    c.drawText(text, textX, textY, textPaint);

                    // The framed layout is always saved as PNG.
                    export = saveBitmap(picture, exportImage, Bitmap.CompressFormat.PNG);

                } else {


                    Bitmap exportImage = Bitmap.createBitmap(768, 768, Bitmap.Config.ARGB_8888);

                    Canvas c = new Canvas(exportImage);
                    c.drawColor(Color.WHITE);

                    // The colouring and the template are both stretched to the full 768 square,
                    // whatever their source size.
                    c.drawBitmap(finalImage, null, new RectF(0, 0, 768, 768), null);

                    if (isTemplate) c.drawBitmap(template, null, new RectF(0, 0, 768, 768), null);
                    File jpegFile = export = saveBitmap(picture, exportImage, Bitmap.CompressFormat.JPEG);


                    try {
                        // Tags the saved JPEG with an EXIF user comment and rewrites the file; any
                        // failure here is ignored and the file is still returned.
                        ExifInterface exif = new ExifInterface(jpegFile.getAbsolutePath());
                        exif.setAttribute("UserComment", "www.colouring-studio.example");
                        exif.saveAttributes();
                    } catch (Exception e) {
                    }

                }

            }
        }

        // Null when the picture or its id is null, or its line art can't be loaded.
        return export;
    }


    @Override
    public void onPostExecute(File out) {
        // Runs on the main thread; nothing is delivered if the listener has already been
        // collected.
        if (listenerRef != null) {
            final BitmapLoadListener listener = listenerRef.get();
            if (listener != null) {
                listener.onFileLoaded(out);
            }
        }
    }

    @Override
    public void onCancelled() {
        if (listenerRef != null) {
            final BitmapLoadListener listener = listenerRef.get();
            if (listener != null) {
                // Cancellation reports null, the same signal used when no file was produced.
                listener.onFileLoaded(null);
            }
        }
    }
}
