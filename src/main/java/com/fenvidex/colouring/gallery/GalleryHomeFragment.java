/*
 * Builds the gallery screen, a TabLayout bound to a ViewPager whose GalleryPagerAdapter is filled
 * from GalleryStore.galleries. The galleries are either rebuilt from the activity's cached latest
 * gallery or fetched from the server. One FutureCallback then shows either the pager and tabs or
 * an error text in their place. Across pauses, the activity's pendingCount and scrollPosition
 * carry the selected tab and the first visible grid item. onResume restores the tab after a short
 * delay, and restores the grid scroll on the first page-scroll callback. The listeners are kept in
 * fields so the scroll restore can be removed on pause.
 */
package com.fenvidex.colouring.gallery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;

import app.gallery.GalleryStore;
import app.gallery.ImageCache;
import app.gallery.TimedLoadCallback;
import app.ui.BaseFragment;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Gallery screen: tabs over a ViewPager of galleries, restoring the tab and grid scroll position
 * after a pause.
 */
public class GalleryHomeFragment extends BaseFragment {

    /**
     * This class never assigns it; when it is null, onCreateView loads nothing.
     */
    public GalleryPagerAdapter pagerAdapter;
    /**
     * Index of the selected tab. The tab listener updates it and onPause saves it to pendingCount.
     */
    public int currentTab = 0;


    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TabLayout.TabLayoutOnPageChangeListener pageChangeListener = null;
    public TabLayout.OnTabSelectedListener tabSelectedListener = null;
    /**
     * Replaced on every onResume and removed on onPause, so only one is registered at a time.
     */
    public ViewPager.OnPageChangeListener scrollRestoreListener = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        PackActivity activity = (PackActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();


        String title = getString(R.string.gallery_page);
        if(actionBar != null) {
            actionBar.setTitle(title);
        }

        final View rootView = inflater.inflate(R.layout.gallery_home, container, false);

        viewPager = (ViewPager)rootView.findViewById(R.id.gallery_viewpager);


        // With no adapter, all of this is skipped and the tabs are bound to a pager without an
        // adapter.
        if (this.pagerAdapter != null) {

            final PackActivity packActivity = (PackActivity)getActivity();
            FutureCallback callback = new FutureCallback() {
                @Override
                public void onCompleted(Exception e, Object result) {
                    // The result is cast to String, so both the server path and the cached path
                    // must deliver a String token or null.
                    String token = (String) result;

                    final TextView loading = (TextView) rootView.findViewById(R.id.loading);

                    // Error view on an exception, a null token, or an adapter cleared while the
                    // request was running.
                    if (e != null || token == null || GalleryHomeFragment.this.pagerAdapter == null) {
                        loading.setText(loading.getResources().getText(R.string.loading_galleries_error));
                        loading.setVisibility(View.VISIBLE);

                        TabLayout layout = (TabLayout)rootView.findViewById(R.id.gallery_sliding_tabs);
                        ViewPager pager = (ViewPager)rootView.findViewById(R.id.gallery_viewpager);
                        // Tabs and pager are hidden so only the error text shows.
                        layout.setVisibility(View.GONE);
                        pager.setVisibility(View.GONE);
                    } else {
                        // The shared store list is handed to the adapter again and notified, so
                        // pages appear for galleries added after the adapter was attached.
                        GalleryHomeFragment.this.pagerAdapter.setGalleries(GalleryStore.galleries);
                        GalleryHomeFragment.this.pagerAdapter.notifyDataSetChanged();

                        loading.setVisibility(View.GONE);

                        TabLayout layout = (TabLayout)rootView.findViewById(R.id.gallery_sliding_tabs);
                        ViewPager pager = (ViewPager)rootView.findViewById(R.id.gallery_viewpager);
                        layout.setVisibility(View.VISIBLE);
                        pager.setVisibility(View.VISIBLE);
                    }
                }
            };

            // One session object is passed to the timed callback, to the response type given to
            // Ion, and to applyLatestGallery.
            ReportService session = new ReportService();
            // With no cached latest gallery, galleries are fetched from the server; otherwise they
            // are rebuilt from the cached one synchronously.
            if (packActivity.latestGallery == null) {
                if (!Colouring.isNetworkConnected(packActivity.getApplicationContext())) {
                    // Offline shows the error at once, and no request is sent.
                    callback.onCompleted(null, null);
                } else {
                    // Cleared first so loaded galleries are not appended to stale ones.
                    GalleryStore.galleries.clear();
                    Context context = packActivity.getApplicationContext();

                    // The start time is taken just before the request is sent. It is handed to
                    // TimedLoadCallback together with the activity, the session and the UI
                    // callback.
                    TimedLoadCallback c = new TimedLoadCallback(packActivity, session, System.currentTimeMillis(), callback);
                    // Example: with base URL B this requests
                    // B/colouring/api/2.0/gallery/latest/0/100.
                    String requestUrl = ImageCache.baseUrl + "/colouring/api/2.0/" + "gallery/latest" + "/" + 0 + "/" + 100;
                    Ion.with(context).load("GET", requestUrl).as(new LatestGalleryCallback(session)).setCallback(c);
                }
            } else {
                GalleryStore.galleries.clear();
                // In this branch the callback runs before the adapter is attached below, so both
                // its setGalleries and the later one see the rebuilt list.
                callback.onCompleted(null, GalleryStore.applyLatestGallery(null, packActivity.latestGallery, packActivity, session));
            }

            // In the fetch branch the store is still empty here; pages appear only when the
            // callback calls setGalleries again.
            this.viewPager.setAdapter(this.pagerAdapter);
            this.pagerAdapter.setGalleries(GalleryStore.galleries);
        }

        this.tabLayout = (TabLayout)rootView.findViewById(R.id.gallery_sliding_tabs);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setBackgroundColor(activity.themeColor);


        // Moves the tab indicator as the pager is swiped; the tab listener below works the other
        // way, so the two stay in step.
        this.pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);

