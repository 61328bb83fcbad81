/*
 * Builds one grid page for the gallery at its argument index in GalleryStore.pendingGalleries.
 * Endless paging and pull-to-refresh both load through GalleryStore.loadGalleryPage into
 * galleryAdapter. MoreLikeThisPagerAdapter creates these pages, and MoreLikeThisFragment reads
 * their grid to save and restore scroll position. When the index is out of range, the layout is
 * returned with no grid adapter and no refresh handler, and the placeholders keep their layout
 * visibility.
 */
package com.fenvidex.colouring.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.gallery.GalleryStore;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Gallery;

/**
 * One tab of the "more like this" pager. The ARG_GALLERY_ID argument is the index into
 * GalleryStore.pendingGalleries.
 */
public class MoreLikeThisPageFragment extends Fragment {

    /**
     * Set only when the argument index falls within pendingGalleries. Otherwise it stays null.
     */
    public Gallery gallery = null;

    /**
     * Created together with gallery. The refresh handler reads this field rather than a captured
     * local.
     */
    public GalleryAdapter galleryAdapter = null;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final PackActivity activity = (PackActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        String title = getString(R.string.mlt_gallery_page);
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setTitle(title);
        }
        final View resultView = inflater.inflate(R.layout.gallery_fragment_page, container, false);

        resultView.setBackgroundColor(activity.themeColor);

        // get the index of the gallery that is being shown
        int galleryId = getArguments().getInt("ARG_GALLERY_ID");

        // Uses the same gallery_grid id that MoreLikeThisFragment looks up to save and restore the
        // scroll position.
        final GridView galleryGrid = resultView.findViewById(R.id.gallery_grid);

        // The listener reads the gallery and galleryAdapter fields when it fires, not when it is
        // registered.
        galleryGrid.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean loadMore(int page, int totalItemsCount) {
                // load more only while under 10 pages and after full pages of 100
                int pageSize = totalItemsCount % 100;
                // For example, page 2 with 200 items loads. With 180 items, a partial last page,
                // loading stops; it also stops at page 10.
                if (page < 10 && pageSize == 0) {
                    // loadGalleryPage receives the next page number and the adapter that takes the
                    // new items.
                    GalleryStore.loadGalleryPage(activity, gallery, page, galleryAdapter);
                    return true;
                }
                return false;
            }
        });
        // create main data adapter based on gallery
        if (GalleryStore.pendingGalleries.size() != 0 && galleryId < GalleryStore.pendingGalleries.size()) {
            // For example, with three pending galleries, index 2 picks the third one, while index
            // 3 leaves the page empty.
            this.gallery = GalleryStore.pendingGalleries.get(galleryId);
            TextView uploadedPlaceholder = (TextView) resultView.findViewById(R.id.gallery_uploaded_placeholder);
            TextView favouritesPlaceholder = (TextView) resultView.findViewById(R.id.gallery_follow_placeholder);
            Button loginButton = (Button) resultView.findViewById(R.id.gallery_loginBtn);

            uploadedPlaceholder.setVisibility(View.GONE);
            favouritesPlaceholder.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);

            int color = activity.themeColor;
            galleryGrid.setBackgroundColor(color);

            // The adapter wraps the host activity and the chosen gallery. Item clicks go to
            // PackActivity as the grid's OnItemClickListener.
            galleryAdapter = new GalleryAdapter(getActivity(), gallery);
            galleryGrid.setAdapter(galleryAdapter);
            galleryGrid.setOnItemClickListener((PackActivity) getActivity());

            final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) resultView.findViewById(R.id.swiperefresh);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The refresh indicator is stopped at once, not when the reload finishes.
                    swipeRefresh.setRefreshing(false);

                    GalleryAdapter galleryAdapter = MoreLikeThisPageFragment.this.galleryAdapter;
                    if (galleryAdapter != null) {
                        // The item list is emptied first, so the reload from page 0 starts from an
                        // empty list.
                        galleryAdapter.gallery.po.clear();
                        // Reloading starts again at page 0, using the adapter's own context and
                        // gallery.
                        GalleryStore.loadGalleryPage((PackActivity) galleryAdapter.context, galleryAdapter.gallery, 0, galleryAdapter);
                        // Tells the grid about the cleared list right away.
                        galleryAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        return resultView;
    }
}
