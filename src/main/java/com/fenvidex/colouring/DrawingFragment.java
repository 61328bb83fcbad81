/*
 * Runs the drawing screen. onCreateView picks a layout from the left-handed preference and the
 * orientation, then builds the palette list and wires the toolbar buttons, tool spinner and
 * brush-width slider to this fragment as their listener. It loads the picture into the
 * AnnotateImageView either from ImageCache.previewBitmap or through a BitmapLoadTask. The slider's
 * 0 to 100 progress maps to a brush width through four 25-step bands cut from maxBrushWidth, and
 * the tool spinner resets those bands whenever it switches between flood fill and the line tools.
 * Palettes, tool choice and brush width are kept in the default SharedPreferences, and saved
 * palettes are matched back by name when the list is rebuilt. onResume starts a backup timer and
 * loads or creates the picture's stats record, which onPause then relies on when it stops the
 * timer, saves thumbnail, preferences and drawing time, and writes that record back.
 */
package com.fenvidex.colouring;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.data.Picture;
import com.fenvidex.colouring.gallery.PostState;
import com.fenvidex.colouring.gallery.StatsDatabase;
import com.fenvidex.colouring.palette.HsvColourPickerDialog;
import com.fenvidex.colouring.palette.PaletteView;
import com.fenvidex.colouring.palette.ShadeView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import androidx.collection.ArraySet;
import app.ui.BaseFragment;
import app.ui.BrushPath;
import app.ui.PaletteScrollListener;
import app.ui.ConfirmDialog;
import app.ui.FloodCommand;
import app.ui.FloodFill;
import app.ui.GridLayoutListener;
import app.ui.PairedHistory;
import app.ui.SaveBackupTask;
import app.ui.SaveParams;
import drawing.SavedPalette;
import app.ui.StoreLinks;
import app.ui.ThumbnailSaver;
import app.ui.ToolIconAdapter;
import app.gallery.ImageCache;
import app.gallery.PictureLibrary;
import app.palette.ColourPicker;
import app.palette.HexPalette;
import app.palette.PaletteGrid;
import commands.CommandStack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * Acts as its own listener for view clicks, dialog clicks, slider changes and spinner selections,
 * so all those callbacks work on the shared fields below.
 */
