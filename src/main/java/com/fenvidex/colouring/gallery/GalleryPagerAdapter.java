package com.fenvidex.colouring.gallery;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.j0_2;

import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages one GalleryFragment per gallery title and remembers created fragments by position so the
 * host can reach live pages.
 */
public class GalleryPagerAdapter extends j0_2 {

    public List<Gallery> galleries;
    public ArrayList<CharSequence> titles;
    public SparseArray<GalleryFragment> fragments;

    public GalleryPagerAdapter(FragmentManager fm, PackActivity activity) {
        super(fm);
        this.titles = new ArrayList<>();
        this.fragments = new SparseArray<>();
    }

    @Override
    public void a(ViewGroup collection, int position, Object view) {
        super.a(collection, position, view);
        // Removed on destroy so getExistingFragment never returns a destroyed page.
        fragments.remove(position);
    }

    @Override
    public int c() {
        return this.titles.size();
    }

    @Override
    public CharSequence e(int position) {
        return this.titles.get(position);
    }

    @Override
    public Fragment i(int position) {
        Bundle args = new Bundle();
        // The page position doubles as the gallery id, so page order must match the galleries list
        // order.
        args.putInt("ARG_GALLERY_ID", position);
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        this.fragments.put(position, fragment);
        return fragment;
    }

    public Fragment getExistingFragment(int position) {
        return this.fragments.get(position);
    }

    /**
     * Titles are rebuilt before f() so the page count follows the new list; a null value throws.
     */
    public void setGalleries(List<Gallery> value) {
        this.galleries = value;

        this.titles = new ArrayList<>();
        for (Gallery gallery : this.galleries) {
            this.titles.add(gallery.getName());
        }
        f();
    }


}
