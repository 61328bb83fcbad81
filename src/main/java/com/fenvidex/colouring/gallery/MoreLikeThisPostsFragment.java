/*
 * Shows one gallery's images in a grid. ARG_GALLERY_ID chooses the gallery as an index into
 * GalleryStore.pendingGalleries, ARG_USER_ID optionally limits it to one user, and ARG_POST_ID
 * optionally positions it at one post. onCreate reads the arguments and opens a
 * CommentReportHelper. onCreateView resolves the gallery, builds an ImageHelper and wires endless
 * paging through GalleryStore.loadGalleryPage. onResume makes the toolbar's up arrow call onClick,
 * which goes back and closes both helpers, and the options menu hides the main navigation actions
 * while this screen shows.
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

import app.gallery.GalleryStore;
import app.ui.BaseFragment;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Gallery;

/**
 * Grid of one gallery's images. It can be limited to one user's uploads and scrolled to one post.
 */
public class MoreLikeThisPostsFragment extends BaseFragment implements View.OnClickListener, ReportService.ReportCallback {

    public static final int DEFAULT_POSITION = 0;

    /**
     * When non-null, the first page is loaded for this user, and the title gains the author's
     * label if one is stored.
     */
    public String userId;
    public String postId;
    /**
     * Kept as a string and parsed as a list index in onCreateView.
     */
    public String galleryId;
    public Gallery gallery = null;
    /**
     * Built in onCreateView around the resolved gallery. It serves the grid and is closed in
     * onClick.
     */
    public ImageHelper galleryAdapter = null;
    public CommentReportHelper databaseHelper = null;
    public GridView galleryGrid;

    /**
     * Receives the outcome of the user page load started in onCreateView, and ignores it.
     */
    @Override
    public void onResult(boolean ok) {

    }

    @Override
    public void onClick(View v) {
        // Leaving by the up button closes both the database helper and the image helper.
        PackActivity activity = (PackActivity) getActivity();
        // In landscape, the bottom toolbar is shown again before going back.
        if (!Colouring.isPortrait(activity.getApplicationContext())) {
            activity.showBottomToolbar();
        }
        activity.onBackPressed();
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        if (galleryAdapter != null) {
            galleryAdapter.close();
        }
    }

    /**
     * Create the gallery detail fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read the fragment arguments
        Bundle args = getArguments();
        int parentId = args.getInt("PARENT_ID");
        labels = args.getStringArray("ARGS_ID");
        this.userId = args.getString("ARG_USER_ID");
        this.postId = args.getString("ARG_POST_ID");
        this.galleryId = args.getString("ARG_GALLERY_ID");

        // Opened here and closed only when the screen is left through onClick.
        databaseHelper = new CommentReportHelper(getActivity());

        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Each item is looked up on its own, and a menu that lacks an item is left as it is.
        MenuItem actionItem = menu.findItem(R.id.action_my_artwork);
        if (actionItem != null) {
            actionItem.setVisible(false);
        }
        actionItem = menu.findItem(R.id.action_gallery);
        if (actionItem != null) {
            actionItem.setVisible(false);
        }
        actionItem = menu.findItem(R.id.action_home);
        if (actionItem != null) {
            actionItem.setVisible(false);
        }
        actionItem = menu.findItem(R.id.action_piggybank);
        if (actionItem != null) {
            actionItem.setVisible(false);
        }
        actionItem = menu.findItem(R.id.action_wallet);
        if (actionItem != null) {
            actionItem.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final PackActivity activity = (PackActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        String title = getString(R.string.mlt_gallery_page);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
        // With no gallery id, or no galleries loaded yet, an empty Gallery is shown instead.
        if (galleryId == null || GalleryStore.pendingGalleries.size() == 0) {
            gallery = new Gallery();
        } else {
            // gallery id "4" is shown as gallery "1"
            if (galleryId.equals("4")) {
                galleryId = "1";
            }
            // The id is parsed as an index; a non-numeric one, or one that is not an index of the
            // pending galleries, shows an empty Gallery too.
            try {
                int index = Integer.parseInt(galleryId);
                // For example, "2" with three pending galleries picks the third one, while "5" or
                // "-1" gives an empty Gallery.
                gallery = index >= 0 && index < GalleryStore.pendingGalleries.size() ? GalleryStore.pendingGalleries.get(index) : new Gallery();
            } catch (NumberFormatException e) {
                gallery = new Gallery();
            }
        }

        // create the primary view and bind controls
        final View resultView = inflater.inflate(R.layout.gallery_detail_fragment_page, container, false);
        resultView.setBackgroundColor(activity.themeColor);

        galleryGrid = (GridView) resultView.findViewById(R.id.gallery_detail_grid);

        // The last argument is true only when a user id was passed in.
        galleryAdapter = new ImageHelper(getActivity(), gallery, userId != null);
        // For a user's page, the title becomes the gallery title plus the author's label when one
        // is known.
        if (userId != null) {
            // Starts at page 0 for this user, and passes this fragment to receive the result
            // through onResult.
            GalleryStore.loadGalleryPageWithListener((PackActivity) getActivity(), gallery, userId, 0, galleryAdapter, this);
            // authorsByToken is keyed by the user id here. A missing entry leaves the plain title.
            LabelHolder labelHolder = GalleryStore.authorsByToken.get(userId);
            if (labelHolder != null) {
                String title1 = getResources().getString(R.string.mlt_gallery_page);
                actionBar.setTitle(title1 + ": " + labelHolder.text);
            }
        }
        // Scrolls the grid to the post that was opened.
        if (postId != null) {
            // The position comes from the items galleryAdapter holds at this moment for postId.
            int position = galleryAdapter.positionOf(postId);
            galleryGrid.setSelection(position);
        }
        galleryGrid.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean loadMore(int page, int totalItemsCount) {
                // load more only while under 10 pages and after full pages of 100
                int pageSize = totalItemsCount % 100;
                // For example, page 3 with 300 items loads. With 250 items, where the last page
                // came back partial, loading stops; it also stops at page 10.
                if (page < 10 && pageSize == 0) {
                    GalleryStore.loadGalleryPage(activity, gallery, page, galleryAdapter);
                    return true;
                }
                return false;
            }
        });
        galleryGrid.setAdapter(galleryAdapter);

        return resultView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final PackActivity activity = (PackActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set on every resume so that the up arrow reaches this fragment's onClick.
        activity.topToolbar.setNavigationOnClickListener(this);
    }
}
