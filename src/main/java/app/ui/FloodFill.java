/*
 * Scanline flood fill on an ARGB bitmap. The constructor copies the working bitmap and a
 * same-sized reference bitmap into pixel arrays. fill sets per-channel colour bounds around a
 * seed, then drains a queue of Spans: fillSpan paints one horizontal run, blends the pixel just
 * past each end with the fill colour, and queues the run. The loop then tests the rows above and
 * below every queued run. visited and queue are only created in fill, so fillSpan works only
 * during a fill, and the painted pixels are written back to the bitmap at the end.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {
	public Bitmap bitmap = null;
	/**
	 * The constructor replaces this with the same tolerance on all four channels.
	 */
	public int[] tolerance = new int[]{0, 0, 0, 0};
	public int width = 0;
	public int height = 0;
	public int[] pixels = null;
	public int[] originalPixels = null;
	public int fillColor = 0;
	/**
	 * Holds the red, green, blue and alpha of the target colour. fill replaces all four with the
	 * seed pixel's colour whenever red is 0.
	 */
	public final int[] seedColor = new int[]{0, 0, 0, 0};
	public boolean[] visited;
	public Queue<Span> queue;
	
	/**
	 * These per-channel bounds are set in fill as seed ± tolerance, clamped to 0..255.
	 */
	public int redMin = 0;
	public int redMax = 0;
	public int greenMin = 0;
	public int greenMax = 0;
	public int blueMin = 0;
	public int blueMax = 0;
	/**
	 * When this is false, a pixel whose reference alpha is at or above alphaThreshold stops the
	 * fill, so opaque line art acts as a wall.
	 */
	public boolean opaqueOnly = false;
	public int alphaThreshold = 230;

	/**
	 * Describes one filled run, covering columns xStart through xEnd inclusive on the given row.
	 */
	public class Span {
		public Span(int xStart, int xEnd, int row) {
			this.xStart = xStart;
			this.xEnd = xEnd;
			this.row = row;
		}
		public final int xStart;
		public final int xEnd;
		public final int row;
	}

	public FloodFill(Bitmap bmp, Bitmap orig, int targetColor, int newColor, int tolerance, int alphaThreshold) {
		width = bmp.getWidth();
		height = bmp.getHeight();
		bitmap = bmp;
		pixels = new int[width * height];
		originalPixels = new int[width * height];

		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		orig.getPixels(originalPixels, 0, width, 0, 0, width, height);
		fillColor = newColor;
		seedColor[0] = Color.red(targetColor);
		seedColor[1] = Color.green(targetColor);
		seedColor[2] = Color.blue(targetColor);
		seedColor[3] = Color.alpha(targetColor);

		this.tolerance = new int[]{tolerance, tolerance, tolerance, tolerance};
		
		this.alphaThreshold = alphaThreshold;
	}

	/**
	 * Only the working pixel's RGB is tested. For example, seed (200,100,50) with tolerance 10
	 * accepts red 190..210, green 90..110 and blue 40..60.
	 */
	public final boolean matchesRange(int idx) {
		int r = pixels[idx] >>> 16 & 0xFF;
		int g = pixels[idx] >>>  8 & 0xFF;
		int b = pixels[idx]        & 0xFF;
		
		if (!opaqueOnly)
		{
			int a2 = Color.alpha(originalPixels[idx]);
			if (a2>=alphaThreshold) return false; // check alpha too
		}

		return (r>=redMin && r<=redMax && g>=greenMin && g<=greenMax && b>=blueMin && b<=blueMax);
	}

	
	/**
	 * x and y must lie inside the bitmap. The start pixel is painted without a test, so callers
	 * check it first.
	 */
	public final void fillSpan(int x, int y) {
		
		int start = x;
		int idx = width * y + x;
		
		// going left
		do {
		   pixels[idx] = fillColor;
		   visited[idx] = true;
		   idx--;
		   x--;
		} while (x >= 0 && !visited[idx] && matchesRange(idx));
	 
		// When x is still at 0 or above, the walk stopped on an in-bitmap pixel. That pixel is
		// blended but not marked visited.
		if (x>=0)
		{
	       // NB if this is first column then don't do anti aliasing
	       // mix boundary pixel
	       int origBoundaryCol = originalPixels[idx];
	       int a2 = Color.alpha(origBoundaryCol);
	       // A line-art pixel averages the reference, current and fill colours. For example, black
	       // line (0,0,0), white current and red fill give RGB (170,85,85).
	       if (a2>=alphaThreshold)
	       {
	    	   int r2 = Color.red(origBoundaryCol);
	    	   int g2 = Color.green(origBoundaryCol);
	    	   int b2 = Color.blue(origBoundaryCol);

		       int fillBoundaryCol = pixels[idx];
		       int a3 = Color.alpha(fillBoundaryCol);
		       int r3 = Color.red(fillBoundaryCol);
		       int g3 = Color.green(fillBoundaryCol);
		       int b3 = Color.blue(fillBoundaryCol);

		       int a4 = Color.alpha(fillColor);
		       int r4 = Color.red(fillColor);
		       int g4 = Color.green(fillColor);
		       int b4 = Color.blue(fillColor);

		       // calc average
		       int ra = (r2+r3+r4)/3;
		       int ga = (g2+g3+g4)/3;
		       int ba = (b2+b3+b4)/3;
		       
		       int aa = (a2+a3+a4)/3;
		       // Adding the parts gives the same result as OR, because each channel is at most 255
		       // and the parts do not overlap.
		       int col = (aa << 24) + (ra << 16) + (ga << 8) + ba;
		       pixels[idx] = col;
	       }
	       else
	       {
		       // A non-line boundary pixel takes the two-way average of its current colour and the
		       // fill colour.
		       int fillBoundaryCol = pixels[idx];
		       int a3 = Color.alpha(fillBoundaryCol);
		       int r3 = Color.red(fillBoundaryCol);
		       int g3 = Color.green(fillBoundaryCol);
		       int b3 = Color.blue(fillBoundaryCol);

		       int a4 = Color.alpha(fillColor);
		       int r4 = Color.red(fillColor);
		       int g4 = Color.green(fillColor);
		       int b4 = Color.blue(fillColor);

		       // calc average
		       int ra = (r3+r4)/2;
		       int ga = (g3+g4)/2;
		       int ba = (b3+b4)/2;
		       
		       int aa = (a3+a4)/2;
		       int col = (aa << 24) + (ra << 16) + (ga << 8) + ba;
		       pixels[idx] = col;
	       }
		}

		// left is the first column painted on this row.
		int left = x + 1;
	
		// The right walk restarts at the start pixel, which was already painted, so it never stops
		// early on it.
		idx = width * y + start;
		x = start;
		// going right
		do {
		   pixels[idx] = fillColor;
		   visited[idx] = true;
		   idx++;
		   x++;
		} while (x < width && !visited[idx] && matchesRange(idx));

		if (x<width)
		{
	       // mix boundary pixel
	       int origBoundaryCol = originalPixels[idx];
	       int a2 = Color.alpha(origBoundaryCol);
	       if (a2>=alphaThreshold)
	       {
	    	   int r2 = Color.red(origBoundaryCol);
	    	   int g2 = Color.green(origBoundaryCol);
	    	   int b2 = Color.blue(origBoundaryCol);

		       int fillBoundaryCol = pixels[idx];
		       int a3 = Color.alpha(fillBoundaryCol);
		       int r3 = Color.red(fillBoundaryCol);
		       int g3 = Color.green(fillBoundaryCol);
		       int b3 = Color.blue(fillBoundaryCol);

		       int a4 = Color.alpha(fillColor);
		       int r4 = Color.red(fillColor);
		       int g4 = Color.green(fillColor);
		       int b4 = Color.blue(fillColor);

		       // calc average
		       int ra = (r2+r3+r4)/3;
		       int ga = (g2+g3+g4)/3;
		       int ba = (b2+b3+b4)/3;
		       
		       int aa = (a2+a3+a4)/3;
		       int col = (aa << 24) + (ra << 16) + (ga << 8) + ba;
		       pixels[idx] = col;
	       }
	       else
	       {
		       int fillBoundaryCol = pixels[idx];
		       int a3 = Color.alpha(fillBoundaryCol);
		       int r3 = Color.red(fillBoundaryCol);
		       int g3 = Color.green(fillBoundaryCol);
		       int b3 = Color.blue(fillBoundaryCol);

		       int a4 = Color.alpha(fillColor);
		       int r4 = Color.red(fillColor);
		       int g4 = Color.green(fillColor);
		       int b4 = Color.blue(fillColor);

		       // calc average
		       int ra = (r3+r4)/2;
		       int ga = (g3+g4)/2;
		       int ba = (b3+b4)/2;
		       
		       int aa = (a3+a4)/2;
		       int col = (aa << 24) + (ra << 16) + (ga << 8) + ba;
		       pixels[idx] = col;
	       }
		}
		
		// x is now the last painted column, making the queued span inclusive at both ends.
		x = x -1;

		queue.offer(new Span(left, x, y));
	}
	
	// scanline fill from (x, y); the seed colour is taken from the bitmap when none was given
	public void fill(int x, int y, boolean opaqueOnly) {
		// Fresh visited flags and a fresh queue let the same FloodFill run more than once.
		visited = new boolean[pixels.length];
		queue = new LinkedList<Span>();
		this.opaqueOnly = opaqueOnly;

		if (seedColor[0] == 0) {
			int srcColor = pixels[width * y + x];
			seedColor[0] = (srcColor>>16)&0xff;
			seedColor[1] = (srcColor>>8)&0xff;
			seedColor[2] = srcColor&0xff;
			seedColor[3] = Color.alpha(srcColor);
		}
		
		redMin = seedColor[0]-tolerance[0];		redMax = seedColor[0]+tolerance[0];
		greenMin = seedColor[1]-tolerance[1];	greenMax = seedColor[1]+tolerance[1];
		blueMin = seedColor[2]-tolerance[2];	blueMax = seedColor[2]+tolerance[2];
		int alphaMin = seedColor[3]-tolerance[3];	int alphaMax = seedColor[3]+tolerance[3];
		
		if (redMin<0) redMin = 0;
		if (greenMin<0) greenMin = 0;
		if (blueMin<0) blueMin = 0;
		if (redMax>0xff) redMax = 0xff;
		if (greenMax>0xff) greenMax = 0xff;
		if (blueMax>0xff) blueMax = 0xff;
		
		fillSpan(x, y);
		while (queue.size() > 0) {
			Span span = queue.remove();
			 
			int newRow = span.row + 1;
			int prevRow = span.row - 1;
			// For example, width 100, row 5 and xStart 3 give idxNew 603 and idxPrev 403. Both
			// advance in step with x.
			int idxNew = width * (newRow) + span.xStart;
			int idxPrev = width * (prevRow) + span.xStart;
			
		   for (x=span.xStart; x<= span.xEnd; x++) {
		        // The row checks short-circuit, so out-of-range indices on the first and last rows
		        // are never read. Once fillSpan runs, its run is marked visited and later x on
		        // that run are skipped.
		        if (span.row > 0 && !visited[idxPrev] && matchesRange(idxPrev))
		          fillSpan(x, prevRow);

		        if (span.row < height - 1 && !visited[idxNew] && matchesRange(idxNew))
		          fillSpan(x, newRow);
		        
				idxNew++;
				idxPrev++;
		   }
		}

		// The painted pixels are written back to the original bitmap only after the whole fill
		// finishes.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
