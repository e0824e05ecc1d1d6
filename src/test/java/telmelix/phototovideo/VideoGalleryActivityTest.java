/*
 * Drives the video gallery screen under Robolectric against a real folder built from AppConfig
 * paths, which each test fills with empty files before opening the activity. The open helper waits
 * for the loading dialog to close and then runs queued main-thread work so the grid has its rows,
 * and row reads one text view from a laid-out child. The tests cover the empty state, which files
 * are listed and in what order, duration text, playing a video, and deleting with confirmation.
 */
package telmelix.phototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoGalleryActivityTest {

    /**
     * Every test shares this folder through setUp and tearDown, so without that cleanup one test's
     * files would reach the next.
     */
    private final File folder = new File(AppConfig.Environment_DIRECTORY + "/" + AppConfig.APP_FOLDER
            + "/" + AppConfig.VIDEO_FOLDER_NAME);
    private VideoGalleryActivity activity;
    private GridView grid;

    @Before
    public void setUp() {
        // Clearing first removes anything a previous run left behind if it stopped before
        // tearDown, so each test starts from an empty folder.
        tearDown();
        folder.mkdirs();
    }

    @After
    public void tearDown() {
        MediaUtils.deleteRecursively(folder);
    }

    private File video(String name) throws Exception {
        File file = new File(folder, name);
        // Creating the parent lets nested names such as old/d.mp4 make a subfolder.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(VideoGalleryActivity.class).setup().get();
        grid = activity.findViewById(R.id.lstList);
        // Rows exist only after the loading dialog closes, and idling the main looper then runs
        // the posted work that lays out the grid.
        CatalogServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads from a child view, so it works only for rows the grid has already laid out.
     */
    private String row(int position, int id) {
        return ((TextView) grid.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void noVideoShowsTheTextAndLeavingDuringTheScanClosesItsDialog() throws Exception {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.novideotext).getVisibility());
        // An empty list hides the grid as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, grid.getVisibility());

        // This second instance is torn down right after setup, while its scan dialog is still the
        // latest dialog, to check that leaving mid-scan dismisses that dialog.
        ActivityController<VideoGalleryActivity> left = Robolectric.buildActivity(VideoGalleryActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        left.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void listsVideosNewestNameFirstAndPlaysOne() throws Exception {
        video("b.mp4");
        File newest = video("c.mp4");
        video("a.mp4");
        video("notes.txt");
        video("old/d.mp4");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(newest.getPath())), MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.novideotext).getVisibility());
        // Only the three .mp4 files directly in the folder appear, so notes.txt and the file under
        // old are left out.
        assertEquals(3, grid.getChildCount());
        assertEquals("c.mp4 b.mp4 a.mp4", row(0, R.id.txtTitle) + " " + row(1, R.id.txtTitle) + " " + row(2, R.id.txtTitle));
        // 75000 ms is 75 s, shown as 1:15, and b.mp4 has no registered duration, so it reads
        // unknown.
        assertEquals("1:15 unknown", row(0, R.id.txtDuration) + " " + row(1, R.id.txtDuration));

        // Row 0 is c.mp4, so the play intent must carry that file's URI with a video MIME type.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(newest), play.getData());
        assertEquals("video/*", play.getType());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndRow() throws Exception {
        File first = video("b.mp4");
        File second = video("a.mp4");
        open();
        // Under the descending name order, row 0 is b.mp4, so first is the file removed.
        grid.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Idling lets the grid rebuild before its child count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertTrue(second.exists());
        assertEquals(1, grid.getChildCount());
        assertEquals("a.mp4", row(0, R.id.txtTitle));
        grid.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Deleting the last video leaves the folder empty, which shows the no-video toast.
        assertFalse(second.exists());
        assertEquals("No Video Found..", ShadowToast.getTextOfLatestToast());
    }
}
