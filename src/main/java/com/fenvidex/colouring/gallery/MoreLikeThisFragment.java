/*
 * Shows a tabbed pager of galleries fetched for the filter id and keeps the tab and grid position
 * across pause and resume. onCreateView starts loadGalleries, which reuses
 * GalleryStore.pendingGalleries when the filter repeats and otherwise requests them over HTTP. Its
 * callback fills pagerAdapter and either shows the pages or shows the loading error. The filter
 * and pagerAdapter fields must be set before the view is created. onPause writes the tab and the
 * first visible grid row into the activity, and onResume adds a one-shot scroll restorer and
 * selects the tab again after a delay.
 */
package com.fenvidex.colouring.gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import app.gallery.PictureGalleryLoadCallback;
import app.gallery.GalleryStore;
import app.gallery.ImageCache;
import app.ui.BaseFragment;

import com.google.android.material.tabs.TabLayout;
import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.server.rest.data.LatestGallery;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

/**
 * "More like this" screen with tabs over a ViewPager of galleries. The tab and grid scroll position
 * survive pause and resume through activity.pendingCount and activity.savedPosition.
 */
public class MoreLikeThisFragment extends BaseFragment {

    /**
     * Linked to viewPager in onCreateView and tinted with the activity's theme colour.
     */
    public TabLayout slidingTabs = null;
    /**
     * Must be assigned before onCreateView. When it is null, no galleries load, and onPause calls
     * navigateTo(22, false, null) and returns.
     */
    public MoreLikeThisPagerAdapter pagerAdapter = null;
    public ViewPager viewPager = null;
    /**
     * Gallery id used in the request path, and also compared with GalleryStore.lastSearch to
     * decide whether the pending galleries are reused.
     */
    public String filter = null;
    /**
     * Index of the selected tab, written by tabSelectedListener and copied into
     * activity.pendingCount on pause.
     */
    public int currentTab = 0;
    public TabLayout.TabLayoutOnPageChangeListener pageChangeListener = null;
    public TabLayout.OnTabSelectedListener
            tabSelectedListener = null;
    /**
     * Replaced on each onResume and removed in onPause, so one pause after each resume keeps a
     * single restorer attached.
     */
    public ViewPager.OnPageChangeListener scrollRestoreListener = null;

    public MoreLikeThisFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The host must be a PackActivity, because themeColor and the support action bar come from
        // it.
        PackActivity activity = (PackActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        String title = getString(R.string.mlt_gallery_page);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        // Not attached to container. The load callback below looks up its views in this root.
        final View root = inflater.inflate(R.layout.gallery_home, container, false);
        root.setBackgroundColor(activity.themeColor);

        viewPager = (ViewPager) root.findViewById(R.id.gallery_viewpager);

        // Galleries load only if pagerAdapter was set before the view is created. Otherwise the
        // pager gets no adapter here.
        if (pagerAdapter != null) {
            PackActivity packActivity  = (PackActivity)getActivity();
            // Runs synchronously inside loadGalleries when offline or when galleries are cached.
            // Otherwise it is handed to PictureGalleryLoadCallback for the request's result.
            FutureCallback<String> callback = new FutureCallback<String>() {
                @Override
                public void onCompleted(Exception ex, String s) {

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
                        // The views stay hidden on this root, and only a new onCreateView tries
                        // the load again.
                        return;
                    } else {
                        // Reads GalleryStore.pendingGalleries, which loadGalleries has filled
                        // before it calls back with a non-null string.
                        pagerAdapter.setGalleries(GalleryStore.pendingGalleries);
                        pagerAdapter.notifyDataSetChanged();
                        loading.setVisibility(View.GONE);
                        TabLayout tabs = (TabLayout) root.findViewById(R.id.gallery_sliding_tabs);
                        ViewPager viewPager = (ViewPager) root.findViewById(R.id.gallery_viewpager);
                        tabs.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                    }
                }
            };

            // Runs before setAdapter, so a synchronous success fills pagerAdapter while it is
            // still detached from the pager.
            loadGalleries(callback, packActivity, this.filter);

            viewPager.setAdapter(pagerAdapter);
            // loadGalleries may call back synchronously, before the adapter is attached, so the
            // list is applied again here.
            pagerAdapter.setGalleries(GalleryStore.pendingGalleries);
        }

        slidingTabs = (TabLayout) root.findViewById(R.id.gallery_sliding_tabs);
        slidingTabs.setupWithViewPager(viewPager);
        slidingTabs.setBackgroundColor(activity.themeColor);

