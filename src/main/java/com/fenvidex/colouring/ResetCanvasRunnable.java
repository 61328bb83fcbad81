package com.fenvidex.colouring;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.ui.PairedHistory;

/**
 * Clears a drawing back to a blank white canvas.
 */
public class ResetCanvasRunnable implements Runnable {

	public final AnnotateImageView[] views;

	public ResetCanvasRunnable(DrawingFragment.ClearCanvasTask clearTask, AnnotateImageView[] views) {
		this.views = views;
	}

	@Override
	public void run() {
		// reset the canvas data
		AnnotateImageView imageEditor = views[0];
		// Only views[0] is reset. Its whole undo history is dropped.
		PairedHistory undoList = imageEditor.undoList;
		undoList.dropFirst(undoList.count());
		// The fills are dropped too, or an undo would replay them on the blank canvas.
		synchronized (imageEditor.commandStack) {
			imageEditor.commandStack.commands.clear();
		}
		// Replaces the bitmap at the same size, then rebinds drawCanvas so later strokes land on
		// the new bitmap.
		imageEditor.offBitmap = Bitmap.createBitmap(
			imageEditor.offBitmap.getWidth(),
			imageEditor.offBitmap.getHeight(),
			Bitmap.Config.ARGB_8888
		);
		imageEditor.offBitmap.eraseColor(Color.WHITE);
		imageEditor.drawCanvas = new Canvas(imageEditor.offBitmap);
	}
}
