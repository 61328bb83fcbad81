/*
 * Drives the My Art screen end to end under Robolectric. drawCat colours and saves an artwork
 * through the drawing screen, myArtGrid and openOptions open the grid and the options dialog of
 * its first cell, and drawnFile waits for whichever file the drawing screen then loads. Each test
 * launches a fresh activity, runs queued main-looper work with idle and polls background results
 * with StandIn.waitFor. Together the tests cover continuing, sharing, duplicating, deleting and
 * exporting an artwork, the continue-or-new choice, the unmounted-storage error, and how artwork
 * files on disk are ordered and named.
 */
package com.fenvidex.colouring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.fenvidex.coloring.R;
import com.fenvidex.colouring.data.Picture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import app.gallery.PictureLibrary;
import app.ui.ConfirmDialog;
import app.ui.ErrorDialog;

/**
 * My Art (screen 22), the options for one artwork (17) and continue-or-new, on artwork drawn in
 * the drawing screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyArtTest {

    /**
     * Each test runs inside this rule's StandIn.Server.
     */
    @Rule
    public final StandIn.Server standIn = new StandIn.Server();

    private static void idle() {
        // Runs every task already queued on the paused main looper, so clicks and fragment
        // transactions take effect before the next assertion; work finishing on other threads
        // still needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Colours the free cat and leaves the drawing screen, which saves it. */
    static String drawCat(PackActivity activity) {
        DrawingFragment drawing = DrawingTest.openCat(activity);
        DrawingTest.tapMiddle(drawing.imageEditor);
        String artwork = drawing.fileName;
        activity.onBackPressed();
        // The save happens off the main thread once the drawing screen is left. Polling for its
        // thumbnail (the path with .png swapped for -thumb.png) lets callers list or open the
        // artwork as soon as this returns.
        StandIn.waitFor(() -> new File(artwork.replace(".png", "-thumb.png")).exists());
        return artwork;
    }

    private static GridView myArtGrid(PackActivity activity) {
        // The grid belongs to the myArtwork fragment, so it can be read only after idle has let
        // the navigation transaction run.
        activity.myArtButton.performClick();
        idle();
        return activity.myArtwork.artworkGrid;
    }

    /** Taps the first My Art cell and returns its options dialog. */
    static View openOptions(PackActivity activity) {
        GridView grid = myArtGrid(activity);
        // Builds cell 0's view and clicks it at position 0 with id 0, which picks the newest
        // artwork because the list is newest first.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        // The options dialog is looked up by its "artworkOptions" tag; the cast fails if any other
        // fragment holds that tag.
        return ((ArtworkOptionsDialog) activity.getFragmentManager().findFragmentByTag("artworkOptions")).getView();
    }

    /** The file the drawing screen opens, once it has. */
    private static String drawnFile(PackActivity activity) {
        // Waits for both the drawing fragment and its editor's offBitmap, so the returned name is
        // the file actually loaded and not that of a fragment still starting up.
        StandIn.waitFor(() -> activity.getCurrentFragment() instanceof DrawingFragment
                && ((DrawingFragment) activity.getCurrentFragment()).imageEditor.offBitmap != null);
        return ((DrawingFragment) activity.getCurrentFragment()).fileName;
    }

    @Test
    public void myArtListsTheSavedArtworkWhoseOptionsContinueAndShareIt() {
        PackActivity activity = StandIn.launch();
        myArtGrid(activity);
        // With nothing saved yet, My Art shows its title view. The test then returns home to draw.
        assertEquals(View.VISIBLE, activity.myArtwork.titleView.getVisibility());
        activity.navigateTo(PackActivity.SCREEN_HOME, false);
        idle();

        String artwork = drawCat(activity);
        GridView grid = myArtGrid(activity);
        assertEquals(PackActivity.SCREEN_MY_ART, PackActivity.currentScreen);
        assertEquals(1, grid.getAdapter().getCount());
        // Once one artwork exists, the title view is hidden and the grid holds exactly that one
        // cell.
        assertEquals(View.GONE, activity.myArtwork.titleView.getVisibility());

        openOptions(activity).findViewById(R.id.continueBtn).performClick();
        // Continue reopens the same file that drawCat saved.
        assertEquals(artwork, drawnFile(activity));
        activity.onBackPressed();
        idle();
        // Back from the drawing screen returns to My Art, not home, and the fragment is attached
        // again.
        assertEquals(PackActivity.SCREEN_MY_ART, PackActivity.currentScreen);
        assertTrue(activity.myArtwork.isAdded());

        openOptions(activity).findViewById(R.id.share).performClick();
        idle();
        // Share opens a fragment whose ARG_FILE argument is the artwork path.
        assertEquals(artwork, activity.getCurrentFragment().getArguments().getString("ARG_FILE"));
        // the share screen loads the artwork in the background
        View shown = activity.getCurrentFragment().getView().findViewById(R.id.share_image);
        StandIn.waitFor(() -> shown.getBackground() != null);
    }

    @Test
    public void optionsDuplicateTheArtworkAndDeleteItWithItsThumbnailAndLastlyTheBase() {
        PackActivity activity = StandIn.launch();
        String artwork = drawCat(activity);
        // The path of the base file the test expects to find beside the artwork in the album
        // directory.
        String base = new File(artwork).getParent() + "/p0_2_1536_BASE";
        openOptions(activity).findViewById(R.id.duplicateBtn).performClick();
        // Duplicate opens the drawing screen on a new file, which already has its own PNG and
        // thumbnail on disk.
        String copy = drawnFile(activity);
        assertNotEquals(artwork, copy);
        assertTrue(new File(copy).exists());
        assertTrue(new File(copy.replace(".png", "-thumb.png")).exists());
        activity.onBackPressed();
        // Waits for My Art to be attached again. Its grid then counts both the original and the
        // copy.
        StandIn.waitFor(() -> activity.myArtwork.isAdded());
        assertEquals(2, activity.myArtwork.artworkGrid.getAdapter().getCount());

        // Deletes the newest artwork twice; left is how many remain afterwards, first 1 and then
        // 0. The base file must survive the first deletion and go only with the last artwork.
        for (int left = 1; left >= 0; left--) {
            // The path is read from the adapter's first item before deleting, so the checks below
            // test the file that this cell stood for.
            String deleted = activity.myArtwork.adapter.items.get(0).getMostRecentUser().getAbsolutePath();
            openOptions(activity).findViewById(R.id.delete).performClick();
            idle();
            ConfirmDialog confirm = (ConfirmDialog) activity.getFragmentManager().findFragmentByTag("Confirm Delete");
            // Calls the confirm dialog's positive listener directly with a null view, as a tap on
            // its positive button would.
            confirm.posListen.onClick(null);
            idle();
            assertFalse(new File(deleted).exists());
            assertFalse(new File(deleted.replace(".png", "-thumb.png")).exists());
            assertEquals(left, activity.myArtwork.artworkGrid.getAdapter().getCount());
            assertEquals(left > 0, new File(base).exists());
        }
    }

    @Test
    public void saveToDeviceExportsTheArtworkToThePicturesFolderOnceAllowed() {
        PackActivity activity = StandIn.launch();
        drawCat(activity);
        openOptions(activity).findViewById(R.id.saveToDevice).performClick();
        idle();
        // Without the permission granted, Save to device only requests write access to external
        // storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // After the grant, a second tap exports the artwork. The export is announced by a
        // media-scanner broadcast whose data URI is the written file.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openOptions(activity).findViewById(R.id.saveToDevice).performClick();
        StandIn.waitFor(() -> scanned(activity) != null);
        Intent scan = scanned(activity);
        File export = new File(scan.getData().getPath());
        assertTrue(export.exists());
        // The export lies one folder below public Pictures: its parent's parent is that directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), export.getParentFile().getParentFile());
    }

    private static Intent scanned(PackActivity activity) {
        // Returns the first media-scanner scan broadcast sent so far, or null while the export is
        // still running.
        return shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())).findFirst().orElse(null);
    }

    @Test
    public void aPictureWithArtworkAsksToContinueItOrStartNew() {
        PackActivity activity = StandIn.launch();
        String artwork = drawCat(activity);
        // Tapping the first animal, whose picture already has an artwork, shows the continue
        // dialog instead of opening the drawing screen straight away.
        StandIn.tapAnimal(activity, 0);
        ContinueDialog dialog = (ContinueDialog) activity.getFragmentManager().findFragmentByTag("continue");
        dialog.getView().findViewById(R.id.continueBtn).performClick();
        assertEquals(artwork, drawnFile(activity));

        activity.onBackPressed();
        idle();
        StandIn.tapAnimal(activity, 0);
        dialog = (ContinueDialog) activity.getFragmentManager().findFragmentByTag("continue");
        dialog.getView().findViewById(R.id.newPicture).performClick();
        // New picture opens a different file for the same picture.
        assertNotEquals(artwork, drawnFile(activity));
    }

    @Test
    public void myArtReportsUnmountedStorage() {
        PackActivity activity = StandIn.launch();
        // Storage is reported as unmounted before My Art opens. The screen then shows the dialog
        // tagged "error" with id 700.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        myArtGrid(activity);
        assertEquals(700, ((ErrorDialog) activity.getFragmentManager().findFragmentByTag("error")).id);
    }

    @Test
    public void artworkFilesAreListedNewestFirstWithoutBasesOrThumbnailsAndNameTheirPicture() throws Throwable {
        PackActivity activity = StandIn.launch();
        File album = activity.getExternalFilesDir(activity.getString(R.string.album_directory));
        // Names have the picture id, a run of digits, an optional _EDIT and .png. Thumbnails add
        // -thumb, and the base file ends in _BASE with no extension.
        File older = new File(album, "p0-2_15361700000000000.png");
        File newer = new File(album, "p6-0_15361700000000001_EDIT.png");
        for (String name : new String[]{older.getName(), newer.getName(), "p0-2_1536_BASE", "p0-2_15361700000000000-thumb.png", "p6-0_15361700000000001_EDIT-thumb.png", "gone1700000000002.png"}) {
            new File(album, name).createNewFile();
        }
        // The last-modified times set the expected order: newer 2000, older 1000, gone 500.
        new File(album, "gone1700000000002.png").setLastModified(500);
        older.setLastModified(1000);
        newer.setLastModified(2000);

        File[] files = PictureFiles.listArtworkFiles(activity);
        // Only the three artwork PNGs are listed, without the base and both thumbnails, and newer
        // comes first.
        assertEquals(3, files.length);
        assertEquals(newer, files[0]);
        List<Picture> pictures = PictureLibrary.loadPictures(activity);
        // loadPictures returns one picture per id, newest first, and the gone file adds no entry.
        assertEquals(2, pictures.size());
        assertEquals("p6-0_1536", pictures.get(0).getId());
        assertEquals("p0-2_1536", pictures.get(1).getId());
        // A picture's id is its file name up to the digit run, so gone1700000000002.png gives
        // "gone".
        assertEquals("gone", new Picture(new File(album, "gone1700000000002.png")).getId());
        // Of the two artworks, only the older file belongs to p0-2_1536.
        assertEquals(1, PictureFiles.listPictureFiles(activity, pictures.get(1)).length);
        // A duplicate's file name ends in _EDIT.png.
        assertTrue(PictureFiles.duplicatePicture("p6-0_1536", newer.getPath()).endsWith("_EDIT.png"));
    }
}
