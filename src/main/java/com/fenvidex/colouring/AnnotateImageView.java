/*
 * Shows a picture and lets the user colour it with brush strokes, single-tap dabs, a colour
 * pipette and flood fill. A picture is loaded twice through BitmapLoadTask: the first result
 * becomes the displayed drawable and originalBitmap, and the second becomes offBitmap, the
 * editable layer that drawCanvas paints into. Each brush stroke or dab is kept in undoList as a
 * pair: one path in view-translated coordinates for on-screen drawing, and one in bitmap
 * coordinates for later flattening. Once more than 15 pairs exist, flattenUndo paints the oldest
 * ones into offBitmap. Taps for the dabber, pipette and flood tools go through a GestureDetector
 * to TapListener, and both that class and onTouchEvent read the scale, translateX/Y and
 * displayMatrix of the zoom base class.
 */
package com.fenvidex.colouring;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.data.Picture;
import com.fenvidex.colouring.gallery.ProfileFragment;
import com.fenvidex.colouring.server.rest.data.Customer;

import commands.CommandStack;

import app.ui.BrushPath;
import app.ui.FloodCommand;
import app.ui.FloodFill;
import app.ui.PairedHistory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Adds annotation capabilities to the ImageView. A layer is added which to draw on and
 * the touchListener is updated accordingly.
 */
