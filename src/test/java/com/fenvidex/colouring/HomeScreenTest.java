/*
 * Checks the home screen of PackActivity: the category tabs built from the bundled index plus the
 * server's refresh, the badges on each picture cell, how choosing a picture refreshes a category
 * page, and the locale rules for texts. The locale tests change the JVM's default Locale and
 * restore it in finally, so later tests keep the usual one.
 */
package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.data.Category;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

import app.gallery.ImageCache;
import app.gallery.PictureLibrary;
import app.ui.CategoryPageFragment;
import app.ui.CategoryPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The server from this rule adds a category to the bundled index and a new picture, p1-4.
     */
    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    @Test
    public void startRefreshesTheIndexAndShowsOneTabPerCategoryAfterRecommended() {
        PackActivity activity = StandIn.launch();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // the bundled index has three categories, the server's a fourth
        assertEquals(5, tabs.getTabCount());
        assertEquals("Recommended", tabs.getTabAt(0).getText().toString());
        assertEquals("Animals", tabs.getTabAt(1).getText().toString());
        assertEquals("Vehicles", tabs.getTabAt(4).getText().toString());
    }

    @Test
    public void categoryPageGridHoldsItsPicturesWithLockBadges() throws Throwable {
        PackActivity activity = StandIn.launch();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        // Idling lets the pager build page 1 before its cached fragment is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        CategoryPageFragment page = (CategoryPageFragment) ((CategoryPagerAdapter) pager.getAdapter()).getCachedFragment(1);
        GridView grid = page.getView().findViewById(R.id.category_grid);
        assertEquals(4, grid.getAdapter().getCount());
        // indexOfItem gives a picture's grid position; p1-3 is third, at position 2.
        assertEquals(2, page.indexOfItem("p1-3_1536"));
        // p0-2 is free, p1-3 is locked (priceBand 1), p1-4 came new from the server
        // p0-2's line art is downloaded, under its name with '_' for '-'
        assertTrue(new File(ImageCache.getAlbumFilePath(activity, "p0_2_1536_BASE")).createNewFile());
        View free = grid.getAdapter().getView(0, null, grid);
        View locked = grid.getAdapter().getView(2, null, grid);
        View fresh = grid.getAdapter().getView(3, null, grid);
        // Free pictures show no price and locked ones do. The server's new picture gets the sash
        // and a cloud icon because it is not downloaded, while the downloaded free picture has no
        // cloud.
        assertEquals(View.GONE, free.findViewById(R.id.picture_price).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.picture_price).getVisibility());
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.pack_sash).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.picture_cloud).getVisibility());
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.picture_cloud).getVisibility());
    }

    @Test
    public void aSavedPictureOfTheLastCategoryIsRefreshedThereFromTheCategoryBefore() {
        PackActivity activity = StandIn.launch();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // With ViewPager's default offscreen limit of one, selecting page 3 also builds its
        // neighbour, page 4, so the last category's fragment exists without being shown.
        CategoryPageFragment last = (CategoryPageFragment) ((CategoryPagerAdapter) pager.getAdapter()).getCachedFragment(4);
        // Counted in an array so the anonymous observer can change it.
        int[] refreshed = {0};
        last.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0]++;
            }
        });
        activity.homeFragment.onPictureSelected(null, PictureLibrary.getPicture("p4-1_1536"));
        // Choosing a picture from the last category refreshes that page's adapter exactly once,
        // synchronously, with no idle needed.
        assertEquals(1, refreshed[0]);
    }

    @Test
    public void localeTagKeepsOnlyTheRegionsWithTheirOwnTexts() {
        Locale saved = Locale.getDefault();
        try {
            // Each case is language, region and expected tag. Spanish and Portuguese keep "US" and
            // "BR" in the form "-r" plus the region; "es-ES", "de-US" and "en-GB" drop the region;
            // "ja-US" gives "en-rUS".
            String[][] cases = {{"es", "US", "es-rUS"}, {"es", "ES", "es"}, {"pt", "BR", "pt-rBR"},
                    {"de", "US", "de"}, {"ja", "US", "en-rUS"}, {"en", "GB", "en"}};
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                assertEquals(c[2], Colouring.getLocaleTag());
            }
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void categoryNameFallsBackToEnglishThenNull() {
        Locale saved = Locale.getDefault();
        try {
            // Under a German default, getName returns the English name until a German one exists,
            // and returns null once the map is empty.
            Locale.setDefault(Locale.GERMANY);
            Category category = new Category();
            category.name.put("en", "Animals");
            assertEquals("Animals", category.getName());
            category.name.put("de", "Tiere");
            assertEquals("Tiere", category.getName());
            category.name.clear();
            assertNull(category.getName());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
