/*
 * Keeps the static picture catalogue: categories with a Recommended category added on demand, the
 * pictures map and layout counts. getCategories places the Recommended category first.
 * loadPictures lists saved artwork files and keeps only those whose id is already in pictures.
 * pictures starts null, so it must be assigned before getPicture or loadPictures is called.
 */
package app.gallery;

import android.content.Context;

import com.fenvidex.colouring.PictureFiles;
import com.fenvidex.colouring.data.Category;
import com.fenvidex.colouring.data.Picture;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureLibrary {
    public static Integer defaultPageSize = 10;
    public static Integer columnCount = 4;
    public static Integer featuredCount = 5;

    public static Category recommendedCategory = null;
    public static List<Category> categories = new ArrayList<Category>();

    public static String recentNames[] = null;

    public static Map<String, Picture> pictures;

    /**
     * Recommended category titles, keyed by locale codes in Android resource-qualifier form such
     * as "pt-rBR".
     */
    public static final Map<String, String> recommendedTitles = new HashMap<String, String>() {
        {
            put("de", "Empfohlen");
            put("en", "Recommended");
            put("en-rUS", "Recommended");
            put("es", "Recomendada");
            put("es-rUS", "Recomendada");
            put("fr", "Recommand\u00e9e");
            put("it", "Consigliata");
            put("pt", "Recomendada");
            put("pt-rBR", "Recomendada");
        }
    };

    /**
     * Works on a copy of categories. The first call creates the Recommended category with purple
     * colour, the localized titles and an emptied po, and inserts it at the front. The copy then
     * replaces categories, so later calls find the category already present and do not add it
     * again. The returned list is the stored one, so changes by callers affect categories.
     */
    public static List<Category> getCategories() {
        List<Category> newCategories = new ArrayList<Category>(categories);

        if(recommendedCategory == null) {
            recommendedCategory = new Category();
            recommendedCategory.name = recommendedTitles;
            recommendedCategory.col = "#9C27B0";
            recommendedCategory.po.clear();
            newCategories.add(0, recommendedCategory);
        } else {
            if(!categories.contains(recommendedCategory)) {
                newCategories.add(0, recommendedCategory);
            }
        }

        categories = newCategories;

        return newCategories;
    }

    public static Picture getPicture(String pictureId) {
        return pictures.get(pictureId);
    }

    public static List<Picture> loadPictures(Context ctx) throws PictureFiles.StorageNotMountedException, PictureFiles.DirectoryMissingException {
// if there are duplicates, prefer the most recent
        HashMap<String, Long> pictureLastChanged = new HashMap<String, Long>();
        ArrayList<Picture> resultPictures = new ArrayList<Picture>();

        // files starts null, so the first attempt always runs. Two attempts swallow their
        // exceptions; the third lets them reach the caller.
        File[] files = null;

        if(files == null) {
            try {
                files = PictureFiles.listArtworkFiles(ctx);
            } catch (PictureFiles.StorageNotMountedException e) {
            } catch (PictureFiles.DirectoryMissingException e) {
            }
        }
        if(files == null) {
            try {
                files = PictureFiles.listArtworkFiles(ctx);
            } catch (PictureFiles.StorageNotMountedException e) {
            } catch (PictureFiles.DirectoryMissingException e) {
            }
        }
        if(files == null) {
            // last ditch attempt (no exception handling)
            files = PictureFiles.listArtworkFiles(ctx);
        }

        // Files whose Picture id is not a key in pictures are skipped.
        for (int i = 0, len = files.length; i < len; i++) {
            File file = files[i];
            String fileName;
            Picture picture = new Picture(file);

            if (pictures.containsKey(picture.getId())) {
                fileName = file.getName();
                // Stripping the 7-character "-BACKUP" suffix makes a backup and its main file
                // share one key: "abc-BACKUP" becomes "abc". A file is added when its key is new
                // or when it is newer than the time recorded for that key.
                if(fileName.endsWith("-BACKUP")) {
                    fileName = fileName.substring(0, fileName.length() - 7);
                }

                if(pictureLastChanged.containsKey(fileName)) {
                    if(pictureLastChanged.get(fileName) < file.lastModified()) {
                        pictureLastChanged.put(fileName, file.lastModified());
                        resultPictures.add(picture);
                    }
                } else {
                    pictureLastChanged.put(fileName, file.lastModified());
                    resultPictures.add(picture);
                }
            }
        }
        return resultPictures;
    }
}
