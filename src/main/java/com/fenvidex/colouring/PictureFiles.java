/*
 * Locates, names, copies, lists and renames artwork PNG files in the app's album directory on
 * external storage. Most methods first require mounted external storage and a non-null album
 * directory from getExternalFilesDir, throwing StorageNotMountedException or
 * DirectoryMissingException otherwise. Artwork names start with the picture id and end with a
 * millisecond timestamp. Each has a -thumb.png companion, and a per-picture _BASE file lives
 * beside them, so both listing methods filter those out and sort the newest modification first.
 * listPictureFiles caches the album directory in a static field after its first successful lookup.
 */
package com.fenvidex.colouring;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.data.Picture;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Comparator;

public class PictureFiles {

    /**
     * Format constant for saved images; every file name built here ends in .png.
     */
    public static final Bitmap.CompressFormat imageFormat
            = Bitmap.CompressFormat.PNG;

    static {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }


    /**
     * Copies an artwork and its thumbnail into the same folder under a new name and returns the
     * new artwork path. For example, id abc with /dir/abc99_EDIT.png at time 1234 gives
     * /dir/abc1234_EDIT.png, while /dir/abc99.png gives /dir/abc1234.png.
     */
    public static String duplicatePicture(String id, String filename) throws IOException {
        // new file in the same folder, named after the picture id and the current time
        String folderMinusTrailingSlash = filename.substring(0,filename.lastIndexOf("/"));
        String newFilename = folderMinusTrailingSlash + "/"+id+System.currentTimeMillis();

        if(filename.endsWith("EDIT.png")) {
            newFilename = newFilename + "_EDIT.png";
        }
        else {
            newFilename = newFilename + ".png";
        }

            File originalFile = new File(filename);
            File newOne = new File(newFilename);

            FileInputStream inStream = new FileInputStream(originalFile);
            FileOutputStream outStream = new FileOutputStream(newOne);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // transferTo copies the source channel from offset 0 through its size into the new
            // file.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            inStream.close();
            outStream.close();

            // Thumbnail paths replace everything from the last dot with -thumb.png, so
            // /dir/abc1234_EDIT.png becomes /dir/abc1234_EDIT-thumb.png. A missing source
            // thumbnail throws FileNotFoundException after the artwork copy already exists.
            File originalThumb = new File(filename.substring(0,filename.lastIndexOf("."))+"-thumb.png");
            File newThumb = new File(newFilename.substring(0,newFilename.lastIndexOf("."))+"-thumb.png");

            inStream = new FileInputStream(originalThumb);
            outStream = new FileOutputStream(newThumb);
            inChannel = inStream.getChannel();
            outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(),
                    outChannel);
            inStream.close();
            outStream.close();
            return newFilename;

    }

    /**
     * Lists artwork of every picture id in the album; returns null when listFiles fails and an
     * empty array when nothing matches.
     */
    public static File[] listArtworkFiles(Context context) throws StorageNotMountedException, DirectoryMissingException {
        File[] toReturn = null;
        if (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new StorageNotMountedException();
        }


        String albumName = context.getString(R.string.album_directory);
        File artworkDirectory = context.getExternalFilesDir(albumName);
        if(artworkDirectory==null){
            throw new DirectoryMissingException();
        }
        File albumDirectory = new File(artworkDirectory.getAbsolutePath());

        toReturn = albumDirectory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Both tests use contains, so any name holding _BASE or thumb.png anywhere is
                // skipped.
                return !file.getName().contains("_BASE") && !file.getName().contains("thumb.png");
            }
        });

        //most recently edited
        if (toReturn != null) {
            Arrays.sort(toReturn, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Comparing o2 to o1 puts larger timestamps first, so the newest-modified file
                    // lands at index 0.
                    return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
                }
            });
        }


        return toReturn;
    }

    /**
     * Builds a File object for a new artwork without creating it on disk: id abc at time 1234
     * gives album/abc1234.png.
     */
    public static File createArtworkFile(Context context, final String pictureId) throws StorageNotMountedException, DirectoryMissingException {
        File artWork = null;
        if (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new StorageNotMountedException();
        }

        String albumName = context.getString(R.string.album_directory);
        File artworkDirectory = context.getExternalFilesDir(albumName);

        if(artworkDirectory==null){
            throw new DirectoryMissingException();
        }

        File albumDirectory = new File(artworkDirectory.getAbsolutePath());
        artWork = new File(albumDirectory, new StringBuilder(pictureId).append(System.currentTimeMillis()).
                append(".png").toString());
        return artWork;
    }



    public static class StorageNotMountedException extends Exception {
    }

    /** Thrown when albumDirectory null */
    public static class DirectoryMissingException extends Throwable {
    }


    /**
     * Tries createArtworkFile up to three times. A first-try success returns at once. Exceptions
     * from the second attempt are swallowed, and a success there is followed by a 50 ms sleep. If
     * it still yields nothing, a third attempt runs and its exceptions reach the caller.
     */
    public static File createArtworkFileWithRetry(Context context, final String pictureId) throws StorageNotMountedException, DirectoryMissingException {
        File artWork = null;
        try {
            return createArtworkFile(context, pictureId);
        } catch (StorageNotMountedException |DirectoryMissingException sme) {
            // retry
            try {
                artWork = createArtworkFile(context, pictureId);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {

                }
            } catch (StorageNotMountedException | DirectoryMissingException retryFailure) {

            }
            //otherwise carry on anyway
            if(artWork == null) {
                artWork = createArtworkFile(context, pictureId);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {

                }
            }

            return artWork;
        }

    }


    /**
     * Album directory cached by listPictureFiles on its first successful lookup and reused by
     * every later call.
     */
    public static File albumDirectory;


    /**
     * List pictures, newest first
     */
    public static File[] listPictureFiles(Context context, final Picture picture) throws StorageNotMountedException, DirectoryMissingException {
        File[] toReturn = null;
        if (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new StorageNotMountedException();
        }

        String albumName = context.getString(R.string.album_directory);
        if (albumDirectory == null) {
            albumDirectory = context.getExternalFilesDir(albumName);
            if(albumDirectory == null) {
                throw new DirectoryMissingException();
            }
        }
        final String pictureId = picture.getId();

        if(albumDirectory == null) {
            throw new DirectoryMissingException();
        }
        toReturn = albumDirectory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                final String name = file.getName();
                // Unlike listArtworkFiles, only names starting with the picture id count, and
                // _BASE is excluded only as a suffix.
                return name!=null && name.startsWith(pictureId) && ! name.endsWith("_BASE") && !name.contains("thumb.png");
            }
        });

        //most recently edited
        if (toReturn != null) {
            Arrays.sort(toReturn, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
                }
            });
        }


        return toReturn;
    }




    /**
     * Replaces every dash with an underscore, so a-b-c becomes a_b_c, the same form used to name
     * _BASE files.
     */
    public static String toResourceName(String pictureName) {
        return pictureName.replace('-', '_');
    }

    public static Bitmap loadBitmap(File imageFile) throws FileNotFoundException {
        if (!imageFile.exists()) {
            throw new FileNotFoundException();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 with inMutable gives an editable full-colour bitmap; decodeFile returns null
        // when the file cannot be decoded.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        return  BitmapFactory.decodeFile(imageFile.getAbsolutePath(),options);
    }




    /**
     * Renames the full path selectedArtwork to fileName, but only when the album directory and the
     * source file both exist; otherwise nothing changes.
     */
    public static void renameArtwork(Context context, String selectedArtwork, String fileName) throws StorageNotMountedException {
        if (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            throw new StorageNotMountedException();
        }

        String albumName = context.getString(R.string.album_directory);

        File externalFilesDir = context.getExternalFilesDir(albumName);
        if(externalFilesDir.exists()){
            File existingArtwork = new File(selectedArtwork);
            File newArtwork = new File(fileName);
            if(existingArtwork.exists()) {
                existingArtwork.renameTo(newArtwork);
            }
        }
    }


}
