/*
 * Shows an about page in a WebView, choosing a localized HTML asset from the device language,
 * country and the app variant, and falling back to a generic page with JavaScript and a bridge
 * object when that asset cannot be opened. A button opens an external URI from AppConfig, while
 * any other click, including the toolbar navigation icon registered in onResume, goes back through
 * the hosting PackActivity. The scroll position is saved as a fraction and re-applied after a
 * delay when the fragment is recreated.
 */
package com.fenvidex.colouring;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import com.fenvidex.coloring.R;

import java.io.IOException;
import java.util.Locale;

/**
 * Fragment used to display about page.
 */
public class AboutFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = AboutFragment.class.getSimpleName();

    /**
     * Set in onResume and used by getScrollFraction, so it stays zero until the fragment has
     * resumed once.
     */
    int displayHeight;
    ScrollView scrollView;
    WebView webView;
    private Button moreGamesButton;

    /**
     * Creates a new instance of the fragment with specified arguments.
     *
     * @param parentId parent id.
     * @param args     arguments passed on to the fragment.
     * @return fragment with arguments set.
     */
    public static final AboutFragment newInstance(int parentId, String[] args) {
        AboutFragment instance = new AboutFragment();
        Bundle arguments = new Bundle(2);
        arguments.putInt("PARENT_ID", parentId);
        // These keys must match the ones read back in onCreateView.
        arguments.putStringArray("ARGS_ID", args);
        instance.setArguments(arguments);

        return instance;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate layout
        View result = inflater.inflate(R.layout.fragment_about, container, false);

        // load instance state
        this.parentId = getArguments().getInt("PARENT_ID");
        // parentId and args are fields inherited from BaseFragment.
        this.args = getArguments().getStringArray("ARGS_ID");

        // load app configuration
        AppConfig.init(getActivity().getApplicationInfo());

        // update views
        this.scrollView = (ScrollView) result.findViewById(R.id.about_scroll);
        this.webView = (WebView) result.findViewById(R.id.about_webview);
        webView.setWebViewClient(new AboutWebViewClient());

        // set about page content based on language and country
        String langCountry = getLocaleSuffix();
        Log.d(TAG, "langAndCountry = " + langCountry);
        // For example, a Spanish locale in the US with variant X gives "about_es-rUS_X.html".
        String helpFileUrl = "about_" + langCountry + "_" + AppConfig.variant + ".html";
        Log.d(TAG, "helpFileUrl = " + helpFileUrl);

        AssetManager am = getResources().getAssets();
        try {
            // only checks that the localized page exists
            am.open(helpFileUrl).close();
            // Opening and closing the asset throws IOException when it is missing, which sends
            // control to the fallback page.
            webView.loadUrl("file:///android_asset/" + helpFileUrl);
        } catch (IOException e) {
            webView.loadUrl("file:///android_asset/about.html");

            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new AboutWebViewClient());

            // The page's JavaScript reaches this object under the name "Android"; JavaScript is
            // enabled only in this fallback branch.
            webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        }

        this.moreGamesButton = (Button) result.findViewById(R.id.moreGames);
        this.moreGamesButton.setOnClickListener(this);

        // restore scroll position
        if (savedInstanceState != null) {
            float scrollFraction = savedInstanceState.getFloat("SCROLL_POSITION");
            // Restoring runs only when state was saved, and is posted 300 ms later rather than
            // applied immediately.
            scrollView.postDelayed(new ScrollRestoreRunnable(AboutFragment.this, scrollFraction), 300);
        }

        return result;
    }

    private String getLocaleSuffix() {
        String langAndCountry = Locale.getDefault().getLanguage();
        // de, fr, it and ru keep the bare language code; es and pt get a region suffix only for US
        // and BR; any other language in the US becomes "en-rUS", otherwise the bare code such as
        // "ja" is kept.
        if (langAndCountry.equals("de") || langAndCountry.equals("fr") || langAndCountry.equals("it") || langAndCountry.equals("ru")) {
        } else if (langAndCountry.equals("es")) {
            if (Locale.getDefault().getCountry().equals("US"))
                langAndCountry = "es-rUS";
        } else if (langAndCountry.equals("pt")) {
            if (Locale.getDefault().getCountry().equals("BR"))
                langAndCountry = "pt-rBR";
        } else {
            if (Locale.getDefault().getCountry().equals(Locale.US.getCountry()))
                langAndCountry = "en-rUS";
        }
        return langAndCountry;
    }

    @Override
    public void onResume() {
        super.onResume();
        PackActivity pa = (PackActivity) getActivity();
        pa.g().a(false);
        pa.g().a(true);
        pa.toolbar.setNavigationOnClickListener(this);
        // Height of the default display in pixels, which getScrollFraction subtracts from the web
        // view height.
        displayHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    public void onClick(View view) {
        // Any other view, such as the toolbar navigation icon, falls through to a back press.
        if (view == this.moreGamesButton) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, AppConfig.moreGamesUri);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(browserIntent);
        } else {
            PackActivity pa = (PackActivity) getActivity();
            pa.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A fraction of the scrollable range is stored instead of a pixel offset.
        outState.putFloat("SCROLL_POSITION", getScrollFraction(scrollView));
    }

    private float getScrollFraction(ScrollView sv) {
        float scrollMax = webView.getHeight();
        // Float division: with scrollY 500, a web view height of 2400 and a display height of
        // 1400, the result is 500 / 1000 = 0.5.
        return sv.getScrollY() / (scrollMax - displayHeight);
    }
}
