/*
 * Shows the user's artwork as tabbed pages: a ViewPager takes whatever adapter the adapter field
 * holds when the view is built, and a TabLayout coloured with the activity's theme colour is
 * linked to it. Selecting a tab moves the pager and stores the position in currentPage. Each
 * onResume puts a fresh page callback on the pager and moves back to currentPage, so the chosen
 * page survives the view being rebuilt.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.gallery.GalleryFragment;

public class MyArtFragment extends BaseFragment {

    public TabLayout tabLayout;
    public PictureAdapter adapter;
    public View rootView;
    public int currentPage = 0;
    public String pendingSearch;
    /**
     * Kept so that the next onResume can remove this callback before adding a new one.
     */
    public ViewPager.i_2 scrollListener;

    public MyArtFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the activity's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        f.a_2 ab = ((PackActivity)getActivity()).s();
        String title = getString(R.string.action_my_artwork);
        if (ab != null) {
            ab.r("");
            ab.r(title);
        }
        rootView = inflater.inflate(R.layout.myart_home, container, false);

        final ViewPager pager = rootView.findViewById(R.id.myart_viewpager);
        // The adapter is not created here, so it must already be assigned for the pager to show
        // pages.
        pager.setAdapter(adapter);

        tabLayout = rootView.findViewById(R.id.myart_sliding_tabs);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setBackgroundColor(((PackActivity)getActivity()).themeColor);
        pager.b(new TabLayout.h_2(tabLayout));
        TabLayout.d_2 listener = new TabLayout.d_2() {
            @Override
            public void a(TabLayout.g_2 tab) {
            }

            @Override
            public void b(TabLayout.g_2 tab) {
            }

            @Override
            public void c(TabLayout.g_2 tab) {
                // currentPage is what onResume passes back to the pager, so the last chosen tab is
                // shown again after a resume.
                pager.setCurrentItem(tab.d);
                currentPage = tab.d;
            }
        };
        if (!tabLayout.U.contains(listener)) {
            tabLayout.U.add(listener);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final ViewPager pager = getView().findViewById(R.id.myart_viewpager);
        // The last resume's listener goes, so only one is on the pager.
        pager.removeOnPageChangeListener(scrollListener);
        pager.b(scrollListener = new ViewPager.i_2() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
                // Any pending search is dropped after the first call of this callback, whether or
                // not one was set.
                if (pendingSearch != null) {
                    PictureAdapter pictureAdapter = (PictureAdapter)pager.getAdapter();
                    GridView gv = (GridView)((GalleryFragment)pictureAdapter.fragments.get(currentPage))
                            .getView().findViewById(R.id.gallery_grid);
                }
                pendingSearch = null;
            }

            @Override
            public void b(int position) {

            }

            @Override
            public void c(int state) {

            }
        });
        // Restores the page recorded by the tab listener; on the first resume this is page 0.
        pager.setCurrentItem(currentPage);
    }
}