public class AnnotateImageView extends ZoomImageView2 implements
		BitmapLoadTask.BitmapLoadListener {
	/**
	 * Static, so it is shared by every instance; strokes, dabs, flood fills and resetView set it
	 * to true.
	 */
	public static boolean imageEdited = false;
	public Tool lastDrawMode;
	public float baseBrushWidth;
	public long touchDownTime;
	public ProgressBar progressBar;
	public GestureDetector gestureDetector;
	public Canvas drawCanvas;
	public Bitmap offBitmap;
	public float lastX;
	public float lastY;
	public float lastRawX;
	public float lastRawY;
	public Bitmap originalBitmap;
	public Picture picture;
	public String picturePath;
	public int brushColour = Color.RED;
	/**
	 * The code sets this to 0 when idle, 1 while a brush stroke is moving, and 2 once a second
	 * pointer has thrown that stroke away.
	 */
	public int fingerStatus = 0;
	/**
	 * Index i of paths and of bitmapPaths belongs to the same stroke; every add and get below
	 * locks on this object.
	 */
	public PairedHistory undoList = new PairedHistory();
	/**
	 * Holds the FloodCommand pushed by each flood tap; committing a brush stroke clears it.
	 */
	public final CommandStack commandStack = new CommandStack(23);
	/**
	 * Stays null until setMode is called; single-finger touches are then consumed without drawing.
	 */
	public Tool mode = null;
	public Tool previousMode = null;
	public PipetteListener pipetteListener = null;
	public boolean floodFilled = false;
	public boolean brushTouched = false;
	public boolean overlayHidden = false;
	public boolean pressureSensitive = false;
	public float lastPressure = 0;
	public boolean bitmapSet = false;
	public final Context context;
	public boolean blurredLines;
	public Paint brushPaint;
	public Paint overlayPaint;
	/**
	 * Built from (event - translate) / scale, while rawStrokePath holds raw screen points until
	 * ACTION_UP maps it into bitmap space.
	 */
	public BrushPath strokePath;
	public BrushPath rawStrokePath;

	public AnnotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
		// In the layout editor no paints or paths are created, so brushPaint stays null there.
		if (!isInEditMode()) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			blurredLines = prefs
					.getBoolean("pref_blurred_lines", false);

			// Setup drawing
			brushPaint = new Paint();
			brushPaint.setAntiAlias(true);
			brushPaint.setDither(true);
			brushPaint.setColor(brushColour);
			brushPaint.setStyle(Paint.Style.STROKE);
			brushPaint.setStrokeJoin(Paint.Join.ROUND);
			brushPaint.setStrokeCap(Paint.Cap.ROUND);
			brushPaint.setStrokeWidth(25);

			// Setup canvas for displaying overlays
			overlayPaint = new Paint();
			overlayPaint.setAntiAlias(true);
			overlayPaint.setDither(true);
			overlayPaint.setColor(brushColour);
			overlayPaint.setStyle(Paint.Style.STROKE);
			overlayPaint.setStrokeJoin(Paint.Join.ROUND);
			overlayPaint.setStrokeCap(Paint.Cap.ROUND);
			overlayPaint.setStrokeWidth(25);

			strokePath = new BrushPath();
			rawStrokePath = new BrushPath();

			// Must run after the two BrushPaths exist, because it writes their paint's mask
			// filter; its flattenAll call does nothing here because undoList is still empty.
			setBlurredLines(blurredLines);
			pressureSensitive = prefs.getBoolean(
					"pref_pressure_sensitive", false);
		}
	}

	/**
	 * Draws the image on a white square imageSize + 100 wide, with a 50-pixel border that holds
	 * the logo and captions. For example, imageSize 500 gives a 600 x 600 canvas with the image at
	 * 50..550. Throws FileNotFoundException when the image file can't be opened.
	 */
	public static Bitmap createShareBitmap(PackActivity activity, Context context,
										   int imageSize, int finalImageSize, File image,
										   Bitmap overlay, boolean includeOverlay) throws FileNotFoundException {
		Bitmap baseBitmap;
		Customer customer;
		final int offset = 50;
		baseBitmap = Bitmap.createBitmap(imageSize + offset + offset, imageSize + offset
				+ offset, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(baseBitmap);
		canvas.drawColor(Color.WHITE);

		// Load base image
		InputStream inputStream = new FileInputStream(image);
		Bitmap imageBitmap = BitmapFactory.decodeStream(inputStream);
		try {
			// The stream is closed right after decoding; a failure to close is only printed.
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		canvas.drawBitmap(imageBitmap, offset, offset, null);

		// The overlay uses the same 50,50 origin, so it lines up with the image only when both are
		// the same size.
		if (includeOverlay) {
			// Write colour map on top
			canvas.drawBitmap(overlay, offset, offset, null);
		}

		// Write logo
		Bitmap logo;
		String appName = context.getString(R.string.app_name);
		// The logo resource is chosen by comparing the app_name string, ignoring case.
		if (appName.equalsIgnoreCase("colouring")) {
			logo = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.colouring_logo);
		} else {
			logo = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.coloring_logo);
		}
		// Right-aligns the logo with the image's right edge; y = (50 - logoHeight) / 2 centres a
		// logo shorter than 50 pixels inside the top border.
		canvas.drawBitmap(logo, (baseBitmap.getWidth()) - logo.getWidth()
				- offset, (offset - logo.getHeight()) / 2, null);

		// Write `by [user]` in image
		// Write the get-app text in image
		int bottomY = imageSize + offset + offset;
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setTextSize(20);
		Rect r = new Rect();
		customer = ProfileFragment.loadCustomer(activity);
		String alias = customer.getAlias();
		// Falls back to the name when no alias is set; the caption is drawn only for a non-empty
		// result.
		if (alias == null) {
			alias = customer.getName();
		}
		if (alias != null && !alias.isEmpty()) {
			String text = context.getResources().getString(R.string.by) + " "
					+ alias;
			paint.getTextBounds(text, 0, text.length(), r);
			// Text bounds are measured from the baseline, so centerY is negative; for example,
			// centerY -7 puts the baseline at (50 + 7) / 2 = 28.5 in the top border.
			canvas.drawText(text, offset, (offset - r.centerY()) / 2F, paint);
		}

		// The baseline offset is measured on the plain "by" string whether or not the alias
		// caption was drawn, so the bottom caption always gets the same offset.
		String text = context.getResources().getString(R.string.by);
		paint.getTextBounds(text, 0, text.length(), r);
		float textHeight;
		textHeight = (offset - r.centerY()) / 2F;

		String text2 = context.getResources().getString(R.string.get_app);
		paint.getTextBounds(text2, 0, text2.length(), r);
		int textWidth = r.width();
		// x = bottomY - 50 - textWidth right-aligns the text with the image's right edge. For
		// example, with imageSize 500 it ends at x = 550, and its baseline sits textHeight below
		// 550, in the bottom border.
		canvas.drawText(text2, (bottomY - offset - textWidth), bottomY
				- offset + textHeight, paint);

		// When the sizes are equal, the bordered canvas (imageSize + 100 square) is returned as
		// is; otherwise the whole canvas, borders included, is scaled to finalImageSize square
		// without filtering.
		if (finalImageSize != imageSize)
			return Bitmap.createScaledBitmap(baseBitmap, finalImageSize,
					finalImageSize, false);
		else
			return baseBitmap;
	}

	public float getBrushWidth() {
		return brushPaint.getStrokeWidth();
	}

	private int getBrushColour() {
		return brushColour;
	}

	public Tool getMode() {
		return mode;
	}

	public PairedHistory getUndoList() {
		return undoList;
	}

	private int getFingerStatus() {
		return fingerStatus;
	}

	private void setFingerStatus(int fingerStatus) {
		this.fingerStatus = fingerStatus;
	}

	public Bitmap getOffBitmap() {
		return offBitmap;
	}

	/**
	 * Paints the oldest count - maxUndoItems bitmap paths permanently into offBitmap through
	 * drawCanvas, then removes them with dropFirst. For example, 17 entries with a maximum of 15
	 * flatten entries 0 and 1, and a maximum of 0 flattens everything. drawCanvas must already
	 * exist whenever there is something to flatten.
	 */
	public final void flattenUndo(int maxUndoItems) {
		int numberToFlatten = undoList.count() - maxUndoItems;
		if (numberToFlatten > 0) {
			for (int i = 0; i < numberToFlatten; i++) {
				// Flatten first path
				BrushPath rawPath;
				// Only the read is locked; drawing happens outside the lock.
				synchronized (undoList) {
					rawPath = undoList.bitmapPaths.get(i);
				}
				drawCanvas.drawPath(rawPath, rawPath.paint);
			}
			undoList.dropFirst(numberToFlatten);
		}
	}

	/**
	 * Needs picturePath to be set first; the loaded bitmap arrives later through onBitmapLoaded.
	 */
	public final void loadPicture(int width) {
		Picture mPicture = new Picture(picturePath);
		mPicture.setSize(width);
		new BitmapLoadTask(context, this, getResources()).execute(mPicture);
	}

	/**
	 * Puts the view back to its initial translation at scale 1, and the touch handler back to its
	 * fit scale, centred.
	 */
	public void resetView() {
		translateX = initialTranslateX;
		translateY = initialTranslateY;
		scale = 1.0F;
		if (touchHandler != null) {
			// Return the touch handler to its initial zoom and position
			touchHandler.scale = touchHandler.fitScale;
			touchHandler.imagePoint.x = touchHandler.centerX;
			touchHandler.imagePoint.y = touchHandler.centerY;
			touchHandler.updateOverflowAndBounds();
			touchHandler.imageView.setScale(touchHandler.scale);
			touchHandler.imageView.translateX = touchHandler.imagePoint.x;
			touchHandler.imageView.translateY = touchHandler.imagePoint.y;
			touchHandler.imageView.postInvalidate();
		}
		postInvalidate();
		imageEdited = true;
		invalidate();
		if (touchHandler != null) {
			touchHandler.resetTouchState();
		}
	}

	@SuppressWarnings("null")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a touch handler the event is not consumed.
		if (touchHandler != null) {
			// Single pointer: the tap tools first offer the event to the gesture detector, and a
			// flood touch that is not a tap goes to the touch handler for panning and zooming.
			// Dabber and pipette touches that are not taps fall through but draw nothing.
			if (!touchHandler.multiTouch && event.getPointerCount() == 1) {
				if (mode == Tool.DABBER
						&& gestureDetector.onTouchEvent(event)) {
					return true;
				} else if (mode == Tool.PIPETTE
						&& gestureDetector.onTouchEvent(event)) {
					return true;
				} else if (mode == Tool.FLOOD
						&& gestureDetector.onTouchEvent(event)) {
					return true;
				} else if (mode == Tool.FLOOD) {
					touchHandler.onTouch(this, event);
					return true;
				}
				// Screen to view-content coordinates; for example, x 300, translateX 100 and scale
				// 2 give 100.
				float translatedX = (event.getX() - translateX) / scale;
				float translatedY = (event.getY() - translateY) / scale;
				float rawTranslatedX = event.getX();
				float rawTranslatedY = event.getY();

				if (mode == Tool.BRUSH) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Stops any running fling so the canvas doesn't move under the new
							// stroke.
							if (flingAnimator != null)
								flingAnimator.animating = false;
							if (strokePath != null) {
								strokePath.reset();
								rawStrokePath.reset();
								strokePath.moveTo(translatedX, translatedY);
								lastX = translatedX;
								lastY = translatedY;
								rawStrokePath.moveTo(rawTranslatedX, rawTranslatedY);
								lastRawX = rawTranslatedX;
								lastRawY = rawTranslatedY;
							}
							invalidate();
							// Saved so ACTION_UP can undo any width change made by pressure.
							baseBrushWidth = getBrushWidth();
							touchDownTime = System.currentTimeMillis();
							break;
						case MotionEvent.ACTION_MOVE:
							// Pressure only counts in the first 150 ms after touch-down, and it
							// can only raise the width. For example, base 25 with pressures 0.6
							// then 0.8 gives 15 then 20; after that the width stays fixed until
							// the finger lifts.
							if (pressureSensitive) {
								float pressure = event.getPressure();
								boolean isPenFirstTouch = ((System
										.currentTimeMillis() - touchDownTime) < 150);

								if (isPenFirstTouch) {
									if (pressure > lastPressure) {
										setBrushWidth(baseBrushWidth * pressure);
									}
									lastPressure = pressure;
								}
							}

							if (strokePath != null) {
								float deltaX = Math.abs(translatedX - lastX);
								float deltaY = Math.abs(translatedY - lastY);

								// Small moves on either axis get a straight segment. Larger moves
								// get a quadratic curve to the midpoint, with the previous point
								// as control, which smooths the stroke. Both paths take the same
								// branch, so their segments stay paired.
								if ((deltaX < 4) || (deltaY < 4)) {
									strokePath.lineTo(translatedX, translatedY);
									lastX = translatedX;
									lastY = translatedY;
									rawStrokePath.lineTo(rawTranslatedX,
											rawTranslatedY);
									lastRawX = rawTranslatedX;
									lastRawY = rawTranslatedY;
								} else {
									strokePath.quadTo(lastX, lastY,
											(translatedX + lastX) / 2,
											(translatedY + lastY) / 2);
									lastX = translatedX;
									lastY = translatedY;
									rawStrokePath.quadTo(lastRawX, lastRawY,
											(rawTranslatedX + lastRawX) / 2,
											(rawTranslatedY + lastRawY) / 2);
									lastRawX = rawTranslatedX;
									lastRawY = rawTranslatedY;
								}
							}

							invalidate();
							// Marks the stroke as in progress so that a second finger can discard
							// it.
							setFingerStatus(1);
							break;
						case MotionEvent.ACTION_UP:
							// Without displayMatrix the stroke is not committed, and the next
							// ACTION_DOWN resets it.
							if ((strokePath != null) && (displayMatrix != null)) {
								// Removes count() commands from the head, which empties the flood
								// command stack once a brush stroke is committed.
								int excessNumber = commandStack.count();
								if (excessNumber > 0) {
									synchronized (commandStack) {
										for (int i = 0; i < excessNumber; i++) {
											commandStack.commands.remove(0);
										}
									}
								}
								strokePath.lineTo(lastX, lastY);
								rawStrokePath.lineTo(lastRawX, lastRawY);
								// Maps the raw path into bitmap pixels with the inverse display
								// matrix and then a shift of half the image size minus translate /
								// scale, the same mapping the pipette uses. If the matrix can't be
								// inverted, only the shift is applied.
								Matrix inverse = new Matrix();
								if (displayMatrix.invert(inverse))
									rawStrokePath.transform(inverse);
								Matrix matrix = new Matrix();
								matrix.setTranslate(getImageWidth() / 2 - translateX / scale,
										getImageHeight() / 2 - translateY / scale);
								rawStrokePath.transform(matrix);
								strokePath.setPaint(brushPaint);
								rawStrokePath.setPaint(brushPaint);
								synchronized (undoList) {
									undoList.paths.add(strokePath);
									undoList.bitmapPaths.add(rawStrokePath);
								}
								imageEdited = true;
								// Keeps 15 strokes undoable; older ones are painted into
								// offBitmap.
								flattenUndo(15);
								// New path objects, so the next ACTION_DOWN's reset doesn't wipe
								// the paths just stored in undoList.
								strokePath = new BrushPath();
								rawStrokePath = new BrushPath();
							}
							invalidate();
							setFingerStatus(0);
							// Restores the width from before the pressure changes and clears
							// lastPressure for the next stroke.
							setBrushWidth(baseBrushWidth);
							lastPressure = 0;
							break;
					}
					brushTouched = true;
				}
			} else {
				// A second pointer during a stroke discards the unfinished paths; status 2 stops
				// this from happening again until a new stroke starts.
				if (getFingerStatus() == 1) {
					strokePath = new BrushPath();
					rawStrokePath = new BrushPath();
					setFingerStatus(2);
				}

				touchHandler.onTouch(this, event);
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void drawContent(Canvas canvas) {
		// Draw the image
		if (offBitmap != null) {
			// Clips to the image's on-screen rectangle, centred when it is smaller than the view.
			// For example, view height 1000 and image height 600 x scale 1 give top 200 and bottom
			// 800.
			int viewDescHeight = getHeight();
			int viewDescWidth = getWidth();
			int imageHeight = (int) (offBitmap.getHeight() * scale);
			int imageWidth = (int) (offBitmap.getWidth() * scale);

			int leftPos;
			int topPos;
			int scaledHeight = 0;
			int scaledWidth = 0;

			// If the image is smaller than the iamge view then clip the image
			if (viewDescHeight > imageHeight) {
				topPos = (viewDescHeight - imageHeight) / 2;
				scaledHeight = topPos + imageHeight;
			} else {
				topPos = 0;
				scaledHeight = viewDescHeight;
			}

			if (viewDescWidth > imageWidth) {
				leftPos = (viewDescWidth - imageWidth) / 2;
				scaledWidth = leftPos + imageWidth;
			} else {
				leftPos = 0;
				scaledWidth = viewDescWidth;
			}

			canvas.clipRect(leftPos, topPos, scaledWidth, scaledHeight);

			drawLayer(canvas, false);
			// offBitmap is centred on the canvas origin; overlayPaint never has a mask filter
			// here, so the bitmap is drawn unblurred.
			canvas.drawBitmap(offBitmap, -(getImageWidth() / 2),
					-(getImageHeight() / 2), overlayPaint);

			// Add drawings to canvas
			// Just draw the paths from undo list
			for (int i = 0; i < undoList.count(); i++) {
				BrushPath path;
				synchronized (undoList) {
					path = undoList.paths.get(i);
				}
				canvas.drawPath(path, path.paint);
			}

			// Draw paths in progress
			canvas.drawPath(strokePath, brushPaint);

			if (!overlayHidden) {
				// Draw the top layer unless it is hidden
				drawLayer(canvas, true);
			}
		}
	}

	/**
	 * Also writes the setting back to the preferences. BlurMaskFilter needs software rendering, so
	 * the layer type switches with the setting. The blur radius is width / 2 + 1, for example 13.5
	 * for width 25.
	 */
	public void setBlurredLines(boolean enabled) {
		blurredLines = enabled;
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(getContext()).edit();
		editor.putBoolean("pref_blurred_lines", enabled);
		editor.apply();
		if (blurredLines) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			float strokeWidth = brushPaint.getStrokeWidth();
			BlurMaskFilter.Blur style = BlurMaskFilter.Blur.NORMAL;
			BlurMaskFilter mBlur = new BlurMaskFilter(strokeWidth / 2F + 1, style);
			brushPaint.setMaskFilter(mBlur);
			overlayPaint.setMaskFilter(null);
			strokePath.paint.setMaskFilter(mBlur);
			rawStrokePath.paint.setMaskFilter(mBlur);
		} else {
			setLayerType(View.LAYER_TYPE_HARDWARE, null);
			brushPaint.setMaskFilter(null);
			overlayPaint.setMaskFilter(null);
			strokePath.paint.setMaskFilter(null);
			rawStrokePath.paint.setMaskFilter(null);
		}

		// Paints the whole history into offBitmap, so earlier strokes can no longer be undone one
		// by one after a toggle.
		flattenAll();
	}

	public void setBrushColour(int brushColour) {
		this.brushColour = brushColour;
		brushPaint.setColor(brushColour);
	}

	/**
	 * The blur radius depends on the width, so it is rebuilt here; for example, width 10 gives
	 * radius 6.
	 */
	public void setBrushWidth(float width) {
		brushPaint.setStrokeWidth(width);
		strokePath.paint.setStrokeWidth(width);
		rawStrokePath.paint.setStrokeWidth(width);
		if (blurredLines) {
			BlurMaskFilter.Blur style = BlurMaskFilter.Blur.NORMAL;
			BlurMaskFilter mBlur = new BlurMaskFilter(width / 2 + 1, style);
			brushPaint.setMaskFilter(mBlur);
			strokePath.paint.setMaskFilter(mBlur);
			rawStrokePath.paint.setMaskFilter(mBlur);
		} else {
			brushPaint.setMaskFilter(null);
			strokePath.paint.setMaskFilter(null);
			rawStrokePath.paint.setMaskFilter(null);
		}
	}

	public void setMode(Tool mode) {
		// lastDrawMode remembers the last brush or flood mode, and choosing PIPETTE saves the
		// current mode so a pipette tap can restore it.
		if (mode == Tool.BRUSH || mode == Tool.FLOOD) {
			lastDrawMode = mode;
		} else {
			if (mode == Tool.PIPETTE) {
				previousMode = this.mode;
			}
		}
		this.mode = mode;

		// Each tap tool gets a new detector whose TapListener captures the mode. Other modes set
		// it to null, which onTouchEvent never reads because it only consults it for these three.
		if (mode == Tool.DABBER || mode == Tool.PIPETTE
				|| mode == Tool.FLOOD) {
			gestureDetector = new GestureDetector(getContext(),
					new TapListener(getContext(), this.mode, this));
		} else {
			gestureDetector = null;
		}
	}

	public void setPipetteListener(PipetteListener pipetteListener) {
		this.pipetteListener = pipetteListener;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public void setProgressValue(int value) {
		if (progressBar != null) {
			progressBar.setProgress(value);
		}
	}

	public void setUndoList(PairedHistory undoList) {
		this.undoList = undoList;
	}

	@Override
	public void onFileLoaded(File file) {
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {

		// The first result is shown as the drawable, kept as originalBitmap, and triggers a second
		// load of the same picture at its width. That second result becomes offBitmap, the layer
		// drawCanvas paints into. DENSITY_NONE keeps it from being rescaled for screen density.
		// The progress bar is hidden after each result.
		if (bitmapSet) {
			offBitmap = bitmap;
			offBitmap.setDensity(Bitmap.DENSITY_NONE);
			drawCanvas = new Canvas(offBitmap);
			strokePath = new BrushPath();
			rawStrokePath = new BrushPath();
			invalidate();
		} else {
			bitmapSet = true;
			setImageBitmap(bitmap);
			loadPicture(bitmap.getWidth());
			invalidate();
			originalBitmap = bitmap;
		}

		if (progressBar != null) {
			progressBar.setVisibility(ProgressBar.GONE);
		}
	}

	public void flattenAll() {
		if (undoList.count() != 0) {
			flattenUndo(0);
		}
	}

	public interface PipetteListener {
	}

	// Find out what was tapped
	public class TapListener extends GestureDetector.SimpleOnGestureListener {
		public final Tool mode;

		public int intrinsicWidth;
		public int intrinsicHeight;

		public TapListener(Context context, Tool mode, ImageView view) {
			this.mode = mode;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// Intrinsic sizes give the half-size offset used to map taps into bitmap pixels.
			intrinsicWidth = imageDrawable.getIntrinsicWidth();
			intrinsicHeight = imageDrawable.getIntrinsicHeight();

			float translatedX = (event.getX() - translateX) / scale;
			float translatedY = (event.getY() - translateY) / scale;

			if (displayMatrix == null)
				return super.onSingleTapUp(event);

			Rect mDrawableBounds = imageDrawable.getBounds();

			// Taps outside the drawable's bounds do nothing.
			if (translatedX < mDrawableBounds.left
					|| translatedY < mDrawableBounds.top
					|| translatedX > mDrawableBounds.right
					|| translatedY > mDrawableBounds.bottom)
				return super.onSingleTapUp(event);
			// A dab is a filled circle of radius 5 in content space, and 5 x scale in screen space
			// before it is mapped into bitmap space like a brush stroke. The brush is switched to
			// FILL only while the dab paths take their paint, then set back to STROKE.
			if (mode == Tool.DABBER) {
				BrushPath translatedPath = new BrushPath();
				translatedPath.addCircle(translatedX, translatedY, 5,
						Path.Direction.CW);
				float rawTranslatedX = event.getX();
				float rawTranslatedY = event.getY();

				BrushPath rawTranslatedPath = new BrushPath();
				rawTranslatedPath.addCircle(rawTranslatedX, rawTranslatedY, 5
						* scale, Path.Direction.CW);
				// Translate back to original coordinates by mapping through
				// transform
				Matrix inverse = new Matrix();
				if (displayMatrix.invert(inverse)) {
					rawTranslatedPath.transform(inverse);
				}
				Matrix matrix = new Matrix();
				matrix.setTranslate(intrinsicWidth / 2 - translateX / scale,
						intrinsicHeight / 2 - translateY / scale);
				rawTranslatedPath.transform(matrix);

				brushPaint.setStyle(Paint.Style.FILL);
				translatedPath.setPaint(brushPaint);
				rawTranslatedPath.setPaint(brushPaint);

				// Add dabs to path and draw them on the canvas
				synchronized (undoList) {
					undoList.paths.add(translatedPath);
					undoList.bitmapPaths.add(rawTranslatedPath);
				}
				imageEdited = true;
				brushPaint.setStyle(Paint.Style.STROKE);
				flattenUndo(15);
				invalidate();
			} else if (mode == Tool.PIPETTE) {
				// Map current zoom/translate to offBitmap
				Matrix inverse = new Matrix();
				displayMatrix.invert(inverse);
				// Get touch point on image
				float[] touchedPoint = new float[] { event.getX(), event.getY() };
				inverse.mapPoints(touchedPoint);

				// Get corresponding point on original image
				int x = (int) ((touchedPoint[0] + intrinsicWidth / 2) - translateX
						/ scale);
				int y = (int) ((touchedPoint[1] + intrinsicHeight / 2) - translateY
						/ scale);

				Bitmap pixel = null;
				try {
					// A point outside offBitmap makes createBitmap throw, and the tap is then
					// ignored.
					pixel = Bitmap.createBitmap(offBitmap, x, y, 1, 1);
				} catch (IllegalArgumentException iArg) {
					return super.onSingleTapUp(event);
				}

				// Draw all the current paths onto our 1x1 image
				Bitmap finishedPixel = pixel.copy(Bitmap.Config.ARGB_8888, true);
				Canvas c = new Canvas(finishedPixel);
				// Shifts by -x, -y so that the history paths land on this single pixel.
				c.translate(x * -1, y * -1);
				for (int i = 0; i < undoList.count(); i++) {
					BrushPath rawPath;
					synchronized (undoList) {
						rawPath = undoList.bitmapPaths.get(i);
					}
					c.drawPath(rawPath, rawPath.paint);
				}

				int newColor = finishedPixel.getPixel(0, 0);

				// Requires pipetteListener to be a DrawingFragment. Restoring previousMode also
				// rebuilds the gesture detector for that mode.
				DrawingFragment listener = (DrawingFragment) pipetteListener;
				listener.onColourPicked(newColor);
				listener.imageEditor.setBrushColour(newColor);
				AnnotateImageView listenerView = listener.imageEditor;
				listenerView.setMode(listenerView.previousMode);
				listener.pipetteButton.setSelected(false);

				return true;
			} else if (mode == Tool.FLOOD) {
				floodFilled = true;
				// Map current zoom/translate to original bitmap
				Matrix inverse = new Matrix();
				displayMatrix.invert(inverse);
				// Get touch point on image
				float[] touchedPoint = new float[] { event.getX(), event.getY() };
				inverse.mapPoints(touchedPoint);

				// Get corresponding point on original image
				int x = (int) ((touchedPoint[0] + intrinsicWidth / 2) - translateX
						/ scale);
				int y = (int) ((touchedPoint[1] + intrinsicHeight / 2) - translateY
						/ scale);

				// Simulate drawing to flatten path onto image
				flattenUndo(0);

				Bitmap pixel;
				try {
					pixel = Bitmap.createBitmap(offBitmap, x, y, 1, 1);
				} catch (IllegalArgumentException iArg) {
					return super.onSingleTapUp(event);
				}

				@SuppressWarnings("ResourceType") Bitmap finishedPixel = pixel.copy(Bitmap.Config.ARGB_8888, true);
				int targetColour = finishedPixel.getPixel(0, 0);

				FloodFill flood = new FloodFill(offBitmap, originalBitmap, targetColour,
						getBrushColour(), 20, 230);
				// Fills offBitmap in place, using originalBitmap too; the command records the same
				// colours, point and parameters.
				flood.fill(x, y, overlayHidden);
				// Undo fills the brush colour back with the colour that was under the tap.
				FloodCommand command = new FloodCommand(getBrushColour(), targetColour,
						x, y, 20, 230);
				synchronized (commandStack) {
					commandStack.commands.add(command);
				}
				imageEdited = true;
				// A new canvas is made over the filled offBitmap for later flattening.
				drawCanvas = new Canvas(offBitmap);
				invalidate();
			}
			return super.onSingleTapUp(event);
		}
	}
}
