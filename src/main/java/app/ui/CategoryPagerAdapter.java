package app.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvidex.colouring.data.Category;

import java.util.List;

/**
 * Pages one CategoryPageFragment per category, titled with the category's name; page 0 is the
 * Recommended category (CategoryFragment). Created pages are remembered by position so the home
 * screen can refresh live pages.
 */
public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    public final List<Category> categories;
    public SparseArray<CategoryPageFragment> fragments = new SparseArray<>();

    public CategoryPagerAdapter(FragmentManager fm, List<Category> categories) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.categories = categories;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if (fragments != null) {
            fragments.remove(position);
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

    @Override
    public Fragment getItem(int position) {
        CategoryPageFragment fragment = position == CategoryFragment.DEFAULT_INDEX ? new CategoryFragment() : new CategoryPageFragment();
        Bundle args = new Bundle();
        args.putInt(CategoryPageFragment.ARG_CATEGORY_INDEX, position);
        fragment.setArguments(args);
        fragments.put(position, fragment);
        return fragment;
    }

    public Fragment getCachedFragment(int position) {
        return fragments == null ? null : fragments.get(position);
    }
}
