/*
 * Shows a plain ListView as a dialog. BlockedUserAdapter fills it from the blocks that
 * CommentReportHelper reads from its readable database, and the adapter also receives this dialog.
 */
package com.fenvidex.colouring.gallery;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The users blocked on this device (the local blocks table), one BlockedUserAdapter row each,
 * whose checkbox blocks or unblocks.
 */
public class BlockedUsersDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommentReportHelper blockStore = new CommentReportHelper(getActivity());
        ListView list = new ListView(getActivity());
        list.setAdapter(new BlockedUserAdapter(getActivity(), blockStore.getBlocks(blockStore.getReadableDatabase()), this));
        // The helper is closed as soon as getBlocks returns; the adapter never receives the helper
        // itself.
        blockStore.close();
        return list;
    }
}