        // Pager swipes move the tab indicator through pageChangeListener, and tab taps move the
        // pager through tabSelectedListener, so the two stay in step both ways.
        pageChangeListener = (new TabLayout.TabLayoutOnPageChangeListener(slidingTabs));
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager and records the index that onPause saves.
                viewPager.setCurrentItem(tab.getPosition());
                currentTab = tab.getPosition();
            }
        };
        slidingTabs.addOnTabSelectedListener(tabSelectedListener);

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        final PackActivity activity = (PackActivity) getActivity();

        // The tab index is saved first so it survives the early return below.
        activity.pendingCount = this.currentTab;
        // the scroll restore that onResume adds; the next resume adds a new one
        viewPager.removeOnPageChangeListener(scrollRestoreListener);

        if (pagerAdapter == null) {
            activity.navigateTo(22, false, null);
            return;
        }

        // getFragment gives null once the pager has destroyed that page. In that case
        // savedPosition keeps whatever value it had.
        MoreLikeThisPageFragment fragment = (MoreLikeThisPageFragment)pagerAdapter.getFragment(this.currentTab);
        if (fragment != null) {
            GridView grid = (GridView) fragment.getView().findViewById(R.id.gallery_grid);
            if (grid != null) {
                // Stored as an adapter position, which the restorer added in onResume scrolls back
                // to once.
                activity.savedPosition = grid.getFirstVisiblePosition();
            } else {
                activity.navigateTo(22, false, null);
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

        final PackActivity activity = (PackActivity) getActivity();
        // Added before the delayed setCurrentItem, whose smooth scroll fires onPageScrolled and so
        // starts the restore.
        viewPager.addOnPageChangeListener(scrollRestoreListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int p, float pos, int posOffsetPixels) {

                // -1 means nothing to restore. It is reset after the first scroll callback, so the
                // restore happens only once.
                if (activity.savedPosition!= -1) {
                    // Looks up the page of the saved tab, not the page that is scrolling. If that
                    // page is not created yet, the restore is dropped, because savedPosition is
                    // still reset to -1.
                    MoreLikeThisPageFragment fragment = (MoreLikeThisPageFragment)pagerAdapter.getFragment(activity.pendingCount);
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
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The tab jump runs 100 ms later, after onResume has returned.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Animates to the tab index that onPause stored in pendingCount.
                viewPager.setCurrentItem(activity.pendingCount, true);
            }
        }, 100);
    }


    /**
     * Calls back with "done" when galleries for galleryId are already pending, and with a null
     * result when offline. Otherwise it issues a GET whose result PictureGalleryLoadCallback
     * handles.
     */
    private void loadGalleries(final FutureCallback<String> callback, final PackActivity packActivity, String galleryId) {

        // The same ReportService goes to both the response parser and the load callback of this
        // request.
        final ReportService service = new ReportService();

        // A search different from the last one discards the pending galleries and forces a reload.
        // Repeating the same search reuses them and calls back with "done".
        if ((GalleryStore.lastSearch == null) || (!GalleryStore.lastSearch.equals(galleryId))) {
            GalleryStore.pendingGalleries.clear();
        }
        GalleryStore.lastSearch = galleryId;

        // After a filter change the list was just cleared, so this branch always fetches. The same
        // filter with an earlier empty result fetches again too.
        if ((GalleryStore.pendingGalleries == null) || (GalleryStore.pendingGalleries.isEmpty())) {
            if(!Colouring.isNetworkConnected(packActivity.getApplicationContext())) {
                // When offline, failure is reported and no request is issued.
                callback.onCompleted(null, null);
                return;
            }

            GalleryStore.pendingGalleries.clear();

            Context context = packActivity.getApplicationContext();
            PictureGalleryLoadCallback loadCallback = new PictureGalleryLoadCallback(galleryId, packActivity, service, callback);

            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(ImageCache.imageUrl);
            pathBuilder.append("/colouring/api/2.0/");
            pathBuilder.append("gallery/bestof");
            pathBuilder.append("/");
            // Always asks for the first 100 entries, ".../gallery/bestof/{galleryId}/0/100",
            // against imageUrl rather than baseUrl.
            pathBuilder.append(galleryId).append("/").append(0).append("/").append(100);

            String path = pathBuilder.toString();
            // Ion.getDefault returns the shared Ion instance, and build(context) starts a request
            // on the application context.
            Ion loader = Ion.getDefault(context);
            Builders.Any.B httpGet = loader.build(context).load("GET", path);

            // LatestGalleryResponseType parses the body into a LatestGallery, and loadCallback
            // receives it together with any exception.
            Future<LatestGallery> future = httpGet.as(new LatestGalleryResponseType(service));
            future.setCallback(loadCallback);
        } else {
            callback.onCompleted(null, "done");
        }
    }
}
