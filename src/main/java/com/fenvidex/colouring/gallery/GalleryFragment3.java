package com.fenvidex.colouring.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.gallery.GalleryLoadCallback;
import app.gallery.GalleryStore;
import app.gallery.ImageCache;
import app.ui.BaseFragment;

import com.google.android.material.tabs.TabLayout;
import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Gallery;

import java.util.List;

/**
 * Gallery home screen with tabs over a ViewPager of galleries. The tab and grid scroll position
 * survive pause and resume through activity.pendingCount and activity.savedPosition.
 */
public class GalleryFragment3 extends BaseFragment {

    public TabLayout slidingTabs = null;
    public GalleryPagerAdapter2 pagerAdapter = null;
    public ViewPager viewPager = null;
    public String filter = null;
    public int currentTab = 0;
    public TabLayout.h_2 pageChangeListener = null;
    public TabLayout.d_2
            tabSelectedListener = null;

    public GalleryFragment3() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        PackActivity activity = (PackActivity) getActivity();
        f.a_2 actionBar = activity.s();

        String title = getString(R.string.mlt_gallery_page);
        if (actionBar != null) {
            actionBar.r(title);
        }

        final View root = inflater.inflate(R.layout.gallery_home, container, false);
        root.setBackgroundColor(activity.themeColor);

        viewPager = (ViewPager) root.findViewById(R.id.gallery_viewpager);

        // Galleries load only if pagerAdapter was set before the view is created. Otherwise the
        // pager gets no adapter here.
        if (pagerAdapter != null) {
            PackActivity packActivity  = (PackActivity)getActivity();
            k8.g_2<String> callback = new k8.g_2<String>() {
                @Override
                public void a(Exception ex, String s) {

                    TextView loading = (TextView) root.findViewById(R.id.loading);
                    // On failure, or if the adapter was cleared in the meantime, the error text is
                    // shown and both tabs and pager are hidden.
                    if ((ex != null) || (s == null) || (pagerAdapter == null)) {
                        loading.setText(loading.getResources().getText(R.string.loading_galleries_error));
                        loading.setVisibility(View.VISIBLE);
                        TabLayout tabs = (TabLayout) root.findViewById(R.id.gallery_sliding_tabs);
                        ViewPager viewPager = (ViewPager) root.findViewById(R.id.gallery_viewpager);
                        tabs.setVisibility(View.GONE);
                        viewPager.setVisibility(View.GONE);
                        return;
                    } else {
                        // Reads GalleryStore.pendingGalleries, which loadGalleries has filled
                        // before it calls back with a non-null string.
                        pagerAdapter.setGalleries(GalleryStore.pendingGalleries);
                        pagerAdapter.f();
                        loading.setVisibility(View.GONE);
                        TabLayout tabs = (TabLayout) root.findViewById(R.id.gallery_sliding_tabs);
                        ViewPager viewPager = (ViewPager) root.findViewById(R.id.gallery_viewpager);
                        tabs.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                    }
                }
            };

            loadGalleries(callback, packActivity, this.filter);

            viewPager.setAdapter(pagerAdapter);
            // loadGalleries may call back synchronously, before the adapter is attached, so the
            // list is applied again here.
            pagerAdapter.setGalleries(GalleryStore.pendingGalleries);
        }

        slidingTabs = (TabLayout) root.findViewById(R.id.gallery_sliding_tabs);
        slidingTabs.setupWithViewPager(viewPager);
        slidingTabs.setBackgroundColor(activity.themeColor);

        pageChangeListener = (new TabLayout.h_2(slidingTabs));
        viewPager.b(pageChangeListener);
        tabSelectedListener = new TabLayout.d_2() {
            @Override
            public void a(TabLayout.g_2 p1) {}

            @Override
            public void b(TabLayout.g_2 p1) {}

            @Override
            public void c(TabLayout.g_2 p1) {
                // Selecting a tab moves the pager and records the index that onPause saves.
                viewPager.setCurrentItem(p1.d);
                currentTab = p1.d;
            }
        };
        slidingTabs.b(tabSelectedListener);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        final PackActivity activity = (PackActivity) getActivity();

