/*
 * Hosts a tabbed pager of picture categories, linking a TabLayout and a ViewPager and keeping the
 * selected tab's position in currentPage. onCreateView attaches pagerAdapter as it stands.
 * onResume adds a scroll listener that, when pendingScrollId is set, scrolls the current
 * category's grid to that picture, and then selects initialPage. onPictureSelected refreshes the
 * cached page fragments at and beside currentPage that contain the changed picture. releaseViews
 * detaches the adapter and listeners and clears the shared static category list.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Category;
import com.fenvidex.colouring.data.Picture;

import androidx.appcompat.app.ActionBar;
import app.gallery.SortableEntry;

import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * Supplies and caches the category page fragments; onPictureSelected does nothing while it is
     * null.
     */
    public CategoryPagerAdapter pagerAdapter = null;
    /**
     * Id of a picture to bring into view. The next onPageScrolled call consumes it and clears it,
     * whether or not a scroll was started.
     */
    public String pendingScrollId = null;
    /**
     * Page selected at the end of every onResume.
     */
    public int initialPage = 0;


    /**
     * Static, so every instance shares it. Its size bounds the right-neighbour check in
     * onPictureSelected, and releaseViews sets it to null.
     */
    public static List<Category> categories = null;

    public View rootView = null;
    public TabLayout.TabLayoutOnPageChangeListener pageChangeListener = null;
    public TabLayout.OnTabSelectedListener tabSelectedListener = null;
    public ViewPager.OnPageChangeListener scrollListener = null;
    public TabLayout tabLayout;
    /**
     * Index of the tab last selected through the tab listener, used to find the cached fragment to
     * refresh or scroll.
     */
    public int currentPage = 0;


    @Override
    public void onPictureSelected(
            final SortableEntry entry,
            final Picture picture
    ) {
        // A missing adapter or picture ends the call before any page is touched.
        if(pagerAdapter == null || picture == null) {
            return;
        }
        // Also update the fragments on either side of the current page.

        CategoryPageFragment fragment = (CategoryPageFragment) pagerAdapter.getCachedFragment(currentPage);

        if(fragment != null) {

            // indexOfItem returns -1 when the picture is not on that page, and that page's grid is
            // then left alone.
            if(fragment.indexOfItem(picture.getId()) != -1) {
                fragment.refreshAdapter();
            }

            // Page 0 has no left neighbour, so the left check is skipped there.
            if(currentPage > 0) {
                CategoryPageFragment previousFragment = (CategoryPageFragment) pagerAdapter.getCachedFragment(currentPage - 1);
                if(previousFragment != null && previousFragment.indexOfItem(picture.getId()) != -1) {
                    previousFragment.refreshAdapter();
                }
            }

            // The right neighbour is checked while there is a page after the current one. With 5
            // categories and currentPage 3, page 4 is checked.
            if(currentPage < categories.size() - 1) {
                CategoryPageFragment nextFragment = (CategoryPageFragment) pagerAdapter.getCachedFragment(currentPage + 1);
                if(nextFragment != null && nextFragment.indexOfItem(picture.getId()) != -1) {
                    nextFragment.refreshAdapter();
                }
            }
        }
    }

    /**
     * Undoes the wiring from onCreateView: the adapter and page listener come off the pager, and
     * the tab listener and pager link come off the tabs. It then drops the adapter's fragment list
     * and the shared categories, so onPictureSelected returns early until a new adapter exists.
     */
    public void releaseViews() {
        if(rootView != null) {
            ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            try { // a NullPointerException while detaching the adapter is ignored
                viewPager.setAdapter(null);
            } catch(NullPointerException e) {}
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if(tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
            tabLayout.setupWithViewPager(null);
        }
        if(pagerAdapter != null) {
            pagerAdapter.fragments = null;
        }
        pagerAdapter = null;
        categories = null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }



    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {


        ActionBar actionBar = ((PackActivity) getActivity()).getSupportActionBar();
        String title = getString(R.string.nav_item_home);
        if(actionBar != null) {
            actionBar.setTitle(title);
        }
        rootView = inflater.inflate(R.layout.home, container, false);
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(((PackActivity) getActivity()).themeColor);
        // The page listener keeps the tab indicator in step with swipes. The tab listener sends
        // the tab's position to both the pager and currentPage.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                currentPage = tab.getPosition();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        ViewPager viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        // The last resume's listener goes, so only one is on the pager.
        viewPager.removeOnPageChangeListener(scrollListener);
        viewPager.addOnPageChangeListener(scrollListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {}
            @Override
            public void onPageScrollStateChanged(int i) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                if(pendingScrollId != null) {
                    CategoryPagerAdapter adapter = (CategoryPagerAdapter) viewPager.getAdapter();
                    // The grid of the page at currentPage is looked up on each scroll callback,
                    // and pos is the pending picture's index in it.
                    CategoryPageFragment fragment = (CategoryPageFragment) adapter.getCachedFragment(HomeFragment.this.currentPage);
                    GridView view = (GridView) fragment.getView().findViewById(R.id.category_grid);
                    int pos = fragment.indexOfItem(pendingScrollId);
                    // relative is the picture's index among the grid's attached children. For
                    // example, first visible 10 and pos 14 give child 4, and a value out of range
                    // means the cell is not on screen, so v is null.
                    int relative = pos - view.getFirstVisiblePosition();
                    View v = relative >= 0 && relative < view.getChildCount() ? view.getChildAt(relative) : null;
                    // A scroll is queued when the cell is off screen or cut off at the top, for
                    // example top -20. A cell lower down, for example top 150, is scrolled to only
                    // if the grid can still scroll down. A cell flush with the top is left alone.
                    if(v == null || v.getTop() != 0 && (v.getTop() <= 0 || view.canScrollVertically(1))) {
                        view.setOnScrollListener(
                                new ScrollToPositionListener(pos));
                        // The smooth scroll is posted to run after this callback. The listener set
                        // just before it snaps to the same position once scrolling goes idle.
                        new Handler().post(new ScrollToPositionTask(view, pos));
                    }
                }
                pendingScrollId = null;
            }
        });
        // Applied on every resume, so the pager returns to initialPage whenever the fragment
        // resumes.
        viewPager.setCurrentItem(initialPage);

    }
}
