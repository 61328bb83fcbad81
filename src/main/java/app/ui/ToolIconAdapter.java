/*
 * Spinner adapter that shows drawing tool icons, where items holds drawable resource ids. The
 * closed spinner view and every dropdown row both come from createView, which inflates a fresh
 * draw_tool layout on each call and ignores convertView. Dropdown rows get a transparent
 * background, while the closed view keeps the layout's own background.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.fenvidex.coloring.R;

public class ToolIconAdapter extends ArrayAdapter {

    public Integer[] items;

    public ToolIconAdapter(Context pContext, int pTextViewResourceId, Integer[] pObjects, Spinner spinner) {
        super(pContext, pTextViewResourceId, pObjects);
        items = pObjects;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        return createView(position, false);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return createView(position, true);
    }

    public View createView(int position, boolean applyBackground) {
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.draw_tool, null);

        if (!applyBackground) {
            v.setBackgroundColor(Color.TRANSPARENT);
        }

        ImageView icon = (ImageView)v.findViewById(R.id.tool_icon);
        // position indexes items directly, so it must lie within the array given to the
        // constructor.
        icon.setImageResource(items[position]);
        return v;
    }
}