public class DrawingFragment extends BaseFragment
        implements View.OnClickListener, DialogInterface.OnClickListener, SeekBar.OnSeekBarChangeListener,
        AnnotateImageView.PipetteListener, AdapterView.OnItemSelectedListener
{

    /**
     * Static, so these two flags and the saved width outlive a single fragment instance;
     * onCreateView reloads the flags from preferences and onPause writes them back.
     */
    public static boolean pipettePopupShown    = false;
    public static boolean undoPopupShown       = false;
    /**
     * A value of -1 means no width has been kept; savePreferences stores the editor's width here
     * and onCreateView restores it in preference to defaultBrushWidth.
     */
    public static float savedBrushWidth        = -1f;
    /**
     * Null until onResume loads or creates the row for the current picture path; onPause adds the
     * session time to it and saves it, so onPause relies on onResume having run.
     */
    public        PostState pictureRecord      = null;
    public        View rootView;
    /**
     * Both come from the fragment arguments; fileName also becomes the editor's picturePath, which
     * the stats record and thumbnail saving are keyed on.
     */
    public        String pictureId;
    public        String fileName;
    /**
     * Wall-clock milliseconds set in onResume; onPause subtracts it from the current time to get
     * the session length.
     */
    public        long sessionStartTime;
    /**
     * True when fileName contains "_EDIT"; it hides the editor overlay and makes onResume switch
     * the spinner to the four line tools without fill.
     */
    public        boolean isEditing            = false;
    public        ConfirmDialog dialog;
    /**
     * Replaced in every onResume and cancelled in onPause; it drives the periodic SaveBackupTask.
     */
    public        Timer timer;
    public        TextView brushWidthLabel;
    public        SeekBar brushWidthSlider     = null;
    public        FrameLayout brushPanel       = null;
    public        AnnotateImageView imageEditor;

    /**
     * Read by onColourPicked to refresh the adapter, the visible palette cell and its shade strip
     * after a colour is chosen.
     */
    public        ColourPicker.PaletteViewHolder paletteListener;
    public        ColourPicker paletteAdapter;
    /**
     * Rebuilt by buildPalettes; positions matter, since selectedPaletteIndex and the saved
     * last-used index point into this list.
     */
    public final  List<HexPalette> palettes    = new ArrayList<>();
    /**
     * Set by scrollPaletteTo, loaded from PREF_PALETTE_HEX_LAST_USED in onResume and saved again
     * by savePreferences.
     */
    public        int selectedPaletteIndex;

    // Palette list layout and scroll positions
    public        LinearLayoutManager layoutManager;
    public        RecyclerView paletteList;
    /**
     * Palette list geometry for the snapping code: the horizontal pair applies in portrait, where
     * the list scrolls sideways, and the vertical pair in landscape. A palette index maps to the
     * pixel offset index * span + origin.
     */
    public        float itemSpanHorizontal;
    public        float itemSpanVertical;
    public        float originX;
    public        float originY;
    /**
     * Current scroll offsets, compared against that offset; scrollPaletteTo scrolls by the
     * difference.
     */
    public        float scrollX;
    public        float scrollY;

    // Boolean flags used by the tool spinner prompts
    public        boolean fillToastShown           = false;
    /**
     * Each flag becomes true the first time its tool is picked, so each message string is looked
     * up once per fragment; fillToastShown is also set by every line tool, which changes which
     * fill message is chosen later.
     */
    public        boolean fillToolToastShown       = false;
    public        boolean lineToastShown           = false;
    public        boolean giantLineToastShown      = false;
    public        boolean softLineToastShown       = false;
    public        boolean giantSoftLineToastShown  = false;
    /**
     * True after a line tool was chosen and false after flood fill; persisted as
     * PREF_LAST_BRUSH_FLOOD and used by onCreateView to pick the starting spinner entry.
     */
    public        boolean brushFloodMode           = true;

    public        ImageButton pipetteButton;
    public        ImageButton eraserButton;
    /**
     * While eraserActive is true the brush paints a fixed eraser colour, and
     * brushColourBeforeEraser holds the palette colour to put back when restoreBrushFromEraser
     * runs.
     */
    public        boolean eraserActive             = false;
    public        int brushColourBeforeEraser;

    /** The {@link Spinner} used for the different the drawing tools. */
    public        Spinner toolSpinner;
    /**
     * Swapped between the five-entry list with fill and the four-entry list without it;
     * onItemSelected reads its item count to align positions.
     */
    public        ArrayAdapter<CharSequence> toolsAdapter;

    // Brush width ranges for the slider
    public        int maxBrushWidth;
    /**
     * The band edges are 60, 30 and 10 percent of maxBrushWidth, computed with integer division: a
     * maximum of 50 gives 30, 15 and 5, and 500 gives 300, 150 and 50.
     */
    public        int brushWidthHigh; // Used to determine the progress towards higher brush widths
    public        int brushWidthMid;  // Used to determine the progress towards medium brush widths
    public        int brushWidthLow;  // Used to determine the progress towards lower brush widths
    /**
     * Width used when nothing was kept in savedBrushWidth: 5 in the doodle app, otherwise half of
     * maxBrushWidth.
     */
    public        int defaultBrushWidth;

    /**
     * Paint of the width label, used to measure the label text so it can be centred over the
     * slider thumb.
     */
    public        Paint brushWidthPaint;

    /**
     * Boxed so that null can mean not yet read; onCreateView fills it from pref_lefthanded.
     */
    public        Boolean leftHandedPref     = null;

    /**
     * Passed to the colour picker as its alphaEnabled flag; onCreateView sets it to true.
     */
    public        boolean paletteEnabled;

    /**
     * Only defers to the base class; all view and state setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the drawing screen and restores its state. Settings are read first because the brush
     * bands, default width and flood mode must exist before the slider and spinner are set. The
     * picture is then attached from the cached preview bitmap or through a load task. The spinner
     * selection made last is applied through onItemSelected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Cleared first because the inflated layout depends on the current handedness and
        // orientation.
        rootView = null;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        paletteEnabled = true;
        // Check if the user indicated they were left handed
        if (leftHandedPref == null || leftHandedPref != preferences.getBoolean("pref_lefthanded", false)) {
            // Whenever the cached value is missing or differs from the stored one it is replaced,
            // so after this check it always equals the stored preference.
            leftHandedPref = preferences.getBoolean("pref_lefthanded", false);
        }
        // The left-handed layout is used only in landscape; portrait uses the standard layout even
        // for left-handed users.
        if (leftHandedPref == true && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootView = inflater.inflate(R.layout.annotate_diagram_leftie, container, false);
        } else {
            rootView = inflater.inflate(R.layout.annotate_diagram, container, false);
        }

        // Retrieve information from the previous selections within the option menu
        pipettePopupShown = preferences.getBoolean("pipettePopupShown", false);
        undoPopupShown = preferences.getBoolean("undoPopupShown", false);
        // Set brush widths
        final boolean blurredLines = preferences.getBoolean( "pref_blurred_lines", false );
        final boolean giantLines = preferences.getBoolean( "pref_giant_lines", false );
        // The giant-lines preference raises the ceiling tenfold, and the three band edges follow
        // from it.
        maxBrushWidth = 50;
        if ( giantLines ) {
            maxBrushWidth = 500;
        }
        brushWidthHigh = 6 * maxBrushWidth / 10;
        brushWidthMid = 3 * maxBrushWidth / 10;
        brushWidthLow = maxBrushWidth / 10;
        // When no choice was saved, the doodle app starts with a line tool and a 5-pixel brush;
        // other builds start with flood fill and half the maximum width, 25 or 250.
        if (StoreLinks.isDoodleApp(getActivity().getApplicationContext())) {
            brushFloodMode = preferences.getBoolean( "PREF_LAST_BRUSH_FLOOD", true );
            defaultBrushWidth = 5;
        } else {
            brushFloodMode = preferences.getBoolean( "PREF_LAST_BRUSH_FLOOD", false );
            defaultBrushWidth = maxBrushWidth / 2;
        }

        // Find the ImageEditor and associated controls
        imageEditor = (AnnotateImageView) rootView.findViewById(R.id.image_editor_view);
        // A static flag reset for each new view; onPause saves a thumbnail only if it is true
        // again by then.
        AnnotateImageView.imageEdited = false;

        rootView.setBackgroundColor( getActivity().getResources().getColor(R.color.picture_bg));
        LinearLayout topToolbar =(LinearLayout)rootView.findViewById(R.id.topStrip);
        // Both strips take the host's theme colour; the casts require the host activity to be a
        // PackActivity and throw ClassCastException otherwise.
        topToolbar.setBackgroundColor((((PackActivity) getActivity()).themeColor));
        LinearLayout bottomToolbar =(LinearLayout)rootView.findViewById(R.id.bottomStrip);
        bottomToolbar.setBackgroundColor((((PackActivity) getActivity()).themeColor));
        final ImageButton menuButton = (ImageButton) rootView.findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(this);

        // The doodle app passes 25 to the default palette's constructor; other builds pass -1, as
        // every other palette does.
        if (StoreLinks.isDoodleApp(getActivity())) {
            buildPalettes(25);
        } else {
            buildPalettes(-1);
        }

        paletteList = (RecyclerView) rootView.findViewById(R.id.palette_list);
        paletteList.setAdapter(new ColourPicker(this, palettes));
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        // Portrait lays the palettes out in a row and landscape in a column, matching the axis
        // that scrollPaletteTo uses.
        if (Colouring.isPortrait(getActivity().getApplicationContext()) == true) {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }

        paletteList.setLayoutManager(layoutManager);

        // The scroll and layout listeners receive this fragment, which gives them its public
        // geometry fields.
        paletteList.addOnScrollListener(new PaletteScrollListener(this));

        ViewTreeObserver vto = paletteList.getViewTreeObserver();
        // A dead observer throws when a listener is added, so the layout listener is only added
        // while it is alive.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new GridLayoutListener(this));
        }

        ImageButton colourButton = (ImageButton) rootView.findViewById(R.id.btn_colour_picker);
        // Each toolbar button may be missing from a layout variant, hence the null checks before
        // registering clicks.
        if(colourButton != null) {
            colourButton.setOnClickListener(this);
        }
        ImageButton undoButton = (ImageButton) rootView.findViewById(R.id.btn_undo);
        if(undoButton != null) {
            undoButton.setOnClickListener(this);
        }
        pipetteButton = (ImageButton) rootView.findViewById(R.id.btn_pipette);
        if(pipetteButton != null) {
            pipetteButton.setOnClickListener(this);
        }
        eraserButton = (ImageButton) rootView.findViewById(R.id.btn_eraser);
        if(eraserButton != null) {
            eraserButton.setOnClickListener(this);
        }

        // The editor reports picked colours back to this fragment and starts in brush mode; the
        // spinner selection at the end of this method can change the mode.
        imageEditor.setPipetteListener(this);
        imageEditor.setMode(Tool.BRUSH);

        brushPanel = (FrameLayout) rootView.findViewById(R.id.brush);

        brushWidthLabel = (TextView) rootView.findViewById(R.id.brushWidthTextView);
        // Taken after brushWidthLabel is found; onProgressChanged measures the label text with
        // this paint.
        brushWidthPaint = brushWidthLabel.getPaint();

        brushWidthSlider = (SeekBar) rootView.findViewById(R.id.brushWidth_slider);
        // The listener is registered before the progress is set, so a changed progress reaches
        // onProgressChanged, which also sets the editor width and brush mode.
        brushWidthSlider.setOnSeekBarChangeListener(this);

        // Restore the brush width kept from the previous view
        if (savedBrushWidth != -1) {
            // widthToProgress returns a float that is truncated to an int; the default width 25
            // with a maximum of 50 gives 50 + 10 * 25 / 15 = 66.67, so progress 66.
            imageEditor.setBrushWidth(savedBrushWidth);
            brushWidthSlider.setProgress((int) widthToProgress(savedBrushWidth));
        } else {
            imageEditor.setBrushWidth(defaultBrushWidth);
            brushWidthSlider.setProgress((int) widthToProgress(defaultBrushWidth));
        }

        toolSpinner = (Spinner) rootView.findViewById(R.id.drawing_tools);

        // Icons in the order onItemSelected expects: position 0 is flood fill, 1 the line, 2 the
        // giant line, 3 the soft line and 4 the giant soft line.
        Integer[] toolDrawables = new Integer[] {R.drawable.fill, R.drawable.line, R.drawable.giant_line, R.drawable.soft_line, R.drawable.giant_soft_line};
        toolsAdapter = new ToolIconAdapter(getActivity(), R.array.drawing_tools, toolDrawables, toolSpinner);
        // Apply the adapter to the spinner
        toolSpinner.setAdapter(toolsAdapter);

        toolSpinner.setOnItemSelectedListener(this);
        toolsAdapter.notifyDataSetChanged();

        // The arguments must hold PICTURE_ID, FILENAME_ID and BITMAP_LOADED; a missing FILENAME_ID
        // or BITMAP_LOADED makes the calls below throw NullPointerException.
        pictureId = getArguments().getString("PICTURE_ID");
        fileName = getArguments().getString("FILENAME_ID");

        // An "_EDIT" marker anywhere in the file name switches to editing mode: the overlay is
        // hidden and a confirmation snackbar is shown.
        isEditing = fileName.contains("_EDIT");
        imageEditor.overlayHidden = isEditing;
        if (isEditing) {
            final PackActivity activity = (PackActivity) getActivity();
            activity.showSnackbar(R.string.nav_item_edit_base_picture_confirmed, -1, R.color.greenapple);
        }

        // Looked up by id in the shared picture map and given to the editor in both branches
        // below.
        Picture picture = PictureLibrary.pictures.get(pictureId);
        // The cached preview is used only when the caller reports it loaded and it is still
        // present; otherwise the picture is loaded in the background.
        if( getArguments().getString( "BITMAP_LOADED" ).equals( "true" ) && ImageCache.previewBitmap != null )
        {
            final Bitmap previewBitmap = ImageCache.previewBitmap;
            imageEditor.picture = picture;
            imageEditor.picturePath = fileName;
            // If the editor already had a bitmap, the preview replaces its working bitmap and gets
            // a fresh canvas and empty stroke paths, while originalBitmap stays as it was.
            // Otherwise the preview is set as the image, loadPicture receives its width, and it
            // also becomes originalBitmap.
            if( imageEditor.bitmapSet )
            {
                imageEditor.offBitmap = previewBitmap;
                // DENSITY_NONE stops the framework from scaling the bitmap for screen density when
                // it is drawn.
                previewBitmap.setDensity(Bitmap.DENSITY_NONE);
                imageEditor.drawCanvas = new Canvas(imageEditor.offBitmap);
                imageEditor.strokePath = new BrushPath();
                imageEditor.rawStrokePath = new BrushPath();
                imageEditor.invalidate();
            }
            else
            {
                imageEditor.bitmapSet = true;
                imageEditor.setImageBitmap(previewBitmap);
                imageEditor.loadPicture(previewBitmap.getWidth());

                imageEditor.invalidate();

                imageEditor.originalBitmap = previewBitmap;
            }

            // The progress bar belongs to the background load, so it is hidden once the cached
            // bitmap is in place.
            if( imageEditor.progressBar != null )
                imageEditor.progressBar.setVisibility(View.GONE);
        }
        else
        {
            imageEditor.picture = picture;
            imageEditor.picturePath = fileName;

            // Analytics event sent only on the load-task path, with category and action "draw" and
            // the picture id as label.
            final HitBuilders.EventBuilder tracker = new HitBuilders.EventBuilder();
            tracker.set("&ec", "draw");  // Category
            tracker.set("&ea", "draw");  // Action
            tracker.set("&el", picture.getId()); // Label

            Colouring.sendTrackingEvent(tracker.build());

            // The load runs as an AsyncTask after this method returns, given the editor, its
            // context and its resources.
            new BitmapLoadTask(imageEditor.context, imageEditor, imageEditor.getResources()).execute(new Picture[]{picture});
        }

        // Restores the last tool: flood fill when brushFloodMode is false, otherwise the line
        // variant set by the two line preferences; blurred without giant, for example, gives 3,
        // the soft line.
        if (!brushFloodMode) {
            toolSpinner.setSelection(0);
        } else {
            if (!blurredLines && !giantLines) toolSpinner.setSelection(1);
            if (!blurredLines && giantLines) toolSpinner.setSelection(2);
            if (blurredLines && !giantLines) toolSpinner.setSelection(3);
            if (blurredLines && giantLines) toolSpinner.setSelection(4);
        }

        return rootView;
    }

    /**
     * Fills palettes with sixteen built-in entries, then overlays saved copies from preferences.
     * The int arrays are colour values, and where a boolean array is given it holds one flag per
     * colour, false exactly where the colour is 0. defaultSelected only reaches the default
     * palette's constructor. When no palette set was ever saved, the older single-palette
     * preference is copied into the first entry instead.
     */
    public final void buildPalettes(int defaultSelected)
    {
        // Order matters. The legacy migration below writes into index 0, and selectedPaletteIndex
        // values saved in PREF_PALETTE_HEX_LAST_USED refer to positions in this list. A view made
        // again by the same fragment builds the list afresh.
        palettes.clear();
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_custom), 3, 9, true,
                new int[0], -1));
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_default), 3, 9, true, defaultSelected));
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_6), 3, 9, true,
                new int[] {-3639335, -6260775, -5207322, -7697690, -7690010, -7681818, -7212310, -7998788, -7998834,
                        -5508475, -2624891, -860027, -871547, -2516339, -2514013, -3368551, -9133133, -9718885, -10308759,
                        -7287696, -4862864, -1648491, -3866, -1806, -1, -1118482},
                new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                        true, true, true, true, true, true, true, true, true, true, true}, -1));
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_2), 3, 9, true,
                new int[] {-4907, -9039, -13170, -18594, -25824, -1605888, -5480704, -7385344, -9093120, -1836, -3152,
                        -4466, -6306, -8928, -1588224, -5467392, -7440128, -591143, -1182024, -1641575, -2298002, -3217609,
                        -4861929, -8021487, -9469939, -10786549}, -1));
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_3), 3, 9, true,
                new int[] {-2099491, -4001857, -5707357, -8200068, -11218101, -13255892, -14185695, -14716134, -15049194,
                        -2491914, -4590095, -6622485, -9441820, -12917290, -15086146, -15492977, -15761547, -2822145, -5250561,
                        -7416321, -10566913, -14700033, -16738841, -16749652, -16754034, -16757643}, -1));
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_1), 3, 9, true,
                new int[] {-1579033, -2894893, -4276546, -6052957, -8289919, -10329502, -12566464, -13619152, -14606047,
                        -468247, -1075777, -1412438, -2015603, -3596689, -7006638, -8646076, -10088647, -206120, -411210,
                        -549995, -757656, -1033680, -2614513, -6220788, -7991287, -9564664}, -1));
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_4), 3, 9, true,
                new int[] {0, 0, -16620427, -16695724, -16770765, -15507371, 0, 0, 0, 0, -14178185, -13452168, -12725895,
                        -6503343, -280535, 0, 0, 0, 0, -2183876, -4021425, -2044033, -66641, 0, 0, 0},
                new boolean[] {false, false, true, true, true, true, false, false, false, false, true, true, true, true,
                        true, false, false, false, false, true, true, true, true, false, false, false}, -1));
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_7), 3, 9, true,
                new int[] {0, -11446454, -12288919, -9124717, -7435155, -1785984, -1452146, -1927331, 0, -944528,
                        -2005678, -3585453, -4304536, -6076044, -6736025, -10143619, 0, 0, -11656078, -7248970, -1934941,
                        -2074229, -8609872, -11102012, -6635640, 0},
                new boolean[] {false, true, true, true, true, true, true, true, false, true, true, true, true, true,
                        true, true, false, false, true, true, true, true, true, true, true, false}, -1));
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_14), 3, 9, true,
                new int[] {-555146, -227452, -30317, -29534, -225103, -551232, -1073714, -1727269, -2576922, -3623441,
                        -4735499, -5978630, -7221765, -8530694, -9839882, -10952464, -11672088, -11867427, -11473199, -10554941,
                        -9440075, -8128857, -6817895, -5441653, -4065409, -2623883},
                new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                        true, true, true, true, true, true, true, true, true, true, true}, -1));
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_16), 3, 9, true,
                new int[] {-4148424, -7120950, -8995525, -3121465, -11156359, -2736243, -12220109, -10652708, -2385867,
                        -10591835, -2067401, -10445097, -3717585, -11615559, -2475174, -12612764, -6599801, -6704287, -4813610,
                        -10195672, -2194510, -6912972, -5814181, -2842517, -2064520, -6792406},
                new boolean[] {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                        true, true, true, true, true, true, true, true, true, true, true}, -1));
        // These two defaults pass no colour array, like the default palette above, and differ from
        // it in the third, fourth and last arguments.
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_default_4x11), 4, 11, true, -1));
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_default_2x7), 2, 7, true, -1));
        // Custom palettes 2 to 5 are built from empty colour arrays, as the first custom palette
        // is; saved copies with the same names replace them below.
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_custom2), 3, 9, true,
                new int[0], -1));
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_custom3), 3, 9, true,
                new int[0], -1));
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_custom4), 4, 11, true,
                new int[0], -1));
        palettes.add(new HexPalette(1, getResources().getString(R.string.palette_custom5), 4, 11, true,
                new int[0], -1));

        // Replace the built-in palettes with any saved versions of the same name
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The default is an empty set, so preferences that never held a palette set take the
        // legacy branch.
        Set<String> savedPalettes = preferences.getStringSet("PREF_PALETTE_HEX", new ArraySet<>(0));
        // Each saved string is parsed into a palette that replaces every built-in entry with an
        // equal name; a saved palette whose name matches none is dropped, and one that parses with
        // a null name is skipped.
        if (savedPalettes.size() > 0) {
            for (String savedPalette : savedPalettes) {
                PaletteGrid palette = new HexPalette(savedPalette);
                if (palette.name == null) {
                    continue;
                }
                for (PaletteGrid existing : palettes) {
                    // set does not change the list's size, so calling it inside this for-each loop
                    // does not raise ConcurrentModificationException. The raw List cast is needed
                    // because the loop variable is typed PaletteGrid, while the object stored is
                    // the HexPalette built above.
                    if (existing.name.equals(palette.name)) {
                        ((List) palettes).set(palettes.indexOf(existing), palette);
                    }
                }
            }
        } else {
            // Older single palette preference
            String legacyPalette = preferences.getString("PREF_PALETTE", "");
            // Runs only when no palette set was saved and the older PREF_PALETTE value is present.
            if (!legacyPalette.equals("")) {
                try {
                    // Eight colours from the legacy format are copied into slots 0 to 7 of the
                    // first palette's own array, changing that palette in place. Only
                    // NumberFormatException is caught, and it leaves the palette untouched because
                    // the copying starts only after parsing succeeds.
                    SavedPalette saved = new SavedPalette(legacyPalette);
                    PaletteGrid custom = palettes.get(0);
                    int[] colors = custom.colors;
                    colors[0] = saved.colour0;
                    colors[1] = saved.colour1;
                    colors[2] = saved.colour2;
                    colors[3] = saved.colour3;
                    colors[4] = saved.colour4;
                    colors[5] = saved.colour5;
                    colors[6] = saved.colour6;
                    colors[7] = saved.colour7;
                } catch (NumberFormatException e) {
                    // ignore a malformed palette
                }
            }
        }
    }

    /**
     * Replaces the spinner's list with the four line tools, dropping flood fill, and forces brush
     * mode. onItemSelected sees fewer than five items and adds one to each position, so position 0
     * here still selects the plain line tool. onResume calls this when editing.
     */
    public void setupBrushTools()
    {
        toolSpinner = (Spinner) rootView.findViewById(R.id.drawing_tools);

        Integer[] toolDrawables = new Integer[] {R.drawable.line, R.drawable.giant_line, R.drawable.soft_line, R.drawable.giant_soft_line};
        toolsAdapter = new ToolIconAdapter(getActivity(), R.array.drawing_tools_no_fill, toolDrawables, toolSpinner);
        // Apply the adapter to the spinner
        toolSpinner.setAdapter(toolsAdapter);

        toolSpinner.setOnItemSelectedListener(this);
        toolsAdapter.notifyDataSetChanged();

        imageEditor.setMode(Tool.BRUSH);
    }

    /**
     * Restores the five-entry list with flood fill at position 0; unlike setupBrushTools it leaves
     * the editor's mode alone, so the mode changes only when onItemSelected runs.
     */
    public void setupFillTools()
    {
        toolSpinner = (Spinner) rootView.findViewById(R.id.drawing_tools);

        Integer[] toolDrawables = new Integer[] {R.drawable.fill, R.drawable.line, R.drawable.giant_line, R.drawable.soft_line, R.drawable.giant_soft_line};
        toolsAdapter = new ToolIconAdapter(getActivity(), R.array.drawing_tools, toolDrawables, toolSpinner);
        // Apply the adapter to the spinner
        toolSpinner.setAdapter(toolsAdapter);

        toolSpinner.setOnItemSelectedListener(this);
        toolsAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a spinner choice. Cases 1 to 4 are the line tools, which share brush mode, a visible
     * brush panel and persisted line preferences, and differ in maximum width and blurring; any
     * other value is flood fill. After the switch, brushFloodMode and defaultBrushWidth are
     * recomputed from preferences and the new maximum.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View arg1, int position, long arg3) {
        Tool mode = Tool.BRUSH;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor editor = preferences.edit();
        // Deselect the pipette
        pipetteButton.setSelected(false);
        // Eraser and pipette are left first, so the brush colour and mode are back to normal
        // before the tool changes.
        restoreBrushFromEraser();
        // With the four-entry list, position 0 becomes 1, the line tool; with the five-entry list
        // positions pass through, and 0 falls to the flood default.
        int positionOffset = (adapterView.getAdapter().getCount() < 5 ? position + 1 : position); // Offset int for the switch below: if there are only 4 items.
        switch (positionOffset) {
            case 1:
                imageEditor.setMode( mode );
                brushPanel.setVisibility(View.VISIBLE);
                fillToastShown = true;
                // Called after setMode(BRUSH), so the slider ends enabled and visible.
                updateBrushControls();
                brushFloodMode = true;
                editor.putBoolean("PREF_LAST_BRUSH_FLOOD", true);
                editor.putBoolean("pref_giant_lines", false);
                editor.apply();
                // Resetting to the normal ceiling gives bands 5, 15 and 30.
                maxBrushWidth = 50;
                brushWidthHigh = 6 * maxBrushWidth / 10;
                brushWidthMid = 3 * maxBrushWidth / 10;
                brushWidthLow = maxBrushWidth / 10;
                // A width over 50 carried over from a giant tool is divided by 10 to fit the new
                // range, so 300 becomes 30; smaller widths are kept.
                float value = imageEditor.getBrushWidth();
                if (imageEditor.getBrushWidth() > 50f) {
                    value /= 10;
                    imageEditor.setBrushWidth(value);
                }
                // setProgress only notifies the listener when the value changes, so
                // onProgressChanged is also called directly to refresh the width and label.
                // Tracing 30: widthToProgress gives 75, and progress 75 maps back to 30.
                brushWidthSlider.setProgress((int) widthToProgress(value));
                onProgressChanged(brushWidthSlider, (int) widthToProgress(value), false);
                imageEditor.setBlurredLines(false);
                if (!lineToastShown) {
                    final String tempToastText = getString(R.string.toast_line_tool);
                    lineToastShown = true;
                }
                break;
            case 2:
                imageEditor.setMode(mode);
                brushPanel.setVisibility(View.VISIBLE);
                fillToastShown = true;
                updateBrushControls();
                brushFloodMode = true;
                editor.putBoolean("PREF_LAST_BRUSH_FLOOD", true);
                editor.putBoolean("pref_giant_lines", true);
                editor.apply();
                // Giant lines raise the ceiling to 500, giving bands 50, 150 and 300.
                maxBrushWidth = 500;
                brushWidthHigh = 6 * maxBrushWidth / 10;
                brushWidthMid = 3 * maxBrushWidth / 10;
                brushWidthLow = maxBrushWidth / 10;

                // A width under 50 is raised to 250, half the giant maximum; wider ones are kept.
                if (imageEditor.getBrushWidth() < 50f) {
                	imageEditor.setBrushWidth(maxBrushWidth / 2f);
                }
                // The slider is set for 250 whatever the current width, and onProgressChanged then
                // writes the mapped width back: 250 gives progress 50 + 100 * 25 / 150 = 66.67,
                // truncated to 66, and 66 gives 150 + 150 * 16 / 25 = 246.
                brushWidthSlider.setProgress((int) widthToProgress( maxBrushWidth / 2f ));
                onProgressChanged(brushWidthSlider, (int) widthToProgress(maxBrushWidth / 2f), false);
                imageEditor.setBlurredLines(false);
                if (!giantLineToastShown) {
                    final String tempToastText = getString(R.string.toast_giant_line_tool);
                    giantLineToastShown = true;
                }
                break;
            // The soft line repeats the plain line setup with blurring turned on.
            case 3:
                imageEditor.setMode(mode);
                brushPanel.setVisibility(View.VISIBLE);
                fillToastShown = true;
                updateBrushControls();
                brushFloodMode = true;
                editor.putBoolean("PREF_LAST_BRUSH_FLOOD", true);
                editor.putBoolean("pref_giant_lines", false);
                editor.apply();
                maxBrushWidth = 50;
                brushWidthHigh = 6 * maxBrushWidth / 10;
                brushWidthMid = 3 * maxBrushWidth / 10;
                brushWidthLow = maxBrushWidth / 10;
                float smallerBrushWidthValue = imageEditor.getBrushWidth();
                if (imageEditor.getBrushWidth() > 50f) {
                    smallerBrushWidthValue /= 10;
                    imageEditor.setBrushWidth(smallerBrushWidthValue);
                }
                brushWidthSlider.setProgress((int) widthToProgress(smallerBrushWidthValue));
                onProgressChanged(brushWidthSlider, (int) widthToProgress(smallerBrushWidthValue), false);
                imageEditor.setBlurredLines(true);
                if (!softLineToastShown) {
                    final String tempToastText = getString(R.string.toast_soft_line_tool);
                    softLineToastShown = true;
                }
                break;
            // The giant soft line repeats the giant line setup with blurring turned on.
            case 4:
                imageEditor.setMode(mode);
                brushPanel.setVisibility(View.VISIBLE);
                fillToastShown = true;
                updateBrushControls();
                brushFloodMode = true;
                editor.putBoolean("PREF_LAST_BRUSH_FLOOD", true);
                editor.putBoolean("pref_giant_lines", true);
                editor.apply();
                maxBrushWidth = 500;
                brushWidthHigh = 6 * maxBrushWidth / 10;
                brushWidthMid = 3 * maxBrushWidth / 10;
                brushWidthLow = maxBrushWidth / 10;
                if (imageEditor.getBrushWidth() < 50f) {
                    imageEditor.setBrushWidth(maxBrushWidth / 2f);
                }
                brushWidthSlider.setProgress((int) widthToProgress( maxBrushWidth / 2f ));
                onProgressChanged(brushWidthSlider, (int) widthToProgress(maxBrushWidth / 2f), false);
                imageEditor.setBlurredLines(true);
                if (!giantSoftLineToastShown) {
                    final String tempToastText = getString(R.string.toast_giant_soft_line_tool);
                    giantSoftLineToastShown = true;
                }
                break;
            // Flood fill hides the brush panel with INVISIBLE rather than GONE, so it keeps its
            // space in the layout. The first flood visit picks the prompt text, the next the plain
            // fill text, and later visits neither; choosing a line tool first sets fillToastShown
            // and skips the prompt.
            default:
                imageEditor.setMode( Tool.FLOOD );
                brushPanel.setVisibility(View.INVISIBLE);
                brushFloodMode = false;
                editor.putBoolean("PREF_LAST_BRUSH_FLOOD", false);
                editor.apply();
                if ( !fillToolToastShown ) {
                    if ( !fillToastShown ) {
                        final String tempToastText = getString(R.string.toast_fill_tool_prompt);
                        fillToastShown = true;
                    } else {
                        final String tempToastText = getString(R.string.toast_fill_tool);
                        fillToolToastShown = true;
                    }
                }
        }
        // apply() updates the in-memory preferences at once, so these reads return the values just
        // put; defaultBrushWidth follows the maximum now in force, for example 250 after a giant
        // tool.
        if (StoreLinks.isDoodleApp(getActivity().getApplicationContext())) {
            brushFloodMode = preferences.getBoolean("PREF_LAST_BRUSH_FLOOD", true);
            defaultBrushWidth = 5;
        } else {
            brushFloodMode = preferences.getBoolean("PREF_LAST_BRUSH_FLOOD", false);
            defaultBrushWidth = maxBrushWidth / 2;
        }

    }

    /**
     * A cleared selection leaves the current tool as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        return;
    }

    /**
     * The slider is disabled first and enabled and shown only in brush mode; in any other mode it
     * stays disabled but keeps its visibility.
     */
    public final void updateBrushControls()
    {
        brushWidthSlider.setEnabled(false);
        if( imageEditor.getMode().equals( Tool.BRUSH ) )
        {
            brushWidthSlider.setEnabled(true);
            brushWidthSlider.setVisibility(View.VISIBLE);
            brushWidthLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leave eraser or pipette mode and go back to the previous colour and tool.
     */
    public final void restoreBrushFromEraser()
    {
        // Does nothing unless the eraser is on or the pipette is the current mode, so it can be
        // called before any tool or colour change.
        final Tool pipette = Tool.PIPETTE;
        if (eraserActive || imageEditor.getMode() == pipette) {
            if (eraserActive) {
                eraserActive = false;
                eraserButton.setSelected(false);
                imageEditor.setBrushColour(brushColourBeforeEraser);
            }
            if (imageEditor.getMode() == pipette) {
                pipetteButton.setSelected(false);
                // With no recorded previous mode, leaving the pipette falls back to flood fill.
                if (imageEditor.previousMode == null) {
                    imageEditor.previousMode = Tool.FLOOD;
                }
                imageEditor.setMode(imageEditor.previousMode);
            }
        }
    }

    /**
     * Maps a brush width to slider progress band by band: below brushWidthLow the result is width
     * * brushWidthLow, and each later band adds up to 25 over its own width span. With a maximum
     * of 50, width 10 lies in the second band and gives 25 + 5 * 25 / 10 = 37.5, while width 50
     * gives 100. Callers cast the float to int, which truncates.
     */
    public final float widthToProgress( float width )
    {
        // Simple shortcuts
        if (width == 1f) {
            // Width 1, the narrowest width onProgressChanged produces, maps straight to the start
            // of the slider.
            return 0f;
        }
        if (width < brushWidthLow) {
            return width * brushWidthLow;
        } else if (width < brushWidthMid) {
            return 25f + (width - brushWidthLow) * 25 / (brushWidthMid - brushWidthLow);
        } else if (width < brushWidthHigh) {
            return 50f + (width - brushWidthMid) * 25 / (brushWidthHigh - brushWidthMid);
        } else {
            return 75f + (width - brushWidthHigh) * 25 / (maxBrushWidth - brushWidthHigh);
        }
    }

    /**
     * Maps progress 0 to 100 to a width through four linear bands of 25 with truncating integer
     * arithmetic; progress 40 with a maximum of 50 gives 5 + 10 * 15 / 25 = 11. Progress 100 gives
     * maxBrushWidth, and the first band never goes below 1. Every call also switches the editor to
     * brush mode, whoever moved the slider.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int brushWidth;
        if ( progress < 25 ) {
            brushWidth = Math.max(progress * brushWidthLow / 25, 1);
        } else if (progress < 50) {
            brushWidth = brushWidthLow + (brushWidthMid - brushWidthLow) * (progress - 25) / 25;
        } else if (progress < 75) {
            brushWidth = brushWidthMid + (brushWidthHigh - brushWidthMid) * (progress - 50) / 25;
        } else {
            brushWidth = brushWidthHigh + (maxBrushWidth - brushWidthHigh) * (progress - 75) / 25;
        }

        final String text = String.valueOf(brushWidth);
        imageEditor.setBrushWidth(brushWidth);
        imageEditor.setMode(Tool.BRUSH);
        final int orientation = getResources().getConfiguration().orientation;
        // In portrait the label is moved above the slider and centred on the thumb, its left
        // margin being the thumb's centre x minus half the measured text width; in landscape its
        // layout is left alone.
        if ( orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ABOVE, seekBar.getId());
            final Rect bounds = seekBar.getThumb().getBounds();
            final Rect textBounds = new Rect();
            brushWidthPaint.getTextBounds(text, 0, text.length(), textBounds);
            final int textWidth = textBounds.width();
            params.setMargins(bounds.centerX() - textWidth / 2, 0, 0, 0);
            brushWidthLabel.setLayoutParams(params);
        }
        // The label shows the integer width just applied.
        brushWidthLabel.setText(text);
        brushWidthLabel.invalidate();
    }

    /**
     * Dragging needs no start or stop handling; all the work is in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar arg0) { return; }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) { return; }

    /**
     * Snap the palette list to the palette nearest its current scroll position.
     * @param paletteList where to scroll
     */
    public static void scrollToSelectedPalette(DrawingFragment parent, RecyclerView paletteList) {
        // The nearest palette index comes from rounding the scroll distance past the origin over
        // the item span: scrollX 620, originX 20 and span 300 give round(2.0) = 2.
        int index;
        if (Colouring.isPortrait(parent.getActivity().getApplicationContext()) == true) {
            index = Math.round( ( parent.scrollX - parent.originX ) / parent.itemSpanHorizontal );
        } else {
            index = Math.round( ( parent.scrollY - parent.originY ) / parent.itemSpanVertical );
        }
        // Negative indexes become 0. An index at or beyond the adapter's item count minus 2 is moved back
        // by one.
        if ( index < 0 ) {
            index = 0;
        } else if ( index >= paletteList.getAdapter().getItemCount() - 2 ) {
            index--;
        }
        // scrollPaletteTo applies its own bounds check to the index before scrolling and
        // selecting.
        parent.scrollPaletteTo(paletteList,index);
    }

    /**
     * Scrolls the list so the palette at index sits at the origin, records it as selected and sets
     * the brush to that palette's selected colour. The scroll is relative: index 2, span 300,
     * origin 20 and scroll 500 move the list 2 * 300 + 20 - 500 = 120 pixels forward, and a zero
     * distance skips the scroll call.
     */
    public final void scrollPaletteTo(RecyclerView paletteList, int index)
    {
        if ( index < 0 ) {
            index = 0;
        } else if ( index >= paletteList.getAdapter().getItemCount() - 2 )
        {
            index--;
        }

        selectedPaletteIndex = index;

        if (Colouring.isPortrait(getActivity().getApplicationContext()) == true) {
            final float scrollPos = index * itemSpanHorizontal + originX - scrollX;
            if (scrollPos != 0f) {
                paletteList.smoothScrollBy((int) scrollPos, 0);
            }
        } else {
            final float scrollPos = index * itemSpanVertical + originY - scrollY;
            if (scrollPos != 0f) {
                paletteList.smoothScrollBy(0, (int) scrollPos);
            }
        }

        // applyBrushColour also leaves the eraser and pipette, so choosing a palette always
        // returns to plain drawing in that palette's colour.
        applyBrushColour( palettes.get(selectedPaletteIndex).selectedColor() );
    }

    /**
     * Reads the application label through its resource id, so it relies on the label being
     * declared as a string resource.
     */
    public static String getAppName(Context context)
    {
        return context.getString(context.getApplicationInfo().labelRes);
    }

    /**
     * Build a time stamped file name within the given folder.
     */
    public static File buildShareFile(Activity activity, File folder, boolean shared, String name, String extension)
    {
        // Builds folder/Studio_[Shared_]name-date-time plus the extension. The date uses the
        // locale's short format with slashes replaced by underscores, so they do not form extra
        // directories. The time uses Calendar.HOUR, the 12-hour field, zero-padded as hh-mm-ss, so
        // 9:05:07 becomes 09-05-07. Two calls for the same name within one second give the same
        // path.
        final Calendar calendar = Calendar.getInstance();
        final Date now = calendar.getTime();
        final String date = DateFormat.getDateFormat(activity).format(now);
        final int second = calendar.get(Calendar.SECOND);
        final int minute = calendar.get(Calendar.MINUTE);
        final int hour = calendar.get(Calendar.HOUR);
        final String time = (hour < 10 ? "0" : "") + hour + "-" + (minute < 10 ? "0" : "") + minute + "-"
                + (second >= 10 ? "" : "0") + second;
        final String safeDate = date.replace("/", "_");
        // The shared flag only changes the prefix; both share helpers below pass true.
        final String prefix = shared ? "Studio_Shared_" : "Studio_";
        final StringBuilder builder = new StringBuilder();
        builder.append(folder.toString());
        builder.append(File.separator).append(prefix).append(name).append("-");
        final String path = builder.append(safeDate).append("-").append(time).append(extension).toString();
        return new File(path);
    }

    /**
     * Renders the share bitmap with 1536 and smallWidth as its sizes, encodes it at quality 95 and
     * writes it to a new time-stamped file in the app's folder under public Pictures. Errors while
     * creating or writing the file are only printed and the File is still returned; an IOException
     * from close() reaches the caller.
     */
    public static File exportPicture(PackActivity fragmentActivity, int smallWidth, String originalFilePath, Picture picture, Bitmap originalBitmap) throws IOException {

        // The last createShareBitmap flag is true unless the path carries the "_EDIT" marker.
        boolean thumbnail = (!originalFilePath.contains("_EDIT"));
        Bitmap bitmap = AnnotateImageView.createShareBitmap(fragmentActivity, fragmentActivity, 1536, smallWidth, new File(originalFilePath), originalBitmap, thumbnail);
        File file;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bytes);

        // Build up the file destination
        final File fileHandle = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fragmentActivity.getString(fragmentActivity.getApplicationInfo().labelRes));
        // The app's folder under Pictures is created when it does not exist yet.
        if (!fileHandle.exists()) {
            fileHandle.mkdirs();
        }
        file = buildShareFile(fragmentActivity, fileHandle, true, picture.getId(), ".png");
        FileOutputStream out = null;

        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            out.write(bytes.toByteArray());
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } finally {
            // out stays null if creating the file or opening the stream failed, so only an opened
            // stream is closed.
            if ( out != null ) {
                out.close();
            }
        }

        return file;
    }

    /**
     * Deletes the picture's backup image and backup thumbnail off the main thread behind a
     * progress dialog, then resets the canvas on the main thread. As an inner class it holds a
     * reference to this fragment.
     */
    public class ClearCanvasTask extends AsyncTask<AnnotateImageView, Void, Void> {
        public final ProgressDialog progressDialog;
        public final Context context;

        public ClearCanvasTask(Context context) {
            // The dialog is created with the given context and shown in onPreExecute, which runs
            // on the main thread.
            progressDialog = new ProgressDialog(context);
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            progressDialog.setMessage("Clearing");
            progressDialog.show();
        }

        @Override
        public Void doInBackground(final AnnotateImageView... imageEditors) {
                try {
                    // Only the first editor passed is used. Its backup sits beside the most recent
                    // user file with "-BACKUP" appended, and the thumbnail name swaps ".png" for
                    // "-thumb.png", so /d/p.png-BACKUP becomes /d/p-thumb.png-BACKUP. Any
                    // exception here, such as a missing picture, is swallowed so the reset still
                    // runs.
                    final String backupEditedFilename = imageEditors[0].picture.getMostRecentUser().getAbsolutePath() + "-BACKUP";
                    final File backupEditedFileObject = new File(backupEditedFilename);
                    if (backupEditedFileObject.exists()) {
                        backupEditedFileObject.delete();
                    }
                    final String backupThumbnailName = backupEditedFilename.replace(".png", "-thumb.png");
                    final File backupThumbnailFile = new File(backupThumbnailName);
                    if (backupThumbnailFile.exists()) {
                        backupThumbnailFile.delete();
                    }
                } catch (final Exception e) {
                    // suppress
                }

            // The reset touches the view, so it is posted to the main looper rather than run on
            // this worker thread.
            final Runnable doThis = new ResetCanvasRunnable(this, imageEditors);

            // Run the reset on the main thread
            new Handler(context.getMainLooper()).post(doThis);

            return null;
        }

        @Override
        public void onPostExecute(final Void res) {
            super.onPostExecute(res);
            // Dismissed only while it is still showing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Save the file to specific external folder and fire an intent to inform the system that
     * there is a new item on the media filesystem.
     */
    public void saveToGallery(final String filename) {
        // Flattens the editor, saves a thumbnail and builds the share bitmap from it with a
        // minimum width of the image width plus 100. It then writes the bitmap as PNG to a
        // time-stamped file in Pictures, asks the media scanner to index it and shows a snackbar.
        // A failed write is only printed, and the scan and snackbar still follow.
        File file;
        ByteArrayOutputStream bytes;
        Bitmap bitmap;

        try {
            imageEditor.flattenAll();
            final PackActivity fragmentActivity = (PackActivity) getActivity();

            final int minWidth = imageEditor.getImageWidth() + 50 + 50;
            final File thumbnail = ThumbnailSaver.saveThumbnail(fragmentActivity, imageEditor.offBitmap, imageEditor.picturePath, null, imageEditor.picture);
            // Pictures carrying "_EDIT" in their path count as coloured, which turns off the last
            // createShareBitmap flag.
            final boolean isColored = imageEditor.picturePath.contains("_EDIT");
            bitmap = AnnotateImageView.createShareBitmap(fragmentActivity,imageEditor.getContext(), imageEditor.offBitmap.getWidth(), minWidth, thumbnail, imageEditor.originalBitmap, !isColored);

            bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 95 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 95, bytes);

            // Build up the file destination
            final File fileHandle = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getAppName(getActivity()));
            if (!fileHandle.exists()) {
                fileHandle.mkdirs();
            }
            String onlyFilename;
            // Names with more than one underscore lose everything up to the first one, so "a_b_c"
            // becomes "b_c" while "a_b" is kept whole.
            if (filename.split("_").length > 2) {
                onlyFilename=filename.substring(filename.indexOf("_")+1);
            } else {
                onlyFilename=filename;
            }
            file = buildShareFile(getActivity(),fileHandle, true, onlyFilename, ".png");
            try {
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                out.write(bytes.toByteArray());
                out.close();
            } catch (final java.io.IOException e1) {
                e1.printStackTrace();
            }

            // Initiate a media scan intent
            final Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The scan broadcast lets gallery apps list the new file without waiting for a full
            // rescan.
            mediaScan.setData(Uri.fromFile(file));
            getActivity().sendBroadcast(mediaScan);

            fragmentActivity.showSnackbar(R.string.sent_to_gallery, -1, R.color.greenapple);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only forwards to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Start of the session that onPause measures.
        sessionStartTime = System.currentTimeMillis();
        // Lock the drawer while drawing
        ((PackActivity)getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // A cancelled Timer cannot take new tasks, so a fresh one is made each time and any
        // earlier one is cancelled first.
        if( timer == null)
        {
            timer = new Timer();
        }
        else
        {
            timer.cancel();
            timer = new Timer();
        }
        final PackActivity activity = (PackActivity) getActivity();
        // The first backup runs after one minute and then every minute until onPause cancels the
        // timer.
        timer.scheduleAtFixedRate(new SaveBackupTask( this, activity), 60000L, 60000L);

        final StatsDatabase statsDatabase = new StatsDatabase(getActivity());
        try
        {
            // Stats are keyed on the editor's picturePath. A missing record is created with state
            // 0, likes 0 and time 0 and saved at once, so onPause has a record to update. The
            // database is closed even if loading throws.
            pictureRecord = statsDatabase.loadStats(
                    statsDatabase.getWritableDatabase(), imageEditor.picturePath );
            if( pictureRecord == null )
            {
                pictureRecord = new PostState();
                pictureRecord.title = imageEditor.picturePath;
                pictureRecord.setState(0);
                pictureRecord.setLikes(0);
                pictureRecord.timestamp = 0L;
                statsDatabase.saveStats(statsDatabase.getWritableDatabase(), pictureRecord);
            }
        }
        finally
        {
            statsDatabase.close();
        }

        // Editing an existing picture offers only the line tools, replacing the five-entry list
        // made in onCreateView.
        if (isEditing) {
            setupBrushTools();
        }

        // Restores the last palette chosen, as saved by savePreferences; -1 when nothing was
        // saved.
        selectedPaletteIndex = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("PREF_PALETTE_HEX_LAST_USED", -1);

    }

    @Override
    public void onPause()
    {
        // Only when the static edited flag is set is the editor flattened and its off-screen
        // bitmap saved as a thumbnail in the background.
        if( AnnotateImageView.imageEdited )
        {
            imageEditor.flattenAll();
            new ThumbnailSaver( null ).saveInBackground( new SaveParams( (PackActivity) getActivity(), imageEditor.getOffBitmap(), imageEditor.picturePath, null, imageEditor.picture ) );
        }

        if( timer != null )
        {
            timer.cancel();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Preferences are committed before the drawing time is added, so the palette set and tool
        // mode are stored even if a later step throws.
        savePreferences(prefs);

        // Update cumulative drawing time
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("pipettePopupShown", pipettePopupShown);
        prefsEditor.putBoolean("undoPopupShown", undoPopupShown);
        // Accumulated across sessions: a stored 120000 ms plus a 30000 ms session becomes 150000.
        final long totalDuration = prefs.getLong("TOTAL_DRAWING_TIME", 0 );
        final long sessionDuration = System.currentTimeMillis() - sessionStartTime;
        prefsEditor.putLong( "TOTAL_DRAWING_TIME", totalDuration + sessionDuration );
        prefsEditor.apply();

        super.onPause();

        // Send analytics for current time spent
        final HitBuilders.EventBuilder timeDrawingTracker = new HitBuilders.EventBuilder();
        timeDrawingTracker.set("&ec", "DrawingTime");   // Category
        timeDrawingTracker.set("&el", "timeSec");       // Label
        timeDrawingTracker.set("&ea", pictureId);       // Action
        // Sent in whole seconds, so 30000 ms becomes 30.
        timeDrawingTracker.setValue(sessionDuration / 1000L);

        Colouring.sendTrackingEvent(timeDrawingTracker.build());

        // Hide any open dialog
        if( dialog != null )
            dialog.dismiss();
        // Remove the lock we set in onResume()
        ((PackActivity)getActivity()).drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        final RecyclerView paletteListView = (RecyclerView) rootView.findViewById(R.id.palette_list);

        paletteListView.setOnScrollListener(null);

        // timestamp accumulates session milliseconds, while state and likes are set to 1 only when
        // a flood fill or brush stroke happened and otherwise keep their loaded values.
        pictureRecord.timestamp += sessionDuration;
        if( imageEditor.floodFilled )
            pictureRecord.setState(1);
        if( imageEditor.brushTouched )
            pictureRecord.setLikes(1);

        // A new database helper is opened for this save and closed right after.
        final StatsDatabase statsDatabase = new StatsDatabase(getActivity());
        statsDatabase.saveStats(statsDatabase.getWritableDatabase(), pictureRecord);
        statsDatabase.close();
    }

    /**
     * Commits the same preferences as onPause and also stores the horizontal palette scroll offset
     * under "allPixelsX".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
      	super.onSaveInstanceState(outState);
      	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
      	savePreferences(prefs);
        outState.putFloat("allPixelsX", scrollX);
    }

    /**
     * Writes the tool mode, every palette's string form as one string set and the selected palette
     * index, and copies the editor's current width into the static savedBrushWidth. Palettes with
     * identical string forms collapse into one set entry, and buildPalettes matches them back by
     * name. commit() writes synchronously, so the values are stored before the method returns.
     */
    public final void savePreferences(SharedPreferences prefs) {
		final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("PREF_LAST_BRUSH_FLOOD", brushFloodMode);
        final ArraySet<String> palettesToSave = new ArraySet<>(0);
        for (PaletteGrid palette : palettes) {
            palettesToSave.add(palette.toString());
        }
        prefsEditor.putStringSet("PREF_PALETTE_HEX", palettesToSave );
        prefsEditor.putInt("PREF_PALETTE_HEX_LAST_USED", selectedPaletteIndex);
        // Don't call imageEditor unless it has finished initialising
        if (imageEditor != null) savedBrushWidth = imageEditor.getBrushWidth();
        prefsEditor.commit();
	}

	@Override
    public void onStart() {
        super.onStart();
        final GoogleAnalytics an = GoogleAnalytics.getInstance(getActivity());
        final Activity activity = getActivity();
        // The start and stop of the activity are reported here; GoogleAnalytics itself skips them
        // when it already reports them automatically, so they are not counted twice.
        an.reportActivityStart(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
        final GoogleAnalytics an = GoogleAnalytics.getInstance(getActivity());
        final Activity activity = getActivity();
        // Pairs with reportActivityStart in onStart.
        an.reportActivityStop(activity);
    }

    /**
     * Dialog button clicks need no handling here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * Dispatches toolbar buttons by view id: the menu opens the drawer, eraser and pipette toggle
     * their modes, the colour button opens the picker, and undo removes the newest fill or stroke.
     */
    @Override
    public void onClick(View v) {
        final Tool pipette = Tool.PIPETTE;
        final PackActivity activity = (PackActivity) getActivity();
        final int id = v.getId();
        if (id == R.id.btn_menu) {
            final DrawerLayout drawerLayout = activity.drawerLayout;
            // The drawer is opened only when present and closed; on the drawing screen the closed
            // lock set in onResume is released while it is open.
            if (drawerLayout != null && !drawerLayout.isDrawerOpen(Gravity.START)) {
                activity.drawerLayout.openDrawer(Gravity.START);
                if (PackActivity.currentScreen == PackActivity.SCREEN_DRAWING)
                {
                    activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        } else if (id == R.id.btn_eraser) {
            // A second press turns the eraser off and restores the saved colour.
            if (eraserActive) {
                restoreBrushFromEraser();
                return;
            }
            // If the pipette is active, the editor returns to lastDrawMode before the eraser takes
            // over.
            if (imageEditor.getMode() == pipette) {
                imageEditor.setMode(imageEditor.lastDrawMode);
            }
            eraserButton.setSelected(true);
            pipetteButton.setSelected(false);
            // Remember the colour to restore when the eraser is turned off
            brushColourBeforeEraser = palettes.get(selectedPaletteIndex).selectedColor();
            // The eraser works only by painting this fixed colour with the current tool.
            final int eraserColour = 0xFFFFFFFF;
            imageEditor.setBrushColour(eraserColour);
            eraserActive = true;
        } else if (id == R.id.btn_pipette) {
            eraserButton.setSelected(false);
            // The hint appears once; the flag is static and saved in onPause, so it stays hidden
            // in later sessions.
            if (!pipettePopupShown) {
                activity.showSnackbar(R.string.pipette_popup, -1, R.color.greenapple);
                pipettePopupShown = true;
            }
            // A second press returns to previousMode, while the first switches to the pipette.
            if (imageEditor.getMode().equals(pipette)) {
                imageEditor.setMode(imageEditor.previousMode);
                pipetteButton.setSelected(false);
            } else {
                imageEditor.setMode(pipette);
                pipetteButton.setSelected(true);
            }
        } else if (id == R.id.btn_colour_picker) {
            openColourPicker();
        } else if (id == R.id.btn_undo) {
            restoreBrushFromEraser();
            if (!undoPopupShown) {
                activity.showSnackbar(R.string.undo_popup, -1, R.color.greenapple);
                undoPopupShown = true;
            }
            // Flood mode undoes the newest fill command; any other mode undoes the newest brush
            // stroke.
            if ( imageEditor.mode == Tool.FLOOD ) {
                if (imageEditor.commandStack.count() != 0) {
                    final CommandStack stack = imageEditor.commandStack;
                    FloodCommand item;
                    // Reading and removing the last command happen as one step under the stack's
                    // lock.
                    synchronized (stack) {
                        item = null;
                        if (stack.commands.size() != 0) {
                            item = stack.commands.get(stack.commands.size() - 1);
                            stack.commands.remove(stack.commands.size() - 1);
                        }
                    }
                    // Replay the fill of the popped item to blank it out
                    final FloodFill floodFill = new FloodFill(imageEditor.offBitmap, imageEditor.originalBitmap, item.seedColour, item.fillColour,
                            item.threshold, item.mode);
                    // The replay uses the popped command's own seed and fill colours, threshold,
                    // mode and seed point, and passes overlayHidden so it follows editing mode.
                    floodFill.fill(item.x, item.y, imageEditor.overlayHidden);

                    imageEditor.invalidate();
                }
            } else {// BRUSH
                final PairedHistory undoList = imageEditor.undoList;
                synchronized (undoList) {
                    // bitmapPaths and paths are kept in step, so one entry is removed from each
                    // under the same lock.
                    if (undoList.bitmapPaths.size() != 0) {
                        ArrayList<BrushPath> rawPaths = undoList.bitmapPaths;
                        rawPaths.remove(rawPaths.size() - 1);
                        ArrayList<BrushPath> paths = undoList.paths;
                        paths.remove(paths.size() - 1);
                    }
                }
                imageEditor.invalidate();
            }
        }
    }

    /**
     * Opens the HSV picker seeded with the selected palette colour. The eraser and pipette are
     * left first, so the brush holds that palette colour rather than the eraser's. The chosen
     * colour arrives in onColourPicked.
     */
    public void openColourPicker() {
        final HsvColourPickerDialog.ColourCallback callback;
        final int initialColour;
        final boolean alphaEnabled;

        restoreBrushFromEraser();
        initialColour = palettes.get(selectedPaletteIndex).selectedColor();
        alphaEnabled = paletteEnabled;
        callback = new HsvColourPickerDialog.ColourCallback()
        {
            @Override
			public void onColour(Integer colour) {
               onColourPicked(colour) ;
			}
        };

        final HsvColourPickerDialog picker = new HsvColourPickerDialog();
        picker.initialColour = initialColour;
        // The unsigned shift keeps only the top byte, the alpha: 0x80FF0000 gives 128, where a
        // signed shift would give a negative number.
        picker.initialAlpha = initialColour >>> 24;
        picker.callback = callback;
        picker.alphaEnabled = alphaEnabled;
        // Shown through the framework fragment manager under the tag "d".
        picker.show(getFragmentManager(), "d");
    }

    /**
     * Leaves the eraser and pipette before changing colour, so a later eraser restore does not
     * overwrite the new colour.
     */
    public void applyBrushColour(int colour) {
        restoreBrushFromEraser();
        imageEditor.setBrushColour(colour);
    }

    /**
     * After a palette reset: the restored selected colour becomes the brush colour (the adapter
     * has already been told to rebind the cells and the shade strip).
     */
    public void updatePalette(int[] colours) {
        // The colour at the selected palette's selected slot becomes the brush colour.
        applyBrushColour(colours[palettes.get(selectedPaletteIndex).selected]);
    }

    /**
     * Stores the picked colour in the selected palette's selected slot, changing that palette in
     * place so savePreferences persists it. It then refreshes the adapter and, when a view holder
     * is known, its selected button and shade strip. The eraser was already left when the picker
     * opened.
     */
    public void onColourPicked(int colour) {
        imageEditor.setBrushColour(colour);
        PaletteGrid paletteToAddTo = palettes.get( selectedPaletteIndex );
        paletteToAddTo.colors[paletteToAddTo.selected] = colour;
        this.paletteAdapter.notifyDataSetChanged();
        ColourPicker.PaletteViewHolder holder = paletteListener;
        if (holder != null) {
            PaletteView palette = holder.palette;
            if (palette != null) {
                palette.getSelectedPaletteButton().color = colour;
                // Repaint the palette so the selected button shows the new colour
                paletteListener.palette.invalidate();
                // Establish the shade values
                ShadeView shade = paletteListener.shade;
                // The shade strip is rebuilt around the new colour and its selection redrawn.
                shade.setShadePalette( colour );
                shade.refreshSelection();
            }
        }

    }

}