        // The tab index is saved first so it survives the early return below.
        activity.pendingCount = this.currentTab;

        if (pagerAdapter == null) {
            activity.navigateTo(22, false, null);
            return;
        }

        GalleryPageFragment fragment = (GalleryPageFragment)pagerAdapter.j(this.currentTab);
        if (fragment != null) {
            GridView grid = (GridView) fragment.getView().findViewById(R.id.gallery_grid);
            if (grid != null) {
                activity.savedPosition = grid.getFirstVisiblePosition();
            } else {
                activity.navigateTo(22, false, null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final PackActivity activity = (PackActivity) getActivity();
        viewPager.b (new ViewPager.i_2() {
            @Override
            public void a(int p, float pos, int posOffsetPixels) {

                // -1 means nothing to restore. It is reset after the first scroll callback, so the
                // restore happens only once.
                if (activity.savedPosition!= -1) {
                    GalleryPageFragment fragment = (GalleryPageFragment)pagerAdapter.j(activity.pendingCount);
                    if (fragment != null) {
                        GridView grid = (GridView) fragment.getView().findViewById(R.id.gallery_grid);
                        // y is the saved item's index among the visible children. For example,
                        // savedPosition 40 with first visible 36 gives child 4.
                        int y = activity.savedPosition - grid.getFirstVisiblePosition();
                        View view = null;
                        if(y >= 0 && y < grid.getChildCount()) {
                            view = grid.getChildAt(y);
                        }
                        // Skips scrolling when the saved item is already flush with the top, or
                        // sits lower but the grid cannot scroll further down.
                        if(view==null||view.getTop()!=0&&(view.getTop()<=0||grid.canScrollVertically(1))){
                            grid.smoothScrollToPositionFromTop(activity.savedPosition,0);
                        }
                    }
                    activity.savedPosition = -1;
                }
            }

            @Override
            public void b(int position) {
            }

            @Override
            public void c(int state) {
            }
        });

        // The tab jump runs 100 ms later, after onResume has returned.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.x(activity.pendingCount, true);
            }
        }, 100);
    }


    private void loadGalleries(final k8.g_2<String> callback, final PackActivity packActivity, String galleryId) {

        List<Gallery> galleries = GalleryStore.galleries;
        final ReportService service = new ReportService();

        // A search different from the last one discards the pending galleries and forces a reload.
        // Repeating the same search reuses them and calls back with "done".
        if ((GalleryStore.lastSearch == null) || (!GalleryStore.lastSearch.equals(galleryId))) {
            GalleryStore.pendingGalleries.clear();
        }
        GalleryStore.lastSearch = galleryId;

        if ((GalleryStore.pendingGalleries == null) || (GalleryStore.pendingGalleries.isEmpty())) {
            if(!Colouring.isNetworkConnected(packActivity.getApplicationContext())) {
                // When offline, failure is reported but the request is still issued, so the
                // callback can run twice.
                callback.a(null, null);
            }

            GalleryStore.pendingGalleries.clear();

            Context context = packActivity.getApplicationContext();
            GalleryLoadCallback loadCallback = new GalleryLoadCallback(galleryId, packActivity, service, callback);

            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(ImageCache.imageUrl);
            pathBuilder.append("/colouring/api/2.0/");
            pathBuilder.append("gallery/bestof");
            pathBuilder.append("/");
            // Always asks for the first 100 entries, ".../gallery/bestof/{galleryId}/0/100",
            // against imageUrl rather than baseUrl.
            pathBuilder.append(galleryId).append("/").append(0).append("/").append(100);

            String path = pathBuilder.toString();
            v8.j_2 loader = v8.j_2.b(context);
            v8.v_2 httpGet = new v8.v_2(v8.e_2.b(context),
                    loader);
            httpGet.q("GET", path);

            b9.b_2 future = httpGet.l(new LatestGalleryResponseType(service));
            future.p(loadCallback);
        } else {
            callback.a(null, "done");
        }
    }
}
