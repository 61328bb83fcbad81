/*
 * Draws a palette as a honeycomb of hexagonal colour cells, lets the user tap one to select it,
 * and shows two arrow chevrons that page to the neighbouring palette. setHexPalette copies colours
 * and slot visibility from a HexPalette into one OutlineDrawer per slot. onMeasure stores the view
 * size and calls layoutButtons, which places every cell and builds its hexagon path and the arrow
 * paths for the current orientation. onDraw paints those paths, and onTouchEvent maps a lifted
 * finger back to a cell index or to an arrow, which scrolls the fragment's palette list. The
 * palette must be set before the first measure, because layout reads cells from buttons by a
 * running counter.
 */
package com.fenvidex.colouring.palette;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.DrawingFragment;

import java.util.ArrayList;
import java.util.List;

import app.palette.ColourPicker.PaletteViewHolder.PaletteListenerImpl;
import app.palette.HexPalette;
import app.palette.OutlineDrawer;
import app.palette.PaletteListener;

public class PaletteView extends View {

    /**
     * One drawer per palette slot, in palette index order; layout, drawing and hit testing all
     * address cells by this index.
     */
    public final List<OutlineDrawer> buttons;
    public HexPalette hexPalette;
    public PaletteListener paletteListener;
    /**
     * Cell currently drawn with selectedBorderWidth; null until refreshSelection,
     * setSelectedPosition or a tap sets it.
     */
    public OutlineDrawer selectedButton;
    public float buttonWidth;
    public float buttonHeight;
    /**
     * Horizontal space between cells and at the view's sides; padding below is the vertical
     * counterpart. Both are read from the styled attributes in pixels.
     */
    public float gap;
    public float padding;
    /**
     * Last measured size. onMeasure falls back to these when a spec is not EXACTLY, and
     * setHexPalette lays out only once viewWidth is non-zero.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * Copied from hexPalette.width and height in setHexPalette: rows is the number of staggered
     * lines of cells and columns the cells in an even line; odd lines hold one fewer.
     */
    public int rows;
    public int columns;

    public int borderWidth = 0, selectedBorderWidth = 0, borderColor = Color.BLACK;

    /**
     * Read only by onDraw; the paths below are rebuilt by every layout pass.
     */
    public boolean leftArrowVisible = true;
    public boolean rightArrowVisible = true;
    public Paint arrowPaint;

    /**
     * Chevrons at the two ends of an odd line of cells, in the half-cell space the stagger leaves;
     * each odd line overwrites them, so the last odd line's pair is the one drawn.
     */
    public Path leftArrowPath;
    public Path rightArrowPath;

