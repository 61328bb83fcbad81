/*
 * Describes one colouring picture, built either from a saved user file, which gives the picture id
 * and the first user file, or from a media path flagged for loading. The list of user files is
 * read lazily through PictureFiles on the first call to getUserFilenames and then kept.
 * getMostRecentUser and hasUserPics only read what is stored at that moment.
 */
package com.fenvidex.colouring.data;

import android.content.Context;

import com.fenvidex.colouring.PictureFiles;

import java.io.File;

public class Picture {

    private static final String LOG_TAG = "Picture";

    public static final int FREE = 0;

    private String id;
    private String name;
    private String thumb;
    private String filename;
    private File[] userFilenames = null;
    private boolean newFlag = false;
    /**
     * Default size, which setSize can replace.
     */
    private int size = 1536;
    private boolean loadMedia = false;
    public long rd;
    private int priceBand;
    public String packSku;

    /**
     * The id is taken from the file name. For "abc_1536_x.png", thumb becomes "abc_1536_x_thumb",
     * the text before "_thumb" is "abc_1536_x", and because it contains "_1536" the id is cut just
     * after the last "_1536", giving "abc_1536". Names without "_1536" lose their last 13
     * characters, so they must be at least that long.
     */
    public Picture(File f) {
        this.thumb = f.getName().replace(".png", "_thumb");
        this.id = thumb.substring(0, thumb.indexOf("_thumb"));
        if (id.contains("_1536")) {
            id = id.substring(0, id.lastIndexOf("_1536")+5);
        }
        else {
            id = id.substring(0, id.length() - 13);
        }
        // The given file becomes the only user file, so getMostRecentUser returns it and
        // getUserFilenames does not list the directory.
        userFilenames = new File[1];
        userFilenames[0] = f;
    }

    public Picture(String path) {
        this.filename = path;
        this.loadMedia = true;
    }

    public String getFilename() {
        return filename;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the first stored file, or null when nothing has been listed yet or the listing came
     * back empty.
     */
    public File getMostRecentUser() {
        if (userFilenames == null || userFilenames.length ==0) {
            return null;
        }
        return userFilenames[0];
    }

    public String getName() {
        return this.name;
    }

    public int getPriceBand() {
        return this.priceBand;
    }

    public int getSize() {
        return this.size;
    }

    /**
     * Built from id on each call, so a later setId changes the result.
     */
    public String getThumb() {
        return id + "_thumb";
    }

    /**
     * The listing runs only while the field is null. After a thrown failure listedFiles stays an
     * empty array, which is stored, so later calls return the empty array without trying again. If
     * the listing returns null, the field stays null and the next call lists again.
     */
    public File[] getUserFilenames(Context c) {
        if (userFilenames == null) {
            File[] listedFiles = new File[0];
            try {
                File[] found = null;
                // two quiet attempts; only the last one reports its failure
                try {
                    found = PictureFiles.listPictureFiles(c, this);
                } catch (PictureFiles.StorageNotMountedException | PictureFiles.DirectoryMissingException ignored) {
                }
                if (found == null) {
                    try {
                        found = PictureFiles.listPictureFiles(c, this);
                    } catch (PictureFiles.StorageNotMountedException | PictureFiles.DirectoryMissingException ignored) {
                    }
                }
                if (found == null) {
                    listedFiles = PictureFiles.listPictureFiles(c, this);
                } else {
                    listedFiles = found;
                }
            } catch (PictureFiles.StorageNotMountedException e) {
                e.printStackTrace();
            } catch (PictureFiles.DirectoryMissingException e) {
                e.printStackTrace();
            }
            if (listedFiles != null) {
                setUserFilename(listedFiles);
            }
        }
        return userFilenames;
    }

    public boolean hasUserPics() {
        return userFilenames != null && userFilenames.length > 0;
    }

    public boolean isLoadMedia() {
        return loadMedia;
    }

    public boolean isNewFlag() {
        return newFlag;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    public void setSize (int size) {
        this.size = size;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUserFilename(File[] userFilenames) {
        this.userFilenames = userFilenames;
    }

    @Override
    public String toString() {
        StringBuilder debug = new StringBuilder();
        debug.append("id: ");
        debug.append(id);
        debug.append(", name: ");
        debug.append(name);
        debug.append(", thumb: ");
        debug.append(thumb);
        debug.append(", filename: ");
        debug.append(filename);
        debug.append(", userFilenames: ");
        debug.append(userFilenames);
        debug.append(", newFlag: ");
        debug.append(newFlag);
        debug.append(", loadMedia: ");
        debug.append(loadMedia);
        debug.append(", rd: ");
        debug.append(rd);
        debug.append(", pb: ");
        debug.append(priceBand);
        debug.append(", packSku: ");
        debug.append(packSku);
        return debug.toString();
    }
}
