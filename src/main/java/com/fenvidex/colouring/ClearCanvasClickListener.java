package com.fenvidex.colouring;

import android.view.View;

public class ClearCanvasClickListener implements View.OnClickListener {

    public final DrawingFragment fragment;
    public final PackActivity activity;

    public ClearCanvasClickListener(DrawingFragment fragment, PackActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // runs the task and, once it is done, resets the view; the main thread does not wait for it
        DrawingFragment.ClearCanvasTask task = fragment.new ClearCanvasTask(fragment.getActivity()) {
            @Override
            public void onPostExecute(final Void res) {
                super.onPostExecute(res);
                fragment.imageEditor.resetView();
                activity.getSupportActionBar().hide();
            }
        };
        task.execute(fragment.imageEditor);
        // The dialog closes whether or not the backup succeeded.
        fragment.dialog.dismiss();
    }
}
