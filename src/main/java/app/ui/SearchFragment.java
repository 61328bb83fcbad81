/*
 * Runs picture searches on keywords. Typed text is lowercased and URI-encoded, and once it is at
 * least minLength characters and has stayed the same for 500 ms it is sent to ImageCache. Each
 * result replaces the pictures of the shared category shown in the grid, and the result's keywords
 * become the dropdown. Picking a dropdown keyword sends it right away as a quoted phrase, and the
 * result is handled the same way. The static fields outlive any one fragment: lastQuery drops
 * repeated text events, and pendingQuery puts the last searched text back when the view is built
 * again.
 */
package app.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.data.Category;
import com.fenvidex.colouring.server.rest.data.Search;

import androidx.core.content.res.ResourcesCompat;

import app.gallery.ImageCache;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {


    public static final String TAG = SearchFragment.class.getSimpleName();
    public CategoryAdapter adapter = null;
    /**
     * Replaced by a new category on each onCreateView. Both callbacks read this static field when
     * they complete, so a late result fills the category of the newest view.
     */
    public static Category selectedCategory = null;
    /**
     * Holds the encoded, lowercased text last seen by the watcher. It is static, so it carries
     * over into a new fragment instance.
     */
    public static String lastQuery = null;
    /**
     * Set only when a delayed search is actually sent. It holds the encoded text, and that is what
     * gets put back into the box.
     */
    public static String pendingQuery = null;
    /**
     * Compared with the encoded length. For example "a b" becomes "a%20b", which is 5 characters,
     * so it already passes.
     */
    public int minLength = 3; // need at least 3 chars to search on
    /**
     * The last successful result from either search path.
     */
    public Search searchResult;

    public SearchFragment() {

    }

    /**
     * col is a colour resource id, not a colour value. It is resolved here, and the test below
     * compares the id itself. duration is passed through unchanged.
     */
    public void showSnackbar(View v, int resid, int duration, int col) {

        TSnackbar snackbar = TSnackbar.make(v, v.getResources().getText(resid), duration);
        View snackbarView = snackbar.getView();
        int colour = ResourcesCompat.getColor(getResources(), col, null);
        if (col == R.color.beanred) {
            TextView textView = (TextView)snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }
        snackbarView.setBackgroundColor(colour);
        snackbar.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        PackActivity packActivity = (PackActivity)getActivity();

        View rootView = inflater.inflate(R.layout.search_fragment_page, container, false);

        GridView gv = (GridView)rootView.findViewById(R.id.search_grid);
        gv.setBackgroundColor(((PackActivity)getActivity()).themeColor);
        // Starts empty and is replaced by the keyword list after each successful search.
        ArrayAdapter<String> suggestionAdapter = new ArrayAdapter<String>(packActivity, android.R.layout.simple_spinner_dropdown_item, new ArrayList<String>());
        AutoCompleteTextView autoCompleteTextView = rootView.findViewById(R.id.search_text);
        // Uses the same threshold as the search, so the dropdown and searching both begin at
        // minLength characters.
        autoCompleteTextView.setThreshold(minLength);
        autoCompleteTextView.setAdapter(suggestionAdapter);
        autoCompleteTextView.addTextChangedListener(new SearchTextWatcher(this, packActivity, rootView, autoCompleteTextView));

        autoCompleteTextView.setOnItemClickListener(new SuggestionClickListener(this, packActivity, rootView, autoCompleteTextView));

        // Taps on grid items are handled by the activity.
        gv.setOnItemClickListener(packActivity);
        selectedCategory = new Category();
        // Hue 0, half saturation and 90% value give a muted red. The 0xFFFFFF mask drops the alpha
        // byte, so %06X writes exactly six hex digits after '#'.
        int colour = Color.HSVToColor(new float[]{0, .5f, 0.9f});
        selectedCategory.col = String.format("#%06X", 0xFFFFFF & colour);
        adapter = new CategoryAdapter(getActivity(), selectedCategory);
        gv.setAdapter(adapter);
        packActivity.savedPosition = -1;

        if (pendingQuery != null) {
            // The false argument puts the text back without filtering the dropdown. The watcher
            // still sees the change.
            autoCompleteTextView.setText(pendingQuery, false);
        }

        return rootView;
    }

    /**
     * Turns edits in the search box into delayed searches, using the fragment, activity and views
     * passed in from onCreateView.
     */
    private class SearchTextWatcher implements TextWatcher {
        private final SearchFragment fragment;
        private final PackActivity activity;
        private final View view;
        private final AutoCompleteTextView searchText;

        public SearchTextWatcher(SearchFragment searchFragment, PackActivity activity, View rootView, AutoCompleteTextView autoCompleteTextView) {
            fragment = searchFragment;
            this.activity = activity;
            view = rootView;
            searchText = autoCompleteTextView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Lowercased before encoding, so "Cat" and "cat" count as the same query.
            String query = Uri.encode(s.toString().toLowerCase());
            // Check for duplicate searches.
            if (query.equals(lastQuery)) {
                return;
            }
            // Recorded before the length check. After typing "cat", deleting to "ca" and retyping
            // "cat", the text differs from lastQuery ("ca") and is searched again.
            lastQuery = query;
            // and shortcut if not long enough yet
            if (query.length() < minLength) return;

            // The Handler runs on the thread that calls the watcher. Each edit posts its own
            // runnable and none is cancelled, so only the check in run() stops stale searches. For
            // example, when typing "cats" quickly, the runnable for "cat" finds "cats" in the box
            // and returns, and only the "cats" search is sent.
            new Handler().postDelayed(new SearchDelayedRunnable(this, s, query), 500);
        }

        /**
         * Keeps the live Editable rather than a copy, so run() sees the text as it is when the
         * delay ends.
         */
        private class SearchDelayedRunnable implements Runnable {

            private final SearchTextWatcher watcher;
            private final Editable editable;
            private final String query;

            public SearchDelayedRunnable(SearchTextWatcher searchTextWatcher, Editable s, String query) {
                watcher = searchTextWatcher;
                editable = s;
                this.query = query;
            }

            public void run() {
                String currentQuery = editable.toString().toLowerCase();
                currentQuery = Uri.encode(currentQuery);
                // Only search if the text hasn't changed during the delay
                if (query.equals(currentQuery)) {
                    pendingQuery = query;
                } else return;
                // A new ImageCache is made for each search.
                ImageCache ic = new ImageCache(watcher.activity);
                ic.searchPictures(watcher.activity, currentQuery, new SearchCallback(this));
            }

            /**
             * Applies a finished search to the grid and the dropdown.
             */
            private class SearchCallback implements FutureCallback<Search> {
                private final SearchDelayedRunnable runnable;

                public SearchCallback(SearchDelayedRunnable runnable) {
                    this.runnable = runnable;
                }

                @Override
                public void onCompleted(Exception excep, Search result) {
                    // A red snackbar appears only when the device has no connection; other
                    // failures change nothing.
                    if (excep != null) {
                        if (Colouring.isNetworkConnected(runnable.watcher.activity) == false) {
                            runnable.watcher.fragment.showSnackbar(runnable.watcher.view, R.string.no_network, -1, R.color.beanred);
                        } else {
                            // otherwise nothing to do
                        }
                    } else {

                        List<String> pictures = result.getPictures();

                        // replace any previous entries
                        selectedCategory.po.clear();
                        // Fills the shared category that the grid adapter was built on in
                        // onCreateView.
                        selectedCategory.po.addAll(pictures);
                        runnable.watcher.fragment.adapter.notifyDataSetChanged();
                        // Replaces the dropdown adapter, so suggestions come from this result's
                        // keywords.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(runnable.watcher.activity, android.R.layout.simple_spinner_dropdown_item, result.getKeywords());
                        runnable.watcher.searchText.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        // The result whose keywords the dropdown offers.
                        runnable.watcher.fragment.searchResult = result;
                    }
                }
            }
        }
    }

    /**
     * Sends a keyword chosen from the dropdown as a phrase search, with no delay. It does not
     * touch lastQuery or pendingQuery.
     */
    private class SuggestionClickListener implements AdapterView.OnItemClickListener {
        private final SearchFragment fragment;
        private final PackActivity activity;
        private final View view;
        private final AutoCompleteTextView searchText;

        public SuggestionClickListener(SearchFragment searchFragment, PackActivity activity, View rootView, AutoCompleteTextView autoCompleteTextView) {
            fragment = searchFragment;
            this.activity = activity;
            view = rootView;
            searchText = autoCompleteTextView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Quotes make the keyword a single phrase. For example "cat" is sent as "%22cat%22".
            // The position is in the dropdown, which shows the keywords that match the typed text.
            String s = "\"" + ((String) searchText.getAdapter().getItem(position)).toLowerCase() + "\"";
            s = Uri.encode(s);
            ImageCache ic = new ImageCache(activity);
            // Unlike typed text, this search has no delay and no length or repeat check.
            ic.searchPictures(activity, s, new SuggestionCallback(this));
        }

        /**
         * Handles the phrase search result in the same way as SearchCallback: a snackbar when
         * offline, otherwise the grid pictures, the dropdown and searchResult are replaced.
         */
        private class SuggestionCallback implements FutureCallback<Search> {
            private final SuggestionClickListener listener;

            public SuggestionCallback(SuggestionClickListener listener) {
                this.listener = listener;
            }

            @Override
            public void onCompleted(Exception excep, Search result) {
                if (excep != null) {
                    if (Colouring.isNetworkConnected(listener.activity) == false) {

                        listener.fragment.showSnackbar(listener.view, R.string.no_network, -1, R.color.beanred);

                    } else {
                        // otherwise nothing to do
                    }
                } else {

                    List<String> pictures = result.getPictures();

                    // replace any previous entries
                    selectedCategory.po.clear();
                    // The old entries are cleared first, so the grid shows only this result's
                    // pictures.
                    selectedCategory.po.addAll(pictures);
                    listener.fragment.adapter.notifyDataSetChanged();
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(listener.activity, android.R.layout.simple_spinner_dropdown_item, result.getKeywords());
                    listener.searchText.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    listener.fragment.searchResult = result;
                }
            }
        }
    }

}
