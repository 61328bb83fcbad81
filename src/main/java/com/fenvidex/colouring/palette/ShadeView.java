/*
 * Draws a staggered grid of hexagonal shade swatches made from one base colour and lets a tap pick
 * one. setShadePalette builds a ShadePalette from the view's rows and columns and creates or
 * recolours one SwatchShape per shade. onMeasure sizes the grid and positions every swatch, onDraw
 * paints them, and onTouchEvent maps a lift to a swatch index. Taps and setShadePalette update
 * selectedIndex, while onMeasure highlights shadePalette.selected. setShadePalette must run before
 * the first measure, because layout reads swatches by index.
 */
package com.fenvidex.colouring.palette;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;

import java.util.ArrayList;
import java.util.List;

import app.palette.ShadeListener;
import app.palette.ShadePalette;
import app.palette.SwatchShape;

public class ShadeView extends View {

    public final List<SwatchShape> buttons;
    public ShadePalette shadePalette;
    public ShadeListener shadeListener;
    public SwatchShape selectedButton;

    public int rows;
    public int columns;
    public float buttonWidth, buttonHeight;
    public float horizontalGap, verticalGap;
    public int viewWidth, viewHeight;
    public int borderWidth = 0, selectedBorderWidth = 0, borderColor = Color.BLACK;
    /**
     * Index of the highlighted swatch used by refreshSelection; it is never written back to
     * shadePalette.
     */
    public int selectedIndex;

    public ShadeView(Context c, AttributeSet a) {
        super(c, a);
        buttons = new ArrayList<>();
        final TypedArray themeArray = c.getTheme().obtainStyledAttributes(a, R.styleable.ShadeView, 0, 0);
        try {
            borderColor = themeArray.getInteger(0, Color.BLACK);
            borderWidth = themeArray.getDimensionPixelSize(1, -1);
            selectedBorderWidth = themeArray.getDimensionPixelSize(2, -1);
            // The grid shape comes from the styled attributes, rows from index 4 and columns from
            // index 3, each defaulting to 1, and nothing here changes it later.
            rows = themeArray.getInteger(4, 1);
            columns = themeArray.getInteger(3, 1);
        } finally {
            themeArray.recycle();
        }

        if (borderWidth < 0) {
            borderWidth = 0;
        }
    }

    private void setSelectedPosition(int i) {
        selectedIndex = i;
    }

    /**
     * Resets every border to borderWidth, thickens the one at selectedIndex and redraws. buttons
     * must already hold that index.
     */
    public void refreshSelection() {
        for (SwatchShape b : buttons) {
            b.setThickness(borderWidth);
        }
        selectedButton = buttons.get(selectedIndex);
        selectedButton.setThickness(selectedBorderWidth);
        invalidate();
    }

