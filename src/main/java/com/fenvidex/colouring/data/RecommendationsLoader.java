/*
 * Maintains a recommended list of six picture ids in a category's po list, backed by two private
 * files. One is a JSON cache of the list with its save time; the other holds JSON weightings
 * counting how often each id has dropped off the list. loadRecommendations shows a cached list of
 * exactly six at once, and when the cache is not six long or is over a day old it posts a fetch to
 * ImageCache. A non-empty fetch result passes through orderRecommendations, which merges new ids
 * into the front of the cached list, updates weightings, writes both files and returns the list
 * that replaces po before the first page's adapter is notified.
 */
package com.fenvidex.colouring.data;

import android.content.Context;
import android.os.Handler;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.PictureFiles;
import com.fenvidex.colouring.server.rest.data.Recommendations;
import com.fenvidex.colouring.server.rest.data.Weightings;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;

import app.gallery.ImageCache;
import app.gallery.PictureLibrary;
import app.ui.CategoryFragment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RecommendationsLoader {
    private static final String LOG_TAG = RecommendationsLoader.class.getSimpleName();
    /**
     * NEW_COUNT and SUBSET_COUNT cap how many fetched ids join a cached list that already holds
     * VISIBLE_COUNT ids.
     */
    private static final int NEW_COUNT = 2;
    private static final String RECOMMENDATIONS_CACHE_FILENAME = "recommendationCache";
    /**
     * 86,400,000 ms; a cache saved more than this long ago is refetched.
     */
    private static final long RECOMMENDATIONS_CACHE_MILLIS = 1000 * 60 * 60 * 24; //24 hours
    private static final int SUBSET_COUNT = 2;
    private static final int VISIBLE_COUNT = 6;
    private static final String WEIGHTINGS_FILENAME = "weightings";
    // Get the "recommended" category. Check if recommendationCache exists
    // Update the "recommended category with the unified picture id list

    public static void loadRecommendations(final PackActivity packActivity, final Category category) {
        Recommendations recommendationCache;
        recommendationCache = readRecommendationsCache(packActivity);
        // A cache of any other length is not shown, and the category keeps whatever ids it already
        // had until a fetch succeeds.
        if (recommendationCache.getPictures().size() == VISIBLE_COUNT) {
            category.po.clear();
            category.po.addAll(recommendationCache.getPictures());
        }
        // The fallback cache built by readRecommendationsCache is dated more than a day back, so
        // it always passes this test.
        if (recommendationCache.getPictures().size() != VISIBLE_COUNT || System.currentTimeMillis() > recommendationCache.getTimeMillis() + RECOMMENDATIONS_CACHE_MILLIS) {
            try {
                // The no-argument Handler binds to the calling thread's Looper, so the fetch
                // starts on a later pass of that thread's loop, and this method must be called on
                // a thread that has a Looper.
                Handler mainHandler = new Handler();
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        new ImageCache(packActivity).loadRecommendations(packActivity, new FutureCallback<Recommendations>() {
                            @Override
                            public void onCompleted(Exception e, Recommendations result) {
                                // On a failed or empty fetch nothing changes: po, the cache file
                                // and the weightings file all keep their contents.
                                if (e != null) {
                                    return;
                                }
                                if (result != null && result.getPictures().size() != 0) {
                                    category.po.clear();

                                    // orderRecommendations reads the cache file again rather than
                                    // using the copy read above.
                                    List<String> results = orderRecommendations(packActivity, result.getPictures());
                                    category.po.addAll(results);//Always refresh recommended
                                    // The notify only happens when the item at index 0 is a
                                    // CategoryFragment whose recommendedAdapter is set.
                                    if (null != packActivity.homeFragment.pagerAdapter && packActivity.homeFragment.pagerAdapter.getCachedFragment(0) instanceof CategoryFragment) {
                                        CategoryFragment fragment = (CategoryFragment) packActivity.homeFragment.pagerAdapter.getCachedFragment(0);
                                        if (null != fragment){
                                            if (null != fragment.recommendedAdapter){
                                                fragment.recommendedAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }

                                }
                            }
                        });
                    }
                };
                mainHandler.post(myRunnable);
            } catch (IndexOutOfBoundsException e) {
                // ignored
            }
        }
    }

    /**
     * Merges server ids into the cached list. This mutates fetchedIds by removing ids
     * already shown.
     */
    private static List<String> orderRecommendations(PackActivity packActivity, List<String> fetchedIds) {
        // Removing each cached id from fetchedIds leaves only ids not yet shown.
        // List.remove(Object) drops only the first match, so an id sent twice survives once.
        Recommendations recommendationCache = readRecommendationsCache(packActivity);
        List<String> recommendationOrder = recommendationCache.getPictures();
        for (String picId : recommendationOrder) {
            fetchedIds.remove(picId);
        }

        // WeightedKey does not override equals or hashCode, so every key is a distinct entry;
        // position records the server order for the final tiebreak.
        Map<WeightedKey, String> map = new HashMap<WeightedKey, String>();
        int i = 0;
        for (String picId : fetchedIds) {
            WeightedKey key = new WeightedKey();
            key.position = i;
            map.put(key, picId);
            ++i;
        }


        // Ids already in the user's picture library are marked downloaded so they rank after all
        // others. If the library cannot be read, none are marked and ordering goes by weight and
        // position only.
        try { //Flag any from user pictures
            List<Picture> userPictures = PictureLibrary.loadPictures(packActivity);
            for (Picture pic : userPictures) {
                for (Map.Entry<WeightedKey, String> entry : map.entrySet()) {
                    if (entry.getValue().equals(pic.getId())) {
                        WeightedKey key = entry.getKey();
                        key.downloaded = true;
                        break;
                    }
                }
            }
        } catch (PictureFiles.StorageNotMountedException ex) {
            ex.printStackTrace();
        } catch (PictureFiles.DirectoryMissingException ex) {
            ex.printStackTrace();
        }

        Weightings weightings = readWeightings(packActivity);
        Map<String, Integer> weightingsMap = weightings.getPicWeights();
        for (Map.Entry<WeightedKey, String> entry : map.entrySet()) {
            // Ids with no stored weight start at 0 and are added to the map so they are saved with
            // the weightings.
            Integer weight = weightingsMap.get(entry.getValue());
            if (weight == null) {
                weight = Integer.valueOf(0);
                weightingsMap.put(entry.getValue(), weight);
            }
            entry.getKey().recommended = weight.intValue();
        }

        // Sorts by WeightedKey.compareTo: not downloaded first, then lower weight, then earlier
        // server position. Positions are unique, so no two keys compare equal and none are lost.
        TreeMap<WeightedKey, String> orderedMap = new TreeMap<WeightedKey, String>(map);

        int brandNew;
        // With fewer than six cached ids, up to six candidates are taken, enough to fill the list;
        // otherwise only the best two are taken.
        if (recommendationOrder.size() < VISIBLE_COUNT) {
            brandNew = VISIBLE_COUNT;
        } else {
            brandNew = NEW_COUNT;
        }
        Map<WeightedKey, String> newMap = new LinkedHashMap<WeightedKey, String>();
        for (Map.Entry<WeightedKey, String> entry : orderedMap.entrySet()) {
            if (brandNew <= 0) {
                break;
            }
            newMap.put(entry.getKey(), entry.getValue());
            --brandNew;
        }
        int subset;
        // subset is chosen by the same test as brandNew and gets equal values, so every entry in
        // newMap is added below.
        if (recommendationOrder.size() < VISIBLE_COUNT) {
            subset = VISIBLE_COUNT;
        } else {
            subset = SUBSET_COUNT;
        }

        for (Map.Entry<WeightedKey, String> entry : newMap.entrySet()) {
            if (subset <= 0) {
                break;
            }
            String picId = entry.getValue();
            // Each id goes to the front, so the last one added ends up first. Cached [a, b, c, d,
            // e, f] with candidates x then y becomes [x, a, b, c, d, e] with f dropped, then [y,
            // x, a, b, c, d] with e dropped. Each dropped id's weight rises by one, ranking it
            // later the next time the server returns it.
            recommendationOrder.add(0, picId);//add to start of list
            if (recommendationOrder.size() > VISIBLE_COUNT) {
                picId = recommendationOrder.remove(recommendationOrder.size() - 1); //remove from end of list
                Integer weight = weightingsMap.get(picId);
                weightingsMap.put(picId, weight == null ? Integer.valueOf(1) : Integer.valueOf(weight.intValue() + 1));
            }
            --subset;
        }

        // Both files are rewritten on every merge, and writeRecommendationsCache stamps the
        // current time, starting a new 24 hour window.
        writeWeightings(packActivity, weightings);
        recommendationCache.setPictures(recommendationOrder);
        writeRecommendationsCache(packActivity, recommendationCache);
        return recommendationOrder;
    }

    private static Recommendations readRecommendationsCache(PackActivity packActivity) {
        // Any open, read or parse failure, including a missing file, falls back to the default
        // list, backdated so that it is refetched.
        Recommendations recommendationCache = new Recommendations();
        try {
            Context applicationContext = packActivity.getApplicationContext();
            FileInputStream fis = applicationContext.openFileInput(RECOMMENDATIONS_CACHE_FILENAME);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, which a JSON document tolerates.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            Gson gson = new Gson();
            recommendationCache = gson.fromJson(sb.toString(), Recommendations.class);
            bufferedReader.close();
            isr.close();
            fis.close();
            return recommendationCache;
        } catch (Exception e) {
            // The default ids are used only when the object still holds no ids. A failure while
            // closing, after the parsed result is assigned, returns that result as read.
            if (recommendationCache.getPictures().size() == 0) {
                recommendationCache.setPictures(new ArrayList<String>(Arrays.asList("p0-2_1536", "p18-1_1536", "p6-0_1536", "p56_2_1536", "p3-0_1536", "p16-3_1536")));
                long oldTime = System.currentTimeMillis() - RECOMMENDATIONS_CACHE_MILLIS - 1;  //1 millisecond longer than a day ago
                recommendationCache.setTimeMillis(oldTime);
            }
        }
        return recommendationCache;
    }

    /**
     * A missing or unreadable weightings file gives a fresh Weightings object, so no id has a
     * stored weight.
     */
    private static Weightings readWeightings(PackActivity packActivity) {
        Weightings weightings = new Weightings();
        try {
            Context applicationContext = packActivity.getApplicationContext();
            FileInputStream fis = applicationContext.openFileInput(WEIGHTINGS_FILENAME);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            Gson gson = new Gson();
            weightings = gson.fromJson(sb.toString(), Weightings.class);
            bufferedReader.close();
            isr.close();
            fis.close();
            return weightings;
        } catch (Exception e) {
            return weightings;
        }
    }

    private static void writeRecommendationsCache(PackActivity packActivity, Recommendations recommendationCache) {
        // The stamp is set on the caller's object before writing, so the saved cache records the
        // time of this write.
        recommendationCache.setTimeMillis(System.currentTimeMillis());
        FileOutputStream fos = null;
        try {
            Context applicationContext = packActivity.getApplicationContext();
            // MODE_PRIVATE replaces the file's contents. A failed write is only printed, leaving
            // the old file, or none, for the next read.
            fos = applicationContext.openFileOutput(RECOMMENDATIONS_CACHE_FILENAME, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = gson.toJson(recommendationCache);
            // getBytes uses the platform default charset, the same one the InputStreamReader in
            // readRecommendationsCache decodes with.
            byte[] bytes = json.getBytes();
            fos.write(bytes);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    // On success the stream was already closed above, and closing a
                    // FileOutputStream again has no effect.
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void writeWeightings(PackActivity packActivity, Weightings weightings) {
        FileOutputStream fos = null;
        try {
            Context applicationContext = packActivity.getApplicationContext();
            // Uses the same write pattern as writeRecommendationsCache but without a timestamp; on
            // failure the error is printed and the old weightings file stays.
            fos = applicationContext.openFileOutput(WEIGHTINGS_FILENAME, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = gson.toJson(weightings);
            byte[] bytes = json.getBytes();
            fos.write(bytes);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
