/*
 * Builds one gallery page inside PackActivity. The gallery is picked by the "ARG_GALLERY_ID"
 * argument from GalleryStore.galleries. A grid is shown with an adapter whose pages GalleryStore
 * loads as the user scrolls, or, for galleries 2 and 3 when the customer is not signed in or their
 * posts are not loaded, a placeholder and possibly a sign-in button. Pull to refresh clears the
 * post ids and loads page 0 again. The fragment holds the chosen gallery and adapter so the
 * refresh listener can reach them.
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

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Gallery;

import app.gallery.GalleryStore;

import java.util.List;

public class GalleryFragment extends Fragment {

    public static final int defaultIndex = 0;

    public Gallery gallery = null;
    public GalleryAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means this fragment only works when hosted by PackActivity.
        final PackActivity activity = (PackActivity) getActivity();

        ActionBar controller = activity.getSupportActionBar();
        String gallery_page = getString(R.string.gallery_page);
        if (controller != null) {
            controller.setTitle("");
            controller.setTitle(gallery_page);
        }

        View v = inflater.inflate(R.layout.gallery_fragment_page, container, false);
        v.setBackgroundColor(activity.themeColor);

        // getArguments must be set, or this throws. A missing key reads as 0.
        int index = this.getArguments().getInt("ARG_GALLERY_ID");

        List<Gallery> galleries = GalleryStore.galleries;
        // With no galleries or an index out of range, the inflated page is returned with no
        // adapter or listeners attached.
        if (galleries.size() == 0 || index >= galleries.size()) {
            // no gallery for this index
        }
        else {
            this.gallery = galleries.get(index);

            final GridView gridView = (GridView) v.findViewById(R.id.gallery_grid);

            final TextView alt_message = (TextView) v.findViewById(R.id.gallery_uploaded_placeholder);
            final TextView alt_message2 = (TextView) v.findViewById(R.id.gallery_follow_placeholder);

            final Button alt_action = (Button) v.findViewById(R.id.gallery_loginBtn);
            // galleries 2 and 3 need a signed-in customer and loaded posts, otherwise a placeholder is shown
            if (gallery.id != 2 && gallery.id != 3 ||
                    (ReportService.getClientId((PackActivity) getActivity()) != null &&
                    GalleryStore.postsByGallery.get(gallery.id) != null)
            ) {
                alt_message.setVisibility(View.GONE);
                alt_message2.setVisibility(View.GONE);
                alt_action.setVisibility(View.GONE);
                gridView.setBackgroundColor(activity.themeColor);
                adapter = new GalleryAdapter(getActivity(), gallery);
                // The adapter is created before this listener, and loadMore uses it to hand newly
                // loaded posts back.
                gridView.setOnScrollListener(new EndlessScrollListener(){

                    @Override
                    public boolean loadMore(int page, int totalItemsCount) {
                        // More is loaded only while the item count is a whole multiple of 100 and
                        // page is below 10. For example, 200 items on page 2 loads another page,
                        // while 250 items means the last page came back short, so loading stops.
                        int galleryPos = totalItemsCount%100;
                        if (page < 10 && galleryPos == 0) {
                            GalleryStore.loadGalleryPage(activity, gallery, page, adapter);
                            return true;
                        }
                        return false;
                    }

                });
                gridView.setAdapter(adapter);
                // PackActivity must implement AdapterView.OnItemClickListener, or this cast
                // throws.
                gridView.setOnItemClickListener((PackActivity) getActivity());
            } else {
                // This branch is only reached for galleries 2 and 3. Gallery 2 keeps the follow
                // placeholder and gallery 3 keeps the uploaded placeholder.
                if (gallery.id == 2) {
                    alt_message.setVisibility(View.GONE);
                } else {
                    alt_message2.setVisibility(View.GONE);
                }
                SwipeRefreshLayout swipeRefreshLayout = v.findViewById(R.id.swiperefresh);
                swipeRefreshLayout.setVisibility(View.GONE);

                // A signed-in customer whose posts are not loaded yet sees only the placeholder
                // text, with no button.
                if (ReportService.getClientId((PackActivity) getActivity()) != null) {
                    alt_action.setVisibility(View.GONE);


                } else {
                    alt_action.setOnClickListener((new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Passes screen code 29 to the activity.
							activity.showScreen(29, false);
						}
			        }));
                }
            }
            // This is attached in both branches. In the placeholder branch the layout is hidden
            // and adapter is null, so a refresh does nothing there.
            final SwipeRefreshLayout swipeRefresh = v.findViewById(R.id.swiperefresh) ;

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is stopped at once rather than after the load finishes.
                    swipeRefresh.setRefreshing(false);

                    GalleryAdapter adapter = GalleryFragment.this.adapter;

                    if(adapter != null) {
                        // The post ids are emptied first so that loading starts again from page 0
                        // instead of adding to the old list.
                        adapter.gallery.po.clear();
                        GalleryStore.loadGalleryPage((PackActivity) adapter.context, adapter.gallery, 0, adapter);
                        adapter.notifyDataSetChanged();
                    }

                }
            });
        }

        return v;


    }
}
