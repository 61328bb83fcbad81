/*
 * Shows the pictures returned by PictureLibrary.loadPictures in a grid, or a title view in place
 * of the grid when that list is empty. The adapter is public so ArtworkOptionsDialog can refresh
 * it after a delete. Tapping a cell navigates to destination 17 with the picture id and the path
 * of its first user file. Storage problems raised while loading become error dialogs 700 and 701,
 * and the grid is then left without an adapter.
 */
package com.fenvidex.colouring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.data.Picture;

import app.gallery.PictureLibrary;
import app.ui.PictureGridAdapter;

import java.util.List;
import java.util.Set;

public class MyArtworkFragment extends Fragment {

    public GridView artworkGrid = null;
    public TextView titleView = null;
    public PictureGridAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar =
                ((PackActivity) getActivity()).getSupportActionBar();
        String newTitle = getString(R.string.action_my_artwork);
        if (actionBar != null) {
            actionBar.setTitle(newTitle);
        }


        // Inflate the layout for this fragment
        View root=inflater.inflate(
                R.layout.fragment_my_artwork, container, false);
        artworkGrid = (GridView) root.findViewById(R.id.artworkgrid);
        titleView = (TextView) root.findViewById(R.id.title);
        // The grid background follows the activity's current theme colour.
        artworkGrid.setBackgroundColor(((PackActivity) getActivity()).themeColor);
        final PackActivity context =  (PackActivity)getActivity();


        try {
            final List<Picture> pictures = PictureLibrary.loadPictures(getActivity());

            // Exactly one of grid and title is visible; the title serves as the empty state.
            if(pictures.size()==0) {
                artworkGrid.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);

            } else {
                artworkGrid.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);

            }
            // Owned SKUs come from the activity's static set and go to the adapter along with the
            // filter "all".
            final Set<String> ownedSkus = PackActivity.ownedSkus;

            adapter =
                    new PictureGridAdapter(getActivity().getApplicationContext(), pictures,
                            ownedSkus, "all");
            artworkGrid.setAdapter(adapter);
            artworkGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Picture clickedPicture = adapter.items.get(position);
                    String clickedPictureId = clickedPicture.getId();
                    // Takes entry 0 of the picture's user files, so each listed picture needs at
                    // least one. Items are read from the adapter so positions match what is shown.
                    String userFilename = clickedPicture.getUserFilenames(context)[0].getAbsolutePath();
                    context.navigateTo(17,false,clickedPictureId,userFilename);

                }
            });
        } catch (PictureFiles.StorageNotMountedException sme) {
            context.showErrorDialog(700,"mount err", "Pack");
        } catch (PictureFiles.DirectoryMissingException dme) {
            context.showErrorDialog(701, "dir error", "Pack");
        }

        return root;
    }



    @Override
    public void onResume() {
        super.onResume();
    }



}