        this.tabSelectedListener = new TabLayout.OnTabSelectedListener() {


            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Keeps the pager and currentTab in step with the tab; currentTab is what onPause
            // saves.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                GalleryHomeFragment.this.viewPager.setCurrentItem(tab.getPosition());
                GalleryHomeFragment.this.currentTab = tab.getPosition();

            }
        };
        this.tabLayout.addOnTabSelectedListener(this.tabSelectedListener);

        return rootView;
    }


    @Override
    public void onPause() {
        super.onPause();
        PackActivity activity = (PackActivity)this.getActivity();

        // pendingCount holds the tab index and scrollPosition the first visible grid item;
        // onResume reads both back.
        activity.pendingCount = this.currentTab;
        // the scroll restore that onResume adds; the next resume adds a new one
        this.viewPager.removeOnPageChangeListener(this.scrollRestoreListener);
        if (this.pagerAdapter != null) {
            // Only a page fragment that already exists is read. If there is none for the current
            // tab, scrollPosition keeps its earlier value.
            Fragment f = this.pagerAdapter.getExistingFragment(this.currentTab);
            if (f != null) {
                View v = f.getView();
                // The page must already have its view, and that view must hold a gallery_grid.
                GridView grid = (GridView)v.findViewById(R.id.gallery_grid);
                activity.scrollPosition = grid.getFirstVisiblePosition();
            }
        }
    }

    /**
     * The pages live in the activity's fragment manager, not in this view: they are let go with
     * it, so that coming back (onCreateView) creates them in the new pager.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.viewPager.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        final PackActivity packActivity = (PackActivity)this.getActivity();
        // Restores the grid scroll once on the first scroll callback; scrollPosition is then reset
        // to -1 so later calls do nothing.
        this.viewPager.addOnPageChangeListener(this.scrollRestoreListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (packActivity.scrollPosition != -1) {
                    // pendingCount, not the page now shown, picks which page's grid is restored.
                    Fragment fragment = GalleryHomeFragment.this.pagerAdapter.getExistingFragment(packActivity.pendingCount);
                    if (fragment != null) {
                        View view = fragment.getView();
                        GridView grid = (GridView) view.findViewById(R.id.gallery_grid);

                        int position2 = packActivity.scrollPosition;
                        int first = grid.getFirstVisiblePosition();
                        // Index relative to the first visible child; only items currently on
                        // screen can be checked for alignment.
                        int index = position2 - first;
                        View v = null;

                        // Example: a saved position of 12 with 10 first visible gives index 2, the
                        // third child, while a saved 5 with 10 first visible gives -5 and leaves v
                        // null. The restore below is skipped only when that child's top is exactly
                        // 0, or when its top is below the grid's top edge and the grid cannot
                        // scroll further down.
                        if (index >= 0 && index < grid.getChildCount()) {
                            v = grid.getChildAt(index);
                        }

                        // restore the saved position unless that item is already aligned at the top
                        if (v == null || v.getTop() != 0 && (v.getTop() <= 0 || grid.canScrollVertically(1))) {
                            // Posted rather than run inline, so it runs after this scroll callback
                            // returns.
                            new Handler()
                                    .post(new ListSelectionRunnable(grid, position2));
                        }
                    }
                    // Reset even when the fragment is missing, so restoring is tried only once.
                    packActivity.scrollPosition = -1;
                }
            }

        });


        // Runs 100 ms after resume with the saved tab index in pendingCount.
        this.viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Smooth-scrolls to the saved tab. A page change here fires onPageScrolled, which
                // runs the grid restore registered above.
                GalleryHomeFragment.this.viewPager.setCurrentItem(packActivity.pendingCount, true);
            }
        }, 100);
    }
}
