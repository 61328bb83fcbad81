/*
 * Static store shared across the app: the map of known pictures, the picture titles and the
 * category list used to resolve a picture by category and position. getCategories inserts one
 * lazily created recommendations category at index 0 when the f_2.a check passes. It saves the
 * result back into the shared list, so later index lookups see it. getUserPictures lists files
 * from h_2.b and keeps those whose picture id is in pictures, while getSkus gathers purchase SKUs
 * from those pictures.
 */
package com.fenvidex.colouring.data;

import android.content.Context;

import ba.f_2;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.h_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PackLoader {
    private static final String LOG_TAG = PackLoader.class.getSimpleName();
    public static final int RECOMMENDATIONS_POSITION = 0;
    public static final String RECOMMENDED_CAT_NAME = "Recommended";

    private static final Map<String, List<Pack>> groupToPacks = null;
    private static final Map<String, Pack> packs = null;
    /**
     * getPicture and getUserPictures dereference this map without a check, so it must be assigned
     * before either is called.
     */
    public static Map<String, Picture> pictures;  //Also map of pictures -> key is id, value is picture
    public static String[] titles;
    public static Integer ulc = 10;
    public static Integer ap = 4;
    public static Integer dc = 5;

    /**
     * Created on the first enabled call of getCategories and reused afterwards; later calls insert
     * this same object rather than a new one.
     */
    private static Category recommendationsCategory = null;
    /**
     * Maps locale qualifiers to display names; the whole map becomes the recommendations
     * category's name.
     */
    public static final Map<String, String> RecommendationsNameMap = new HashMap<String, String>() {
        {
            put("de", "Empfohlen");
            put("en", "Recommended");
            put("en-rUS", "Recommended");
            put("es", "Recomendada");
            put("es-rUS", "Recomendada");
            put("fr", "Recommandée");
            put("it", "Consigliata");
            put("pt", "Recomendada");
            put("pt-rBR", "Recomendada");
        }
    };
    private static String version = null;
    private static List<Category> categories = new ArrayList<Category>();;

    public static List<Category> getCategories(Context context) {
        // Works on a copy and then stores it back. The first enabled call turns [A, B] into [R, A,
        // B]; the next call copies [R, A, B], finds R present and adds nothing, so R is never
        // inserted twice.
        List<Category> catList = new ArrayList<Category>(categories);
        boolean recommendationsEnabled = f_2.a(context).equals("com.fenvidex.coloring") || f_2.a(context).equals("");

        if (recommendationsEnabled) {
            if (recommendationsCategory == null) {
                recommendationsCategory = new Category();
                recommendationsCategory.name = RecommendationsNameMap;
                recommendationsCategory.po.clear();
                catList.add(RECOMMENDATIONS_POSITION, recommendationsCategory);
            } else if (!categories.contains(recommendationsCategory)) {
                catList.add(RECOMMENDATIONS_POSITION, recommendationsCategory);
            }
        }
        categories = catList;
        return catList;
    }

    public static Map<String, List<Pack>> getGroups() {
        return groupToPacks;
    }

    private static String getNameWithoutBackup(File file) {
        String name = file.getName();
        if (name.endsWith("-BACKUP")) {
            // Seven is the length of -BACKUP, so a file and its backup, such as pic and
            // pic-BACKUP, share one name.
            name = name.substring(0, name.length() - 7);
        }
        return name;
    }

    public static Map<String, Pack> getPacks() {
        return packs;
    }

    public static Picture getPicture(int category, int position) {
        String id = getPictureId(category, position);
        return getPicture(id);
    }

    public static Picture getPicture(String id) {
        Picture p = pictures.get(id);
        return p;
    }

    private static String getPictureId(int category, int position) {
        // The category index counts the recommendations category as 0 once getCategories has
        // inserted it.
        return categories.get(category).getPictureId(position);
    }

    public static Map<String, Picture> getPictures() {
        return pictures;
    }

    /**
     * Collects each picture's pack SKU, skipping nulls, plus four fixed SKUs. The psalms or
     * doodles flag instead reduces the set to a single SKU, and when both are set doodles wins
     * because it is applied last.
     */
    public static Set<String> getSkus(boolean psalms, boolean doodles) {
        Set<String> skus = new HashSet<String>();
        if (null != pictures) {
            for (Picture pic : pictures.values()) {
                if (null != pic.packSku) {
                    skus.add(pic.packSku);
                }
            }
        }
        //Add staples
        skus.add("coloring_coins_100");
        skus.add("coloring_coins_250");
        skus.add("coloring_coins_600");
        skus.add(Pack.coloring_packs_1);

        if (psalms) {
            skus.clear();//just want one held
            skus.add("book1_psalms");
        }
        if (doodles) {
            skus.clear();//just want one held
            skus.add("book1_doodles");
        }
        return skus;
    }

    public static String getTitle(int position) {
        if (titles == null || position >= titles.length) {
            // Returns a placeholder when titles are not loaded or the position is past the end; a
            // negative position still throws ArrayIndexOutOfBoundsException.
            return "<---- title ------>";
        }
        return titles[position];
    }

    public static List<Picture> getUserPictures(Context context) throws h_2.g_2, h_2.h_3 {
        Map<String, Long> nameToTime = new HashMap<String, Long>();
        List<Picture> list = new ArrayList<Picture>();
        File[] files;
        File[] backUps = null;
        File[] mainDirFiles = null;
        try {
            // Up to three calls to h_2.b are made. The first two swallow both exception types.
            // Only the third, reached when both earlier calls returned null or threw, lets an
            // exception reach the caller.
            backUps = h_2.b(context);
        } catch (h_2.h_3 ex) {

        } catch (h_2.g_2 ex) {

        }

        if (null != backUps) {
            mainDirFiles = backUps;
        } else {
            try {
                mainDirFiles = h_2.b(context);
            } catch (h_2.h_3 ex) {
            } catch (h_2.g_2 ex) {

            }
        }
        if (null == mainDirFiles) { //Last attempt, lets the exception propagate
            mainDirFiles = h_2.b(context);

        }

        files = mainDirFiles;

        // A file is kept when its picture id is in pictures and it is either the first with its
        // name without -BACKUP or newer than every earlier one. Earlier picks are not removed, so
        // pic at time 100 followed by pic-BACKUP at 200 yields both, while the reverse order
        // yields only pic-BACKUP.
        for (File file : files) {
            Picture picture = new Picture(file);
            if (pictures.containsKey(picture.getId())) {
                String name = getNameWithoutBackup(file);
                if (nameToTime.containsKey(name)) {
                    if (nameToTime.get(name) < file.lastModified()) {
                        nameToTime.put(name, file.lastModified());
                        list.add(picture);
                    }
                } else {
                    nameToTime.put(name, file.lastModified());
                    list.add(picture);
                }
            }
        }
        return list;
    }

    public static String getVersion() {
        return version;
    }

    public static void initTitles(Context context) {
        titles = context.getResources().getStringArray(R.array.picture_titles);
    }

    public static Map<String, Pack> loadPacks(Context context, String freePackSku) {
        return null;
    }

    public static Map<String, Pack> loadPacks(Context context, boolean includePremium) {
        return null;
    }

    public static void refresh(Context context) throws h_2.g_2, h_2.h_3 {
        // Does nothing while packs is null. Otherwise an exception from h_2.g stops the loop,
        // leaving later pictures unrefreshed.
        if (packs != null) {
            for (Pack pack : packs.values()) {
                for (Picture picture : pack.getPictures().values()) {
                    File[] files = h_2.g(context, pack, picture);
                    if (files != null) {
                        picture.setUserFilename(files);
                    }
                }
            }
        }
    }


}