    public PaletteView(Context c, AttributeSet a) {
        super(c, a);
        buttons = new ArrayList<>();
        // Attribute indices follow R.styleable.PaletteView. Padding is read from index 3 and
        // gap from index 4.
        final TypedArray themeArray = c.getTheme().obtainStyledAttributes(a, R.styleable.PaletteView, 0, 0);
        try {
            borderColor = themeArray.getInteger(0, Color.BLACK);
            borderWidth = themeArray.getDimensionPixelSize(1, -1);
            selectedBorderWidth = themeArray.getDimensionPixelSize(2, -1);
            gap = themeArray.getDimensionPixelSize(4, 10);
            padding = themeArray.getDimensionPixelSize(3, 4);
        } finally {
            themeArray.recycle();
        }

        // A missing border width attribute comes back as -1, which becomes no border.
        if (borderWidth < 0) {
            borderWidth = 0;
        }

        // The arrows are stroked outlines at the selected cell's border width, with round joins
        // and caps at the tip.
        arrowPaint = new Paint();
        arrowPaint.setAntiAlias(true);
        arrowPaint.setDither(true);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(selectedBorderWidth);
        arrowPaint.setStrokeJoin(Paint.Join.ROUND);
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private HexPalette getHexPalette() {
        return hexPalette;
    }

    /**
     * Thickens the border of the cell at hexPalette.selected without thinning the others;
     * layoutButtons resets every border first, so after a layout exactly that cell stands out.
     * Does nothing until a palette is set.
     */
    public void refreshSelection() {
        if (buttons != null && getHexPalette() != null) {
            selectedButton = buttons.get(hexPalette.selected);
            selectedButton.setStrokeWidth(selectedBorderWidth);
        }
    }

    /**
     * Computes cell size and centre for every cell from viewWidth, viewHeight, rows and columns,
     * writes each hexagon into its drawer's path and rebuilds the arrow paths. Portrait lays lines
     * out top to bottom with cells left to right; landscape turns the grid so lines run left to
     * right and cells count from the bottom up. buttons must hold rows * columns - rows / 2
     * drawers, e.g. 5 + 4 + 5 = 14 for 3 rows of 5.
     */
    public final void layoutButtons() {
        if (Colouring.isPortrait(getContext())) {
            // Example: viewWidth 510, 5 columns and gap 10 give (510 - 60) / 5 = 90 px per cell.
            buttonWidth = (viewWidth - ((columns + 1) * gap)) / (float) columns;

            // Divisor for the height in cell heights: 3 rows give 1 * 1.5 + 1 = 2.5, and 4 rows
            // give 2 * 1.5 + 0.5 = 3.5. With viewHeight 300, padding 4 and 3 rows, buttonHeight is
            // (300 - 16) / 2.5 = 113.6.
            float heightMod = (rows / 2) * 1.5f;
            if (rows % 2 != 0) {
                heightMod += 1;
            } else {
                heightMod += 0.5f;
            }
            buttonHeight = (viewHeight - ((rows + 1) * padding)) / heightMod;

            // Vertical pitch between lines, independent of buttonHeight: 300 / 3.333 is about 90,
            // so cells taller than the pitch reach into the line above at their points.
            float estimatedHeight = viewHeight / (rows + 0.33333334f);

            int counter = 0;
            for (int i = 0; i < rows; i++) {
                // Odd lines shift right by half a cell plus 5 px and drop their last cell, which
                // staggers them into the gaps of the even lines.
                float startX = (i % 2 != 0) ? (buttonWidth / 2) + 5 : 0;
                int rowCells = (i % 2 != 0) ? this.columns - 1 : this.columns;
                for (int j = 0; j < rowCells; j++) {
                    float startY = (i * estimatedHeight) + ((buttonHeight / 2) + padding);
                    // Cell centre x: with the numbers above, an even line gives 55, 155, 255 and
                    // so on, and an odd line starts at 105.
                    float buttonX = startX + (buttonWidth / 2) + ((j) * (gap + buttonWidth)) + gap;
                    OutlineDrawer b = buttons.get(counter++);
                    b.setStrokeWidth(borderWidth);
                    b.setBounds(buttonX, startY, buttonWidth, buttonHeight);
                    // The hexagon is built around (left, top) as its centre. right and bottom less
                    // the stroke width serve as full width and height, so the half of the stroke
                    // that falls outside the path stays within the cell.
                    float halfH = (b.bottom - b.strokeWidth) / 2;
                    float halfW = (b.right - b.strokeWidth) / 2;
                    b.path.reset();
                    // Pointy-topped hexagon: the bottom point, up the left side, the top point,
                    // then down the right side.
                    b.path.moveTo(b.left, b.top + halfH);
                    b.path.lineTo(b.left - halfW, b.top + (halfH / 2));
                    b.path.lineTo(b.left - halfW, b.top - (halfH / 2));
                    b.path.lineTo(b.left, b.top - halfH);
                    b.path.lineTo(b.left + halfW, b.top - (halfH / 2));
                    b.path.lineTo(b.left + halfW, b.top + (halfH / 2));
                    b.path.close();
                    if (i % 2 != 0) {
                        if (j == 0) {
                            // Left chevron: two arm ends two thirds of a cell left of the first
                            // odd cell's centre, a quarter cell above and below it, meeting at a
                            // tip at x = gap.
                            Point left = new Point((int) (buttonX - ((buttonWidth * 2) / 3)), (int) (startY - (buttonHeight / 4)));
                            Point center = new Point((int) gap, (int) startY);
                            Point right = new Point((int) (buttonX - ((buttonWidth * 2) / 3)), (int) (startY + (buttonHeight / 4)));

                            leftArrowPath = new Path();
                            leftArrowPath.moveTo(left.x, left.y);
                            leftArrowPath.lineTo(center.x, center.y);
                            leftArrowPath.lineTo(right.x, right.y);
                        }
                        if (j == rowCells - 1) {
                            // The right chevron mirrors it past the last odd cell, with its tip
                            // gap pixels in from the right edge.
                            Point left = new Point((int) (buttonX + ((buttonWidth * 2) / 3)), (int) (startY - (buttonHeight / 4)));
                            Point center = new Point((int) (viewWidth - gap), (int) startY);
                            Point right = new Point((int) (buttonX + ((buttonWidth * 2) / 3)), (int) (startY + (buttonHeight / 4)));

                            rightArrowPath = new Path();
                            rightArrowPath.moveTo(left.x, left.y);
                            rightArrowPath.lineTo(center.x, center.y);
                            rightArrowPath.lineTo(right.x, right.y);
                        }
                    }
                }
            }
            refreshSelection();
        } else {
            // Landscape swaps the axes: columns divide the height, padding is the gap between
            // cells, and the heightMod divisor now sizes the cell width across the lines.
            buttonHeight = (viewHeight - ((columns + 1) * padding)) / (float) columns;

            float heightMod = (rows / 2) * 1.5f;
            if (rows % 2 != 0) {
                heightMod += 1;
            } else {
                heightMod += 0.5f;
            }
            buttonWidth = (viewWidth - ((rows + 1) * gap)) / heightMod;

            // Horizontal pitch between lines, the counterpart of estimatedHeight in portrait.
            float rowPitch = viewWidth / (rows + 0.33333334f);

            int counter = 0;
            for (int i = 0; i < rows; i++) {
                // Odd lines shift down by half a cell plus 5 px and hold one fewer cell.
                float startY = (i % 2 != 0) ? (buttonHeight / 2) + 5 : 0;
                int rowCells = (i % 2 != 0) ? columns - 1 : columns;
                for (int j = 0; j < rowCells; j++) {
                    float startX = (i * rowPitch) + ((buttonWidth / 2) + gap);
                    // rowCells - j - 1 puts j = 0 at the bottom of the view, so cells count
                    // upward.
                    float buttonY = startY + (buttonHeight / 2) + ((rowCells - j - 1) * (padding + buttonHeight)) + padding;
                    OutlineDrawer b = buttons.get(counter++);
                    b.setStrokeWidth(borderWidth);
                    b.setBounds(startX, buttonY, buttonWidth, buttonHeight);
                    float halfH = (b.bottom - b.strokeWidth) / 2;
                    float halfW = (b.right - b.strokeWidth) / 2;
                    b.path.reset();
                    // Flat-topped hexagon with its points at the left and right, matching the
                    // turned grid.
                    b.path.moveTo(b.left - (halfW / 2), b.top + halfH);
                    b.path.lineTo(b.left - halfW, b.top);
                    b.path.lineTo(b.left - (halfW / 2), b.top - halfH);
                    b.path.lineTo(b.left + (halfW / 2), b.top - halfH);
                    b.path.lineTo(b.left + halfW, b.top);
                    b.path.lineTo(b.left + (halfW / 2), b.top + halfH);
                    b.path.close();

                    if (i % 2 != 0) {
                        if (j == 0) {
                            // In landscape the left arrow sits below the bottom cell of an odd
                            // line and points down to viewHeight - padding; the right arrow sits
                            // above the top cell and points up to padding.
                            Point left = new Point((int) (startX - (buttonWidth / 4)), (int) (buttonY + ((buttonHeight * 2) / 3)));
                            Point center = new Point((int) startX, (int) (viewHeight - padding));
                            Point right = new Point((int) (startX + (buttonWidth / 4)), (int) (buttonY + ((buttonHeight * 2) / 3)));
                            leftArrowPath = new Path();
                            leftArrowPath.moveTo(left.x, left.y);
                            leftArrowPath.lineTo(center.x, center.y);
                            leftArrowPath.lineTo(right.x, right.y);
                        }
                        if (j == rowCells - 1) {
                            Point left = new Point((int) (startX - (buttonWidth / 4)), (int) (buttonY - ((buttonHeight * 2) / 3)));
                            Point center = new Point((int) startX, (int) padding);
                            Point right = new Point((int) (startX + (buttonWidth / 4)), (int) (buttonY - ((buttonHeight * 2) / 3)));

                            rightArrowPath = new Path();
                            rightArrowPath.moveTo(left.x, left.y);
                            rightArrowPath.lineTo(center.x, center.y);
                            rightArrowPath.lineTo(right.x, right.y);
                        }
                    }
                }
            }
            refreshSelection();
        }
    }

    public OutlineDrawer getSelectedPaletteButton() {
        return selectedButton;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Hidden slots are skipped entirely. A dirty cell gets its border stroked first; the fill
        // then covers the inner half of the stroke, so only the outer half shows as the border.
        for (OutlineDrawer b : buttons) {
            if (b.visible) {
                if (b.dirty) {
                    b.paint.setColor(b.borderColor);
                    b.paint.setStyle(Paint.Style.STROKE);
                    b.paint.setStrokeWidth(b.strokeWidth);
                    canvas.drawPath(b.path, b.paint);
                }
                b.paint.setColor(b.color);
                b.paint.setStyle(Paint.Style.FILL);
                canvas.drawPath(b.path, b.paint);
            }
        }

        // The arrow paths exist only after a layout pass that reached an odd line.
        if (leftArrowVisible) {
            canvas.drawPath(leftArrowPath, arrowPaint);
        }
        if (rightArrowVisible) {
            canvas.drawPath(rightArrowPath, arrowPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int resultWidth;
        int resultHeight;

        int specSizeWidth;
        int specSizeHeight;

        final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Any mode other than EXACTLY keeps the previous size, so an AT_MOST or UNSPECIFIED first
        // pass reports 0 x 0 until an exact size arrives.
        if (widthSpecMode != MeasureSpec.EXACTLY)  specSizeWidth = viewWidth;

        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSpecMode != MeasureSpec.EXACTLY)  specSizeHeight = viewHeight;

        resultWidth = specSizeWidth;
        resultHeight = specSizeHeight;

        viewWidth = resultWidth;
        viewHeight = resultHeight;
        // Layout runs on every measure pass, before the size is reported.
        layoutButtons();

        setMeasuredDimension(resultWidth, resultHeight);
    }

    /**
     * Acts only when the finger lifts. The lift point becomes a line index y and a cell index x;
     * the arrow ends of odd lines page the palette list, and any other hit on a visible cell
     * becomes the selection. Down and move events return true so the gesture keeps coming to this
     * view; other actions are declined.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        int i;
        int x, y;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // taps on the arrow ends of odd rows scroll the palette list instead of selecting
                if (!Colouring.isPortrait(getContext())) {
                    // Landscape: the line comes from the x fraction across the view, the cell from
                    // the distance up from the bottom, less half a pitch on odd lines.
                    float estimatedHeight = (buttonHeight + padding);
                    y = (int) (eventX / viewWidth * rows);
                    x = (int) ((getHeight() - eventY - ((y % 2 != 0) ? estimatedHeight / 2 : 0)) / estimatedHeight);
                    if (y % 2 != 0) {
                        // x == columns - 1 lies past the last cell of an odd line, at its top end
                        // under the up arrow, and pages back one palette.
                        if (x == columns - 1) {
                            if (paletteListener != null) {
                                // The listener must be a PaletteListenerImpl here, since its
                                // fragment supplies the palette list and the current palette
                                // index.
                                DrawingFragment frag = ((PaletteListenerImpl) paletteListener).fragment;
                                RecyclerView rv = (RecyclerView) frag
                                        .rootView
                                        .findViewById(R.id.palette_list);
                                frag.scrollPaletteTo(rv, frag.selectedPaletteIndex - 1);
                            }
                            i = -1;
                        } else {
                            // The bottom half pitch of an odd line is the down arrow and pages
                            // forward one palette.
                            if (eventY > getHeight() - (estimatedHeight / 2)) {
                                if (paletteListener != null) {
                                    DrawingFragment frag = ((PaletteListenerImpl) paletteListener).fragment;
                                    RecyclerView rv = (RecyclerView) frag
                                            .rootView
                                            .findViewById(R.id.palette_list);
                                    frag.scrollPaletteTo(rv, frag.selectedPaletteIndex + 1);
                                }
                                i = -1;
                            } else {
                                i = hexPalette.indexAt(y, x);
                            }
                        }
                    } else {
                        i = hexPalette.indexAt(y, x);
                    }
                } else {
                    float estimatedWidth = (buttonWidth + gap);
                    y = (int) (eventY / viewHeight * rows);
                    x = (y % 2 != 0) ? (int) ((eventX - estimatedWidth / 2) / estimatedWidth) : (int) (eventX / estimatedWidth);
                    if (!(y % 2 == 0)) {
                        // Past the last cell of an odd line is the right arrow, which pages
                        // forward; left of half a pitch is the left arrow, which pages back.
                        if (x == columns - 1) {
                            if (paletteListener != null) {
                                DrawingFragment frag = ((PaletteListenerImpl) paletteListener).fragment;
                                RecyclerView rv = (RecyclerView) frag
                                        .rootView
                                        .findViewById(R.id.palette_list);
                                frag.scrollPaletteTo(rv, frag.selectedPaletteIndex + 1);
                            }
                            i = -1;
                        } else {
                            if (eventX < estimatedWidth / 2) {
                                if (paletteListener != null) {
                                    DrawingFragment frag = ((PaletteListenerImpl) paletteListener).fragment;
                                    RecyclerView rv = (RecyclerView) frag
                                            .rootView
                                            .findViewById(R.id.palette_list);
                                    frag.scrollPaletteTo(rv, frag.selectedPaletteIndex - 1);
                                }
                                i = -1;
                            } else {
                                i = hexPalette.indexAt(y, x);
                            }
                        }
                    } else {
                        i = hexPalette.indexAt(y, x);
                    }
                }
                // After an arrow tap the event returns false and nothing is selected.
                if (i == -1) {
                    return false;
                }
                // An index outside the list or on a hidden slot ends the gesture with no change.
                if (!(buttons.size() > i && i >= 0 && buttons.get(i).visible)) {
                    break;
                }
                for (OutlineDrawer b : buttons) {
                    b.setStrokeWidth(borderWidth);
                }
                selectedButton = (buttons.get(i));
                selectedButton.setStrokeWidth(selectedBorderWidth);
                // The palette's own selected index is written only when a listener is attached.
                if (paletteListener != null) {
                    hexPalette.setSelected(i);
                    paletteListener.onPaletteButtonSelected(selectedButton);
                }
                invalidate();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Binds a palette. The drawer list is rebuilt only when the slot count changes; otherwise the
     * existing drawers are recoloured in place. A rebuilt list is laid out now if the view was
     * already measured, and otherwise on the first onMeasure.
     */
    public void setHexPalette(HexPalette hexPalette) {
        this.hexPalette = hexPalette;
        this.rows = hexPalette.width;
        this.columns = hexPalette.height;
        if (buttons.size() != hexPalette.size()) {
            buttons.clear();
            for (int c = 0; c < hexPalette.size(); c++) {
                OutlineDrawer a = new OutlineDrawer(this);
                a.color = hexPalette.colorAt(c);
                a.visible = hexPalette.isSlotEnabled(c);
                a.dirty = true;
                a.strokeWidth = borderWidth;
                a.borderColor = borderColor;
                buttons.add(a);
            }
            if (viewWidth != 0) {
                layoutButtons();
            }
        } else {
            for (int c = 0; c < hexPalette.size(); c++) {
                OutlineDrawer a = buttons.get(c);
                a.color = hexPalette.colorAt(c);
                a.visible = hexPalette.isSlotEnabled(c);
                a.dirty = true;
                a.strokeWidth = borderWidth;
                a.borderColor = borderColor;
            }
            // The selected cell keeps its highlight, and the new colours are drawn.
            refreshSelection();
            invalidate();
        }
    }

    public void setLeftArrowVisible(boolean leftArrowVisible) {
        this.leftArrowVisible = leftArrowVisible;
    }

    public void setPaletteListener(PaletteListener paletteListener) {
        this.paletteListener = paletteListener;
    }

    public void setRightArrowVisible(boolean rightArrowVisible) {
        this.rightArrowVisible = rightArrowVisible;
    }

    /**
     * Moves the highlight to cell i without touching hexPalette.selected, so the next layout pass
     * highlights hexPalette.selected again. i must be a valid index into buttons.
     */
    public void setSelectedPosition(int i) {
        for (OutlineDrawer b : buttons) {
            b.setStrokeWidth(borderWidth);
        }
        selectedButton = buttons.get(i);
        selectedButton.setStrokeWidth(selectedBorderWidth);
        invalidate();
    }

    /**
     * Recolours the selected cell and the matching entry of the palette's colour array. A
     * selection must already exist, because selectedButton is dereferenced.
     */
    public void setShadeColor(int color) {
        selectedButton.color = color;
        getHexPalette().colors[hexPalette.selected] = color;
        invalidate();
    }
}
