/*
 * Supplies one GalleryFragment page per gallery to a ViewPager. The page count and titles come
 * from the title list that setGalleries rebuilds. A SparseArray tracks the fragments that
 * currently exist: getItem adds each page it creates, destroyItem removes it, and
 * getExistingFragment looks pages up without creating them.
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

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    public List<Gallery> galleries;
    public ArrayList<CharSequence> titles;
    /**
     * Keyed by page position, so it only holds pages the pager has created and not yet destroyed.
     */
    public SparseArray<GalleryFragment> fragments;

    public GalleryPagerAdapter(FragmentManager fm, PackActivity activity) {
        super(fm);
        this.titles = new ArrayList<>();
        this.fragments = new SparseArray<>();
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        super.destroyItem(collection, position, view);
        // Drops the entry so getExistingFragment no longer returns a fragment the pager has torn
        // down.
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        // The count comes from titles, not from galleries, so it is zero until setGalleries has
        // run.
        return this.titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // The page position is passed as the gallery id, so the fragment relies on galleries being
        // indexed by list position.
        args.putInt("ARG_GALLERY_ID", position);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        this.fragments.put(position, fragment);
        return fragment;
    }

    /**
     * Returns null for any position whose page is not currently created.
     */
    public Fragment getExistingFragment(int position) {
        return this.fragments.get(position);
    }

    /**
     * Titles are rebuilt before notifyDataSetChanged() so the page count follows the new list; a null value throws.
     */
    public void setGalleries(List<Gallery> value) {
        this.galleries = value;

        this.titles = new ArrayList<>();
        for (Gallery gallery : this.galleries) {
            this.titles.add(gallery.getName());
        }
        notifyDataSetChanged();
    }


}
