/*
 * Drives SelectImageGridActivity under Robolectric: adding photos from the gallery, tapping a
 * thumbnail to edit it, dragging to reorder, and the guard on Next. The selection lives in the
 * activity's static selectedImageUris and selectedIndex, so setUp clears both before each test,
 * and start seeds the list before the activity is built, because the grid is filled from it at
 * creation. MediaProvider is registered under the "media" authority, so gallery content URIs
 * resolve to file paths.
 */
package telmelix.phototovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectImageGridActivityTest {

    /** The gallery's MediaStore: content://media/.../N has the file /photos/N.jpg. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets one row holding only the DATA column, whatever projection, selection or
         * order is asked for. The path comes from the URI's last segment, so ".../media/7" gives
         * "/photos/7.jpg".
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/photos/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private SelectImageGridActivity activity;
    private GridView grid;

    @Before
    public void setUp() {
        SelectImageGridActivity.selectedImageUris.clear();
        SelectImageGridActivity.selectedIndex = 0;
        // Registering under "media" sends MediaStore.Images content URIs to MediaProvider instead
        // of the real media store.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private void start(String... paths) {
        for (String path : paths) SelectImageGridActivity.selectedImageUris.add(Uri.parse(path));
        // setup() takes the activity through create, start and resume, so the grid exists and is
        // filled from the seeded list.
        activity = Robolectric.buildActivity(SelectImageGridActivity.class).setup().get();
        grid = activity.findViewById(R.id.gridImages);
    }

    private static Uri media(int id) {
        // For example, media(7) is EXTERNAL_CONTENT_URI with "/7" appended.
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
    }

    private static String selection() {
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : SelectImageGridActivity.selectedImageUris) paths.add(uri.toString());
        // Renders the list as "[a, b]" so a whole order can be compared as a single string.
        return paths.toString();
    }

    @Test
    public void pickedPhotosShowAndATapOpensTheEditor() {
        start();
        activity.findViewById(R.id.btnAddPhotos).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        // A multi-select result carries its items as ClipData; the order 7 then 3 must be kept in
        // the selection.
        ClipData clip = ClipData.newRawUri("", media(7));
        clip.addItem(new ClipData.Item(media(3)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadow.receiveResult(pick, Activity.RESULT_OK, picked);
        // A single pick arrives through setData and is appended after the clip items.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(media(5)));
        // A cancelled result is ignored even though it carries a clip; the expected list has only
        // three entries.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, picked);
        // Idling the main looper runs queued grid updates before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[/photos/7.jpg, /photos/3.jpg, /photos/5.jpg]", selection());
        assertEquals(3, grid.getChildCount());

        // Tapping position 1 records it in the static selectedIndex and starts ImageEditActivity.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(1, SelectImageGridActivity.selectedIndex);
        assertEquals(ImageEditActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dragMovesThePhotoWithinTheSelection() {
        start("/a.jpg", "/b.jpg", "/c.jpg", "/d.jpg");
        // Moving index 0 to 2 removes "/a.jpg" and reinserts it at index 2, giving [b, c, a, d].
        // The adapter shows the same order, the view at index 0 is back to full alpha, and no
        // activity starts, so a long press followed by a drop is not taken as a tap.
        drag(0, 2);
        assertEquals("[/b.jpg, /c.jpg, /a.jpg, /d.jpg]", selection());
        assertEquals("/a.jpg", grid.getAdapter().getItem(2).toString());
        assertEquals(1f, grid.getChildAt(0).getAlpha(), 0f);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Dropping a photo on its own slot leaves the order unchanged.
        drag(3, 3);
        assertEquals("[/b.jpg, /c.jpg, /a.jpg, /d.jpg]", selection());
    }

    private void drag(int from, int to) {
        View child = grid.getChildAt(from);
        child.performLongClick();
        // A long press starts the drag, which dims the pressed thumbnail to half alpha.
        assertEquals(0.5f, child.getAlpha(), 0f);
        View target = grid.getChildAt(to);
        long now = SystemClock.uptimeMillis();
        // The drop point is the centre of the target's bounds in grid coordinates; for example,
        // left 0 and right 100 give x 50.
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                (target.getLeft() + target.getRight()) / 2f, (target.getTop() + target.getBottom()) / 2f, 0);
        grid.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextOpensMakeVideoOnlyWithAPhoto() {
        start();
        // With an empty selection, Next starts nothing and shows a toast.
        activity.findViewById(R.id.btnNext).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please add a photo first", ShadowToast.getTextOfLatestToast());

        // Adding straight to the static list, without rebuilding the activity, is enough because
        // the list is read at the time of the click.
        SelectImageGridActivity.selectedImageUris.add(Uri.parse("/a.jpg"));
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(MakeVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
