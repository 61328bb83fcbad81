/*
 * Shows a localized help page from the app's assets in a WebView and offers a button that opens
 * the developer's store page. onCreateView titles the action bar and picks the asset file by
 * language and country. It jumps to an anchor taken from the first string in the fragment
 * arguments. If the localized file is missing, it falls back to a generic help page. While
 * resumed, the toolbar's navigation icon goes through the same onClick as the button, so any view
 * other than the button acts as back. Five options menu items are hidden while the fragment is
 * shown.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.PackActivity;

import java.io.IOException;
import java.util.Locale;

import androidx.appcompat.app.ActionBar;

public class HelpFragment extends BaseFragment implements View.OnClickListener {

    public WebView webView;
    public Button moreGamesButton;




    @Override
    public void onClick(final View view) {
        // View identity decides the action: only the more-games button opens the store, and the
        // toolbar navigation icon registered in onResume lands in the else branch.
        if(view == moreGamesButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW, StoreLinks.developerPageUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            // Restricting the intent to this package sends the view request to that one app.
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } else {
            ((PackActivity)getActivity()).onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        ActionBar actionBar = ((PackActivity) getActivity()).getSupportActionBar();
        String title = getString(R.string.help);
        if(actionBar != null) {
            actionBar.setTitle(title);
        }
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        getArguments().getInt("PARENT_ID");
        labels = getArguments().getStringArray("ARGS_ID");
        webView = (WebView) rootView.findViewById(R.id.help_webview);
        webView.setWebViewClient(new LinkWebViewClient(getActivity().getApplicationContext()));
        String anchor = "";
        // An empty label array leaves the anchor empty, so the page opens at its top. Otherwise
        // the first label becomes a fragment identifier: a label tools gives #tools.
        if(labels.length > 0) {
            anchor = "#" + labels[0];
        }
        String localeString = Locale.getDefault().getLanguage();
        // The languages de, fr, it and ru keep their bare code. Spanish in the US becomes es-rUS,
        // Portuguese in Brazil becomes pt-rBR, and any other language with country US becomes
        // en-rUS. For example, Japanese in the US loads help_en-rUS_gm.html, while Spanish in
        // Spain stays es.
        if(!localeString.equals("de") && !localeString.equals("fr") && !localeString.equals("it") && !localeString.equals("ru")) {
            if (localeString.equals("es")) {
                if (Locale.getDefault().getCountry().equals("US")) {
                    localeString = "es-rUS";
                }
            } else if (localeString.equals("pt")) {
                if (Locale.getDefault().getCountry().equals("BR")) {
                    localeString = "pt-rBR";
                }
            } else {
                if (Locale.getDefault().getCountry().equals(Locale.US.getCountry())) {
                    localeString = "en-rUS";
                }
            }
        }

        String htmlFile = "help_" + localeString + "_gm.html";
        try {
            // Opening and closing the asset only probes that it exists. An IOException for a
            // missing file switches to help.html with the same anchor.
            getResources().getAssets().open(htmlFile).close();
            webView.loadUrl("file:///android_asset/" + htmlFile + anchor);
        } catch(IOException e) {
            webView.loadUrl("file:///android_asset/help.html" + anchor);
        }

        moreGamesButton = (Button) rootView.findViewById(R.id.moreGames);
        moreGamesButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        // findItem returns null when the menu lacks an item, so each lookup is checked before it
        // is hidden.
        MenuItem item = menu.findItem(R.id.action_my_artwork);
        if(item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_gallery);
        if(item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_home);
        if(item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_piggybank);
        if(item != null) {
            item.setVisible(false);
        }
        item = menu.findItem(R.id.action_wallet);
        if(item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PackActivity activity = (PackActivity)getActivity();
        // The up arrow is switched off and back on before the toolbar navigation listener is
        // pointed at this fragment, whose onClick then treats the click as back.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.topToolbar.setNavigationOnClickListener(this);
    }
}
