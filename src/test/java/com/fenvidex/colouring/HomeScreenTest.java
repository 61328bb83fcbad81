package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.data.Category;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import app.ui.CategoryPageFragment;
import app.ui.CategoryPagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    static PackActivity start() {
        PackActivity activity = Robolectric.buildActivity(PackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsOneTabPerCategoryAfterRecommended() {
        PackActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Recommended", tabs.getTabAt(0).getText().toString());
        assertEquals("Animals", tabs.getTabAt(1).getText().toString());
        assertEquals("Houses", tabs.getTabAt(3).getText().toString());
    }

    @Test
    public void categoryPageGridHoldsItsPicturesWithLockBadges() {
        PackActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        CategoryPageFragment page = (CategoryPageFragment) ((CategoryPagerAdapter) pager.getAdapter()).getCachedFragment(1);
        GridView grid = page.getView().findViewById(R.id.category_grid);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(2, page.indexOfItem("p1-3_1536"));
        // p1-1 is free, p1-3 is locked (priceBand 1)
        View free = grid.getAdapter().getView(0, null, grid);
        View locked = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.GONE, free.findViewById(R.id.picture_price).getVisibility());
        assertEquals(View.VISIBLE, locked.findViewById(R.id.picture_price).getVisibility());
    }

    @Test
    public void localeTagKeepsOnlyTheRegionsWithTheirOwnTexts() {
        Locale saved = Locale.getDefault();
        try {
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