    public ShadePalette getShadePalette() {
        return shadePalette;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // There is no visibility flag here: every swatch is filled, and dirty ones first get their
        // border stroked under the fill.
        for (SwatchShape b : buttons) {
            if (b.dirty) {
                b.paint.setColor(b.borderColor);
                b.paint.setStyle(Paint.Style.STROKE);
                b.paint.setStrokeWidth(b.thickness);
                canvas.drawPath(b.path, b.paint);
            }
            float colorAsHSV[] = new float[3];
            Color.colorToHSV(b.color, colorAsHSV);
            b.paint.setColor(b.color);
            b.paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(b.path, b.paint);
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

        // Non-exact modes fall back to the last stored size, which is 0 before any exact measure.
        if (widthSpecMode != MeasureSpec.EXACTLY)
            specSizeWidth = viewWidth;

        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (heightSpecMode != MeasureSpec.EXACTLY)
            specSizeHeight = viewHeight;

        resultWidth = specSizeWidth;
        resultHeight = specSizeHeight;

        viewWidth = resultWidth;
        viewHeight = resultHeight;
        // set the bounds of the buttons based on the available dimensions and the number of rows and columns
        if (Colouring.isPortrait(getContext())) {
            // Portrait: horizontalGap is one hundredth of the width and verticalGap one tenth of
            // the height, both by integer division. Example: width 500 and 4 columns give a gap of
            // 5 and (500 - 25) / 4 = 118.75 px per swatch.
            horizontalGap = viewWidth / 100;
            buttonWidth = (viewWidth - ((columns + 1) * horizontalGap)) / (float) columns;

            // Height in swatch heights. Lines are two thirds of a swatch apart, so rows lines span
            // (rows - 1) * 2 / 3 + 1: 3 rows give 1.333 + 1 = 2.333, and 2 rows give 1.333 + 0.333
            // = 1.667.
            float heightMod = (rows / 2) * 1.3333334f;
            if (rows % 2 != 0) {
                heightMod += 1;
            } else {
                heightMod += 1.0f / 3.0f;
            }
            buttonHeight = (viewHeight - ((rows + 1) * (verticalGap = viewHeight / 10))) / heightMod;

            // The line pitch is a gap plus two thirds of a swatch, so each line overlaps the one
            // above by a third of a swatch.
            float estimatedHeight = verticalGap + ((buttonHeight * 2.0f) / 3.0f);

            int counter = 0;
            for (int i = 0; i < rows; i++) {
                // Odd lines shift by half a swatch plus 5 px and hold one fewer swatch.
                float startX = (i % 2 != 0) ? (buttonWidth / 2) + 5 : 0;
                int rowCells = (i % 2 != 0) ? columns - 1 : columns;
                for (int j = 0; j < rowCells; j++) {
                    float startY = (i * estimatedHeight) + ((buttonHeight / 2) + verticalGap);
                    float buttonX = startX + (buttonWidth / 2) + ((j) * (horizontalGap + buttonWidth)) + horizontalGap;
                    SwatchShape b = buttons.get(counter++);
                    b.setThickness(borderWidth);
                    b.setBounds(buttonX, startY, buttonWidth, buttonHeight);
                    b.setStyle(borderWidth, borderColor);
                    b.updatePath();
                }
            }
            // After layout the highlight follows shadePalette.selected, not selectedIndex.
            selectedButton = buttons.get(shadePalette.selected);
            selectedButton.setThickness(selectedBorderWidth);
        } else {
            // Landscape turns the grid: columns share the height with a one-hundredth gap, lines
            // run left to right with a one-tenth gap, and rowCells - j - 1 counts cells up from
            // the bottom.
            verticalGap = viewHeight / 100;
            buttonHeight = (viewHeight - ((columns + 1) * verticalGap)) / (float) columns;

            float heightMod = (rows / 2) * 1.3333334f;
            if (rows % 2 != 0) {
                heightMod += 1;
            } else {
                heightMod += 1.0f / 3.0f;
            }
            buttonWidth = (viewWidth - ((rows + 1) * (horizontalGap = viewWidth / 10))) / heightMod;

            float rowPitch = horizontalGap + ((buttonWidth * 2.0f) / 3.0f);

            int counter = 0;
            for (int i = 0; i < rows; i++) {
                float startY = (i % 2 != 0) ? (buttonHeight / 2) + 5 : 0;
                int rowCells = (i % 2 != 0) ? columns - 1 : columns;
                for (int j = 0; j < rowCells; j++) {
                    float startX = (i * rowPitch) + ((buttonWidth / 2) + horizontalGap);
                    float buttonY = startY + (buttonHeight / 2) + ((rowCells - j - 1) * (verticalGap + buttonHeight)) + verticalGap;
                    SwatchShape b = buttons.get(counter++);
                    b.setThickness(borderWidth);
                    b.setBounds(startX, buttonY, buttonWidth, buttonHeight);
                    b.setStyle(borderWidth, borderColor);
                    b.updatePath();
                }
            }
            selectedButton = buttons.get(shadePalette.selected);
            selectedButton.setThickness(selectedBorderWidth);
        }


        setMeasuredDimension(resultWidth, resultHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        int x, y;
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (Colouring.isPortrait(getContext())) {
                    // Rows start below the top gap, a gap and two thirds of a cell apart, as laid
                    // out in onMeasure; each row is drawn over the lower part of the one above.
                    y = (int) ((eventY - verticalGap) / (verticalGap + ((buttonHeight * 2.0f) / 3.0f)));
                    float estimatedWidth = (buttonWidth + horizontalGap);
                    x = (y % 2 != 0) ? (int) ((eventX - estimatedWidth / 2) / estimatedWidth) : (int) (eventX / estimatedWidth);
                } else {
                    // Landscape mirrors this: the line comes from the x position, and the cell
                    // from the distance up from the bottom, less half a pitch on odd lines.
                    y = (int) ((eventX - horizontalGap) / (horizontalGap + ((buttonWidth * 2.0f) / 3.0f)));
                    float estimatedHeight = buttonHeight + verticalGap;
                    x = (int) ((getHeight() - eventY - ((y % 2 != 0) ? estimatedHeight / 2 : 0)) / estimatedHeight);

                }
                // indexAt keeps the tap inside the grid; an odd row's empty end selects its last cell.
                if (shadePalette.indexAt(y, x) >= buttons.size()) {
                    break;
                }
                setSelectedPosition(shadePalette.indexAt(y, x));
                refreshSelection();
                if (shadeListener != null) {
                    shadeListener.onShadeSelected(selectedButton);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    public void setShadeListener(ShadeListener shadeListener) {
        this.shadeListener = shadeListener;
    }

    /**
     * Replaces the palette with shades of colour on the view's grid. Swatches are created on the
     * first call and recoloured in place afterwards, which relies on the same rows and columns
     * giving the same count. Nothing is laid out or redrawn here: positions come from onMeasure,
     * and selectedIndex is reset to the new palette's selected index.
     */
    public void setShadePalette(int colour) {
        this.shadePalette = new ShadePalette(rows, columns, colour);
        if (buttons.size() == 0) {
            for (int c = 0; c < this.shadePalette.size(); c++) {
                float colorAsHSV[] = new float[3];
                Color.colorToHSV(this.shadePalette.colorAt(c), colorAsHSV);
                SwatchShape a = new SwatchShape();
                a.color = this.shadePalette.colorAt(c);
                a.setStyle(borderWidth, borderColor);

                buttons.add(a);
            }
        } else {
            for (int c = 0; c < this.shadePalette.size(); c++) {
                SwatchShape a = buttons.get(c);

                a.color = this.shadePalette.colorAt(c);
                a.setStyle(borderWidth, borderColor);
            }
        }
        setSelectedPosition(this.shadePalette.selected);
    }

}
