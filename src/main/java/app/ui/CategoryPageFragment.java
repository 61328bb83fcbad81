package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Category;

/**
 * A home pager page: the grid of one category of HomeFragment.categories, whose clicks go to the
 * hosting PackActivity.
 */
public class CategoryPageFragment extends Fragment {

	public static final String ARG_CATEGORY_INDEX = "ARG_CATEGORY_INDEX";

	public CategoryAdapter adapter = null;

	public CategoryAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Position of the picture id in this page's category, or -1 if absent.
	 */
	public int indexOfItem(String id) {
		return getAdapter().category.po.indexOf(id);
	}

	public void refreshAdapter() {
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.category_fragment_page, container, false);
		GridView gridView = (GridView) rootView.findViewById(R.id.category_grid);

		PackActivity activity = (PackActivity) getActivity();
		gridView.setBackgroundColor(activity.themeColor);
		gridView.setOnItemClickListener(activity);

		Category category = HomeFragment.categories.get(getArguments().getInt(ARG_CATEGORY_INDEX));
		adapter = new CategoryAdapter(activity, category);
		gridView.setAdapter(adapter);

		activity.savedPosition = -1;

		return rootView;
	}
}
