/*
 * Grid page that shows the library's first category through a CategoryAdapter and passes grid item
 * clicks to the host PackActivity. getAdapter and indexOfItem depend on onCreateView having
 * created the adapter.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Category;

import app.gallery.PictureLibrary;

import java.util.List;

public class CategoryFragment extends CategoryPageFragment {

	public CategoryAdapter recommendedAdapter = null;

	/**
	 * This index selects the first category; categories.get throws if the library has no
	 * categories.
	 */
	public static final int DEFAULT_INDEX = 0; 

	@Override
	public CategoryAdapter getAdapter() {
		return recommendedAdapter;
	}
	
	@Override
	public int indexOfItem(String id) {
		// The result matches the grid position because getView looks up category.po by that same
		// position.
		Category category = recommendedAdapter.category;
		// Returns -1 if id is absent. recommendedAdapter is null until onCreateView has run.
		return category.po.indexOf(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.category_fragment_page, container, false);

		GridView gridView = (GridView)rootView.findViewById(R.id.category_grid);

		// The host must be a PackActivity, since themeColor, the click listener and savedPosition
		// all come from it.
		int color = ((PackActivity)getActivity()).themeColor;
        gridView.setBackgroundColor( color );
        
        List<Category> categories = PictureLibrary.getCategories();
        Category category = categories.get(DEFAULT_INDEX);
        
        PackActivity activity = (PackActivity)getActivity();
        
        gridView.setOnItemClickListener(activity);
        
		recommendedAdapter = new CategoryAdapter(getActivity(), category);
		gridView.setAdapter(recommendedAdapter);

		// The activity's savedPosition is reset to -1 each time this view is built.
		activity.savedPosition = -1;
		
        return rootView;
    }

}
