/*
 * Shows one gallery's posts in a grid backed by ImageHelper. The gallery is taken from
 * GalleryStore.galleries, with the galleryId argument used as an index. With a userId, that
 * author's posts are loaded into the gallery and the title may name the author. More pages load
 * through an EndlessScrollListener. The grid jumps to postId or to the static scrollToId when
 * either is set, and onResult, the ReportCallback, also jumps to scrollToId. The toolbar's
 * navigation button is routed to onClick, which goes back and closes the database helper and the
 * adapter.
 */
package com.fenvidex.colouring.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Gallery;

import app.gallery.GalleryStore;
import app.ui.BaseFragment;

/**
 * Grid of one gallery's posts, with paging, an optional author page and a return to a saved scroll
 * position.
 */
public class GalleryPostsFragment extends BaseFragment implements View.OnClickListener, ReportService.ReportCallback{

    public GridView gridView;
    public Gallery gallery = null;
    public String userId;
    public String galleryId;
    public String postId;
    public ImageHelper adapter = null;
    public CommentReportHelper interactionDb = null;
    /**
     * Static so the scroll target outlives this fragment instance. It is cleared once used and on
     * back navigation.
     */
    public static String scrollToId = null;


    /**
     * onCreate reads these arguments back under the same keys.
     */
    public static GalleryPostsFragment newInstance(int parentId,String[] args, String userId, String galleryId,String postId) {
        Bundle b = new Bundle();
        b.putInt("PARENT_ID", parentId);
        b.putStringArray("ARGS_ID",args);
        b.putString("ARG_USER_ID", userId);
        b.putString("ARG_GALLERY_ID", galleryId);
        b.putString("ARG_POST_ID",postId);

        GalleryPostsFragment fragment = new GalleryPostsFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onResult(boolean scroll) {
        if (scrollToId != null) {
            // Relies on onCreateView having created the adapter. The scroll argument is not
            // consulted.
            int position = adapter.positionOf(scrollToId);
            gridView.setSelection(position);
        }
    }

    @Override
    public void onClick(View view) {
        PackActivity activity = (PackActivity) getActivity();

        // show the bottom toolbar
        boolean portrait = Colouring.isPortrait(activity.getApplicationContext());
        // The bottom toolbar is shown again only in landscape.
        if (!portrait) {
            activity.showBottomToolbar();
        }
        // navigate back
        activity.onBackPressed();

        // Cleared so a later instance does not scroll to this item.
        scrollToId = null;

        if (interactionDb != null) {
            interactionDb.close();
        }

        if (adapter != null) {
            adapter.close();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        int mSectionNumber = arguments.getInt("PARENT_ID");
        labels = getArguments().getStringArray("ARGS_ID");
        userId = getArguments().getString("ARG_USER_ID");
        this.postId = getArguments().getString("ARG_POST_ID");
        this.galleryId = getArguments().getString("ARG_GALLERY_ID");
        // Opened on every onCreate; onClick is the only place that closes it.
        interactionDb = new CommentReportHelper(getActivity());
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final PackActivity a = (PackActivity) getActivity();
        final ActionBar actionBar = a.getSupportActionBar();
        String ourTitle = getString(R.string.gallery_detail_page);
        if (actionBar != null) {
            actionBar.setTitle(ourTitle);
        }
        try {
            // galleryId is parsed as an index into GalleryStore.galleries. Non-numeric or
            // too-large ids and an empty store all fall back to a new empty Gallery; for example,
            // "7" with 5 galleries gives an empty one.
            if (this.galleryId != null && GalleryStore.galleries.size() != 0) {
                int id = Integer.parseInt(this.galleryId);
                if (GalleryStore.galleries.size() <= id) {
                    gallery = new Gallery();
                } else {
                    gallery = GalleryStore.galleries.get(id);
                }
            } else {
                gallery = new Gallery();
            }
        } catch (NumberFormatException ex) {
            gallery = new Gallery();
        }
        View v = inflater.inflate(R.layout.gallery_detail_fragment_page, container, false);
        v.setBackgroundColor(a.themeColor);
        gridView = (GridView) v.findViewById(R.id.gallery_detail_grid);
        // The last argument is true only when showing a single user's page.
        this.adapter = new ImageHelper(getActivity(), this.gallery, this.userId != null);
        if (this.userId != null) {
            // Loads page 0 of that user's posts, with this fragment passed as the ScrollCallback.
            GalleryStore.loadGalleryPageWithListener((PackActivity) getActivity(), this.gallery, this.userId, 0, this.adapter, this);
            LabelHolder labelHolder = GalleryStore.authorsByToken.get(this.userId);
            if (labelHolder != null) {
                // The title shows the author's name only if that author is already cached.
                actionBar.setTitle(getResources().getString(R.string.gallery_page) + ": " + labelHolder.text);
            }
        }
        // The selection is set before the adapter is attached to the grid.
        if (postId != null) {
            // postId is applied before scrollToId, so when both are set the scrollToId position
            // wins because it is set last.
            int position = adapter.positionOf(postId);
            gridView.setSelection(position);
        }

        // if we saved a scroll position, scroll to it
        if (scrollToId != null) {
            int position = adapter.positionOf(scrollToId);
            gridView.setSelection(position);
            // Consumed here so the saved position applies only once.
            scrollToId = null;
        }

        gridView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean loadMore(int page, int totalItemsCount) {
                // Another page is requested only when the item count is an exact multiple of 100
                // and page is below 10. Example: 300 items on page 3 loads more, 250 items stops.
                boolean atPageStart = totalItemsCount%100 ==0;
                if(page >= 10 || atPageStart==false){
                    return false;
                }
                // Later pages go through loadGalleryPage without the userId or this fragment,
                // unlike page 0 of a user page.
                GalleryStore.loadGalleryPage(a, gallery, page, adapter);
                return true;
            }
        });
        gridView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Global navigation actions are hidden on this page.
        MenuItem item = menu.findItem(R.id.action_my_artwork);
        if (item != null) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.action_gallery);
        if (item != null) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.action_home);
        if (item != null) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.action_piggybank);
        if (item != null) {
            item.setVisible(false);
        }

        item = menu.findItem(R.id.action_wallet);
        if (item != null) {
            item.setVisible(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // override the default back button behaviour
        PackActivity activity = (PackActivity) this.getActivity();
        // The false-then-true pair ends with the up arrow enabled.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Toolbar navigation goes to onClick, which goes back and closes the database and adapter.
        activity.topToolbar.setNavigationOnClickListener(this);

    }
}
