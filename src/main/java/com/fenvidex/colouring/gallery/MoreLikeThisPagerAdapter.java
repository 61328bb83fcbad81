/*
 * Turns a list of galleries into tab titles and page fragments for a ViewPager, and remembers each
 * live fragment by position. getCount and getPageTitle read titles, so the pager shows pages only
 * after setGalleries has run. getItem creates pages that look up their gallery by position, and
 * destroyItem forgets them. As a result, getFragment answers only for pages the pager currently
 * holds.
 */
package com.fenvidex.colouring.gallery;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Provides the gallery page fragments to the view pager
 *
 */
public class MoreLikeThisPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept as passed. The pages read GalleryStore.pendingGalleries, not this field.
     */
    public List<Gallery> galleries;

    public ArrayList<CharSequence> titles = new ArrayList<CharSequence>();

    /**
     * Filled by getItem and trimmed by destroyItem. MoreLikeThisFragment reads it through
     * getFragment.
     */
    public SparseArray<MoreLikeThisPageFragment> fragments = new SparseArray<>();

    /**
     * Create the gallery pager adapter.
     */
    public MoreLikeThisPagerAdapter(FragmentManager fragmentManager, PackActivity activity) {
        super(fragmentManager);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Drops the cached fragment when the pager releases this position, so getFragment returns
        // null for it afterwards.
        fragments.remove(position);
    }
    /**
     * Get the number of fragments to show, based on the number of galleries.
     */
    @Override
    public int getCount() {
        // The page count follows titles; it matches galleries once setGalleries has run.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // position must be below titles.size(), and the pager asks only within getCount.
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // The position doubles as the gallery index the page reads from pendingGalleries.
        args.putInt("ARG_GALLERY_ID", position);
        MoreLikeThisPageFragment fragment = new MoreLikeThisPageFragment();
        fragment.setArguments(args);
        // Cached so getFragment can reach the live page for this position.
        fragments.put(position, fragment);

        return fragment;
    }

    public Fragment getFragment(int pos)
    {
        // SparseArray.get returns null for a position that has no cached page.
        return fragments.get(pos);
    }


    /**
     * Rebuilds the titles from the new list, one per gallery. An empty list gives zero pages.
     */
    public void setGalleries(List<Gallery> galleries) {
        this.galleries = galleries;
        titles = new ArrayList<>();
        for (Gallery gallery : galleries) {
            titles.add(gallery.getName());
        }
        notifyDataSetChanged();
    }
}
