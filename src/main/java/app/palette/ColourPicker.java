package app.palette;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.Colouring;
import com.fenvidex.colouring.DrawingFragment;
import com.fenvidex.colouring.PackActivity;
import com.fenvidex.colouring.palette.PaletteView;
import com.fenvidex.colouring.palette.ShadeView;

import java.util.List;

// Handles palette list creation for recycler views
public class ColourPicker extends RecyclerView.Adapter {

    public final List<HexPalette> palettes;
    public int boundIndex;
    public final DrawingFragment host;

    public ColourPicker(DrawingFragment host, List<HexPalette> palettes) {
        this.palettes = palettes;
        this.host = host;
    }

    @Override
    public int getItemCount() {
        // One spacer row at each end, so an empty list still yields 2 items.
        return palettes.size() + 2;
    }

    /**
     * Returns the view type of the item at the given position: 1 for padding, 2 for a palette.
     *
     * @param position position of the item
     */
    @Override
    public int getItemViewType(int position) {
        // The first & last rows are spacers.
        if (position == 0 || position == getItemCount() - 1) {
            return 1;
        }
        return 2;
    }

    /**
     * Binds the data from the palette to the palette view.
     *
     * @param holder the palette view holder
     * @param position of the palette
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Valid for both view types, because onCreateViewHolder always returns a
        // PaletteViewHolder.
        PaletteViewHolder paletteHolder = (PaletteViewHolder) holder;
        // Spacer rows (type 1) bind nothing.
        switch (getItemViewType(position)) {
            case 2:
                // Subtracting one skips the leading spacer. The field ends up holding the index of
                // the most recently bound palette.
                boundIndex = position - 1;
                // Holders are recycled, so any drawer from a previous bind is dropped.
                paletteHolder.outlineDrawer = null;
                HexPalette palette = palettes.get(boundIndex);
                paletteHolder.palette.setHexPalette(palette);
                paletteHolder.palette.setLeftArrowVisible(true);
                paletteHolder.palette.setRightArrowVisible(true);

                // Hide the arrow that would scroll before the first or past the last palette.
                if (boundIndex == 0) {
                    if (Colouring.isPortrait(host.getActivity().getApplicationContext())) {
                        paletteHolder.palette.setLeftArrowVisible(false);
                    } else {
                        paletteHolder.palette.setRightArrowVisible(false);
                    }
                }
                if (boundIndex == palettes.size() - 1) {
                    if (Colouring.isPortrait(host.getActivity().getApplicationContext())) {
                        paletteHolder.palette.setRightArrowVisible(false);
                    } else {
                        paletteHolder.palette.setLeftArrowVisible(false);
                    }
                }

                // selectedColor indexes colors directly, so the palette's selected must be in
                // range.
                paletteHolder.shade.setShadePalette(palette.selectedColor());
                paletteHolder.shade.refreshSelection();
                paletteHolder.paletteTitle.setText(palette.name);
                // Mirrored palettes show the shade strip and fade the title out over 2 seconds.
                // Others hide the shade and show the name in shadeTitle.
                if (palette.mirrored) {
                    paletteHolder.shade.setVisibility(View.VISIBLE);
                    paletteHolder.shadeTitle.setVisibility(View.INVISIBLE);
                    // A recycled holder may have hidden or faded the title.
                    paletteHolder.paletteTitle.setVisibility(View.VISIBLE);
                    paletteHolder.paletteTitle.setAlpha(1f);
                    paletteHolder.paletteTitle.animate().alpha(0f).setDuration(2000).start();
                } else {
                    paletteHolder.shade.setVisibility(View.INVISIBLE);
                    paletteHolder.shadeTitle.setVisibility(View.VISIBLE);
                    paletteHolder.shadeTitle.setText(palette.name);
                    paletteHolder.paletteTitle.setVisibility(View.INVISIBLE);
                }
        }
    }

    /**
     * Creates the viewholder for the given view type.
     *
     * @param type view type for which to create the viewholder
     * @return viewholder instance
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        PaletteViewHolder viewHolder;
        switch (type) {
            case 2:
                // Left-handed layout when in landscape.
                View selectedView;
                // The left-handed layout is used only when the preference is set and the device is
                // in landscape.
                if (host.leftHandedPref && host.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    selectedView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.palette_list_item_leftie, parent, false);
                } else {
                    selectedView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.palette_list_item, parent, false);
                }
                // The host's activity must be a PackActivity, or this cast throws.
                selectedView.setBackground(new ColorDrawable(((PackActivity) host.getActivity())
                        .themeColor));
                viewHolder = new PaletteViewHolder(selectedView, host);
                break;
            default:
                selectedView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_padding, parent, false);
                // Spacer holders leave every view field null.
                viewHolder = new PaletteViewHolder(selectedView);
                break;
        }
        return viewHolder;
    }

    /**
     * Registers this adapter and the attached viewholder with the host and refreshes the palette.
     *
     * @param viewHolder the view holder which contains the palette.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder viewHolder) {
        PaletteViewHolder paletteViewHolder = (PaletteViewHolder) viewHolder;
        // Every attach, spacers included, hands the host this adapter and the holder as its
        // listener. A spacer has a null palette, hence the check.
        host.paletteAdapter = this;
        host.paletteListener = paletteViewHolder;
        if (paletteViewHolder.palette != null) {
            paletteViewHolder.palette.refreshSelection();
        }
    }

    static public class PaletteViewHolder extends RecyclerView.ViewHolder {
        public PaletteView palette; // The colour grid for this palette
        public ShadeView shade;
        public OutlineDrawer outlineDrawer;
        public TextView paletteTitle;
        public TextView shadeTitle;

        public PaletteViewHolder(@NonNull View itemView, DrawingFragment host) {
            super(itemView);
            palette = itemView.findViewById(R.id.palette_view);
            shade = itemView.findViewById(R.id.shade_view);
            paletteTitle = itemView.findViewById(R.id.palette_title);
            shadeTitle = itemView.findViewById(R.id.shade_title);
            // Both palette layouts must contain these ids, or these calls fail on a null view.
            shade.setShadeListener(new ShadeListenerImpl(host));
            palette.setPaletteListener(new PaletteListenerImpl(host));
        }

        public PaletteViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        // A tapped shade replaces the selected cell's colour and becomes the brush colour.
        public class ShadeListenerImpl implements ShadeListener {
            public final DrawingFragment fragment;

            public ShadeListenerImpl(DrawingFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void onShadeSelected(SwatchShape shade) {
                palette.setShadeColor(shade.color);
                fragment.applyBrushColour(shade.color);
            }
        }

        // A tapped cell becomes the brush colour and the source of the shade strip. This holder
        // becomes the host's paletteListener, so a colour from the picker goes into this palette.
        public class PaletteListenerImpl implements PaletteListener {
            public final DrawingFragment fragment;

            public PaletteListenerImpl(DrawingFragment fragment) {
                this.fragment = fragment;
            }

            @Override
            public void onPaletteButtonSelected(OutlineDrawer button) {
                outlineDrawer = button;
                fragment.paletteListener = PaletteViewHolder.this;
                fragment.applyBrushColour(button.color);
                shade.setShadePalette(button.color);
                shade.refreshSelection();
            }
        }
    }
}
