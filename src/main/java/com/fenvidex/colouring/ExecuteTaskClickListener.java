package com.fenvidex.colouring;

import android.view.View;

import java.util.concurrent.ExecutionException;

public class ExecuteTaskClickListener implements View.OnClickListener {

    public final DrawingFragment fragment;
    public final PackActivity activity;

    public ExecuteTaskClickListener(DrawingFragment fragment, PackActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // runs the task and waits for it before resetting the view
        DrawingFragment.BackupTask task = fragment.new BackupTask(fragment.getActivity());
        task.execute(fragment.imageEditor);
        try {
            task.get();
            fragment.imageEditor.resetView();
            activity.getSupportActionBar().hide();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // The dialog closes whether or not the backup succeeded.
        fragment.dialog.dismiss();
    }
}
